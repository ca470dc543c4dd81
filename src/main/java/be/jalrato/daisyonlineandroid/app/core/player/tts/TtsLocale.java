package be.jalrato.daisyonlineandroid.app.core.player.tts;

import java.util.Locale;

/**
 * The locale to speak a book in, from its language code ("en", "en-GB" or "nl_BE"). Without a
 * code the device's locale is used.
 */
public class TtsLocale {

    private final String language;

    public TtsLocale(String language) {
        this.language = language;
    }

    public Locale getLocale() {
        if (language == null || language.trim().isEmpty()) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(language.trim().replace('_', '-'));
    }
}
