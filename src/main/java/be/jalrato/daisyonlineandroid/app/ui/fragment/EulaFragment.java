package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.EulaController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EulaFragment extends BaseFragment<EulaController> implements EulaController.UIHandler {

    protected WebView webView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller starts only after the base fragment has finished its own view setup.
        controller.initialize();
    }

    /**
     * Create MVC Controller for this Fragment
     */
    @Override
    protected EulaController createController() {
        return new EulaController(this);
    }

    /**
     * Bind all needed Views
     */
    @Override
    protected void bindViews(View view) {
        webView = view.findViewById(R.id.webview_eula);
    }

    /**
     * Return the Layout resource Id that this Fragment can use
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_eula;
    }

    /**
     * Load the Eula into the WebView
     *
     * @param url URL of the Eula document
     */
    @Override
    public void renderEula(String url) {
        // The url is loaded as given. webView must already be bound by bindViews.
        webView.loadUrl(url);
    }
}
