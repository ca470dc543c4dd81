/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the view of
 * the reading system: a WebView showing the current document, with its engine. A horizontal fling
 * turns the page.
 */
package com.colibrio.readingsystem.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ColibrioReadingSystemView extends FrameLayout {

    private final WebView webView;
    private final ReadingSystemEngine readingSystemEngine;
    private final GestureDetector gestureDetector;

    public ColibrioReadingSystemView(Context context) {
        this(context, null);
    }

    public ColibrioReadingSystemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        readingSystemEngine = new ReadingSystemEngine(webView);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In this stub, a fling turns the page only when its horizontal speed is at least
                // twice its vertical speed: velocityX -3000 with velocityY 1000 calls swipe(true).
                if (Math.abs(velocityX) < 2 * Math.abs(velocityY)) {
                    return false;
                }
                readingSystemEngine.getReaderView().swipe(velocityX < 0);
                return true;
            }
        });
    }

    public ReadingSystemEngine getReadingSystemEngine() {
        return readingSystemEngine;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
