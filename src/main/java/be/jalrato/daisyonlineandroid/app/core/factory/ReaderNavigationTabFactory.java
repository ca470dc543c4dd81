/*
 * Turns a reader navigation tab into the fragment that fills it, building a new fragment on every
 * call.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.fragment.toc.BookmarkFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.toc.HeadingFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.toc.PageFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

/**
 * Makes the pages of the DAISY table of contents: headings, pages and bookmarks.
 */
public class ReaderNavigationTabFactory implements TabAdapter.TabFactory<ReaderNavigation> {

    @Override
    public FragmentTab<ReaderNavigation, ?> createFragment(Tab<ReaderNavigation> tab) {
        // Only the tab's type picks the fragment: HEADING and PAGE have their own cases, and every
        // other type, bookmarks among them, falls to the default, so a new enum value added
        // without a case shows bookmarks.
        switch (tab.type) {
            case HEADING:
                return new HeadingFragment();
            case PAGE:
                return new PageFragment();
            default:
                return new BookmarkFragment();
        }
    }
}
