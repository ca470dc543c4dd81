/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a
 * publication's navigation: its table of contents, page list, landmarks and other lists.
 */
package com.colibrio.readingsystem.base;

import java.util.List;

public class ReaderPublicationNavigationData {

    private final List<ReaderPublicationNavigationCollectionData> navigationCollections;

    ReaderPublicationNavigationData(List<ReaderPublicationNavigationCollectionData> navigationCollections) {
        this.navigationCollections = navigationCollections;
    }

    public List<ReaderPublicationNavigationCollectionData> getNavigationCollections() {
        return navigationCollections;
    }
}
