/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a font given
 * to the reader view, its data base64-encoded.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.io.base.MediaType;

public class PublicationStyleFontFace {

    final String family;
    final MediaType mediaType;
    final String data;

    public PublicationStyleFontFace(String family, String style, String weight, String unicodeRange, MediaType mediaType, String url, String data) {
        this.family = family;
        this.mediaType = mediaType;
        this.data = data;
    }
}
