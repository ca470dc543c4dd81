/*
 * Hosts the reader's navigation tabs: a TabLayout strip above a ViewPager whose pages come from a
 * TabAdapter built with ReaderNavigationTabFactory. ReaderNavigationController drives the screen.
 * It gets this activity as its UIHandler, observes the lifecycle, and answers through renderTabs,
 * renderTab and renderEditBookmark. Page swipes update the TabLayout, while tab selections go to
 * the controller as positions, so the pager moves to a clicked tab only when the controller calls
 * renderTab.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ReaderNavigationController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.factory.ReaderNavigationTabFactory;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.EditBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ReaderNavigationActivity extends AltAppBarActivity implements ReaderNavigationController.UIHandler {
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;

    private ReaderNavigationController controller;
    private TabAdapter<ReaderNavigation> tabAdapter;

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
        this.controller = new ReaderNavigationController(this);
        getLifecycle().addObserver(controller);
        finishLayout();
    }

    /**
     * The views, the action bar and tabAdapter are all set before controller.initialize() runs
     * last, so any callback it triggers finds them assigned.
     */
    private void finishLayout() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tablayout);

        setSupportActionBar(toolbar);
        this.tabAdapter = new TabAdapter<>(getSupportFragmentManager(), new ReaderNavigationTabFactory());
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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
        controller.initialize();
    }

    /**
     * The TabLayout and tabAdapter get the same list in the same order, so tab n matches page n.
     * The first tab added to an empty TabLayout is selected, which reports position 0 to the
     * controller before tabAdapter.setTabs runs.
     */
    private void setTabs(final List<Tab<ReaderNavigation>> tabs) {
        for (final Tab<ReaderNavigation> tab : tabs) {
            final TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(tab.titleRes);
            // An iconRes of 0 means no icon, so that tab shows text only.
            if (tab.iconRes != 0) {
                newTab.setIcon(tab.iconRes);
            }
            tabLayout.addTab(newTab);
        }
        tabAdapter.setTabs(tabs);
    }

    @Override
    public void renderTabs(final List<Tab<ReaderNavigation>> tabs) {
        setTabs(tabs);
    }

    @Override
    public void renderTab(final int position, final Tab<ReaderNavigation> tab) {
        // Only the position is used; the page content comes from tabAdapter by index, and true
        // animates the scroll.
        this.viewPager.setCurrentItem(position, true);
    }


    @Override
    public void renderEditBookmark() {
        show(EditBookmarkDialogFragment.class);
    }
}
