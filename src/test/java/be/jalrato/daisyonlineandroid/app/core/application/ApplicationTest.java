/*
 * Exercises what the app does at start-up, under Robolectric, with the application already started
 * before each test. Settings are written and read back with their types and defaults, and user
 * settings are kept per user. The server list is imported once, and a saved flag keeps a later
 * initialize from importing it again. A user setting left among the system settings is copied to
 * every saved user once and then removed. The cache returns a value until it is removed. All tests
 * share the database singleton and rely on the one server the start-up import leaves.
 */
package be.jalrato.daisyonlineandroid.app.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start-up rules App and Application carry: settings, the server import, the settings move.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private final DatabaseManager database = DatabaseManager.getInstance();

    @Test
    public void settingsAreWrittenAndReadBackAsTheirTypes() {
        SystemSettings.set(SystemSetting.READING_SPEED, 125);
        SystemSettings.set(SystemSetting.FIRST_RUN, false);
        assertEquals(Integer.valueOf(125), SystemSettings.get(SystemSetting.READING_SPEED, Integer.class));
        // The default true is ignored here because false is stored.
        assertEquals(false, SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true));
        // Once the setting is removed, a read falls back to the default passed in, here 100.
        SystemSettings.remove(SystemSetting.READING_SPEED);
        assertEquals(Integer.valueOf(100), SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, 100));

        BasicUser user = user("reader1");
        user.getSettings().set(UserSetting.ALLOW_ANALYTICS, true);
        assertEquals(true, user.getSettings().get(UserSetting.ALLOW_ANALYTICS, Boolean.class, false));
        // User settings belong to one user: reader2 never set the flag, so its read gives the
        // default false.
        assertEquals(false, user("reader2").getSettings().get(UserSetting.ALLOW_ANALYTICS, Boolean.class, false));
    }

    @Test
    public void serversAreImportedOnce() {
        assertEquals(1, database.queryAll(Server.class).size());
        assertTrue(SystemSettings.get(SystemSetting.SAVED_SERVER_RESOURCES, Boolean.class, false));

        // Clearing the table and starting again shows the import is not repeated even when no
        // server is left, so the saved flag, not the table's contents, stops it.
        database.clearTable(Server.class);
        Application.getInstance().initialize(RuntimeEnvironment.getApplication());
        assertTrue(database.queryAll(Server.class).isEmpty());
    }

    @Test
    public void oldSystemSettingsMoveToTheUserOnce() {
        BasicUser user = user("reader1");
        BasicUser other = user("reader2");
        // The method reference supplies the user setting's name as a system key, so the value sits
        // where initialize looks for settings to move; it is stored as the string "true" and read
        // back below as a Boolean.
        SystemSettings.set(UserSetting.ALLOW_ANALYTICS::name, "true");

        Application.getInstance().initialize(RuntimeEnvironment.getApplication());
        assertEquals(true, user.getSettings().get(UserSetting.ALLOW_ANALYTICS, Boolean.class, false));
        assertEquals(true, other.getSettings().get(UserSetting.ALLOW_ANALYTICS, Boolean.class, false));
        assertNull(SystemSettings.get(UserSetting.ALLOW_ANALYTICS::name));

        // After the move the system entry is gone, so a second initialize leaves the user's own
        // false in place; the default true on the read would show any overwrite.
        user.getSettings().set(UserSetting.ALLOW_ANALYTICS, false);
        Application.getInstance().initialize(RuntimeEnvironment.getApplication());
        assertEquals(false, user.getSettings().get(UserSetting.ALLOW_ANALYTICS, Boolean.class, true));
    }

    @Test
    public void cacheHandsOnAValueUntilItIsRemoved() {
        Cache.put(Key.SEARCH_QUERY, "lighthouse");
        assertEquals("lighthouse", Cache.get(Key.SEARCH_QUERY));
        // get leaves the value in place, so remove still returns it; the second remove finds
        // nothing and returns its default.
        assertEquals("lighthouse", Cache.remove(Key.SEARCH_QUERY));
        assertEquals("none", Cache.remove(Key.SEARCH_QUERY, "none"));
    }

    private BasicUser user(String name) {
        // Builds the user on the first server, the only one after start-up, gives it a password,
        // and saves it so initialize can find it.
        BasicUser user = new BasicUser(database.queryAll(Server.class).get(0), name);
        user.setPassword("secret");
        database.createOrUpdate(user);
        return user;
    }
}
