/*
 * Supplies the steps of a Login for a username and password account. executeInternal sends the
 * credentials through the service manager and subscribes this login to the reply; createUser,
 * persistUser and createSession then build the user, store it and open a session for it.
 */
package be.jalrato.daisyonlineandroid.app.core.model.login;

import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.sql.SQLException;

/**
 * Login with username and password. The password is stored with the user only when it is to be
 * remembered; the session keeps it either way.
 */
public class BasicLogin extends Login<BasicUser, BasicSession> {

    private final Server server;
    private final String username;
    private final String password;
    /**
     * Decides only whether the password is written to the stored user; the session gets it either
     * way.
     */
    private final boolean remember;

    public BasicLogin(Server server, String username, String password, boolean remember) {
        this.server = server;
        this.username = username;
        this.password = password;
        this.remember = remember;
    }

    @Override
    protected void executeInternal(ServiceManager serviceManager) {
        // The login itself is the subscriber of the request, so the server's reply comes back to
        // it.
        serviceManager.requestBasicLogin(server, username, password).subscribe(this);
    }

    @Override
    protected BasicUser createUser() {
        BasicUser user = new BasicUser(server, username);
        // Without remember the stored user keeps no password; only the session made below holds
        // it.
        if (remember) {
            user.setPassword(password);
        }
        return user;
    }

    @Override
    protected void persistUser(DatabaseManager databaseManager, BasicUser user) throws SQLException {
        // Creates the row or updates an existing one, and lets a SQLException reach the caller.
        databaseManager.createOrUpdateWithException(user);
    }

    @Override
    protected BasicSession createSession(BasicUser user) {
        // The password from the form is passed even when not remembered, so this session can still
        // log on again.
        return new BasicSession(user, password);
    }
}
