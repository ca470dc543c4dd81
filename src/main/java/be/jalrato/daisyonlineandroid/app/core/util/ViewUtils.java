package be.jalrato.daisyonlineandroid.app.core.util;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Screen reader focus helpers. Focus moves after a short delay, once the view has been laid out
 * and the screen reader has finished announcing the change that made it visible. The pending move
 * is kept in the composite, so disposing it (when the screen goes) cancels the move.
 */
public class ViewUtils {

    private static final long FOCUS_DELAY_MS = 500;

    /**
     * Moves the screen reader's focus to the view, so it is read out.
     */
    public static void focus(View view, CompositeDisposable compositeDisposable) {
        compositeDisposable.add(Completable.timer(FOCUS_DELAY_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(() -> view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)));
    }

    /**
     * Takes the screen reader's focus off the view.
     */
    public static void clearFocus(View view, CompositeDisposable compositeDisposable) {
        compositeDisposable.add(Completable.timer(FOCUS_DELAY_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(() -> view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)));
    }
}
