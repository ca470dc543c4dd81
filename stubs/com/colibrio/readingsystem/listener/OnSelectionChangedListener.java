/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: told when
 * the reader selects text.
 */
package com.colibrio.readingsystem.listener;

import com.colibrio.readingsystem.base.SelectionChangedEngineEventData;

public interface OnSelectionChangedListener {

    void onSelectionChanged(SelectionChangedEngineEventData data);
}
