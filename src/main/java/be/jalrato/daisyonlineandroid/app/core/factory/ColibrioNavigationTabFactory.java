/*
 * A tab's type picks the fragment class, and each call returns a new instance, so no fragment is
 * shared between tabs.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc.BookmarkFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc.HeadingFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc.PageFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

/**
 * Makes the pages of the EPUB/PDF table of contents: headings, pages and bookmarks.
 */
public class ColibrioNavigationTabFactory implements TabAdapter.TabFactory<ReaderNavigation> {

    @Override
    public FragmentTab<ReaderNavigation, ?> createFragment(Tab<ReaderNavigation> tab) {
        switch (tab.type) {
            case HEADING:
                return new HeadingFragment();
            case PAGE:
                return new PageFragment();
            // BOOKMARK lands here, and so would any other ReaderNavigation value, since the switch
            // has no separate case for it.
            default:
                return new BookmarkFragment();
        }
    }
}
