/*
 * Checks how SessionManager brings back the last session from the database. A restored session is
 * a new object equal to the saved one, keeps the user's password, is not listed twice, and cannot
 * be restored after disposal. Both tests take the first Server already in the database and save a
 * BasicUser with createOrUpdate before making its session current, since restoring reads the user
 * back from storage.
 */
package be.jalrato.daisyonlineandroid.app.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final DatabaseManager database = DatabaseManager.getInstance();
    private final SessionManager sessions = SessionManager.getInstance();

    @Test
    public void theLastSessionIsRestoredAsAnEqualSessionOnce() {
        // The user must belong to a Server present in the database, so the first stored one is
        // used.
        BasicUser user = new BasicUser(database.queryAll(Server.class).get(0), "reader1");
        user.setPassword("secret1");
        database.createOrUpdate(user);
        BasicSession first = new BasicSession(user);
        sessions.setCurrent(first);

        assertTrue(sessions.tryRestoreLastSession());
        Session restored = sessions.getCurrent();
        assertNotSame(first, restored);
        // Not the same object but equal: restoring rebuilt the session, and equality does not rest
        // on identity.
        assertEquals(first, restored);
        assertEquals("secret1", ((BasicSession) restored).getPassword());
        // frequency counts equal entries, so the restored session took the place of the first
        // rather than being added beside it.
        assertEquals(1, java.util.Collections.frequency(sessions.getSessions(), first));

        sessions.disposeCurrent();
        // Disposing the current session also deletes its user row, leaving nothing to restore.
        assertFalse(sessions.tryRestoreLastSession());
        assertNull(database.queryById(BasicUser.class, user.getId()));
    }

    @Test
    public void aUserWithoutPasswordIsNotRestored() {
        BasicUser user = new BasicUser(database.queryAll(Server.class).get(0), "reader2");
        user.setPassword("secret2");
        database.createOrUpdate(user);
        sessions.setCurrent(new BasicSession(user));

        // The password is cleared and saved after the session was set current, so restore reads a
        // stored user without one.
        user.setPassword(null);
        database.createOrUpdate(user);
        assertFalse(sessions.tryRestoreLastSession());
    }
}
