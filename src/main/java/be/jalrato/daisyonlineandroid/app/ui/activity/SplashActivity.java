/*
 * Launch screen that installs the AndroidX splash screen, holds it visible, and leaves the routing
 * decision to SplashController. The controller is built from the application context and the
 * intent's data URI and extras. It is registered as a lifecycle observer and then initialized. It
 * answers through one of the render callbacks. Each callback starts the chosen activity and
 * finishes this one, so the splash never stays on the back stack.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import be.jalrato.daisyonlineandroid.app.core.controller.SplashController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

public class SplashActivity extends AppCompatActivity implements SplashController.UIHandler {
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AndroidX requires installSplashScreen to run before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // The condition always returns true, so the splash stays up until start() finishes this
        // activity.
        splashScreen.setKeepOnScreenCondition(() -> true);
        // The controller is created on a recreated splash too: the one before it was disposed with
        // its activity, and only a controller moves the app on.
        Intent intent = this.getIntent();
        SplashController controller = new SplashController(this, this.getApplicationContext(), this.getIntent().getData(), intent.getExtras());
        this.getLifecycle().addObserver(controller);
        controller.initialize();

        // Toggle the light status bar flag (0x2000) depending on night mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            if (this.isNightMode()) {
                // -8193 is ~8192, so this AND clears only that bit, the same as
                // ServerSelectActivity's ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialogs.dismiss(this.errorDialog);
        this.errorDialog = null;
    }

    /**
     * Any uiMode night value other than UI_MODE_NIGHT_YES, including undefined, counts as day.
     */
    protected boolean isNightMode() {
        int currentNightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The new intent carries none of the incoming data or extras. Finishing right after
     * startActivity means Back from the target does not return to the splash.
     */
    private void start(Class<? extends BaseActivity> clazz) {
        Intent intent = new Intent(this, clazz);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void renderMain() {
        start(MainActivity.class);
    }

    @Override
    public void renderOnboarding() {
        start(OnBoardingActivity.class);
    }

    @Override
    public void renderPreparation() {
        start(PreparationActivity.class);
    }

    @Override
    public void renderRestartLogin() {
        start(LoginActivity.class);
    }

    @Override
    public void renderRestartServerSelect() {
        start(ServerSelectActivity.class);
    }
}
