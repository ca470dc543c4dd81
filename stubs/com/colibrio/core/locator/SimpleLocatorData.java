/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a location
 * in a publication: the URL of a document and selectors within it.
 */
package com.colibrio.core.locator;

import java.util.List;

public class SimpleLocatorData {

    private final String sourceUrl;
    private final List<String> selectors;

    public SimpleLocatorData(String sourceUrl, List<String> selectors) {
        this.sourceUrl = sourceUrl;
        this.selectors = selectors;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public List<String> getSelectors() {
        return selectors;
    }
}
