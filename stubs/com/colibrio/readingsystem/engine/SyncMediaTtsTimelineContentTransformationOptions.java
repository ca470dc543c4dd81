/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options for
 * transforming text of a TTS timeline (none are used).
 */
package com.colibrio.readingsystem.engine;

public class SyncMediaTtsTimelineContentTransformationOptions {
}
