/*
 * Entry point for a login deep link that forwards to either the login or the splash screen. When
 * no session is current and the last one cannot be restored, the link's code query parameter, if
 * the link has data, is cached as the authorization code and login is launched. Otherwise the
 * status bar icons are set for the current mode and the splash screen is launched.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

public class DeepLinkLoginActivity extends BaseActivity {

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = getIntent();
        Uri data = intent.getData();

        // Restoring the last session is only tried when none is current; the short-circuit skips
        // it otherwise.
        if (SessionManager.getInstance().getCurrent() == null && !SessionManager.getInstance().tryRestoreLastSession()) {
            if (data != null) {
                // getQueryParameter gives null when the link has no code parameter, and that null
                // is what gets passed to the cache.
                Cache.put(Key.AUTHORIZATION_CODE, data.getQueryParameter("code"));
            }

            launch(LoginActivity.class, true);
        } else {
            // The light-status-bar flag exists only from API 23 (M); it is cleared in night mode
            // and set otherwise, keeping all other system UI flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Light status bar only outside night mode
                View view = getWindow().getDecorView();
                if (isNightMode()) {
                    /*unsets the flag*/
                    view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    /*sets the flag*/
                    view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            launch(SplashActivity.class, true);
        }
    }
}
