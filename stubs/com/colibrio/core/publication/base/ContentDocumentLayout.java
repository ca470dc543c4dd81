/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the layout
 * of a publication's documents.
 */
package com.colibrio.core.publication.base;

public enum ContentDocumentLayout {
    REFLOWABLE,
    PRE_PAGINATED
}
