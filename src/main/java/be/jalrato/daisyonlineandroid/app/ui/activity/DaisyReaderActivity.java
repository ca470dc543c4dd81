/*
 * Reader screen that hosts the reader fragment and owns the options menu, with a menu controller
 * deciding what each entry does. Before launch, preLaunchCheckSuccess checks the cached readable.
 * onCreate creates the controller and registers it on the lifecycle; onCreateOptionsMenu keeps
 * three menu item references and then initializes the controller, which changes those items
 * through the enable and visibility callbacks. Menu selections go to the controller, and it
 * answers through the render methods, which open dialogs or launch other screens.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.DaisyReaderMenuController;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.DaisyReaderFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReadingSpeedDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class DaisyReaderActivity extends AltAppBarActivity implements DaisyReaderMenuController.UIHandler {

    /**
     * Set in onCreate and used by every menu handler and by onCreateOptionsMenu.
     */
    private DaisyReaderMenuController controller;

    /**
     * These stay null until the menu is inflated, which is why the enable and visibility callbacks
     * check for null before touching them.
     */
    private MenuItem addBookmarkMenuItem;
    private MenuItem searchTextMenuItem;
    private MenuItem detailsMenuItem;

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return DaisyReaderFragment.class;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        controller = new DaisyReaderMenuController(this);
        getLifecycle().addObserver(controller);
    }

    /**
     * Blocks the launch with a long toast when the cached readable, its content or its source is
     * missing; true lets the launch continue.
     */
    @Override
    protected boolean preLaunchCheckSuccess() {
        DaisyReadable readable = Cache.get(Key.READABLE);
        if (readable == null || readable.content == null || readable.source == null) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_play, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        addBookmarkMenuItem = menu.findItem(R.id.nav_item_add_bookmark);
        searchTextMenuItem = menu.findItem(R.id.nav_item_search_text);
        detailsMenuItem = menu.findItem(R.id.nav_item_open_details);
        // Initialization comes after the item lookups, so any enable or visibility callback that
        // follows finds real menu items.
        controller.initialize();
        return true;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The controller refresh runs only for a real menu, before the default handling.
        if (menu != null) {
            controller.processMenuOpened();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Entries that leave or cover the reading view (contents, search, settings, details) pause
        // playback first; reading speed, bookmark, sleep timer and progression leave it playing.
        int id = item.getItemId();

        if (id == R.id.nav_item_table_of_content) {
            controller.pausePlayer();
            controller.tocClicked();
            return true;
        }
        if (id == R.id.nav_item_set_reading_speed) {
            controller.configureReadingSpeed();
            return true;
        }
        if (id == R.id.nav_item_add_bookmark) {
            controller.addBookmark();
            return true;
        }
        if (id == R.id.nav_item_search_text) {
            controller.pausePlayer();
            controller.searchText();
            return true;
        }
        if (id == R.id.nav_item_settings) {
            controller.pausePlayer();
            // The settings type is passed through the cache rather than the launch call, so it
            // must be written before launch.
            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.READER);
            launch(SettingsActivity.class);
            return true;
        }
        if (id == R.id.nav_item_sleep_timer) {
            controller.setSleepTimer();
            return true;
        }
        // From here the chain falls through to the final return true, so details, progression and
        // unlisted ids are all reported handled; any id not matched above opens the
        // under-construction screen.
        if (id == R.id.nav_item_open_details) {
            controller.pausePlayer();
            controller.openDetails();
        } else if (id == R.id.nav_item_progression) {
            controller.showProgression();
        } else if (id == android.R.id.home) {
            // The home button uses goBack, which here calls onBackPressed.
            goBack();
            return true;
        } else {
            launch(UnderConstructionActivity.class);
        }
        return true;
    }

    @Override
    public void renderMenu(Content content) {
        // A null or empty title leaves the action bar's current title in place.
        String title = content.getTitle();
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void renderSetReadingSpeed() {
        show(ReadingSpeedDialogFragment.class);
    }

    @Override
    public void renderAddBookmark() {
        show(AddBookmarkDialogFragment.class);
    }

    @Override
    public void renderSearchText() {
        launch(SearchTextActivity.class);
    }

    @Override
    public void enableAddBookmark(boolean enabled) {
        if (addBookmarkMenuItem != null) {
            addBookmarkMenuItem.setEnabled(enabled);
        }
    }

    @Override
    public void enableSearchText(boolean enabled) {
        if (searchTextMenuItem != null) {
            searchTextMenuItem.setEnabled(enabled);
        }
    }

    @Override
    public void renderDetailsVisibility(boolean visible) {
        if (detailsMenuItem != null) {
            detailsMenuItem.setVisible(visible);
        }
    }

    @Override
    public void renderSleepTimer() {
        launch(SleepTimerActivity.class);
    }
}
