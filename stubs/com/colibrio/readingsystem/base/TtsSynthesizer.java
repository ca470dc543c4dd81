/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the speech
 * engine a TTS timeline hands its text blocks to.
 */
package com.colibrio.readingsystem.base;

public interface TtsSynthesizer {

    void init(TtsSynthesizerCallbacks callbacks);

    void addUtterance(TtsUtteranceData utterance);

    void play();

    void pause();

    void clearAndPause();

    void destroy();

    void setMuted(boolean muted);

    void setVolume(double volume);

    void setPlaybackRate(double rate);
}
