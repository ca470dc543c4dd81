package be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc;

import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.colibrio.ColibrioModel;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.Stream;

import java.util.List;

/**
 * Lists the bookmarks of the open publication, sends a chosen one to the reader and asks for the
 * edit dialog. The list is read again after a bookmark is edited or deleted.
 */
public class BookmarkController extends BaseController implements IBookmarkController {

    private final UIHandler uiHandler;
    private final Content content;

    public BookmarkController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        // Cache must already hold COLIBRIO_MODEL, put there by the reader before the TOC opens.
        content = ((ColibrioModel) Cache.get(Key.COLIBRIO_MODEL)).getContent();

        addRxBusDisposable(RxBus.getInstance().register(EditBookmarkDialogController.BookmarkEditedEvent.class, event -> initialize()));
        addRxBusDisposable(RxBus.getInstance().register(EditBookmarkDialogController.BookmarkDeletedEvent.class, event -> initialize()));
    }

    /**
     * Deleted bookmarks wait for the next sync and the last mark is the reading position, so
     * neither is listed.
     */
    public void initialize() {
        uiHandler.renderBookmarks(Stream.of(BookmarkManager.getInstance().getBookmarksFromDatabase(content, null))
                .filter(bookmark -> !bookmark.isDeleted() && !bookmark.isLastMark())
                .toList());
    }

    /**
     * The reader goes to the bookmark's document (uri) and selector (ncxRef).
     */
    @Override
    public void select(Bookmark bookmark) {
        RxBus.getInstance().post(new BookmarkNavigatedEvent(new Position(bookmark.getUri(), bookmark.getNcxRef(), 0, 0)));
        uiHandler.renderReader();
    }

    @Override
    public void edit(Bookmark bookmark) {
        Cache.put(Key.SELECTED_BOOKMARK, bookmark);
        RxBus.getInstance().post(new EditBookmarkEvent());
    }

    public interface UIHandler {
        void renderBookmarks(List<Bookmark> bookmarks);

        void renderReader();
    }

    public static class BookmarkNavigatedEvent {

        public final Position position;

        public BookmarkNavigatedEvent(Position position) {
            this.position = position;
        }
    }

    /**
     * Asks the navigation screen for the edit dialog of the bookmark in SELECTED_BOOKMARK.
     */
    public static class EditBookmarkEvent {
    }
}
