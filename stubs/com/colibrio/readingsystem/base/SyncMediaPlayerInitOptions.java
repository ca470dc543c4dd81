/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options for
 * a new sync media player (not used by the stand-in).
 */
package com.colibrio.readingsystem.base;

public class SyncMediaPlayerInitOptions {

    public SyncMediaPlayerInitOptions() {
        this(false, 0, 0);
    }

    public SyncMediaPlayerInitOptions(boolean allowAutoplay, int initialSegmentIndex, int initialOffsetMs) {
    }
}
