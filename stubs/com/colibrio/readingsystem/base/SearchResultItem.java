/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a search
 * hit: the location of the text block it is in and the text around it.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.locator.SimpleLocatorData;

public class SearchResultItem {

    private final SimpleLocatorData locator;
    private final String text;

    SearchResultItem(SimpleLocatorData locator, String text) {
        this.locator = locator;
        this.text = text;
    }

    public SimpleLocatorData getLocator() {
        return locator;
    }

    public String getText() {
        return text;
    }
}
