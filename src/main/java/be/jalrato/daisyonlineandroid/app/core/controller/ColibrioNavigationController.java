/*
 * Chooses the tab list once, in the constructor, by asking the cached COLIBRIO_MODEL whether the
 * book is an EPUB. It then gives the whole list to the view in initialize, and one tab by its
 * index in setTab. A bookmark edit request that arrives on the RxBus goes straight to the view,
 * until the registration is disposed with the controller.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.colibrio.ColibrioModel;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.UIConstants;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import java.util.List;

/**
 * Tabs of the EPUB/PDF table of contents: headings, pages and bookmarks for an EPUB, bookmarks
 * only for a PDF. Also opens the bookmark edit dialog when a bookmark row asks for it.
 */
public class ColibrioNavigationController extends BaseController {

    private final UIHandler uiHandler;
    private final List<Tab<ReaderNavigation>> tabs;

    public ColibrioNavigationController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        // COLIBRIO_MODEL has to be in the cache before this controller is built. It is read only
        // here, so a new book needs a new controller to get the right tabs.
        ColibrioModel model = Cache.get(Key.COLIBRIO_MODEL);
        tabs = model.isEpub() ? UIConstants.READER_NAVIGATION_TABS : UIConstants.PDF_READER_NAVIGATION_TABS;

        addRxBusDisposable(RxBus.getInstance().register(BookmarkController.EditBookmarkEvent.class, event -> uiHandler.renderEditBookmark()));
    }

    public void initialize() {
        uiHandler.renderTabs(tabs);
    }

    public void setTab(int position) {
        // position has to be a valid index into the list chosen in the constructor, or get throws.
        uiHandler.renderTab(position, tabs.get(position));
    }

    public interface UIHandler {
        void renderTabs(List<Tab<ReaderNavigation>> tabs);

        void renderTab(int position, Tab<ReaderNavigation> tab);

        void renderEditBookmark();
    }
}
