/*
 * Drives the dialog that creates a new bookmark at the reader's current position, with an optional
 * recorded audio note. The base constructor loads the position, the content and the existing
 * bookmarks. This subclass then picks a fresh audio file path, proposes a default title that no
 * bookmark has, and rejects duplicate titles. It saves the bookmark off the main thread and sends
 * the user back to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AddBookmarkDialogController extends BookmarkDialogController {
    private final UIHandler uiHandler;

    public AddBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);

        this.uiHandler = uiHandler;
    }

    @Override
    protected void init() {
        super.init();

        // Runs from the base constructor, after the base init has set content. Each dialog gets a
        // new random file name inside a folder keyed by the content's hash code, and mkdirs
        // creates that folder so the copy in buildAndGetFinalPath has somewhere to write.
        audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()
                    + "/"
                    + UUID.randomUUID().toString();
        new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()).mkdirs();
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        // Counts every bookmark whose title contains the proposed title as a substring, not only
        // exact matches; with none the title is used as is.
        List<Bookmark> existingBookmarks = Stream.of(bookmarks)
                                                .filter(bookmark -> bookmark.getTitle().contains(title))
                                                .toList();

        int size = existingBookmarks.size();
        if (size == 0) return title;

        // Probing starts at that count and climbs until no title matches exactly. Example: for
        // "Chapter 2" with "Chapter 2" and "Chapter 2 - 1" present, size is 2 and "Chapter 2 - 2"
        // is free, so it is returned; with only "Chapter 2 - 2" present, size is 1 and "Chapter 2
        // - 1" is returned. The list is finite, so the loop ends.
        while (true) {
            final String candidate = title + " - " + size;
            if (Stream.of(bookmarks).noneMatch(bookmark -> bookmark.getTitle().equals(candidate))) {
                return candidate;
            }
            size++;
        }
    }

    @Override
    protected String getCurrentChapter() {
        // The title stored with the reader position by the base init; it seeds both the hint and
        // the default title.
        return title;
    }

    @Override
    protected void onValidInput(String title, String description) {
        // Exact, case-sensitive match against the non-deleted bookmarks loaded when the dialog
        // opened. A hit clears the loading flag so confirm can be pressed again, and nothing is
        // saved.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getTitle().equals(title)) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);

                return;
            }
        }

        // Only the first selector of the locator is used, so the locator must have at least one; a
        // missing source URL is stored as an empty string.
        Bookmark bookmark = new Bookmark(content,
                                         null,
                                         title,
                                         description,
                                         locatorData.getSourceUrl() != null ? locatorData.getSourceUrl() : "",
                                         locatorData.getSelectors()
                                                    .get(0));
        bookmark.setTimeOffset(0);
        bookmark.setCharOffset(0);
        // Null when no recording is kept; otherwise the note is copied from the temp file to
        // audioPath before the save starts.
        bookmark.setAudioPath(buildAndGetFinalPath());

        // The save runs on the io scheduler and the result is handled on the main thread. On an
        // error the loading state is cleared and the dialog stays open.
        addDisposable(BookmarkManager.getInstance()
                                     .addNewBookmark(content, null, bookmark)
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe((b, t) -> {
                                         if (t != null) {
                                             t.printStackTrace();
                                             renderLoading(false);
                                             return;
                                         }

                                         // Reached only when the save succeeded.
                                         AnalyticsManager.getInstance()
                                                         .log("Added bookmark", bookmark.toJson(), "lydhor");

                                         renderLoading(false);

                                         uiHandler.renderReader();
                                     }));
    }

    /**
     * Leaves without saving; the temp recording is removed by the base destroy.
     */
    public void cancel() {
        uiHandler.renderReader();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {

        void renderReader();
    }
}
