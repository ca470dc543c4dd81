package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

/**
 * Menu of the DAISY reader. Actions that need the player are posted on the RxBus for
 * DaisyReaderController; the others open their screen through UIHandler. Adding a bookmark is
 * enabled once the reader has cached the playback position, and text search once the book's parse
 * info exists.
 */
public class DaisyReaderMenuController extends BaseController {

    private final UIHandler uiHandler;
    private final Content content;

    private boolean positionAvailable = false;
    private boolean parseInfoAvailable = false;

    public DaisyReaderMenuController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        Readable<?> readable = Cache.get(Key.READABLE);
        content = readable.content;

        // Both events can come before the menu exists, so their state is kept and rendered again
        // in initialize.
        RxBus rxBus = RxBus.getInstance();
        addRxBusDisposable(rxBus.register(DaisyReaderController.PositionAvailableEvent.class, event -> {
            positionAvailable = true;
            uiHandler.enableAddBookmark(true);
        }));
        addRxBusDisposable(rxBus.register(DaisyReaderController.ParseInfoAvailableEvent.class, event -> {
            parseInfoAvailable = true;
            uiHandler.enableSearchText(true);
        }));
    }

    public void initialize() {
        uiHandler.renderMenu(content);
        // Local content has no details to show.
        uiHandler.renderDetailsVisibility(!content.isLocal());
        uiHandler.enableAddBookmark(positionAvailable);
        uiHandler.enableSearchText(parseInfoAvailable);
    }

    /**
     * The reader caches the position anew on MenuOpenedEvent, so adding a bookmark waits for that
     * position.
     */
    public void processMenuOpened() {
        positionAvailable = false;
        uiHandler.enableAddBookmark(false);
        RxBus.getInstance().post(new MenuOpenedEvent());
    }

    public void pausePlayer() {
        RxBus.getInstance().post(new PausePlayerEvent());
    }

    public void tocClicked() {
        RxBus.getInstance().post(new TocEvent());
    }

    public void configureReadingSpeed() {
        uiHandler.renderSetReadingSpeed();
    }

    /**
     * The dialog reads the position cached when the menu opened.
     */
    public void addBookmark() {
        uiHandler.renderAddBookmark();
    }

    public void searchText() {
        uiHandler.renderSearchText();
    }

    public void setSleepTimer() {
        uiHandler.renderSleepTimer();
    }

    public void openDetails() {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void showProgression() {
        RxBus.getInstance().post(new OverFlowItemSelectedEvent(OverFlowItemSelectedEvent.navItem.POSITION));
    }

    public interface UIHandler {
        void renderMenu(Content content);

        void renderDetails();

        void renderSetReadingSpeed();

        void renderAddBookmark();

        void renderSearchText();

        void renderSleepTimer();

        void enableAddBookmark(boolean enabled);

        void enableSearchText(boolean enabled);

        void renderDetailsVisibility(boolean visible);
    }

    /**
     * Asks the reader to open the table of contents.
     */
    public static class TocEvent {
    }

    public static class MenuOpenedEvent {
    }

    public static class PausePlayerEvent {
    }

    /**
     * An overflow item handled by the reader itself.
     */
    public static class OverFlowItemSelectedEvent {

        public enum navItem {
            /** The progression dialog. */
            POSITION
        }

        public final navItem item;

        public OverFlowItemSelectedEvent(navItem item) {
            this.item = item;
        }
    }
}
