/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a position
 * on a sync media timeline (never sent by the stand-in).
 */
package com.colibrio.readingsystem.base;

public class SyncMediaTimelinePositionData {
}
