package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Screen layout of the DAISY reader.
 */
public enum NavigationMode {
    /** Text with the player controls below it. */
    EASY_NAVIGATION_MODE(R.string.navigation_mode_easy),
    /** Large buttons filling the screen, no text. */
    TAP_ZONES(R.string.navigation_mode_tap_zones),
    /** Cover and seek bar, no text. */
    AUDIO_PLAYER(R.string.navigation_mode_audio_player);

    /** Label id. */
    private final int labelRes;

    NavigationMode(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
