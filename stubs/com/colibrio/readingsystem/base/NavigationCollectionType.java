/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the kinds of
 * navigation collections of a publication.
 */
package com.colibrio.readingsystem.base;

public enum NavigationCollectionType {
    TOC,
    CUSTOM,
    PAGE_LIST,
    LANDMARKS
}
