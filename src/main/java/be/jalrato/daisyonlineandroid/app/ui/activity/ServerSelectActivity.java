/*
 * Shows ServerSelectFragment as the initial fragment of a plain BaseActivity. After the base
 * onCreate, it sets or clears the light status bar flag to match night mode.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.os.Build;
import android.view.View;

import be.jalrato.daisyonlineandroid.app.ui.fragment.ServerSelectFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ServerSelectActivity extends BaseActivity {
    @Override
    protected void onCreate() {
        super.onCreate();

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            // In night mode the flag is cleared, giving light icons on a dark bar; otherwise it is
            // set for dark icons. Both branches read the current flags first, so other visibility
            // bits stay unchanged.
            if (isNightMode()) {
                decorView.setSystemUiVisibility(
                        decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(
                        decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ServerSelectFragment.class;
    }
}
