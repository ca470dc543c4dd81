/*
 * Base screen with a toolbar used as the support action bar, an up arrow that calls goBack, an
 * optional title exposed to accessibility services as a heading, and a status bar tinted with the
 * alternate color. Subclasses choose the title by overriding getTitleResource and must keep the
 * super call in their onCreate, since that is where the toolbar is bound and the action bar
 * configured.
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

public abstract class AltAppBarActivity extends BaseActivity {
    /**
     * Sentinel returned by the default getTitleResource; onCreate skips setting a title when it
     * sees it.
     */
    private static final int NO_TITLE_RES = -1;

    /**
     * Bound in onCreate, so it is null until the base onCreate has run.
     */
    protected Toolbar toolbar;

    @Override
    protected int getLayoutResource() {
        return R.layout.alt_app_bar;
    }

    @CallSuper
    @Override
    protected void onCreate() {
        // The layout returned by getLayoutResource must contain a Toolbar with this id.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int titleRes = getTitleResource();

        if (titleRes != NO_TITLE_RES) {
            setTitle(titleRes);
            // The heading lookup runs after setTitle, so the toolbar's title view already holds
            // the text it searches for.
            attemptToSetTitleAsHeading(titleRes);
        }

        // Replaces the theme's status bar color with the alternate one; AppBarActivity leaves it
        // unchanged.
        getWindow().setStatusBarColor(getResources().getColor(R.color.alt_statusbar_color));

        // The light-status-bar flag exists only from API 23 (M); below that the status bar icons
        // keep their default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Light status bar only outside night mode
            View view = getWindow().getDecorView();
            // A light status bar draws dark icons, so the flag is cleared in night mode to keep
            // icons readable on a dark bar; the bit operations leave every other system UI flag as
            // it was.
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
     * Returning true tells the framework the up navigation was handled, so it does nothing
     * further.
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
     * Finds the views showing the title text and marks the first one as an accessibility heading,
     * via a delegate that adds the heading flag each time its node info is built. Any exception,
     * for example get(0) on an empty list when nothing matched, is caught and ignored, so the
     * title still shows but is not announced as a heading.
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
