/*
 * Manages one MediaPlayer for a single file at a time. play creates or reuses it and starts a
 * ticker that reports the position every 200 ms; pause keeps it for resuming; stop, also reached
 * through the completion listener, frees it. The ticker, the player and path are shared state that
 * release clears together, and dispose frees everything without telling the listener.
 */
package be.jalrato.daisyonlineandroid.app.core.bookmark;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Plays the audio note of a bookmark. The listeners hear on the main thread when playback starts,
 * pauses and stops (also at the end of the note), and the position while it plays.
 */
public class BookmarkAudioPlayer implements Disposable {

    private static final long PROGRESS_INTERVAL_MS = 200;

    public enum PlayerState {
        PLAYING,
        PAUSED,
        STOPPED
    }

    public interface StateChangedListener {

        void onStateChanged(PlayerState state);
    }

    private final Context context;
    private MediaPlayer player;
    private String path;
    private StateChangedListener stateChangedListener;
    private ProgressListener progressListener;
    /**
     * Starts out disposed, so release and play can dispose it before any ticker has been started.
     */
    private Disposable progress = Disposables.disposed();
    private boolean disposed;

    public BookmarkAudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Plays the file at path, going on where it was paused if it is the one paused.
     */
    public void play(String path) throws IOException {
        // A new player is made only when none exists or the path differs: play("a"), pause(), then
        // play("a") resumes the same player, while play("b") releases the player for "a" first.
        if (player == null || !path.equals(this.path)) {
            release();
            player = new MediaPlayer();
            this.path = path;
            player.setOnCompletionListener(mediaPlayer -> stop());
            try {
                player.setDataSource(context, Uri.fromFile(new File(path)));
                player.prepare();
            } catch (IOException e) {
                // Drops the half-set player so that the next play starts fresh instead of starting
                // an unprepared one.
                release();
                throw e;
            }
        }
        player.start();

        // Disposes any earlier ticker so that repeated play calls never leave two tickers
        // reporting at once.
        progress.dispose();
        progress = Observable.interval(PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (player != null && progressListener != null) progressListener.onProgress(player.getCurrentPosition());
                });
        setState(PlayerState.PLAYING);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            progress.dispose();
            setState(PlayerState.PAUSED);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            // After release the player is null, so a second stop, or completion after stop, does
            // nothing and reports nothing.
            release();
            setState(PlayerState.STOPPED);
        }
    }

    private void release() {
        progress.dispose();
        if (player != null) {
            player.release();
            player = null;
            path = null;
        }
    }

    private void setState(PlayerState state) {
        if (stateChangedListener != null) stateChangedListener.onStateChanged(state);
    }

    @Override
    public void dispose() {
        // Unlike stop, this sends no STOPPED state to the listener.
        disposed = true;
        release();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
