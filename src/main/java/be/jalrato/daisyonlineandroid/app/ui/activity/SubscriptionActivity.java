/*
 * Declares an activity that starts with SubscriptionFragment and uses
 * R.string.manage_subscriptions as its title resource, inheriting everything else from
 * AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SubscriptionFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SubscriptionActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SubscriptionFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.manage_subscriptions;
    }
}
