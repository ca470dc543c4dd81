/*
 * Declares an activity that starts with SearchTextFragment and uses R.string.search_text_title as
 * its title resource, inheriting everything else from AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SearchTextFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SearchTextActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SearchTextFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.search_text_title;
    }
}
