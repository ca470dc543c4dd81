/*
 * Screen that hosts LocalBookshelfFragment under the alternate app bar and passes the
 * local_bookshelf_title string resource to the AltAppBarActivity base as its title.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.LocalBookshelfFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class LocalBookshelfActivity extends AltAppBarActivity {

    @Override
    protected int getTitleResource() {
        return R.string.local_bookshelf_title;
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return LocalBookshelfFragment.class;
    }

}
