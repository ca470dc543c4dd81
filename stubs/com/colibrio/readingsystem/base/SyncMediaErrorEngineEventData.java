/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a playback
 * error of a sync media player.
 */
package com.colibrio.readingsystem.base;

public class SyncMediaErrorEngineEventData {
}
