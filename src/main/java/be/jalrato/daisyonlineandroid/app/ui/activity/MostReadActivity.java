/*
 * Screen that shows the most-read list fragment under the alternate app bar, with the most-read
 * string as its title.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.MostReadFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class MostReadActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return MostReadFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.mostread;
    }
}
