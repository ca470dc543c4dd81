/*
 * Browse screen: the browse fragment under the alternate app bar with the browse title. goBack is
 * routed to onBackPressed, so the up arrow and the back key both use the same back-stack handling.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.BrowseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class BrowseActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return BrowseFragment.class;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    protected int getTitleResource() {
        return R.string.browse_title;
    }
}
