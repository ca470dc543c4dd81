package be.jalrato.daisyonlineandroid.app.core.bookmark;

import android.media.MediaRecorder;
import android.os.SystemClock;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Records the audio note of a bookmark from the microphone into a file. The listeners hear on the
 * main thread when recording starts and stops, and the time recorded while it goes on.
 */
public class BookmarkAudioRecorder implements Disposable {

    private static final long PROGRESS_INTERVAL_MS = 200;

    public enum RecordState {
        RECORDING,
        STOPPED
    }

    public interface StateChangedListener {

        void onStateChanged(RecordState state);
    }

    private MediaRecorder recorder;
    private StateChangedListener stateChangedListener;
    private ProgressListener progressListener;
    private Disposable progress = Disposables.disposed();
    private boolean disposed;

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Starts a new recording into the file at path, replacing what it held.
     */
    public void record(String path) throws IOException {
        release();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (RuntimeException e) {
            // The microphone may be taken by another app.
            release();
            throw new IOException(e);
        }

        long start = SystemClock.elapsedRealtime();
        progress = Observable.interval(PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (progressListener != null) progressListener.onProgress(SystemClock.elapsedRealtime() - start);
                });
        setState(RecordState.RECORDING);
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after the start: the file holds no sound.
                e.printStackTrace();
            }
            release();
            setState(RecordState.STOPPED);
        }
    }

    private void release() {
        progress.dispose();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void setState(RecordState state) {
        if (stateChangedListener != null) stateChangedListener.onStateChanged(state);
    }

    @Override
    public void dispose() {
        disposed = true;
        release();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
