package be.jalrato.daisyonlineandroid.app.core.player.error;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Sorts out playback errors. A streamed file refused with HTTP 401 or 403 means the session has
 * timed out: the listener renews it and playback goes on. Any other error, or a failed renewal,
 * is fatal and reported with the id of its message.
 */
public class DaisyPlayerErrorHandler implements Disposable {

    public interface DaisyPlayerErrorHandlerListener {
        /**
         * Renews the session and prepares the current node again.
         */
        Single<Boolean> onSessionTimeout();

        /**
         * @param code string resource id of the message to show.
         */
        void onFatalError(int code);
    }

    private final DaisyPlayerErrorHandlerListener listener;
    private final CompositeDisposable cd = new CompositeDisposable();
    private boolean renewing;

    public DaisyPlayerErrorHandler(DaisyPlayerErrorHandlerListener listener) {
        this.listener = listener;
    }

    public void handleError(ExoPlaybackException error) {
        if (error.type == ExoPlaybackException.TYPE_SOURCE && isSessionTimeout(error.getSourceException())) {
            renewSession();
        } else {
            listener.onFatalError(R.string.player_error_playback);
        }
    }

    public void handleError(PlaybackException error) {
        if (isSessionTimeout(error.getCause())) {
            renewSession();
        } else {
            listener.onFatalError(R.string.player_error_playback);
        }
    }

    private boolean isSessionTimeout(Throwable cause) {
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
            return code == 401 || code == 403;
        }
        return false;
    }

    /**
     * Errors that come in while the session is being renewed are the same timeout and are let go.
     */
    private void renewSession() {
        if (renewing || cd.isDisposed()) return;
        renewing = true;
        cd.add(listener.onSessionTimeout().subscribe(
                ok -> {
                    renewing = false;
                    if (!ok) {
                        listener.onFatalError(R.string.player_error_session);
                    }
                },
                throwable -> {
                    renewing = false;
                    listener.onFatalError(R.string.player_error_session);
                }
        ));
    }

    @Override
    public void dispose() {
        cd.dispose();
    }

    @Override
    public boolean isDisposed() {
        return cd.isDisposed();
    }
}
