/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the kinds of
 * synchronized media a publication can offer.
 */
package com.colibrio.readingsystem.base;

public enum SyncMediaFormat {
    EPUB_MEDIA_OVERLAY
}
