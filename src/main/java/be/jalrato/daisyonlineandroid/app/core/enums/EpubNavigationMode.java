package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Screen layout of the EPUB reader.
 */
public enum EpubNavigationMode {
    /** The publication with the reader bar, without the audio player. */
    EASY_NAVIGATION_MODE(R.string.navigation_mode_easy),
    /** The audio player over the publication; the reading speed is its button, not the menu's. */
    AUDIO_PLAYER(R.string.navigation_mode_audio_player);

    /** Label id. */
    private final int labelRes;

    EpubNavigationMode(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
