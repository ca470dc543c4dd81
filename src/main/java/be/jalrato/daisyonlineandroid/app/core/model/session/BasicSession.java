package be.jalrato.daisyonlineandroid.app.core.model.session;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;

/**
 * Session of a username and password login. The password is kept here as well, so the session can
 * log on again when the user's password was not stored.
 */
public class BasicSession extends Session<BasicUser> {

    private final String password;

    public BasicSession(BasicUser user) {
        this(user, user.getPassword());
    }

    public BasicSession(BasicUser user, String password) {
        super(user);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
