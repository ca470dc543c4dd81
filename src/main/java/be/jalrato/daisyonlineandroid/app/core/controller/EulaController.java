package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

/**
 * Shows the terms of use, an HTML page of the app's assets.
 */
public class EulaController extends BaseController {

    private static final String EULA_URL = "file:///android_asset/eula.html";

    private final UIHandler uiHandler;

    public EulaController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void initialize() {
        uiHandler.renderEula(EULA_URL);
    }

    public interface UIHandler {
        void renderEula(String url);
    }
}
