/*
 * Declares an activity that starts with ReservationsFragment and uses R.string.reservations_title
 * as its title resource, inheriting everything else from AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReservationsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ReservationsActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ReservationsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.reservations_title;
    }
}
