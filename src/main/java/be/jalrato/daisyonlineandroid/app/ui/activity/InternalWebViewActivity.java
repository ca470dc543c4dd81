package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;

/**
 * Shows the web page whose address is cached under URL_TO_OPEN, such as help or privacy pages.
 * Links open in the same view, and back goes back through the pages visited.
 */
public class InternalWebViewActivity extends AltAppBarActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate() {
        super.onCreate();
        ViewGroup container = findViewById(R.id.fragment_container);
        getLayoutInflater().inflate(R.layout.fragment_internal_webview, container, true);

        webView = container.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = Cache.get(Key.URL_TO_OPEN);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
