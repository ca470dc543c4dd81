/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a text
 * selection: the location of the text block it starts in.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.locator.SimpleLocatorData;

public class SelectionChangedEngineEventData {

    private final SimpleLocatorData locator;

    public SelectionChangedEngineEventData(SimpleLocatorData locator) {
        this.locator = locator;
    }

    public SimpleLocatorData getLocator() {
        return locator;
    }
}
