/*
 * Declares an activity that starts with SearchEpubTextFragment and uses
 * R.string.search_text_title, the same title resource as SearchTextActivity, inheriting the rest
 * from AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SearchEpubTextFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SearchEpubTextActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SearchEpubTextFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.search_text_title;
    }
}
