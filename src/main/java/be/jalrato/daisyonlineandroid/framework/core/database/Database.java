/*
 * Opens a SQLite database through SQLiteAssetHelper and wraps that helper in an ORMLite
 * AndroidConnectionSource. DAOs for entity classes are handed out on that one connection source.
 */
package be.jalrato.daisyonlineandroid.framework.core.database;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.sql.SQLException;

public class Database extends SQLiteAssetHelper {

    /**
     * The connection source to the underlying SQLite database
     */
    private AndroidConnectionSource connectionSource;

    public Database(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        this.connectionSource = new AndroidConnectionSource(this);
    }

    /**
     * Reuses a DAO already cached by DaoManager. Otherwise it builds one from the table config
     * that DatabaseTableConfigUtil reads from the class, falling back to DaoManager's own creation
     * when no config is found. The cast is unchecked, so the caller's D must match.
     */
    public <D extends Dao<T, ?>, T> D createDao(Class<T> clazz) throws SQLException {
        Dao<T, ?> result = DaoManager.lookupDao(connectionSource, clazz);
        if (result == null) {
            DatabaseTableConfig<T> config = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);
            if (config == null) {
                result = DaoManager.createDao(connectionSource, clazz);
            } else {
                result = DaoManager.createDao(connectionSource, config);
            }
        }
        return (D) result;
    }

    public AndroidConnectionSource getConnectionSource() {
        return connectionSource;
    }
}
