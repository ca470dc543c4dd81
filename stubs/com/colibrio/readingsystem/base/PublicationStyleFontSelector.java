/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the elements
 * (a CSS selector) a font family is given to.
 */
package com.colibrio.readingsystem.base;

public class PublicationStyleFontSelector {

    final String family;
    final String selector;

    public PublicationStyleFontSelector(String family, String selector) {
        this.family = family;
        this.selector = selector;
    }
}
