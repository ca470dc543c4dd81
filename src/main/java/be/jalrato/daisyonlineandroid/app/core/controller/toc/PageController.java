/*
 * Reads the open DAISY book's page list from the cached readable once, when built, and hands that
 * same list to the UI on initialize. A picked page is turned into its index in that list, posted
 * on the RxBus, and the UI then switches to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.toc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IPageController;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import java.util.List;

/**
 * Supplies the page list of the open DAISY book and sends page selections to the player.
 */
public class PageController extends BaseController implements IPageController {

    private final UIHandler uiHandler;

    private final List<NavigationPageElement> pages;

    public PageController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        // Needs a DaisyReadable cached under Key.READABLE when the controller is built; a readable
        // of another type fails the cast.
        pages = ((DaisyReadable) Cache.get(Key.READABLE)).source.getNavigationPageElements();
    }

    public void initialize() {
        uiHandler.renderPageList(pages);
    }

    /**
     * The page's index in the page list is what the player navigates by.
     */
    @Override
    public void select(NavigationPageElement page) {
        // indexOf matches by equals and yields -1 for a page not in the list, which is then posted
        // as is.
        RxBus.getInstance().post(new BookPageNavigatedEvent(pages.indexOf(page)));
        uiHandler.renderReader();
    }

    public interface UIHandler {
        void renderPageList(List<NavigationPageElement> pages);
        void renderReader();
    }

    public static class BookPageNavigatedEvent {

        /**
         * The page's position in the page list, e.g. 0 for the first page.
         */
        public final int index;

        public BookPageNavigatedEvent(int index) {
            this.index = index;
        }
    }
}
