/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the colours
 * the reader view gives documents.
 */
package com.colibrio.readingsystem.base;

public class PublicationStylePalette {

    final String accent;
    final String primaryBackground;
    final String contrastBackground;
    final String primaryForeground;
    final String contrastForeground;

    public PublicationStylePalette(String accent, String primaryBackground, String contrastBackground, String primaryForeground,
                                   String contrastForeground) {
        this.accent = accent;
        this.primaryBackground = primaryBackground;
        this.contrastBackground = contrastBackground;
        this.primaryForeground = primaryForeground;
        this.contrastForeground = contrastForeground;
    }
}
