package be.jalrato.daisyonlineandroid.app.core.misc;

import java.util.Locale;

/**
 * Reads the language codes found in book metadata.
 */
public class LocaleCompat {

    /**
     * Accepts BCP 47 tags ("nl-BE") as well as the underscore form ("nl_BE") that
     * Locale.forLanguageTag rejects.
     */
    public static Locale forLanguageTag(String languageTag) {
        return Locale.forLanguageTag(languageTag.replace('_', '-'));
    }
}
