/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a sync media
 * player waiting for data (never sent by the stand-in).
 */
package com.colibrio.readingsystem.base;

public class SyncMediaWaitingEngineEventData {
}
