/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: one
 * navigation list of a publication.
 */
package com.colibrio.readingsystem.base;

import java.util.List;

public class ReaderPublicationNavigationCollectionData {

    private final NavigationCollectionType type;
    private final List<ReaderPublicationNavigationItemData> children;

    ReaderPublicationNavigationCollectionData(NavigationCollectionType type, List<ReaderPublicationNavigationItemData> children) {
        this.type = type;
        this.children = children;
    }

    public NavigationCollectionType getType() {
        return type;
    }

    public List<ReaderPublicationNavigationItemData> getChildren() {
        return children;
    }
}
