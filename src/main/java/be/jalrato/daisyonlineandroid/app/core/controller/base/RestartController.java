/*
 * Picks the screen a restart leads to (onboarding, server selection or login) and tells the view
 * to show it.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.base;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

public abstract class RestartController extends DisposableController {

    private final UIHandler uiHandler;

    public RestartController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    protected void renderStart() {
        // Onboarding is chosen only when the config supports it and FIRST_RUN is true, with true
        // passed as the default. Otherwise the LIST server-select mode leads to server selection,
        // and any other mode goes to login.
        if (Application.getInstance().getConfig().supportsOnboarding() && SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true)) {
            uiHandler.renderOnboarding();
        } else if (Application.getInstance().getConfig().getServerSelectMode() == ServerSelectMode.LIST) {
            uiHandler.renderRestartServerSelect();
        } else {
            uiHandler.renderRestartLogin();
        }
    }

    public interface UIHandler {

        void renderOnboarding();

        void renderRestartLogin();

        void renderRestartServerSelect();
    }
}
