/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the gesture
 * that became active on the reader view; null when none is.
 */
package com.colibrio.readingsystem.base;

public class ActiveGestureTypeChangedEngineEventData {

    private final ReaderViewGestureType newGestureType;

    public ActiveGestureTypeChangedEngineEventData(ReaderViewGestureType newGestureType) {
        this.newGestureType = newGestureType;
    }

    public ReaderViewGestureType getNewGestureType() {
        return newGestureType;
    }
}
