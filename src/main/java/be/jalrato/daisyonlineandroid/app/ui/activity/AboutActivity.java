/*
 * Hands the about screen to AltAppBarActivity through the two overrides it asks for: the class of
 * the fragment to show first and the string resource id for the title.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.AboutFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Shows AboutFragment inside AltAppBarActivity, with about_title as the title.
 */
public class AboutActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return AboutFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.about_title;
    }
}
