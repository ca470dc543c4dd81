/*
 * Pairs every stored server with the sessions whose server equals it and lets the user pick one.
 * Picking a server that has sessions makes its first session current and opens the main screen.
 * Otherwise the server is cached and the login screen is opened. The list is built once, at
 * construction.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class ServerSelectController extends DisposableController implements IServerSelectController {

    // region Members

    private DatabaseManager databaseManager;
    private SessionManager sessionManager;
    private List<SessionServer> sessionServers;
    private final UIHandler uiHandler;
    /**
     * Blocks repeated select calls until resume resets it, so only the first tap acts.
     */
    private boolean hasSelected;

    // endregion

    // region Constructor

    public ServerSelectController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        init();
    }

    // endregion

    // region Overridden public methods

    @Override
    protected void resume() {
        super.resume();

        hasSelected = false;
    }

    // endregion

    public void initialize() {
        uiHandler.renderServers(sessionServers);
        // The extra render tells the UI that at least one session already exists.
        if (sessionManager.isSessionAvailable()) {
            uiHandler.renderSessionAvailable();
        }
    }

    public void onboadingClicked() {
        uiHandler.renderOnboarding();
    }

    // region Overridden public methods

    @Override
    public void select(SessionServer sessionServer) {
        if (!hasSelected) {
            hasSelected = true;

            List<Session> sessions = sessionServer.getSessions();
            // Servers without sessions get an empty list in getSessionServers, so they always take
            // the login branch.
            if (!sessions.isEmpty()) {
                // Take the first session
                Session currentSession = sessions.get(0);
                sessionManager.setCurrent(currentSession);

                uiHandler.renderMain();
            } else {
                // The login screen reads the chosen server from the cache under this key.
                Cache.put(Key.SELECTED_SERVER, sessionServer.getServer());

                uiHandler.renderLogin();
            }
        }
    }

    // endregion

    // region Private methods

    private void init() {
        databaseManager = DatabaseManager.getInstance();
        sessionManager = SessionManager.getInstance();

        // Built once here, so servers or sessions added later appear only in a new controller.
        sessionServers = getSessionServers();
    }

    private List<SessionServer> getSessionServers() {
        List<SessionServer> sessionServerList = new ArrayList<>();

        List<Server> serverList = databaseManager.queryAll(Server.class);
        List<Session> sessionList = sessionManager.getSessions();

        for (Server server : serverList) {
            // Matching uses equals on the server; a session whose server matches no stored server
            // is left out of every entry.
            List<Session> matchedSessionList = Stream.of(sessionList).filter(x -> x.getServer().equals(server)).toList();
            sessionServerList.add(new SessionServer(server, matchedSessionList));
        }

        return sessionServerList;
    }

    // endregion

    // region Interfaces

    public interface UIHandler {
        void renderServers(List<SessionServer> serverList);

        void renderSessionAvailable();

        void renderLogin();

        void renderMain();

        void renderOnboarding();
    }

    // endregion

}
