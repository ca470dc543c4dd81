package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Line spacing of the readers. The value is a CSS line height; DEFAULT (0) keeps the book's own
 * spacing. The EPUB reader uses the value relative to NORMAL.
 */
public enum LineSpacing {
    DEFAULT(0f, R.string.line_spacing_default),
    NORMAL(1.2f, R.string.line_spacing_normal),
    LARGE(1.8f, R.string.line_spacing_large),
    EXTRA_LARGE(2.4f, R.string.line_spacing_extra_large);

    private final float value;

    /** Label id. */
    private final int labelRes;

    LineSpacing(float value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public float getValue() {
        return this.value;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
