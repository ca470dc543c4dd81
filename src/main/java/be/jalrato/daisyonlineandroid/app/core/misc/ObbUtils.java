package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expansion (obb) file helpers. Expansion files are named
 * "main.&lt;version&gt;.&lt;package name&gt;.obb".
 */
public class ObbUtils {

    /**
     * Returns the version in an expansion file name of this app, e.g. 12 for
     * "main.12.be.example.app.obb", or 0 when the name is not one of this app's expansion files.
     */
    public static int extractObbVersion(Context context, String fileName) {
        Matcher matcher = Pattern.compile("^main\\.(\\d+)\\." + Pattern.quote(context.getPackageName()) + "\\.obb$").matcher(fileName);
        return matcher.matches() ? Integer.parseInt(matcher.group(1)) : 0;
    }
}
