/*
 * Keeps the app's login sessions in one process-wide instance. initialize builds the session list
 * from stored users, and a config flag read once at construction chooses between OpenID Connect
 * and basic users. The current session is saved by user id in system settings, so getCurrent can
 * rebuild it lazily after a restart through tryRestoreLastSession and create. disposeCurrent is
 * the logout path: it removes the session, the user's stored data and the saved id, and cancels
 * scheduled work.
 */
package be.jalrato.daisyonlineandroid.app.core.session;

import androidx.work.WorkManager;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.model.user.OpenIDConnectUser;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final SessionManager ourInstance = new SessionManager();

    private final DatabaseManager databaseManager = DatabaseManager.getInstance();
    /**
     * Read once in the constructor and never changed, so every later query and session type
     * follows the same mode for the life of the process.
     */
    private final boolean useOpenIDConnectAuthorization;
    /**
     * Returned directly by getSessions, so callers see the live list and can change it.
     */
    private final List<Session> sessions;
    private Session mCurrent;

    public static SessionManager getInstance() {
        return ourInstance;
    }

    private SessionManager() {
        sessions = new ArrayList<>();
        useOpenIDConnectAuthorization = Application.getInstance().getConfig().useOpenIDConnectAuthorization();
    }

    public List<Session> getSessions() {
        return sessions;
    }

    /**
     * Returns null when nothing is current and no last user can be rebuilt, for example after
     * disposeCurrent has cleared the saved id.
     */
    public Session getCurrent() {
        if (mCurrent == null) tryRestoreLastSession();
        return mCurrent;
    }

    public void initialize() {
        if (useOpenIDConnectAuthorization) {
            databaseManager.queryAll(OpenIDConnectUser.class)
                    .forEach(user -> sessions.add(new OpenIDConnectSession(user)));
        } else {
            // Only basic users with a stored password get a session, which matches create, where a
            // user without a password is also rejected.
            databaseManager.queryNotNull(BasicUser.class, "password")
                    .forEach(user -> sessions.add(new BasicSession(user)));
        }
    }

    /**
     * Returns false when no id is saved, the user row is gone, or the lookup throws. In each of
     * these cases the current session is left unchanged.
     */
    public boolean tryRestoreLastSession() {
        String userId = SystemSettings.get(SystemSetting.LAST_ACTIVE_USER);
        if (userId != null) {
            Session session = create(userId);
            if (session != null) {
                setCurrent(session);
                return true;
            }
        }
        return false;
    }

    /**
     * session must not be null, because its user id is written to settings at once. The contains
     * check keeps the list from holding the same session twice.
     */
    public void setCurrent(Session session) {
        this.mCurrent = session;

        SystemSettings.set(SystemSetting.LAST_ACTIVE_USER, session.getUser().getId());

        if (!sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public void disposeCurrent() {
        if (mCurrent != null) {
            sessions.remove(mCurrent);

            // The user is captured before mCurrent is cleared because the deletions below still
            // need it.
            final User user = mCurrent.getUser();

            mCurrent = null;
            // Content, periodicals and subscriptions are deleted through this exec call before the
            // user row itself.
            databaseManager.exec(Content.class, () -> {
                for (Content content : user.getContentList()) {
                    content.delete();
                }
                for (Content container : user.getPeriodicalsList()) {
                    container.delete();
                }
                for (Subscription subscription : user.getSubscriptionList()) {
                    subscription.delete();
                }

            });
            databaseManager.delete(user);

            SystemSettings.remove(SystemSetting.LAST_ACTIVE_USER);

            // Cancels every WorkManager job of the app, not only the jobs started for this user.
            WorkManager.getInstance().cancelAllWork();
        }
    }

    public boolean isSessionAvailable() {
        return !sessions.isEmpty();
    }

    /**
     * Builds a session for a stored user id or returns null. Any exception is printed and also
     * ends in null.
     */
    private Session create(String userId) {
        try {
            if (useOpenIDConnectAuthorization) {
                OpenIDConnectUser user = databaseManager.queryById(OpenIDConnectUser.class, userId);
                if (user != null) {
                    return new OpenIDConnectSession(user);
                }
            } else {
                BasicUser user = databaseManager.queryById(BasicUser.class, userId);
                if (user != null) {
                    String password = user.getPassword();
                    if (password != null) {
                        return new BasicSession(user, password);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
