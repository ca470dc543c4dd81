package be.jalrato.daisyonlineandroid.framework.core.download;

import java.io.IOException;
import java.util.List;

/**
 * A group of requests fetched together, tracked by the {@link DownloadManager} under its id.
 * Subclasses supply the requests and hear of every change of state through onStateChange.
 */
public abstract class Download {

    public interface OnProgressListener {

        void onProgress(Download download);
    }

    /**
     * The kind of failure, read from the exception given to setFailed.
     */
    public enum Error {
        NO_STORAGE_SPACE,
        NETWORK_ERROR,
        UNKNOWN
    }

    private final int id;
    private final Request.Priority priority;
    protected boolean isUserDownload;
    private State state = State.PENDING;
    private int progress;
    private OnProgressListener onProgressListener;
    private Exception exception;

    public Download(int id, Request.Priority priority) {
        this.id = id;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    /**
     * True for a download the user asked for, as opposed to the files fetched to open a book.
     */
    public boolean isUserDownload() {
        return isUserDownload;
    }

    protected abstract List<Request> getRequests();

    /**
     * Called after every change of state.
     */
    protected void onStateChange(State state) {
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        onStateChange(state);
    }

    /**
     * A worker started one of the requests. Only the first call moves a pending download on.
     */
    public void setActive() {
        if (state == State.PENDING) {
            setState(State.DOWNLOADING);
        }
    }

    public void setCompleted() {
        setState(State.SUCCESS);
    }

    /**
     * The requests are cancelled too: a worker then skips those still queued, and a failed
     * request no longer holds its file path.
     */
    public void setFailed(Exception exception) {
        this.exception = exception;
        cancelRequests();
        setState(State.FAILED);
    }

    public void setCancelled() {
        cancelRequests();
        setState(State.CANCELLED);
    }

    private void cancelRequests() {
        for (Request request : getRequests()) {
            request.setCanceled(true);
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The progress in percent of completed requests; the listener hears of each update.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (onProgressListener != null) {
            onProgressListener.onProgress(this);
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * A full disk shows as ENOSPC in the message; any other IOException is taken for a network
     * failure, since that is where the worker's IOExceptions come from.
     */
    public Error getError() {
        if (exception == null) {
            return Error.UNKNOWN;
        }
        String message = exception.getMessage();
        if (message != null && (message.contains("ENOSPC") || message.contains("No space left"))) {
            return Error.NO_STORAGE_SPACE;
        }
        if (exception instanceof IOException) {
            return Error.NETWORK_ERROR;
        }
        return Error.UNKNOWN;
    }

    public String getExceptionMessage() {
        return exception != null ? exception.getMessage() : null;
    }
}
