/*
 * Static helpers that share one Gson instance for JSON and one SimpleDateFormat for dates, with
 * the date pattern given on each call.
 */
package be.jalrato.daisyonlineandroid.app.core.parser;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Parser {

    private static final Gson jsonParser = new Gson();
    private static final SimpleDateFormat dateParser = new SimpleDateFormat();

    public static String json(Object object) {
        return jsonParser.toJson(object);
    }

    public static <T> T json(String json, Class<T> clazz) {
        return jsonParser.fromJson(json, clazz);
    }

    /**
     * Synchronized because the shared formatter's pattern is replaced on each call and
     * SimpleDateFormat is not thread-safe. A null date yields null.
     */
    public static synchronized String date(Date date, String format) {
        dateParser.applyPattern(format);
        return date == null ? null : dateParser.format(date);
    }

    public static synchronized Date date(String date, String format) {
        // Returns null for both a null and an unparseable string, so callers cannot tell the two
        // apart.
        dateParser.applyPattern(format);
        Date d = null;
        try {
            if (date != null) d = dateParser.parse(date);
        } catch (ParseException ex) {
            // an unparseable date yields null
        }
        return d;
    }
}
