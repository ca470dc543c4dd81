/*
 * Table-of-contents screen for the reader that shows navigation tabs in a pager and leaves tab
 * logic to a controller. onCreate creates the controller, registers it as a lifecycle observer,
 * then builds the pager and tab strip and initializes the controller. The controller calls back
 * through the UIHandler methods to add tabs, switch pages and open the edit-bookmark dialog. Tab
 * taps report their position to the controller, and a swipe selects the matching tab, which
 * reaches the controller through the same listener.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ColibrioNavigationController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.factory.ColibrioNavigationTabFactory;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark.EditBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ColibrioNavigationActivity extends AltAppBarActivity implements ColibrioNavigationController.UIHandler {

    /* UI Components */
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Supplies the tab pages; it receives the same list as the tab strip in setTabs, so tab index
     * i and page i refer to the same item.
     */
    private TabAdapter<ReaderNavigation> tabAdapter;

    private ColibrioNavigationController controller;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_navigation;
    }

    @Override
    protected int getTitleResource() {
        return R.string.table_of_content_text;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The controller must exist before finishLayout, because the tab listener and the
        // initialize call both use it.
        controller = new ColibrioNavigationController(this);
        getLifecycle().addObserver(controller);
        finishLayout();
    }

    /**
     * Finish the screen setup.
     */
    private void finishLayout() {
        // The activity_navigation layout must provide pager and tablayout views in addition to
        // toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        setSupportActionBar(toolbar);

        // Set up the tab adapters
        tabAdapter = new TabAdapter<ReaderNavigation>(getSupportFragmentManager(), new ColibrioNavigationTabFactory());
        viewPager.setAdapter(tabAdapter);
        // set up viewpager
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // set up tablayout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                controller.setTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Prepare the screen
        controller.initialize();
    }

    /**
     * Set the tabs.
     *
     * @param items The tabs to use.
     */
    private void setTabs(List<Tab<ReaderNavigation>> items) {

        // Adds one strip tab per item in list order, with an icon only when iconRes is non-zero,
        // then passes the same list to the adapter.
        for (Tab<ReaderNavigation> tab : items) {
            final TabLayout.Tab btab = tabLayout.newTab().setText(tab.titleRes);

            if (tab.iconRes != 0) {
                btab.setIcon(tab.iconRes);
            }
            tabLayout.addTab(btab);
        }
        tabAdapter.setTabs(items);
    }

    @Override
    public void renderTabs(List<Tab<ReaderNavigation>> items) {
        setTabs(items);
    }

    @Override
    public void renderTab(int position, Tab<ReaderNavigation> selected) {
        // Animated page change; position indexes the list passed to renderTabs.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void renderEditBookmark() {
        show(EditBookmarkDialogFragment.class);
    }
}
