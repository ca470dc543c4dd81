/*
 * Completes an OpenID Connect login: it exchanges the authorization code with the server through
 * the service manager, keeps the tokens passed to a callback, and then builds, stores and opens a
 * user and session from them. The tokens field is the state that links the request to the later
 * steps.
 */
package be.jalrato.daisyonlineandroid.app.core.model.login;

import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.OpenIDConnectUser;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.sql.SQLException;

/**
 * Login with the authorization code the provider handed back through the redirect URI. The
 * validated tokens arrive before the cookie and make the user.
 */
public class OpenIDConnectLogin extends Login<OpenIDConnectUser, OpenIDConnectSession> {

    private final Server server;
    private final String code;
    /**
     * Null until the request's token callback runs; createUser reads it, so it must run only after
     * the tokens arrived, or the user is built with null tokens.
     */
    private Tokens tokens;

    public OpenIDConnectLogin(Server server, String code) {
        this.server = server;
        this.code = code;
    }

    @Override
    protected void executeInternal(ServiceManager serviceManager) {
        // The callback stores the tokens on the side, while the login itself subscribes to the
        // outcome of the request.
        serviceManager.requestOpenIDConnectLogin(server, code, tokens -> this.tokens = tokens).subscribe(this);
    }

    @Override
    protected OpenIDConnectUser createUser() {
        // Uses the tokens the callback last set.
        return new OpenIDConnectUser(server, tokens);
    }

    @Override
    protected void persistUser(DatabaseManager databaseManager, OpenIDConnectUser user) throws SQLException {
        // Creates the row or updates an existing one, and lets a SQLException reach the caller.
        databaseManager.createOrUpdateWithException(user);
    }

    @Override
    protected OpenIDConnectSession createSession(OpenIDConnectUser user) {
        // The session holds no tokens of its own and reads them from this user.
        return new OpenIDConnectSession(user);
    }
}
