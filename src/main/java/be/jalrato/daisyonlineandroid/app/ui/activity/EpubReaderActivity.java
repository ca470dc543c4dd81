/*
 * Reader screen around EpubReaderFragment whose options menu is run by an
 * EpubReaderMenuController. onCreate creates the controller and registers it as a lifecycle
 * observer, and menu selections are forwarded to it. In return the activity implements the
 * controller's UIHandler callbacks, which show, hide, enable or relabel menu items, set the action
 * bar title and open other screens. The cached menu item fields are the state both sides share:
 * they stay null until onCreateOptionsMenu runs, and each callback that touches one checks for
 * null first, so calls that arrive earlier are dropped.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.EpubReaderMenuController;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.EpubReaderFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReadingSpeedDialogFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EpubReaderActivity extends AltAppBarActivity implements EpubReaderMenuController.UIHandler {
    /**
     * Created in onCreate and kept for the activity's lifetime; as a lifecycle observer it
     * receives this activity's lifecycle events.
     */
    private EpubReaderMenuController controller;
    private MenuItem addBookmarkMenuItem;
    private MenuItem searchTextMenuItem;
    private MenuItem detailsMenuItem;
    private MenuItem tocMenuItem;
    private MenuItem readingSpeedItem;
    /**
     * Holds the nav_item_mute item, whose visibility, icon and title are changed by
     * renderMuteEnabled and renderMuted.
     */
    private MenuItem enableTtsButton;

    @Override
    protected void onCreate() {
        super.onCreate();
        controller = new EpubReaderMenuController(this);
        getLifecycle().addObserver(controller);
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return EpubReaderFragment.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epub, menu);
        addBookmarkMenuItem = menu.findItem(R.id.nav_item_add_bookmark);
        searchTextMenuItem = menu.findItem(R.id.nav_item_search_text);
        detailsMenuItem = menu.findItem(R.id.nav_item_open_details);
        tocMenuItem = menu.findItem(R.id.nav_item_table_of_content);
        enableTtsButton = menu.findItem(R.id.nav_item_mute);
        readingSpeedItem = menu.findItem(R.id.nav_item_set_reading_speed);

        // Runs only after every item field is assigned, so any UIHandler callback made from
        // initialize can reach the items; returning true lets the menu be shown.
        controller.initialize();
        return true;
    }

    @Override
    public void renderReadingSpeedButton(boolean visible, boolean hasPreview) {
        if (readingSpeedItem != null) {
            if (!visible) {
                readingSpeedItem.setVisible(false);
            } else {
                readingSpeedItem.setVisible(!hasPreview);
            }
        }
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The controller is notified only for a non-null menu, and the default handling by the
        // superclass still runs afterwards.
        if (menu != null) {
            controller.processMenuOpened();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each listed id maps to one controller action or launch, and home goes back; any other id
        // opens UnderConstructionActivity. True is returned for every item, so no selection
        // reaches the default handling.
        if (id == R.id.nav_item_table_of_content) {
            controller.toc();
        } else if (id == R.id.nav_item_set_reading_speed) {
            controller.configureReadingSpeed();
        } else if (id == R.id.nav_item_add_bookmark) {
            controller.addBookmark();
        } else if (id == R.id.nav_item_search_text) {
            // Search, settings and details each pause the player before their action runs.
            controller.pausePlayer();
            controller.searchText();
        } else if (id == R.id.nav_item_settings) {
            controller.pausePlayer();
            // Hands the EPUB settings type over through the shared Cache under Key.SETTINGS_TYPE,
            // stored before the launch so it is in place when SettingsActivity starts.
            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.EPUB);
            launch(SettingsActivity.class);
        } else if (id == R.id.nav_item_sleep_timer) {
            controller.setSleepTimer();
        } else if (id == R.id.nav_item_open_details) {
            controller.pausePlayer();
            controller.openDetails();
        } else if (id == R.id.nav_item_progression) {
            controller.showProgression();
        } else if (id == R.id.nav_item_mute) {
            controller.toggleMute();
        } else if (id == android.R.id.home) {
            goBack();
        } else {
            launch(UnderConstructionActivity.class);
        }
        return true;
    }

    @Override
    public void renderMenu(Content content) {
        String title = content.getTitle();
        // A null or empty title leaves the current action bar title unchanged.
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
    public void enableTOC(boolean value) {
        if (tocMenuItem != null) {
            tocMenuItem.setEnabled(value);
        }
    }

    @Override
    public void enableAddBookmark(boolean value) {
        if (addBookmarkMenuItem != null) {
            addBookmarkMenuItem.setEnabled(value);
        }
    }

    @Override
    public void enableSearchText(boolean value) {
        if (searchTextMenuItem != null) {
            searchTextMenuItem.setEnabled(value);
        }
    }

    @Override
    public void renderDetailsVisibility(boolean visible) {
        if (detailsMenuItem != null) {
            detailsMenuItem.setVisible(visible);
        }
    }

    @Override
    public void renderMuteEnabled(boolean value) {
        // The flag sets the mute item's visibility, not its enabled state.
        if (enableTtsButton != null) {
            enableTtsButton.setVisible(value);
        }
    }

    @Override
    public void renderMuted(boolean isMuted) {
        if (enableTtsButton != null) {
            // When muted, the volume-off icon and the colibrio_enable_tts_text title are used;
            // otherwise, the volume-up icon and colibrio_disable_tts_text.
            enableTtsButton.setIcon(isMuted ? R.drawable.ic_baseline_volume_off_24 : R.drawable.ic_baseline_volume_up_24);
            enableTtsButton.setTitle(isMuted ? R.string.colibrio_enable_tts_text : R.string.colibrio_disable_tts_text);
        }
    }

    @Override
    public void renderSleepTimer() {
        launch(SleepTimerActivity.class);
    }

    @Override
    public void renderSearchVisible(boolean visible) {
        if (searchTextMenuItem != null) {
            searchTextMenuItem.setVisible(visible);
        }
    }

}
