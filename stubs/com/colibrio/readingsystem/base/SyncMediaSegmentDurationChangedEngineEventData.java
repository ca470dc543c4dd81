/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a change of
 * a segment duration (never sent by the stand-in).
 */
package com.colibrio.readingsystem.base;

public class SyncMediaSegmentDurationChangedEngineEventData {
}
