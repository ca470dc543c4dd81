package be.jalrato.daisyonlineandroid.app.core.controller.toc;

import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.Stream;

import java.util.List;

/**
 * Lists the bookmarks of the open DAISY book's current volume. A selected bookmark is played
 * from its position; editing goes through the edit bookmark dialog, after which the list is read
 * again.
 */
public class BookmarkController extends BaseController implements IBookmarkController {

    private final UIHandler uiHandler;
    private final Content content;

    public BookmarkController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        content = ((DaisyReadable) Cache.get(Key.READABLE)).content;

        RxBus rxBus = RxBus.getInstance();
        addRxBusDisposable(rxBus.register(EditBookmarkDialogController.BookmarkEditedEvent.class, event -> renderBookmarks()));
        addRxBusDisposable(rxBus.register(EditBookmarkDialogController.BookmarkDeletedEvent.class, event -> renderBookmarks()));
    }

    public void initialize() {
        renderBookmarks();
    }

    @Override
    public void select(Bookmark bookmark) {
        Position position = new Position(bookmark.getUri(), bookmark.getNcxRef(), bookmark.getTimeOffset(), bookmark.getCharOffset());
        RxBus.getInstance().post(new BookmarkNavigatedEvent(position));
        uiHandler.renderReader();
    }

    /**
     * The edit dialog reads the bookmark from the cache.
     */
    @Override
    public void edit(Bookmark bookmark) {
        Cache.put(Key.SELECTED_BOOKMARK, bookmark);
        RxBus.getInstance().post(new EditBookmarkEvent());
    }

    /**
     * Deleted bookmarks only wait for the next sync, so they are not listed.
     */
    private void renderBookmarks() {
        List<Bookmark> bookmarks = Stream.of(BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume()))
                .filter(bookmark -> !bookmark.isDeleted())
                .toList();
        uiHandler.renderBookmarks(bookmarks);
    }

    public interface UIHandler {
        void renderBookmarks(List<Bookmark> bookmarks);
        void renderReader();
    }

    /**
     * Asks the player to play from the position, even when it was paused.
     */
    public static class BookmarkNavigatedEvent {

        public final Position position;

        public BookmarkNavigatedEvent(Position position) {
            this.position = position;
        }
    }

    /**
     * Asks the navigation screen to open the edit dialog for the cached SELECTED_BOOKMARK.
     */
    public static class EditBookmarkEvent {}
}
