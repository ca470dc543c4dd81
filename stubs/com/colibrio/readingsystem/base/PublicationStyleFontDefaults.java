/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the default
 * font families of a font set (not used by the stand-in: its selectors say where a font goes).
 */
package com.colibrio.readingsystem.base;

public class PublicationStyleFontDefaults {

    public PublicationStyleFontDefaults(String cursive, String body, String fantasy, String monospace, String sansSerif, String serif) {
    }
}
