/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: told when a
 * gesture on the reader view starts.
 */
package com.colibrio.readingsystem.listener;

import com.colibrio.readingsystem.base.ActiveGestureTypeChangedEngineEventData;

public interface OnActiveGestureTypeChangedListener {

    void onActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData data);
}
