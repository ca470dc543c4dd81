/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: which
 * navigation collections to look in for the items at a location; the stand-in always gives the
 * nearest item at or before it.
 */
package com.colibrio.readingsystem.base;

import java.util.List;

public class FetchNavigationItemReferencesOptions {

    final List<NavigationCollectionType> collectionTypes;

    public FetchNavigationItemReferencesOptions(List<NavigationCollectionType> collectionTypes, boolean nearestOnly) {
        this.collectionTypes = collectionTypes;
    }
}
