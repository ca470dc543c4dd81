/*
 * Stand-in for the native Cereproc CereVoice engine (com.cereproc.cerevoice_eng), which no package
 * registry serves: how a voice file is loaded.
 */
package com.cereproc.cerevoice_eng;

public enum CPRC_VOICE_LOAD_TYPE {
    CPRC_VOICE_LOAD_EMB
}
