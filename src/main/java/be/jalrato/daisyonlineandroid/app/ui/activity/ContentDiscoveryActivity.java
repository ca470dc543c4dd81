/*
 * Content discovery screen: the discovery fragment under the alternate app bar with its own title.
 * goBack is routed to onBackPressed, so the up arrow and the back key use the same back handling.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ContentDiscoveryFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ContentDiscoveryActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ContentDiscoveryFragment.class;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    protected int getTitleResource() {
        return R.string.content_discovery_title;
    }
}
