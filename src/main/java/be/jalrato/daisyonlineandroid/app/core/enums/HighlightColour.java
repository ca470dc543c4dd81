package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Colours of the text being read: text colour on background colour. The readers turn each into
 * CSS colours.
 */
public enum HighlightColour {
    BLUE_ON_YELLOW(R.string.highlight_colour_blue_on_yellow),
    YELLOW_ON_BLUE(R.string.highlight_colour_yellow_on_blue),
    BLACK_ON_GREEN(R.string.highlight_colour_black_on_green),
    BLACK_ON_LIGHT_BLUE(R.string.highlight_colour_black_on_light_blue);

    /** Label id. */
    private final int labelRes;

    HighlightColour(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
