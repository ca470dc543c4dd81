package be.jalrato.daisyonlineandroid.framework.ui.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

    /**
     * Runs the action once, after the view's next layout pass, when its size is known.
     */
    public static void awaitLayout(View view, Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
