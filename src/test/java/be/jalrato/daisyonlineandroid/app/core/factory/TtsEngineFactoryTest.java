/*
 * Expects the factory's USER_DEFINED engine, made for the tag nl-BE, to set the platform
 * TextToSpeech to Locale nl_BE once its init succeeds. The language is read from Robolectric's
 * shadow of the last TextToSpeech created.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import static org.junit.Assert.assertEquals;

import android.speech.tts.TextToSpeech;

import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.player.tts.AndroidTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.TtsLocale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * The plain platform Application keeps the app's own start-up from running, so Storage is set up
 * by hand below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TtsEngineFactoryTest {

    @Test
    public void theUserDefinedEngineSpeaksTheBooksLanguage() {
        Storage.getInstance().initialize(RuntimeEnvironment.getApplication());

        AndroidTtsEngine engine = (AndroidTtsEngine) TtsEngineFactory.create(
                RuntimeEnvironment.getApplication(), TtsEngine.USER_DEFINED, new TtsLocale("nl-BE"));
        // the platform engine binds after it was made
        engine.onInit(TextToSpeech.SUCCESS);

        // The last instance created is the one the engine made.
        assertEquals(new Locale("nl", "BE"),
                Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }
}
