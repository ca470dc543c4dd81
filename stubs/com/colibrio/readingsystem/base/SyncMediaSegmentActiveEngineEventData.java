/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a segment of
 * a sync media timeline becoming active.
 */
package com.colibrio.readingsystem.base;

public class SyncMediaSegmentActiveEngineEventData {
}
