package be.jalrato.daisyonlineandroid.framework.core.debounce;

import android.os.SystemClock;

/**
 * Lets an action through at most once per interval, so a double tap does not run it twice.
 */
public class Debouncer {

    private static final long INTERVAL_MS = 1000;

    private long nextReady = 0;

    /**
     * Returns true when the interval since the last accepted call has passed, and starts a new
     * interval; returns false otherwise.
     */
    public boolean isReady() {
        long now = SystemClock.elapsedRealtime();
        if (now < nextReady) {
            return false;
        }
        nextReady = now + INTERVAL_MS;
        return true;
    }
}
