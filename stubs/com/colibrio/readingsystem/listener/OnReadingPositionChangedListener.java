/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: told when
 * the reading position of the reader view moves.
 */
package com.colibrio.readingsystem.listener;

import com.colibrio.core.locator.SimpleLocatorData;

public interface OnReadingPositionChangedListener {

    void onReadingPositionChanged(SimpleLocatorData readingPosition);
}
