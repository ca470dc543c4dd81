/*
 * Drives the dialog that edits or deletes the bookmark stored in the cache as the selected one.
 * The base constructor calls init, which loads that bookmark and copies any saved audio note into
 * the temp file. Recording, playing or deleting the note then touches only the copy until confirm
 * writes it back through buildAndGetFinalPath. initialize pre-fills the fields, confirm checks
 * that no other bookmark has the new title and saves through BookmarkManager, and deleteBookmark
 * asks first and then removes the bookmark. Both outcomes post an event on RxBus and return to the
 * bookmark list.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class EditBookmarkDialogController extends BookmarkDialogController {
    private final UIHandler uiHandler;
    /**
     * Set in init, which runs inside the base constructor; it has no initializer because a field
     * initializer would run after that constructor and wipe the value.
     */
    private Bookmark bookmark;

    public EditBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);

        this.uiHandler = uiHandler;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Runs after the base has rendered the hint and the audio state, so the saved title and
        // description fill the fields.
        if (bookmark != null) {
            uiHandler.renderTitle(bookmark.getTitle());
            uiHandler.renderDescription(bookmark.getDescription());
        }
    }

    public void deleteBookmark() {
        // The delete runs only once the user confirms. It is called on the current thread rather
        // than through Rx, then loading is cleared, listeners are told through the bus and the
        // list is shown.
        uiHandler.renderDeleteBookmarkConfirmation(() -> {
            uiHandler.renderLoading(true);

            BookmarkManager.getInstance()
                           .deleteBookmark(bookmark);

            renderLoading(false);

            RxBus.getInstance()
                 .post(new BookmarkDeletedEvent());

            uiHandler.renderBookmarks();
        });
    }

    @Override
    protected void init() {
        super.init();

        bookmark = Cache.get(Key.SELECTED_BOOKMARK);
        audioPath = bookmark.getAudioPath();

        // An existing note is copied into the temp file so the saved file stays untouched until
        // confirm; if the copy fails the error is only printed and the state is still set to
        // HAS_RECORDING.
        if (audioPath != null) {
            try {
                Files.copy(new File(audioPath), new File(tmpAudioPath));
            } catch (IOException e) {
                e.printStackTrace();
            }

            state = AudioState.HAS_RECORDING;
        } else {
            // Without a saved note a new path is picked as in the add dialog, and its folder is
            // created.
            audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()
                        + "/"
                        + UUID.randomUUID().toString();
            new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()).mkdirs();
        }
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        // The bookmark being edited is left out by id, so its own title does not count as a clash.
        List<Bookmark> existingBookmarks = Stream.of(bookmarks)
                                                .filter(b ->
                                                                b.getTitle().contains(title) &&
                                                                (bookmark == null
                                                                 || !Objects.equals(b.getId(),
                                                                                    bookmark.getId())))
                                                .toList();

        int size = existingBookmarks.size();
        if (size == 0) return title;

        // There is no probing: the count is appended as is. Example: editing a bookmark while two
        // others contain "Intro" gives "Intro - 2". This result is not checked here; onValidInput
        // rejects it if another bookmark already has that exact title.
        return title + " - " + size;
    }

    @Override
    protected String getCurrentChapter() {
        // The chapter a bookmark was made in is not stored; its title, which the add dialog made
        // from that chapter, stands for it, so a cleared title falls back to the bookmark's own.
        return bookmark.getTitle();
    }

    @Override
    protected void onValidInput(String title, String description) {
        // The loop variable shadows the field, hence this.bookmark for the one being edited.
        // Another bookmark with the exact title blocks the save and clears loading so the user can
        // retry.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getTitle().equals(title) && !this.bookmark.getId()
                                                                   .equals(bookmark.getId())) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);

                return;
            }
        }

        // Deletes the old final file first, then writes the temp copy back if a note is kept; when
        // the note was deleted in the dialog the stored path becomes null.
        bookmark.setAudioPath(buildAndGetFinalPath());

        addDisposable(BookmarkManager.getInstance()
                                     .updateBookmark(content, null, bookmark, title, description)
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe((b, t) -> {
                                         // Cleared before the error check so loading ends on both
                                         // outcomes; on error the dialog stays open.
                                         renderLoading(false);

                                         if (t != null) {
                                             t.printStackTrace();
                                             return;
                                         }

                                         // Other subscribers learn about the change through the
                                         // bus.
                                         RxBus.getInstance()
                                              .post(new BookmarkEditedEvent());

                                         uiHandler.renderBookmarks();
                                     }));
    }

    /**
     * Returns to the list without saving; the temp copy is removed by the base destroy.
     */
    public void cancel() {
        uiHandler.renderBookmarks();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderTitle(String title);

        void renderDescription(String description);

        void renderBookmarks();

        void renderDeleteBookmarkConfirmation(Action action);
    }

    /**
     * Marker posted after a successful save; it carries no data.
     */
    public static class BookmarkEditedEvent {
    }

    /**
     * Marker posted after a confirmed delete; it carries no data.
     */
    public static class BookmarkDeletedEvent {
    }
}
