/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: what a TTS
 * synthesizer reports back about the utterances it was given.
 */
package com.colibrio.readingsystem.base;

public interface TtsSynthesizerCallbacks {

    void onUtteranceBoundary(String utteranceId, int start, int end);

    void onUtteranceEnd(String utteranceId);

    void onUtteranceError(String utteranceId, String message);
}
