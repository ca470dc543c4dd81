package be.jalrato.daisyonlineandroid.app.core.util;

/**
 * Word helpers.
 */
public class WordUtils {

    /**
     * Upper-cases the first letter of every space-separated word and leaves the rest as it is,
     * e.g. "flamand occidental" gives "Flamand Occidental".
     */
    public static String capitalize(String text) {
        StringBuilder builder = new StringBuilder(text);
        boolean wordStart = true;

        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isWhitespace(c)) {
                wordStart = true;
            } else if (wordStart) {
                builder.setCharAt(i, Character.toTitleCase(c));
                wordStart = false;
            }
        }

        return builder.toString();
    }
}
