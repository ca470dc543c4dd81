package be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.function.Supplier;

/**
 * A page of the first-run onboarding, showing an HTML file from the app's assets.
 */
public class OnboardingScreenController extends BaseController {

    public interface UIHandler {

        void renderPage(String url);
    }

    private static final String ASSET_URL = "file:///android_asset/";

    protected final Context context;
    private final UIHandler uiHandler;
    private final Supplier<String> assetPath;

    /**
     * @param assetPath gives the page's path inside the assets, e.g. "onboarding/features.html".
     */
    public OnboardingScreenController(UIHandler uiHandler, Context context, Supplier<String> assetPath) {
        this.uiHandler = uiHandler;
        this.context = context;
        this.assetPath = assetPath;
    }

    public void initialize() {
        uiHandler.renderPage(ASSET_URL + assetPath.get());
    }
}
