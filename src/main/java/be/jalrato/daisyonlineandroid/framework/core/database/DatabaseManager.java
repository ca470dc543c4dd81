/*
 * Process-wide singleton facade over a Database, wrapping ORMLite DAO calls for querying,
 * creating, updating, deleting and running batches. initialize must be called first, because db
 * stays null until then. Every method but createOrUpdateWithException catches the failure, prints
 * the stack trace and returns a default instead of throwing: a caller-supplied value, an empty
 * list, null, false or -1. DAOs are looked up on each call through Database.createDao, which
 * reuses DaoManager's cache.
 */
package be.jalrato.daisyonlineandroid.framework.core.database;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseManager {

    private static DatabaseManager ourInstance = new DatabaseManager();

    /**
     * Work passed to exec and run inside the DAO's callBatchTasks.
     */
    public interface Transaction {

        void commit();
    }

    public static DatabaseManager getInstance() {
        return ourInstance;
    }

    private Database db;

    private DatabaseManager() {

    }

    /**
     * Replaces any earlier database; SystemSettings is seeded only when initializeSettings is
     * true.
     */
    public void initialize(Database db, boolean initializeSettings) {
        this.db = db;
        if (initializeSettings) {
            SystemSettings.initialize(db);
        }
    }

    @SuppressWarnings("unchecked")
    private <T, D extends Dao<T, ?>> D dao(Class<T> type) throws SQLException {
        return db.createDao(type);
    }

    /**
     * Uses the runtime class, so a subclass instance resolves the DAO for the subclass rather than
     * for the declared T.
     */
    @SuppressWarnings("unchecked")
    private <T, D extends Dao<T, ?>> D dao(T object) throws SQLException {
        return (D) dao(object.getClass());
    }

    public <T> List<T> queryAll(Class<T> type) {
        // On failure this returns Collections.emptyList, which is immutable, so callers must not
        // add to it.
        return queryAll(type, Collections.emptyList());
    }

    public <T> List<T> queryAll(Class<T> type, List<T> defaultValue) {
        try {
            return this.<T, Dao<T, ?>>dao(type).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public <T, ID> T queryById(Class<T> type, ID id) {
        // Returns null when the query fails.
        return queryById(type, id, null);
    }

    public <T, ID> T queryById(Class<T> type, ID id, T defaultValue) {
        try {
            return this.<T, Dao<T, ID>>dao(type).queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public <T> List<T> queryEquals(Class<T> type, String column, Object value) {
        return queryEquals(type, column, value, Collections.emptyList());
    }

    public <T> List<T> queryEquals(Class<T> type, String column, Object value, List<T> defaultValue) {
        try {
            return this.<T, Dao<T, ?>>dao(type).queryForEq(column, value);
        } catch (SQLException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Chains one equality per map entry joined by AND; for example {"a":1,"b":2} becomes a = 1 AND
     * b = 2. On failure it returns a new mutable empty ArrayList, unlike the other query
     * overloads.
     */
    public <T> List<T> queryEquals(Class<T> type, Map<String, Object> columnValues) {
        try {
            Dao<T, ?> dao = this.<T, Dao<T, ?>>dao(type);
            QueryBuilder<T, ?> builder = dao.queryBuilder();
            Where<T, ?> where = builder.where();
            Iterator<Map.Entry<String, Object>> iterator = columnValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                where.eq(entry.getKey(), entry.getValue());
                // AND is added only between entries, so no dangling AND follows the last
                // condition.
                if (iterator.hasNext()) {
                    where.and();
                }
            }
            return dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    public <T> T queryFirstEquals(Class<T> type, String column, Object value) {
        return queryFirstEquals(type, column, value, null);
    }

    /**
     * The default is returned only on SQLException; when no row matches, the result of
     * queryForFirst is returned as is.
     */
    public <T> T queryFirstEquals(Class<T> type, String column, Object value, T defaultValue) {
        try {
            Dao<T, ?> dao = this.<T, Dao<T, ?>>dao(type);
            QueryBuilder<T, ?> builder = dao.queryBuilder();
            Where<T, ?> where = builder.where();
            where.eq(column, value);
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public <T> List<T> queryNotNull(Class<T> type, String column) {
        return queryNotNull(type, column, Collections.emptyList());
    }

    public <T> List<T> queryNotNull(Class<T> type, String column, List<T> defaultValue) {
        try {
            // create a query builder for the Dao
            Dao<T, ?> dao = this.<T, Dao<T, ?>>dao(type);
            QueryBuilder<T, ?> builder = dao.queryBuilder();
            // add the needed where to the query
            builder.where().isNotNull(column);
            // return the resulting list
            return dao.query(builder.prepare());
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
            // return the default value
            return defaultValue;
        }
    }

    public <T> void create(T object) {
        try {
            this.<T, Dao<T, ?>>dao(object).create(object);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    /**
     * Returns the object ORMLite stores or finds; on failure the argument is returned unchanged.
     */
    public <T> T createIfNotExists(T object) {
        try {
            return this.<T, Dao<T, ?>>dao(object).createIfNotExists(object);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Takes the type explicitly, so the DAO can be resolved even when the collection is empty.
     */
    public <T> void create(Class<T> type, Collection<T> objects) {
        try {
            this.<T, Dao<T, ?>>dao(type).create(objects);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    public <T> void update(T object) {
        try {
            this.<T, Dao<T, ?>>dao(object).update(object);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    public <T> void createOrUpdate(T object) {
        try {
            this.<T, Dao<T, ?>>dao(object).createOrUpdate(object);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    /**
     * Same as createOrUpdate, but lets the SQLException reach the caller.
     */
    public <T> void createOrUpdateWithException(T object) throws SQLException {
        this.<T, Dao<T, ?>>dao(object).createOrUpdate(object);
    }

    public <T> void delete(T object) {
        try {
            this.<T, Dao<T, ?>>dao(object).delete(object);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    public <T> void delete(Class<T> type, Collection<T> objects) {
        try {
            this.<T, Dao<T, ?>>dao(type).delete(objects);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    public <T> void deleteEquals(Class<T> type, String column, Object value) {
        try {
            Dao<T, ?> dao = this.<T, Dao<T, ?>>dao(type);
            DeleteBuilder<T, ?> builder = dao.deleteBuilder();
            Where<T, ?> where = builder.where();
            where.eq(column, value);
            dao.delete(builder.prepare());
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    /**
     * Builds the same AND-joined equality conditions as the map overload of queryEquals, but
     * deletes the matching rows.
     */
    public <T> void deleteEquals(Class<T> type, Map<String, Object> columnValues) {
        try {
            Dao<T, ?> dao = this.<T, Dao<T, ?>>dao(type);
            DeleteBuilder<T, ?> builder = dao.deleteBuilder();
            Where<T, ?> where = builder.where();
            Iterator<Map.Entry<String, Object>> iterator = columnValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                where.eq(entry.getKey(), entry.getValue());
                if (iterator.hasNext()) {
                    where.and();
                }
            }
            dao.delete(builder.prepare());
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
    }

    /**
     * On failure returns false, so a table that cannot be counted is reported as not empty.
     */
    public <T> boolean isTableEmpty(Class<T> type) {
        try {
            return this.<T, Dao<T, ?>>dao(type).countOf() == 0;
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works on the connection source directly rather than through a DAO; it returns ORMLite's
     * result, or -1 on failure.
     */
    public <T> int clearTable(Class<T> type) {
        try {
            return TableUtils.clearTable(db.getConnectionSource(), type);
        } catch (SQLException e) {
            // print the exception to logcat
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The type only selects the DAO whose callBatchTasks runs the commit. Any exception, including
     * one thrown by commit, is caught and turned into false.
     */
    public <T> boolean exec(Class<T> type, Transaction transaction) {
        try {
            this.<T, Dao<T, ?>>dao(type).callBatchTasks(() -> {
                transaction.commit();
                return null;
            });
            return true;
        } catch (Exception e) {
            // print the exception to logcat
            e.printStackTrace();
        }
        return false;
    }

}
