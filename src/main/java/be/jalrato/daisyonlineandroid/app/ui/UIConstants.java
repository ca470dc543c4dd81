/*
 * Fixed lists of tabs, each pairing a navigation or onboarding enum value with a title string
 * resource, used to build tabbed screens. The reader has a three-tab list and a one-tab list for
 * PDF content; onboarding has a default list plus four alternative lists that differ in which
 * pages they contain. Every list is built with Arrays.asList, so it is fixed-size: elements can be
 * replaced but not added or removed.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;

import java.util.Arrays;
import java.util.List;

public class UIConstants {

    /**
     * Heading, page and bookmark navigation, in that order.
     */
    public static final List<Tab<ReaderNavigation>> READER_NAVIGATION_TABS = Arrays.asList(
            new Tab<>(ReaderNavigation.HEADING, R.string.label_tab_table_of_contents),
            new Tab<>(ReaderNavigation.PAGE, R.string.label_tab_page),
            new Tab<>(ReaderNavigation.BOOKMARK, R.string.label_tab_bookmark)
    );

    /**
     * Only the bookmark tab; heading and page navigation are left out for PDF content.
     */
    public static final List<Tab<ReaderNavigation>> PDF_READER_NAVIGATION_TABS = Arrays.asList(
            new Tab<>(ReaderNavigation.BOOKMARK, R.string.label_tab_bookmark)
    );

    /**
     * The onboarding lists reuse the reader tab title strings, so only the enum value tells the
     * onboarding pages apart.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.KEY_FEATURES, R.string.label_tab_bookmark)
    );

    /**
     * Inserts PAGE_3 between PAGE_2 and KEY_FEATURES, giving four tabs.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_LEGIMUS = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.PAGE_3, R.string.label_tab_page),
            new Tab<>(Onboarding.KEY_FEATURES, R.string.label_tab_bookmark)
    );

    /**
     * Same entries, in the same order, as the default onboarding list.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_PRATSAM  = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.KEY_FEATURES, R.string.label_tab_bookmark)
    );

    /**
     * Three numbered pages and no KEY_FEATURES tab.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_ANDERSLEZEN = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.PAGE_3, R.string.label_tab_page)
    );

    /**
     * Four numbered pages and no KEY_FEATURES tab; PAGE_3 and PAGE_4 share the bookmark label.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_LYDHOR = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.PAGE_3, R.string.label_tab_bookmark),
            new Tab<>(Onboarding.PAGE_4, R.string.label_tab_bookmark)
    );
}
