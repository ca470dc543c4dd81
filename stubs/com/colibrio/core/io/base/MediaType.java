/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: media types
 * of resources handed to the reading system; the name gives the type, FONT_TTF is font/ttf.
 */
package com.colibrio.core.io.base;

public enum MediaType {
    FONT_TTF
}
