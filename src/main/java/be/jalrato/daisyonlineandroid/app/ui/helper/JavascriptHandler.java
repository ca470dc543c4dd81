/*
 * Sends JavaScript to a WebView showing a book page, for highlighting, reading styles and hit
 * testing. Most scripts go through a queue: each waits until the valve's latest value is true and
 * then runs on the main thread, so scripts sent before notifyReady, or after reset, are held until
 * the next notifyReady. The current highlight, colours and style string are kept here so
 * setUserPreferences can remove the highlight, restyle the page and draw the highlight again.
 * Values placed inside script literals pass through escapeJs.
 */
package be.jalrato.daisyonlineandroid.app.ui.helper;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.UiThread;

import be.jalrato.daisyonlineandroid.daisyparser.Node;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class JavascriptHandler implements Disposable {

    private final PublishSubject<String> source = PublishSubject.create();
    private final BehaviorSubject<Boolean> valve = BehaviorSubject.create();
    private final Disposable subscription;
    private Node highlight;
    private String userSettings;
    private final WebView view;
    private String mHighlightForegroundColour = "blue";
    private String mHighlightBackgroundColour = "yellow";
    private boolean isReady = false;

    public JavascriptHandler(WebView view) {
        this.view =view;
        view.getSettings().setJavaScriptEnabled(true);
        // The delay selector subscribes to valve for each script, and a BehaviorSubject replays
        // its latest value, so after notifyReady scripts pass at once and after reset they wait
        // for the next true; errors are ignored.
        subscription = source
                .delay(strings -> valve.filter(val -> val))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> exec(s, null), throwable -> {});
    }

    public void notifyReady() {
        isReady = true;
        valve.onNext(true);
    }

    /**
     * Scripts queued after this wait for the next notifyReady, which the next page's ready signal
     * gives.
     */
    public void reset() {
        isReady = false;
        valve.onNext(false);
    }

    public void highlight(Node e) {
        // Same node means no work; the removal script is built from the old highlight before the
        // field changes, so one script clears the old range and marks the new one.
        if (highlight != e) {
            exec(String.format("%shighlight('%s', '%s', '%s','%s');", removeHighlightScript(), escapeJs(e.getTextReference()), escapeJs(e.getNextTextReference()), escapeJs(mHighlightForegroundColour), escapeJs(mHighlightBackgroundColour)));
            highlight = e;
        }
    }

    /**
     * Runs at once rather than through the queue, so it does not wait for notifyReady; coordinates
     * go in as text, e.g. 12.5 becomes '12.5'.
     */
    @UiThread
    public void getElementsIds(float x, float y, ValueCallback<String> callback) {
        exec(String.format("getElementIDAtPoint('%s', '%s');", x, y), callback);
    }

    @MainThread
    public void setUserPreferences(int fontsize, String font, String fontFace, String highlightBGColor, String highlightFGColor, String backgroundColor, String textColor, float lineHeight) {
        // Builds CSS declarations that start with ';', e.g. fontsize 18 and lineHeight 1.5 give
        // ';font-size:18px !important;line-height:1.5 !important;'; zero, negative or empty values
        // are left out.
        StringBuilder styleChanges = new StringBuilder(";");

        if (fontsize > 0) {
            styleChanges.append("font-size:").append(fontsize).append("px !important;");
        }
        if (!TextUtils.isEmpty(font)) {
            styleChanges.append("font-family:").append(font).append(" !important;");
        }
        if (!TextUtils.isEmpty(backgroundColor)) {
            styleChanges.append("background:").append(backgroundColor).append(" !important;background-color:").append(backgroundColor).append(" !important;");
        }
        if (!TextUtils.isEmpty(textColor)) {
            styleChanges.append("color:").append(textColor).append(" !important;");
        }
        if (lineHeight > 0) {
            styleChanges.append("line-height:").append(lineHeight).append(" !important;");
        }
        // Stored for the next highlight call, which the restore step below makes.
        mHighlightForegroundColour = highlightFGColor;
        mHighlightBackgroundColour = highlightBGColor;

        // font injection
        String fontScript = String.format("injectFontFace('%s','%s')", escapeJs(font), escapeJs(fontFace));

        userSettings = styleChanges.toString();

        // Remove all highlight then set settings
        if (highlight != null) {
            // The removal script already carries the new userSettings, set just above.
            exec(removeHighlightScript());
        }
        exec(String.format("setDocLayout('%s');", escapeJs(userSettings)) + fontScript);

        // Restore highlight
        Node previous = highlight;
        // highlight is cleared first so that highlight(previous) passes its same-node check and
        // draws again with the new colours.
        if (previous != null) {
            highlight = null;
            highlight(previous);
        }
    }

    @Override
    public void dispose() {
        subscription.dispose();
    }

    @Override
    public boolean isDisposed() {
        return subscription.isDisposed();
    }

    public boolean isReady() {
        return isReady;
    }

    private String removeHighlightScript() {
        if (highlight != null) {
            return String.format("removeHighlight('%s', '%s', '%s');", escapeJs(highlight.getTextReference()), escapeJs(highlight.getNextTextReference()), escapeJs(userSettings));
        } else {
            return "";
        }
    }

    private void saveDefaults() {
        exec(String.format("splitDocumentAndSaveLayoutAndSetDocLayout('%s','%d')", "", -1), null);
    }

    private void exec(String script) {
        // Queued path: the script runs only once the valve is open, and not at all after dispose.
        source.onNext(script);
    }

    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private void exec(String script, ValueCallback<String> callback) {
        view.evaluateJavascript(script, callback);
    }
}
