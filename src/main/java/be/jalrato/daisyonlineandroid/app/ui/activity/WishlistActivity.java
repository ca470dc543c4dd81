/*
 * Declares an activity that starts with WishlistFragment and uses R.string.wishlist_title as its
 * title resource, inheriting everything else from AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.WishlistFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class WishlistActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return WishlistFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.wishlist_title;
    }
}
