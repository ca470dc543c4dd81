package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Text size in the DAISY reader. The value is in CSS pixels; DEFAULT (0) keeps the book's own
 * size.
 */
public enum FontSize {
    DEFAULT(0, R.string.font_size_default),
    SMALL(16, R.string.font_size_small),
    MEDIUM(20, R.string.font_size_medium),
    LARGE(26, R.string.font_size_large),
    EXTRA_LARGE(34, R.string.font_size_extra_large);

    private final int value;

    /** Label id. */
    private final int labelRes;

    FontSize(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public int getValue() {
        return this.value;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
