/*
 * Screen that shows the preparation fragment as its initial content and sets the status bar icon
 * style for the current day or night mode.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;

import be.jalrato.daisyonlineandroid.app.ui.fragment.PreparationFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class PreparationActivity extends BaseActivity {

    @Override
    protected void onCreate() {
        super.onCreate();
        // From API 23 on, the light status bar flag is cleared in night mode and set in day mode.
        // Only that bit changes, so the status icons contrast with the bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            if (isNightMode()) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return PreparationFragment.class;
    }
}
