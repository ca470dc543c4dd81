package be.jalrato.daisyonlineandroid.app.core.model.session;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.OpenIDConnectUser;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

/**
 * Session of an OpenID Connect login. The tokens belong to the user, so refreshed tokens are
 * stored with it and survive a restart.
 */
public class OpenIDConnectSession extends Session<OpenIDConnectUser> {

    public OpenIDConnectSession(OpenIDConnectUser user) {
        super(user);
    }

    public String getBearer() {
        return getUser().getBearer();
    }

    public String getRefreshToken() {
        return getUser().getRefreshToken();
    }

    public void setTokens(Tokens tokens) {
        getUser().setTokens(tokens);
        DatabaseManager.getInstance().update(getUser());
    }
}
