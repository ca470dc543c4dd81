package be.jalrato.daisyonlineandroid.parser.util;

/**
 * Text helpers for the parsers, free of Android classes.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
