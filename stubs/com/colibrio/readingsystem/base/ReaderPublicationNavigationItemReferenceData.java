/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a reference
 * to a navigation item found at a location.
 */
package com.colibrio.readingsystem.base;

public class ReaderPublicationNavigationItemReferenceData {

    private final int navigationItemId;

    ReaderPublicationNavigationItemReferenceData(int navigationItemId) {
        this.navigationItemId = navigationItemId;
    }

    public int getNavigationItemId() {
        return navigationItemId;
    }
}
