/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options for
 * rendering TTS text blocks (none are used).
 */
package com.colibrio.readingsystem.engine;

public class SyncMediaTtsContentBlockRendererOptions {
}
