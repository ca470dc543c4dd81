package be.jalrato.daisyonlineandroid.app.core.model.user;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.persister.IDTokenPersister;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user that logged in through OpenID Connect. The username is the subject of the ID token, and
 * the tokens are stored so the session can log on again and refresh them after a restart.
 */
@DatabaseTable(tableName = "openid_connect_user")
public class OpenIDConnectUser extends User {

    @DatabaseField
    private String bearer;

    @DatabaseField(columnName = "refresh_token")
    private String refreshToken;

    @DatabaseField(columnName = "id_token", persisterClass = IDTokenPersister.class)
    private IDToken idToken;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    OpenIDConnectUser() {
    }

    public OpenIDConnectUser(Server server, Tokens tokens) {
        super(server, tokens.getIDToken().getSubject());
        setTokens(tokens);
    }

    /**
     * A token response without a refresh token keeps the one stored before.
     */
    public void setTokens(Tokens tokens) {
        bearer = tokens.getBearer();
        if (!TextUtils.isEmpty(tokens.getRefreshToken())) {
            refreshToken = tokens.getRefreshToken();
        }
        idToken = tokens.getIDToken();
    }

    public String getBearer() {
        return bearer;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
