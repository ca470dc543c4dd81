package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * What the EPUB reader's speech leaves out.
 */
public enum EpubAudioSkip {
    /** Everything is read. */
    PLAY_ALL(R.string.epub_audio_skip_play_all),
    /** Page numbers marked as such in the publication are not read. */
    SKIP_SKIPPABLE_PAGE_NUMBERS(R.string.epub_audio_skip_page_numbers);

    /** Label id. */
    private final int labelRes;

    EpubAudioSkip(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
