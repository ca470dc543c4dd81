package be.jalrato.daisyonlineandroid.app.ui.activity.detail;

import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.ActionsDetailFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Details of a book from browsing the catalogue, with the actions the server offers for it.
 */
public class BrowseDetailActivity extends DetailActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ActionsDetailFragment.class;
    }
}
