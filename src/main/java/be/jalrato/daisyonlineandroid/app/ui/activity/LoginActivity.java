/*
 * Login screen that hosts LoginFragment on the plain BaseActivity and, once created, matches the
 * status bar icon contrast to night mode.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.os.Build;
import android.view.View;

import be.jalrato.daisyonlineandroid.app.ui.fragment.LoginFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate() {
        super.onCreate();
        // The light status bar flag exists only from API 23. Night mode clears it so icons draw
        // light on a dark bar, day mode sets it for dark icons, and the bit masks keep all other
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getWindow().getDecorView();
            if (isNightMode()) {
                view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return LoginFragment.class;
    }
}
