package be.jalrato.daisyonlineandroid.app.ui.tab;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one per tab, in the order of the tab list. The factory makes the page of
 * each tab.
 *
 * @param <T> the enum naming the tabs of the screen
 */
public class TabAdapter<T extends Enum<T>> extends FragmentPagerAdapter {

    private final TabFactory<T> factory;
    private List<Tab<T>> tabs = new ArrayList<>();

    public TabAdapter(FragmentManager fragmentManager, TabFactory<T> factory) {
        // Only the page on screen is resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.factory = factory;
    }

    public void setTabs(List<Tab<T>> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Tab<T> tab = tabs.get(position);
        FragmentTab<T, ?> fragment = factory.createFragment(tab);
        fragment.setTab(tab.type);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Makes the page of a tab.
     */
    public interface TabFactory<T extends Enum<T>> {
        FragmentTab<T, ?> createFragment(Tab<T> tab);
    }
}
