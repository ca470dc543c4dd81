/*
 * Shows DetailFragment under the R.string.content_details title resource. After the base onCreate,
 * it reconfigures the support action bar for a detail page.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.detail.base;

import androidx.appcompat.app.ActionBar;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.activity.AltAppBarActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class DetailActivity extends AltAppBarActivity {
    @Override
    protected void onCreate() {
        super.onCreate();
        // This must follow super.onCreate so the support action bar exists; getSupportActionBar
        // returns null when none is set, and the next line would throw.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Shows the up arrow and hides the title text.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0.1f);
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return DetailFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.content_details;
    }
}
