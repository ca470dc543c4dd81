package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

/**
 * Menu of the EPUB reader. Actions that need the reader are posted on the RxBus for
 * EpubReaderController; the others open their screen through UIHandler. The table of contents and
 * bookmarks are enabled once the reader has a position, and search is shown only for an EPUB.
 */
public class EpubReaderMenuController extends BaseController {

    private final UIHandler uiHandler;
    private final Content content;

    private boolean positionAvailable = false;
    private boolean searchAllowed = false;

    public EpubReaderMenuController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        Readable<?> readable = Cache.get(Key.READABLE);
        content = readable.content;

        // Both events can come before the menu exists, so their state is kept and rendered again
        // in initialize.
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderController.PositionAvailableEvent.class, event -> {
            positionAvailable = true;
            renderEnabled();
        }));
        addRxBusDisposable(RxBus.getInstance().register(AllowSearch.class, event -> {
            searchAllowed = event.allowSearch;
            uiHandler.renderSearchVisible(searchAllowed);
        }));
    }

    public void initialize() {
        uiHandler.renderMenu(content);
        // Local content has no details to show.
        uiHandler.renderDetailsVisibility(!content.isLocal());
        uiHandler.renderSearchVisible(searchAllowed);
        renderState();
    }

    public void processMenuOpened() {
        renderState();
    }

    public void toc() {
        RxBus.getInstance().post(new TOC());
    }

    public void configureReadingSpeed() {
        uiHandler.renderSetReadingSpeed();
    }

    public void addBookmark() {
        RxBus.getInstance().post(new AddBookmark());
    }

    public void pausePlayer() {
        RxBus.getInstance().post(new PausePlayerEvent());
    }

    public void searchText() {
        RxBus.getInstance().post(new Search());
    }

    public void setSleepTimer() {
        uiHandler.renderSleepTimer();
    }

    public void openDetails() {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void showProgression() {
        RxBus.getInstance().post(new Position());
    }

    /**
     * Flips COLIBRIO_MUTE; the reader reads it again on ToggleTts.
     */
    public void toggleMute() {
        SystemSettings.set(SystemSetting.COLIBRIO_MUTE, !isMuted());
        uiHandler.renderMuted(isMuted());
        RxBus.getInstance().post(new ToggleTts());
    }

    private void renderState() {
        Config config = Application.getInstance().getConfig();
        renderEnabled();
        uiHandler.renderMuteEnabled(config.supportsEpubMute());
        uiHandler.renderMuted(isMuted());
        // The audio player of the other navigation modes has its own speed button, so the menu
        // item is left out there.
        EpubNavigationMode mode = SessionManager.getInstance().getCurrent().getUser().getSettings()
                .get(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.class, config.getDefaultEpubNavigationMode());
        uiHandler.renderReadingSpeedButton(config.supportsEpubControls(), mode != EpubNavigationMode.EASY_NAVIGATION_MODE);
    }

    private void renderEnabled() {
        uiHandler.enableTOC(positionAvailable);
        uiHandler.enableAddBookmark(positionAvailable);
        uiHandler.enableSearchText(positionAvailable);
    }

    private boolean isMuted() {
        return SystemSettings.get(SystemSetting.COLIBRIO_MUTE, Boolean.class, false);
    }

    public interface UIHandler {
        void renderMenu(Content content);

        void renderDetails();

        void renderSetReadingSpeed();

        void renderSleepTimer();

        void enableTOC(boolean value);

        void enableAddBookmark(boolean value);

        void enableSearchText(boolean value);

        void renderSearchVisible(boolean visible);

        void renderDetailsVisibility(boolean visible);

        void renderMuteEnabled(boolean value);

        void renderMuted(boolean isMuted);

        void renderReadingSpeedButton(boolean visible, boolean hasPreview);
    }

    /**
     * Mute was toggled.
     */
    public static class ToggleTts {
    }

    public static class AddBookmark {
    }

    public static class TOC {
    }

    public static class Search {
    }

    /**
     * Asks the reader for the progression dialog.
     */
    public static class Position {
    }

    public static class PausePlayerEvent {
    }

    /**
     * Posted by the reader once it knows whether the book can be searched (EPUB) or not (PDF).
     */
    public static class AllowSearch {

        public final boolean allowSearch;

        public AllowSearch(boolean allowSearch) {
            this.allowSearch = allowSearch;
        }
    }
}
