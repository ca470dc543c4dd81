package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view for a banner page above the bookshelf, sized to the page loaded into it.
 */
public class BannerWebView extends WebView {

    public BannerWebView(Context context) {
        super(context);
    }

    public BannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
