/*
 * Plugs SettingsFragment into AltAppBarActivity and picks the title from the settings type read
 * from the cache when the title is asked for.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SettingsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Shows the settings of the kind cached under SETTINGS_TYPE: the bookshelf's or a reader's.
 */
public class SettingsActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SettingsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        // Read on each call, not kept in a field.
        SettingsController.SettingsType type = Cache.get(Key.SETTINGS_TYPE);
        // A missing type counts as the bookshelf: null or BOOKSHELF gives menu_settings, and any
        // other type gives settings_reader_title.
        return type == null || type == SettingsController.SettingsType.BOOKSHELF ?
                R.string.menu_settings : R.string.settings_reader_title;
    }
}
