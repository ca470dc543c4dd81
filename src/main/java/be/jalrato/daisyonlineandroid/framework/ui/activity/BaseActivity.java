package be.jalrato.daisyonlineandroid.framework.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Base of the app's screens. Sets the layout from getLayoutResource, runs the onCreate() hook and
 * places the fragment from getInitialFragment in the view with id fragment_container, which every
 * layout returned by getLayoutResource must have when a fragment is given.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed check closes the screen before any layout or hook runs.
        if (!preLaunchCheckSuccess()) {
            finish();
            return;
        }
        setContentView(getLayoutResource());
        onCreate();

        // After a recreation the fragment manager restores the fragment itself.
        Class<? extends BaseFragment> fragment = getInitialFragment();
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, null)
                    .commit();
        }
    }

    /**
     * Runs once the layout is set.
     */
    protected void onCreate() {
    }

    protected int getLayoutResource() {
        return R.layout.activity_base;
    }

    /**
     * The fragment shown when the screen starts, or null for none.
     */
    protected Class<? extends BaseFragment> getInitialFragment() {
        return null;
    }

    /**
     * Returning false finishes the screen at once.
     */
    protected boolean preLaunchCheckSuccess() {
        return true;
    }

    protected boolean isNightMode() {
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public void launch(Class<? extends Activity> activity) {
        launch(activity, false);
    }

    public void launch(Class<? extends Activity> activity, boolean finish) {
        launch(activity, finish, false);
    }

    /**
     * @param finish   closes this screen after starting the other one
     * @param clearTop closes the screens above an instance of the activity already in the task,
     *                 which then starts afresh
     */
    public void launch(Class<? extends Activity> activity, boolean finish, boolean clearTop) {
        Intent intent = new Intent(this, activity);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    public void show(Class<? extends DialogFragment> dialog) {
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) manager.getFragmentFactory().instantiate(getClassLoader(), dialog.getName());
        fragment.show(manager, dialog.getName());
    }

    /**
     * Leaves the screen; the toolbar's Up arrow ends up here.
     */
    public void goBack() {
        finish();
    }

    /**
     * The shown fragment gets the back press first and keeps the screen open by returning true.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof BaseFragment) || !((BaseFragment<?>) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
