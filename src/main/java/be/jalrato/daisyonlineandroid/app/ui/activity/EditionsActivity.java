/*
 * Screen that hosts EditionsFragment under the alternate app bar and passes the subscriptions
 * string resource to the AltAppBarActivity base as its title.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.EditionsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EditionsActivity extends AltAppBarActivity {

    @Override
    protected int getTitleResource() {
        return R.string.subscriptions;
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return EditionsFragment.class;
    }

    /**
     * Goes straight to the superclass back handling, so an onBackPressed override added to this
     * class would be skipped.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }

}
