package be.jalrato.daisyonlineandroid.app.core.bookmark;

/**
 * Hears how far a recording or a playback of an audio note has come, in milliseconds.
 */
public interface ProgressListener {

    void onProgress(long time);
}
