package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view showing the text of a DAISY book. It starts transparent, so the page is not seen
 * in its own style: the reader fades it in once the reader settings are applied.
 */
public class DaisyReaderWebView extends WebView {

    public DaisyReaderWebView(Context context) {
        super(context);
        setAlpha(0f);
    }

    public DaisyReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
    }

    public DaisyReaderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAlpha(0f);
    }
}
