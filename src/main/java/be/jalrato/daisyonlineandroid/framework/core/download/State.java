package be.jalrato.daisyonlineandroid.framework.core.download;

/**
 * The states of a {@link Download}: PENDING until a worker starts one of its requests, then
 * DOWNLOADING until it ends in SUCCESS, FAILED or CANCELLED.
 */
public enum State {
    PENDING,
    DOWNLOADING,
    SUCCESS,
    FAILED,
    CANCELLED
}
