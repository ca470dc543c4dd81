package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Text and background colours of the readers. DEFAULT keeps the book's own colours.
 */
public enum ThemeColour {
    DEFAULT(R.string.theme_colour_default),
    BLACK_ON_WHITE(R.string.theme_colour_black_on_white),
    WHITE_ON_BLACK(R.string.theme_colour_white_on_black),
    YELLOW_ON_BLACK(R.string.theme_colour_yellow_on_black),
    SEPIA(R.string.theme_colour_sepia);

    /** Label id. */
    private final int labelRes;

    ThemeColour(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
