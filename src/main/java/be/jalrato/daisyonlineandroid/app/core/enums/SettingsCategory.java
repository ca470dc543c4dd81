package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Groups of the settings screen, each shown under its own title.
 */
public enum SettingsCategory {
    /** Bookshelf order and downloads. */
    BOOKSHELF(R.string.settings_category_bookshelf),
    /** Reader layout and what playback skips. */
    NAVIGATION(R.string.settings_category_navigation),
    /** Font, text size and line spacing. */
    TEXT(R.string.settings_category_text),
    /** Theme and highlight colours. */
    COLOURS(R.string.settings_category_colours);

    /** Label id. */
    private final int labelRes;

    SettingsCategory(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
