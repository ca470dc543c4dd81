package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * What the DAISY player leaves out. The user setting holds a JSON array of these, so several can
 * apply at once.
 */
public enum AudioSkip {
    /** Nothing is skipped; text without audio is spoken. */
    PLAY_ALL_GENERATE_TTS(R.string.audio_skip_play_all),
    /** Notes are skipped. */
    SKIP_NOTES(R.string.audio_skip_notes),
    /** Text without audio is skipped in books that have audio; text-only books are still spoken. */
    SKIP_NODES_WITHOUT_AUDIO(R.string.audio_skip_nodes_without_audio);

    /** Label id. */
    private final int labelRes;

    AudioSkip(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
