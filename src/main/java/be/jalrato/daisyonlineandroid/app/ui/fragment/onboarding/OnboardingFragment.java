/*
 * Loads one onboarding page into a WebView. The fragment gives its controller a supplier for an
 * asset path built from the tab's enum name, and the controller answers through renderPage with
 * the URL to load.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base.OnboardingScreenController;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import java.util.Locale;

/**
 * An onboarding page: the HTML page of its tab from the assets, e.g. PAGE_1 shows
 * "onboarding/page_1.html".
 */
public class OnboardingFragment extends FragmentTab<Onboarding, OnboardingScreenController> implements OnboardingScreenController.UIHandler {

    protected WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the controller only after the base call, since renderPage, reached from here,
        // writes into webView.
        controller.initialize();
    }

    @Override
    protected OnboardingScreenController createController() {
        // The supplier builds the path each time it is called, so it follows getTab(); e.g. tab
        // PAGE_2 gives "onboarding/page_2.html". Locale.ROOT keeps the lowercasing the same in
        // every device language, such as Turkish, where "I" would otherwise lower to a dotless i.
        return new OnboardingScreenController(this, getContext(), () -> "onboarding/" + getTab().name().toLowerCase(Locale.ROOT) + ".html");
    }

    @Override
    protected void bindViews(View view) {
        webView = view.findViewById(R.id.webview);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_onboarding;
    }

    @Override
    public void renderPage(String url) {
        webView.loadUrl(url);
    }
}
