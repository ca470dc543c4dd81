/*
 * Base screen with the standard app bar layout: the toolbar becomes the support action bar with an
 * up arrow that calls goBack, and an optional title from getTitleResource is set and exposed to
 * accessibility services as a heading. It differs from the alternate app bar base only in
 * inflating app_bar and keeping the theme's status bar color, changing just the light icon flag
 * for night mode.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import java.util.ArrayList;

public abstract class AppBarActivity extends BaseActivity {

    /**
     * Sentinel returned by the default getTitleResource; onCreate skips the title when it sees it.
     */
    private static final int NO_TITLE_RES = -1;

    /**
     * Bound in onCreate, so it is null until the base onCreate has run.
     */
    protected Toolbar toolbar;

    @Override
    protected int getLayoutResource() {
        return R.layout.app_bar;
    }

    @CallSuper
    @Override
    protected void onCreate() {
        // The app_bar layout must contain a Toolbar with this id.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int titleRes = getTitleResource();

        // setTitle runs before the heading lookup so the title view already holds the text being
        // searched for.
        if (titleRes != NO_TITLE_RES) {
            setTitle(titleRes);
            attemptToSetTitleAsHeading(titleRes);
        }

        // The light-status-bar flag exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Light status bar only outside night mode
            View view = getWindow().getDecorView();
            // Cleared in night mode so dark icons are not drawn on a dark bar; the bit operations
            // keep all other system UI flags.
            if (isNightMode()) {
                /*unsets the flag*/
                view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                /*sets the flag*/
                view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

    }

    /**
     * Returning true marks the up navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        goBack();
        return true;
    }

    /**
     * Override to return a string resource id for the toolbar title.
     */
    protected int getTitleResource() {
        return NO_TITLE_RES;
    }

    /**
     * Marks the first view showing the title text as an accessibility heading; if nothing matches,
     * get(0) throws, the exception is swallowed and the title simply stays a plain label.
     */
    private void attemptToSetTitleAsHeading(int titleRes) {
        try {
            View appView = getWindow().getDecorView();
            ArrayList<View> views = new ArrayList<>();
            appView.findViewsWithText(views, getString(titleRes), View.FIND_VIEWS_WITH_TEXT);
            TextView textView = (TextView) views.get(0);
            //Make sure that this textview is an accessibility heading for android accessibility API
            ViewCompat.setAccessibilityDelegate(
                    textView,
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
                            super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                            accessibilityNodeInfoCompat.setHeading(true);
                        }
                    });

        } catch (Exception e) {

        }
    }
}
