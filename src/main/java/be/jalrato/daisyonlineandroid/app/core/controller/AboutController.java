package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

/**
 * Shows the app's version name and build number, which the view reads from the package.
 */
public class AboutController extends BaseController {

    private final UIHandler uiHandler;

    public AboutController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void initialize() {
        uiHandler.renderAppVersion();
        uiHandler.renderBuildNumber();
    }

    public interface UIHandler {
        void renderAppVersion();

        void renderBuildNumber();
    }
}
