/*
 * Declares an activity that starts with SleepTimerFragment and uses R.string.sleeptimer_title as
 * its title resource, inheriting everything else from AltAppBarActivity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SleepTimerFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SleepTimerActivity extends AltAppBarActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SleepTimerFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.sleeptimer_title;
    }
}
