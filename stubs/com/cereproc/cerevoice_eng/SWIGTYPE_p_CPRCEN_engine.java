/*
 * Stand-in for the native Cereproc CereVoice engine (com.cereproc.cerevoice_eng), which no package
 * registry serves: an opaque handle to one engine, as the SWIG binding hands it out.
 */
package com.cereproc.cerevoice_eng;

public class SWIGTYPE_p_CPRCEN_engine {

    boolean voiceLoaded;
}
