/*
 * Shows the app's own version name and version code in two text views, looking the package up
 * through the PackageManager each time one of the two render callbacks this fragment exposes to
 * its controller is called.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.AboutController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class AboutFragment extends BaseFragment<AboutController> implements AboutController.UIHandler {

    protected TextView appVersion;
    protected TextView buildNumber;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view hierarchy exists, after the base class has handled the view.
        controller.initialize();
    }

    @Override
    protected AboutController createController() {
        return new AboutController(this);
    }

    @Override
    protected void bindViews(View view) {
        appVersion = view.findViewById(R.id.textView_app_version);
        buildNumber = view.findViewById(R.id.textView_build_number);
    }

    /**
     * Returns null instead of throwing if the lookup fails, and each caller then leaves its text
     * view unchanged; getContext() must be non-null here.
     */
    private PackageInfo getPackageInfo() {
        try {
            Context context = getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void renderAppVersion() {
        PackageInfo info = getPackageInfo();
        if (info != null) {
            appVersion.setText(getString(R.string.about_app_version, info.versionName));
        }
    }

    @Override
    public void renderBuildNumber() {
        PackageInfo info = getPackageInfo();
        if (info != null) {
            // Uses the compat helper so the long code includes versionCodeMajor where supported,
            // e.g. major 1 and code 5 give 4294967301.
            buildNumber.setText(getString(R.string.about_build_number, PackageInfoCompat.getLongVersionCode(info)));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_about;
    }
}
