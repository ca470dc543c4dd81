package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark;

import android.content.Context;
import android.text.Html;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.Position;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Dialog controller that creates a bookmark of the DAISY book at the playback position the reader
 * cached under Key.PLAYBACK_POSITION, with an optional recorded audio note.
 */
public class AddBookmarkDialogController extends BookmarkDialogController {
    private final UIHandler uiHandler;
    /**
     * Assigned in init(), which runs from the super constructor, so it has no initializer.
     */
    private Position position;

    public AddBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
    }

    @Override
    protected void init() {
        super.init();

        position = Cache.get(Key.PLAYBACK_POSITION);

        // A new note goes in a folder named by the content's hash code, with a random UUID as file
        // name. The folder is created now so the copy on confirm has a target.
        audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode() + "/" + UUID.randomUUID().toString();
        new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()).mkdirs();
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        // Counts the bookmarks whose title contains the chapter title. With "Intro" and
        // "Intro - 1" present, the result is "Intro - 2".
        int size = Stream.of(bookmarks)
                         .filter(bookmark -> bookmark.getTitle().contains(title))
                         .toList()
                         .size();

        if (size == 0) return title;

        while (true) {
            final String candidate = title + " - " + size;
            if (Stream.of(bookmarks).noneMatch(bookmark -> bookmark.getTitle().equals(candidate))) {
                return candidate;
            }
            size++;
        }
    }

    /**
     * The title of the heading the position refers to; "" when none matches.
     */
    @Override
    protected String getCurrentChapter() {
        for (NavigationElement navElement : book.getNavigationElements(content.getParseInfo())) {
            if (navElement.getElementID().equals(position.getReference())) {
                return Html.fromHtml(navElement.getTitle()).toString();
            }
        }

        return "";
    }

    @Override
    protected void onValidInput(String title, String description) {
        // An exact title match rejects the input and nothing is saved.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getTitle().equals(title)) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);
                return;
            }
        }

        Bookmark bookmark = new Bookmark(content, content.getCurrentVolume(), title, description, position.getUri(), position.getReference());
        bookmark.setTimeOffset(position.getTimeOffset());
        bookmark.setCharOffset(position.getCharOffset());
        bookmark.setAudioPath(buildAndGetFinalPath());

        // Errors are only logged and the dialog stays open; on success it returns to the reader.
        addDisposable(BookmarkManager.getInstance()
                                     .addNewBookmark(content, content.getCurrentVolume(), bookmark)
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe((b, e) -> {
                                         if (e != null) {
                                             e.printStackTrace();
                                             renderLoading(false);
                                             return;
                                         }

                                         AnalyticsManager.getInstance().log("Added bookmark", bookmark.toJson(), "lydhor");

                                         renderLoading(false);

                                         uiHandler.renderReader();
                                     }));
    }

    public void cancel() {
        uiHandler.renderReader();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderReader();
    }
}
