/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: an entry of
 * a navigation list, with its label, target and sub-entries.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.locator.SimpleLocatorData;

import java.util.List;

public class ReaderPublicationNavigationItemData {

    private final int id;
    private final String textContent;
    private final SimpleLocatorData locator;
    private final List<ReaderPublicationNavigationItemData> children;

    ReaderPublicationNavigationItemData(int id, String textContent, SimpleLocatorData locator, List<ReaderPublicationNavigationItemData> children) {
        this.id = id;
        this.textContent = textContent;
        this.locator = locator;
        this.children = children;
    }

    public int getId() {
        return id;
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * Null when the entry has no target in the publication.
     */
    public SimpleLocatorData getLocator() {
        return locator;
    }

    public List<ReaderPublicationNavigationItemData> getChildren() {
        return children;
    }
}
