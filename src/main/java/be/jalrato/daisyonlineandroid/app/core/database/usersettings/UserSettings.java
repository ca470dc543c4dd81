/*
 * Stores per-user settings as string rows in one ORMLite table, reached through the
 * DatabaseManager singleton that the constructor fetches. set turns a value into a string with
 * toString and writes a row whose id combines the key name and the user id. get rebuilds that same
 * id, reads the row and converts the string back, either unchanged for String or through the
 * target type's static valueOf(String). A missing row, a null value or a failed conversion makes
 * get return the caller's default.
 */
package be.jalrato.daisyonlineandroid.app.core.database.usersettings;

import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.core.exceptions.ValueFormatException;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

public class UserSettings {

    private final User user;
    private DatabaseManager databaseManager;

    public UserSettings(User user) {
        this.user = user;
        init();
    }

    /**
     * Builds the id with the same generateId call that set uses, so a value written for a key and
     * user is found again. Example: get(key, Boolean.class, false) on a stored "true" returns
     * Boolean.valueOf("true"). On a stored "abc" with Integer.class, valueOf throws, toValue
     * rethrows as ValueFormatException, and the default is returned.
     */
    public <T>T get(Key key, Class<T> type, T defaultValue) {
        try {
            UserSetting entry = databaseManager.queryById(UserSetting.class, UserSetting.generateId(user, key.name()));
            if (entry != null && entry.value != null) return toValue(entry.value, type);
        } catch (ValueFormatException e) {
            e.printStackTrace();
            // No error handling needed, we will simply return the default.
        }
        return defaultValue;
    }

    /**
     * createOrUpdate replaces any earlier row with the same id. A null or empty value is stored as
     * null, which get treats as unset, so the default comes back.
     */
    public <T> void set(Key key, T value) {
        databaseManager.createOrUpdate(new UserSetting(user, key.name(), toString(value)));
    }

    private void init() {
        databaseManager = DatabaseManager.getInstance();
    }

    /**
     * Maps both null and the empty string to null, so storing "" reads back as the default rather
     * than as an empty string.
     */
    private <T> String toString(T val) {
        if (val == null) return null;
        String toStr = val.toString();
        return toStr.isEmpty() ? null : toStr;
    }

    /**
     * Any type other than String must have a public static valueOf(String). If it has none,
     * getMethod throws and the caller also gets a ValueFormatException.
     */
    private static <T> T toValue(String val, Class<T> type) throws ValueFormatException {
        if (type == String.class) {
            //noinspection unchecked
            return (T) val;
        } else {
            try {
                //noinspection unchecked
                return (T)type.getMethod("valueOf", String.class).invoke(null, val);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ValueFormatException(val, type);
            }
        }
    }

    /**
     * One stored setting row. Lookups go by the composite id, and userId is kept in its own
     * indexed column as well.
     */
    @DatabaseTable(tableName = "usersetting")
    private static class UserSetting {
        public static final String USER = "user";

        /**
         * ORMLite builds rows it reads through this no-argument constructor.
         */
        UserSetting () {
            // Empty Constructor for database use;
        }

        public UserSetting(User user, String key, String value) {
            this.id = generateId(user, key);
            this.key = key;
            this.value = value;
            this.userId = user.getId();
        }

        @DatabaseField(id = true, columnName = "id")
        private String id;

        @DatabaseField(columnName = USER, index = true)
        private String userId;

        @DatabaseField(columnName = "key")
        private String key;

        @DatabaseField(columnName = "value")
        private String value;

        /**
         * Puts the key first, then the user id, joined by "::". Example: key
         * "DOWNLOAD_BOOK_WIFI_ONLY" with user id "42" gives "DOWNLOAD_BOOK_WIFI_ONLY::42".
         */
        private static String generateId(User user, String key) {
            return String.format("%s::%s", key, user.getId());
        }
    }
}
