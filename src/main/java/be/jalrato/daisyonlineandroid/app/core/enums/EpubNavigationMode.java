package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Screen layout of the EPUB reader.
 */
public enum EpubNavigationMode {
    /** The publication with the reader bar, without the audio player. */
    EASY_NAVIGATION_MODE(R.string.navigation_mode_easy);

    /** Label id. */
    private final int labelRes;

    EpubNavigationMode(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
