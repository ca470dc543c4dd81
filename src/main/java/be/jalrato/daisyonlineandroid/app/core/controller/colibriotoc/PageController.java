/*
 * Collects the publication's page-list navigation items from the cached Colibrio model and lets
 * the user jump to one. The constructor builds the list once. initialize() hands it to the
 * UIHandler, and select() posts a ColibrioPageNavigatedEvent on RxBus before asking the UI to show
 * the reader again.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IColibrioPageController;
import be.jalrato.daisyonlineandroid.app.core.model.colibrio.ColibrioModel;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.Stream;
import com.colibrio.readingsystem.base.NavigationCollectionType;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationCollectionData;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;

import java.util.ArrayList;
import java.util.List;

public class PageController extends BaseController implements IColibrioPageController {

    private final UIHandler uiHandler;

    /**
     * Filled once in init() and not changed afterwards, so every initialize() renders the same
     * list.
     */
    private List<ReaderPublicationNavigationItemData> pages;

    public PageController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    public void initialize() {
        uiHandler.renderPageList(pages);
    }

    @Override
    public void select(ReaderPublicationNavigationItemData position) {
        RxBus.getInstance().post(new ColibrioPageNavigatedEvent(position));
        uiHandler.renderReader();
    }

    private void init() {
        pages = new ArrayList<>();
        ColibrioModel model = Cache.get(Key.COLIBRIO_MODEL);

        // Get the page list navigation collection
        List<ReaderPublicationNavigationCollectionData> navCollections = Stream.of(model.getNavigationData().getNavigationCollections())
                .filter(data -> data.getType() == NavigationCollectionType.PAGE_LIST)
                .toList();

        // Add all pages to the list
        if (!navCollections.isEmpty()) {
            // Only the first PAGE_LIST collection is used; without one, the UI receives an empty
            // list.
            pages.addAll(navCollections.get(0).getChildren());
        }
    }

    public interface UIHandler {
        void renderPageList(List<ReaderPublicationNavigationItemData> pages);
        void renderReader();
    }

    public static class ColibrioPageNavigatedEvent {

        /**
         * Carries the selected navigation item itself, not a numeric position.
         */
        public ReaderPublicationNavigationItemData index;

        public ColibrioPageNavigatedEvent(ReaderPublicationNavigationItemData index) {
            this.index = index;
        }
    }

}
