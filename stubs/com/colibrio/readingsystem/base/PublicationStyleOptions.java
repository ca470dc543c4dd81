/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: how the
 * reader view styles documents: the stand-in applies the font set, font scale, line height and
 * palette as CSS.
 */
package com.colibrio.readingsystem.base;

public class PublicationStyleOptions {

    private final String defaultFontFamily;
    final PublicationStyleFontSet fontSet;
    final double fontScale;
    final double lineHeight;
    private final Object pageMargins;
    final PublicationStylePalette palette;
    private final String textAlignment;

    PublicationStyleOptions() {
        this(null, false, null, 1, 1, null, null, null);
    }

    /**
     * lineHeight is a factor of the book's own line height, 1 leaving it as it is.
     */
    public PublicationStyleOptions(String defaultFontFamily, boolean hyphenate, PublicationStyleFontSet fontSet, double fontScale,
                                   double lineHeight, Object pageMargins, PublicationStylePalette palette, String textAlignment) {
        this.defaultFontFamily = defaultFontFamily;
        this.fontSet = fontSet;
        this.fontScale = fontScale;
        this.lineHeight = lineHeight;
        this.pageMargins = pageMargins;
        this.palette = palette;
        this.textAlignment = textAlignment;
    }

    public PublicationStyleOptions copy(String defaultFontFamily, boolean hyphenate, PublicationStyleFontSet fontSet, double fontScale,
                                        double lineHeight, Object pageMargins, PublicationStylePalette palette, String textAlignment) {
        return new PublicationStyleOptions(defaultFontFamily, hyphenate, fontSet, fontScale, lineHeight, pageMargins, palette, textAlignment);
    }

    public String getDefaultFontFamily() {
        return defaultFontFamily;
    }

    public Object getPageMargins() {
        return pageMargins;
    }

    public String getTextAlignment() {
        return textAlignment;
    }
}
