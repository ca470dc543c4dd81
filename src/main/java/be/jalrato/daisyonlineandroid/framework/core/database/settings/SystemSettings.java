/*
 * Keeps settings as string rows in one ORMLite table, keyed by each Key's name(). Values are
 * stored as their toString() text and read back through the requested type's static
 * valueOf(String). initialize must run before any get, set or remove, since all of them use the
 * static dao it creates.
 */
package be.jalrato.daisyonlineandroid.framework.core.database.settings;

import be.jalrato.daisyonlineandroid.framework.core.database.Database;
import be.jalrato.daisyonlineandroid.framework.core.exceptions.ValueFormatException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

public class SystemSettings {

    private static Dao<Pair, String> dao;

    public static void initialize(Database db) {
        try {
            dao = db.createDao(Pair.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing row, a null value, a database error or text the type cannot parse all yield
     * defaultValue; e.g. a stored "abc" read as Integer falls back to the default.
     */
    public static <T> T get(Key key, Class<T> type, T defaultValue) {
        try {
            Pair pair = dao.queryForId(key.name());
            if (pair != null && pair.value != null) {
                return toValue(pair.value, type);
            }
        } catch (SQLException | ValueFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static <T> T get(Key key, Class<T> type) {
        return get(key, type, null);
    }

    public static String get(Key key) {
        return SystemSettings.get(key, String.class);
    }

    public static <T> void set(Key key, T value) {
        try {
            // createOrUpdate replaces any row with the same key; an empty or null value is stored
            // as null, which get then treats like a missing row.
            dao.createOrUpdate(new Pair(key.name(), toString(value)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void remove(Key key) {
        try {
            dao.deleteById(key.name());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T toValue(String value, Class<T> type) throws ValueFormatException {
        if (type == String.class) {
            return (T) value;
        }
        try {
            // Uses the type's public static valueOf(String), so Integer gets Integer.valueOf("42")
            // = 42; a type without one, or a string it rejects, ends as ValueFormatException.
            return (T) type.getMethod("valueOf", String.class).invoke(null, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ValueFormatException(value, type);
        }
    }

    private static <T> String toString(T t) {
        if (t == null)
            return null;
        String value = t.toString();
        return value.isEmpty() ? null : value;
    }

    @DatabaseTable(tableName = "systemsetting")
    private static class Pair {

        @DatabaseField(columnName = "key", id = true)
        public String key;

        @DatabaseField(columnName = "value")
        public String value;

        /**
         * No-argument constructor for ORMLite, which uses it to build the rows it reads from the
         * table.
         */
        Pair() { }

        Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }

    }

}
