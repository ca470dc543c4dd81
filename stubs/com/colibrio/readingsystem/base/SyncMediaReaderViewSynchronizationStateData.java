/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the
 * synchronization state of a sync media player and the reader view (never sent by the stand-in).
 */
package com.colibrio.readingsystem.base;

public class SyncMediaReaderViewSynchronizationStateData {
}
