/*
 * Same platform-service synthesis as its parent, but the service is created with the device's
 * default engine, looked up through getDefaultEngine.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class UserDefinedTtsEngine extends AndroidTtsEngine {

    public UserDefinedTtsEngine(Context context) {
        super(context);
    }

    public UserDefinedTtsEngine(Context context, TtsLocale ttsLocale) {
        super(context, ttsLocale);
    }

    @Override
    public boolean localeExists() {
        int result = tts.isLanguageAvailable(getTtsLocale().getLocale());
        return result >= TextToSpeech.LANG_AVAILABLE;
    }

    @Override
    public String getEngineId(Context context) {
        // Called from the parent's init while the TextToSpeech instance is being built, so this
        // decides which engine the service binds to.
        return getDefaultEngine(context);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(getTtsLocale().getLocale());
            isInitialized = true;
            localeExists();
            valve.onNext(true);
        } else {
            valve.onNext(false);
        }
    }
}
