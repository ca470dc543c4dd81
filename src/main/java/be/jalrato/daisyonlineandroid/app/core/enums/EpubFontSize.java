package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Text size in the EPUB reader. The value scales the publication's font size; NORMAL (1) keeps
 * it.
 */
public enum EpubFontSize {
    SMALL(0.8, R.string.epub_font_size_small),
    NORMAL(1.0, R.string.epub_font_size_normal),
    LARGE(1.4, R.string.epub_font_size_large),
    EXTRA_LARGE(1.8, R.string.epub_font_size_extra_large);

    private final double value;

    /** Label id. */
    private final int labelRes;

    EpubFontSize(double value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public double getValue() {
        return this.value;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
