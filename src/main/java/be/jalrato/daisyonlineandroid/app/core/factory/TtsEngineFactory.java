package be.jalrato.daisyonlineandroid.app.core.factory;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.AndroidTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.CereprocTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.TtsLocale;
import be.jalrato.daisyonlineandroid.app.core.player.tts.UserDefinedTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;

/**
 * Tts engine factory.
 */
public class TtsEngineFactory {

    /**
     * Create tts engine. The Cereproc engine is switched to the {@link UserDefinedTtsEngine} when it does not have the given locale.
     *
     * @param context     the context.
     * @param ttsEngine   the tts engine.
     * @param locale      the tts locale.
     *
     * @return the tts engine.
     */
    public static BaseTtsEngine create(Context context, TtsEngine ttsEngine, TtsLocale locale) {
        BaseTtsEngine engine;

        // A null ttsEngine throws NullPointerException at the switch.
        switch (ttsEngine) {
            case ANDROID:
                // A null locale uses each engine's constructor without a locale.
                engine = locale == null ? new AndroidTtsEngine(context) : new AndroidTtsEngine(context, locale);
                break;
            case CEREPROC:
                engine = locale == null ? new CereprocTtsEngine() : new CereprocTtsEngine(locale);
                break;
            default:
                // Any other engine value gets the user-defined engine.
                engine = locale == null ? new UserDefinedTtsEngine(context) : new UserDefinedTtsEngine(context, locale);
        }

        // Only the Cereproc engine can tell at once whether it has the locale (its voice files).
        // The Android engines bind later and set the locale themselves once bound, so asking them
        // here always fails. Without the voice, the user-defined engine speaks the locale.
        if (locale != null && ttsEngine == TtsEngine.CEREPROC && !engine.localeExists()) {
            engine.dispose();
            engine = new UserDefinedTtsEngine(context, locale);
        }

        return engine;
    }
}
