/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: how a sync
 * media player and the reader view keep each other in step; once set, the stand-in player follows
 * every move of the reader view and moves it along as it plays.
 */
package com.colibrio.readingsystem.base;

public class SyncMediaManagedReaderViewSynchronizationOptions {

    public SyncMediaManagedReaderViewSynchronizationOptions(boolean followPlayback, boolean followReaderView, int delayMs,
                                                            boolean scrollIntoView, boolean pauseOnNavigation, int timeoutMs) {
    }
}
