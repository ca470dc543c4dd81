/*
 * Declares an activity that starts with SearchFragment and uses R.string.search_title as its title
 * resource, inheriting everything else from AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SearchFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SearchActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SearchFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.search_title;
    }
}
