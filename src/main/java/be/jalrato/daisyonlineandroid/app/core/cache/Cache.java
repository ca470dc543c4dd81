package be.jalrato.daisyonlineandroid.app.core.cache;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * In-memory store for the life of the process, one value per key. Screens use it to hand objects
 * to the next screen. Values are returned as the type the caller expects, so a wrong type fails
 * with a ClassCastException at the caller.
 */
public class Cache {

    private static final Map<Key, Object> values = Collections.synchronizedMap(new EnumMap<>(Key.class));

    private Cache() {
    }

    /**
     * Replaces any value stored under the key.
     */
    public static void put(Key key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null when nothing is stored under the key. The value stays stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Key key) {
        return (T) values.get(key);
    }

    /**
     * Returns the stored value, or null when there is none, and clears the key.
     */
    @SuppressWarnings("unchecked")
    public static <T> T remove(Key key) {
        return (T) values.remove(key);
    }

    /**
     * As remove(Key), with defaultValue returned when nothing (or null) was stored.
     */
    public static <T> T remove(Key key, T defaultValue) {
        T value = remove(key);
        return value != null ? value : defaultValue;
    }
}
