package be.jalrato.daisyonlineandroid.app.core.controller;

import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.model.input.InputType;
import be.jalrato.daisyonlineandroid.app.core.model.login.BasicLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.OpenIDConnectLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.AuthUtil;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ForbiddenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ServiceUnavailableException;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.model.Input;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Drives the login screen: the server to log in to, checking the input and the login itself,
 * either with username and password or, with OpenID Connect, in the browser and back through the
 * authorization code.
 */
public class LoginController extends DisposableController {

    private static final int LOGIN_DISPOSABLE = 0;

    private final UIHandler uiHandler;
    private Config config;
    private DatabaseManager databaseManager;
    private SessionManager sessionManager;
    private Server server;

    public LoginController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        init();
    }

    /**
     * The server is the one picked before (server list, drawer or this screen), else the first
     * stored one. Without a server list screen, the stored servers are offered here to pick from.
     */
    public void initialize() {
        List<Server> servers = databaseManager.queryAll(Server.class);
        Server selected = Cache.get(Key.SELECTED_SERVER);

        if (config.getServerSelectMode() != ServerSelectMode.LIST && servers.size() > 1) {
            uiHandler.renderServers(servers);
        }
        select(selected != null ? selected : servers.get(0));

        if (config.useOpenIDConnectAuthorization()) {
            // The user signs in at the provider, so there is nothing to type here.
            uiHandler.renderInputControlsHidden();
            // Back from the provider through the redirect URI, the code completes the login.
            String code = Cache.remove(Key.AUTHORIZATION_CODE);
            if (code != null) {
                login(new OpenIDConnectLogin(server, code));
            }
        } else if (config.supportsAcceptEula()) {
            uiHandler.renderAcceptEula();
        }
    }

    /**
     * The server is kept in the cache as well, so it is still known when the login screen opens
     * again with the authorization code.
     */
    public void select(Server server) {
        this.server = server;
        Cache.put(Key.SELECTED_SERVER, server);

        uiHandler.renderServer(server);
        uiHandler.renderInputTypes(InputType.USERNAME, server.getUsernameInputType());
        uiHandler.renderInputTypes(InputType.PASSWORD, server.getPasswordInputType());
    }

    /**
     * Returns false when the attempt is refused before it starts: an empty input (which gets its
     * error), terms of use not accepted or no connection. With OpenID Connect the provider's page
     * opens instead.
     */
    public boolean tryLogin(Map<InputType, Input> inputs, boolean acceptEula, boolean remember) {
        if (config.useOpenIDConnectAuthorization()) {
            uiHandler.renderExternalLogin(AuthUtil.externalAuthorizationUrl(server.getAuth()));
            return true;
        }

        boolean valid = true;
        for (Input input : inputs.values()) {
            if (TextUtils.isEmpty(input.getValue())) {
                input.setError(R.string.error_required);
                valid = false;
            }
        }
        if (!valid) {
            return false;
        }

        if (config.supportsAcceptEula() && !acceptEula) {
            uiHandler.renderError(R.string.error_accept_eula);
            return false;
        }

        // Offline the logon fails without telling why, so it is not tried.
        if (!NetworkManager.getInstance().online()) {
            uiHandler.renderError(R.string.error_no_internet);
            return false;
        }

        login(new BasicLogin(server, inputs.get(InputType.USERNAME).getValue(), inputs.get(InputType.PASSWORD).getValue(), remember));
        return true;
    }

    public void cancelLogin() {
        disposeSingleDisposable(LOGIN_DISPOSABLE);
    }

    /**
     * Onboarding opened from here comes back here when it is done.
     */
    public void onBoardingClicked() {
        Cache.put(Key.ONBOARDING_FROM_LOGIN, true);
        uiHandler.renderOnBoarding();
    }

    public void renderError(int messageResId) {
        uiHandler.renderError(messageResId);
    }

    private void init() {
        config = Application.getInstance().getConfig();
        databaseManager = DatabaseManager.getInstance();
        sessionManager = SessionManager.getInstance();
    }

    /**
     * Kept as a single disposable, which lasts until the screen is destroyed, so a login goes on
     * while the screen is stopped.
     */
    private void login(Login<?, ?> login) {
        uiHandler.renderLoading(true);

        addSingleDisposable(LOGIN_DISPOSABLE, login.execute(new Login.Callback() {
            @Override
            public void onRequested(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onFail(Throwable e) {
                uiHandler.renderLoading(false);
                renderLoginError(e);
            }

            @Override
            public void onSuccess(Session session) {
                sessionManager.setCurrent(session);
                Cache.remove(Key.SELECTED_SERVER);

                uiHandler.renderLoading(false);
                uiHandler.renderMain();
            }
        }));
    }

    /**
     * A server error (HTTP 500) carries the server's own text, which is shown as it is. A refused
     * logon and an empty answer have no message and get the general one.
     */
    private void renderLoginError(Throwable e) {
        if (e instanceof IOException) {
            uiHandler.renderError(R.string.error_login_unreachable);
        } else if (e instanceof ServiceUnavailableException) {
            uiHandler.renderError(R.string.error_service_unavailable);
        } else if (e instanceof ForbiddenException) {
            uiHandler.renderError(R.string.error_login_forbidden);
        } else if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            uiHandler.renderHtmlError(e.getMessage());
        } else {
            uiHandler.renderError(R.string.error_login_failed);
        }
    }

    public interface UIHandler {
        void renderServers(List<Server> servers);

        void renderServer(Server server);

        void renderInputTypes(InputType inputType, be.jalrato.daisyonlineandroid.app.core.enums.InputType type);

        void renderInputControlsHidden();

        void renderLoading(boolean loading);

        void renderError(int messageResId);

        void renderError(String message);

        void renderHtmlError(int messageResId);

        void renderHtmlError(String htmlMessage);

        void renderMessage(int messageResId);

        void renderExternalLogin(Uri uri);

        void renderAcceptEula();

        void renderOnBoarding();

        void renderMain();
    }
}
