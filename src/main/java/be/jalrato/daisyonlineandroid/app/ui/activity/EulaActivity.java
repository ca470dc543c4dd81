/*
 * Hands AltAppBarActivity the two overrides it asks for: EulaFragment as the first fragment class
 * and eula_title as the title string resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.EulaFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Shows the terms of use, opened from the login screen.
 */
public class EulaActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return EulaFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.eula_title;
    }
}
