/*
 * Edits an existing bookmark taken from the SELECTED_BOOKMARK cache entry. The base constructor
 * runs init, which loads that bookmark and copies its audio note into the temp file so recording
 * and playback work on a copy. initialize then fills in the hint, the audio state, the title and
 * the description. A confirm in the base class reaches onValidInput, which rejects duplicate
 * titles, settles the audio file and updates the bookmark in the background before posting
 * BookmarkEditedEvent. deleteBookmark asks for confirmation, deletes the bookmark and posts
 * BookmarkDeletedEvent.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark;

import android.content.Context;
import android.text.Html;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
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
    /**
     * Assigned in init, which the base constructor calls, so it is already set when initialize or
     * any public method runs.
     */
    private Bookmark bookmark;
    /**
     * Holds the edit-only render methods; it is assigned only after the base constructor, and so
     * init, has finished, which means init must not use it.
     */
    private final UIHandler uiHandler;


    public EditBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
    }

    @Override
    public void initialize() {
        super.initialize();

        if (bookmark != null) {
            uiHandler.renderTitle(bookmark.getTitle());
            uiHandler.renderDescription(bookmark.getDescription());
        }
    }

    public void deleteBookmark() {
        // Deletion runs only after the user confirms, on the thread that calls the confirmation
        // action; the base renderLoading(false) afterwards also clears the isLoading flag.
        uiHandler.renderDeleteBookmarkConfirmation(() -> {
            uiHandler.renderLoading(true);

            BookmarkManager.getInstance().deleteBookmark(bookmark);

            renderLoading(false);

            RxBus.getInstance().post(new BookmarkDeletedEvent());
            uiHandler.renderBookmarks();
        });
    }

    @Override
    protected void init() {
        // super.init must run first because it creates tmpAudioPath and loads content, and both
        // are used below.
        super.init();

        bookmark = Cache.get(Key.SELECTED_BOOKMARK);
        audioPath = bookmark.getAudioPath();

        // The stored note is copied to the temp file so recording and playback work on a copy.
        // Only a successful copy marks HAS_RECORDING.
        if (audioPath != null) {
            try {
                Files.copy(new File(audioPath), new File(tmpAudioPath));

                state = AudioState.HAS_RECORDING;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A bookmark without a note gets a random file name inside a folder named after the
            // content's hash code; mkdirs creates that folder so a later copy has a parent
            // directory, while the file itself appears only if a recording is saved.
            audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode() + "/" + UUID.randomUUID().toString();
            new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()).mkdirs();
        }
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        // Counts the other bookmarks whose title contains the chapter title, leaving out the
        // edited one by id; for chapter "Intro" with others titled "Intro" and "Intro - 1" the
        // count is 2 and the result is "Intro - 2", and with none it is just "Intro".
        int currentChapterBookmarksCount = Stream.of(bookmarks)
                                                 .filter(b -> b.getTitle().contains(title) && (bookmark == null || !Objects.equals(b.getId(), bookmark.getId())))
                                                 .toList()
                                                 .size();

        if (currentChapterBookmarksCount == 0) {
            return title;
        } else {
            return title + " - " + currentChapterBookmarksCount;
        }
    }

    @Override
    protected String getCurrentChapter() {
        // Returns the title of the navigation element whose id equals the bookmark's ncxRef, with
        // HTML markup stripped, or an empty string when no element matches.
        for (NavigationElement navElement : book.getNavigationElements(content.getParseInfo())) {
            String ncxRef = bookmark.getNcxRef();

            if (navElement.getElementID().equals(ncxRef)) {
                return Html.fromHtml(navElement.getTitle()).toString();
            }
        }

        return "";
    }

    @Override
    protected void onValidInput(String userInputTitle, String userInputDescription) {
        // Another bookmark with exactly this title is rejected, and the id comparison lets the
        // bookmark keep its own title; loading is cleared first so confirm accepts a new attempt.
        for (Bookmark b : bookmarks) {
            if (b.getTitle().equals(userInputTitle) && !bookmark.getId().equals(b.getId())) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);
                return;
            }
        }

        // The audio file is settled on the calling thread before the update is sent; a null result
        // clears the stored path, as when the user deleted the note.
        bookmark.setAudioPath(buildAndGetFinalPath());

        // The update runs on the io scheduler and its result is handled on the main thread; the
        // subscription is registered through addDisposable.
        addDisposable(BookmarkManager.getInstance().updateBookmark(content, content.getCurrentVolume(), bookmark, userInputTitle, userInputDescription)
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe((b, e) -> {
                                         // On an error, loading is cleared and the dialog stays
                                         // open. Otherwise the edited event is posted and the list shown.
                                         if (e != null) {
                                             e.printStackTrace();
                                             renderLoading(false);
                                             return;
                                         }

                                         renderLoading(false);

                                         RxBus.getInstance().post(new BookmarkEditedEvent());
                                         uiHandler.renderBookmarks();
                                     }));
    }

    /**
     * Returns to the list without saving; the temp copy is left for destroy to remove.
     */
    public void cancel() {
        uiHandler.renderBookmarks();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderTitle(String title);
        void renderDescription(String description);
        void renderDeleteBookmarkConfirmation(Action onConfirmDeletion);
        void renderBookmarks();
    }

    /**
     * Marker events carrying no data, posted on RxBus after an edit or a deletion.
     */
    public static class BookmarkEditedEvent {}

    public static class BookmarkDeletedEvent {}
}
