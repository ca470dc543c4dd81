package be.jalrato.daisyonlineandroid.app.core.model.session.base;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import java.util.Objects;

/**
 * A logged in user together with the cookie of its DAISY Online session. The cookie lives in
 * memory only: a restored session starts without one and gets it from the session recovery.
 */
public abstract class Session<U extends User> {

    private final U user;
    private String cookie;

    protected Session(U user) {
        this.user = user;
    }

    public U getUser() {
        return user;
    }

    public Server getServer() {
        return user.getServer();
    }

    public String getServerUrl() {
        return getServer().getUrl();
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Sessions are equal by user, so a restored session matches the one already known.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Session<?> session = (Session<?>) o;
        return Objects.equals(user, session.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user);
    }
}
