/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: fonts and
 * where they go.
 */
package com.colibrio.readingsystem.base;

import java.util.List;

public class PublicationStyleFontSet {

    final List<PublicationStyleFontFace> faces;
    final List<PublicationStyleFontSelector> selectors;

    public PublicationStyleFontSet(PublicationStyleFontDefaults defaults, List<PublicationStyleFontFace> faces, List<PublicationStyleFontSelector> selectors) {
        this.faces = faces;
        this.selectors = selectors;
    }
}
