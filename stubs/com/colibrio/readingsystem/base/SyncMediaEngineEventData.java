/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: an event of
 * a sync media player.
 */
package com.colibrio.readingsystem.base;

public class SyncMediaEngineEventData {
}
