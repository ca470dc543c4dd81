package be.jalrato.daisyonlineandroid.app.core.model.server;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;

import java.util.List;

/**
 * A server together with the known sessions on it, as listed for server selection.
 */
public class SessionServer {

    private final Server server;
    private final List<Session> sessions;

    public SessionServer(Server server, List<Session> sessions) {
        this.server = server;
        this.sessions = sessions;
    }

    public Server getServer() {
        return server;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public boolean hasSessions() {
        return !sessions.isEmpty();
    }
}
