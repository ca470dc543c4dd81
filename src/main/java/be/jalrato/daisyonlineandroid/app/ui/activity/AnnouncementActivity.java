/*
 * Announcements screen: the alternate app bar, titled with the announcements string, over the
 * announcements fragment as its first content.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.AnnouncementsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class AnnouncementActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return AnnouncementsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.announcements_title;
    }
}
