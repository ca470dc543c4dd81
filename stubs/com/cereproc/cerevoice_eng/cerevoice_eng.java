/*
 * Stand-in for the native Cereproc CereVoice engine (com.cereproc.cerevoice_eng), which no package
 * registry serves. It has the calls the app makes. A voice "loads" when its voice and licence
 * files exist, and speaking writes a 16-bit mono WAV file with a sine tone of 60 ms per
 * character instead of speech, so the app's engine code runs end to end.
 */
package com.cereproc.cerevoice_eng;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class cerevoice_eng {

    private static final int SAMPLE_RATE = 22050;
    private static final int TONE_HZ = 440;
    private static final int MS_PER_CHARACTER = 60;

    public static SWIGTYPE_p_CPRCEN_engine CPRCEN_engine_new() {
        return new SWIGTYPE_p_CPRCEN_engine();
    }

    public static void CPRCEN_engine_delete(SWIGTYPE_p_CPRCEN_engine engine) {
        engine.voiceLoaded = false;
    }

    /**
     * Nonzero when the voice was loaded.
     */
    public static int CPRCEN_engine_load_voice(SWIGTYPE_p_CPRCEN_engine engine, String voiceFile, String config,
                                               CPRC_VOICE_LOAD_TYPE type, String licenseFile, String rootCertFile,
                                               String certFile, String keyFile) {
        engine.voiceLoaded = new File(voiceFile).isFile() && new File(licenseFile).isFile();
        return engine.voiceLoaded ? 1 : 0;
    }

    /**
     * The channel id, 0 when no voice is loaded.
     */
    public static int CPRCEN_engine_open_default_channel(SWIGTYPE_p_CPRCEN_engine engine) {
        return engine.voiceLoaded ? 1 : 0;
    }

    public static String CPRCEN_channel_get_voice_info(SWIGTYPE_p_CPRCEN_engine engine, int channel, String key) {
        return "SAMPLE_RATE".equals(key) ? String.valueOf(SAMPLE_RATE) : "";
    }

    public static void CPRCEN_engine_speak_to_file(SWIGTYPE_p_CPRCEN_engine engine, String text, String path) {
        int samples = SAMPLE_RATE * MS_PER_CHARACTER / 1000 * Math.max(1, text.length());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                short sample = (short) (Math.sin(2 * Math.PI * TONE_HZ * i / SAMPLE_RATE) * Short.MAX_VALUE / 4);
                out.writeShort(Short.reverseBytes(sample));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
