package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.UIConstants;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import java.util.List;

/**
 * Drives the table of contents screen of a DAISY book: its heading, page and bookmark tabs, and
 * the edit dialog asked for by the bookmark tab.
 */
public class ReaderNavigationController extends BaseController {

    private final UIHandler uiHandler;
    private final List<Tab<ReaderNavigation>> tabs = UIConstants.READER_NAVIGATION_TABS;
    private int currentTab = 0;

    public ReaderNavigationController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        addRxBusDisposable(RxBus.getInstance().register(BookmarkController.EditBookmarkEvent.class, event -> uiHandler.renderEditBookmark()));
    }

    public void initialize() {
        uiHandler.renderTabs(tabs);
    }

    /**
     * The view is moved only when the index changes.
     */
    public void setTab(int index) {
        if (currentTab != index) {
            currentTab = index;
            uiHandler.renderTab(index, tabs.get(index));
        }
    }

    public interface UIHandler {
        void renderTabs(List<Tab<ReaderNavigation>> tabs);
        void renderTab(int position, Tab<ReaderNavigation> tab);
        void renderEditBookmark();
    }
}
