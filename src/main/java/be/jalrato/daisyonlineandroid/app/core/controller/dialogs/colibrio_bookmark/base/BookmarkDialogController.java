/*
 * Shared logic for the bookmark add and edit dialogs. The constructor loads the reader position,
 * the content and the non-deleted bookmarks, and the class routes the confirm button into the
 * subclass. Recording and playback work on a temp file in the cache directory. The recorder and
 * player report back through the listener callbacks, which move a single AudioState that decides
 * which controls the UI shows. Only on save does buildAndGetFinalPath copy that temp file to the
 * subclass's audioPath, and destroy removes any temp file left over. Subclasses supply the chapter
 * name, the default-title scheme and the save.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.base;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkAudioPlayer;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkAudioRecorder;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.ProgressListener;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.EpubReaderController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.framework.core.controller.DialogFragmentPermissionController;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import com.annimon.stream.Stream;
import com.colibrio.core.locator.SimpleLocatorData;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BookmarkDialogController extends DialogFragmentPermissionController
        implements BookmarkAudioRecorder.StateChangedListener,
                   BookmarkAudioPlayer.StateChangedListener,
                   ProgressListener {

    /**
     * Prefix for the temp file; createTempFile adds a unique part, so open dialogs do not share a
     * file.
     */
    private static final String TEMP_FILE = "bookmark_audio";

    private final UIHandler uiHandler;
    private BookmarkAudioRecorder recorder;
    private BookmarkAudioPlayer player;

    /**
     * Subclasses may set this in init; initialize renders it.
     */
    protected AudioState state = AudioState.NONE;
    /**
     * Working copy of the note; stays null if creating it failed in init.
     */
    protected String tmpAudioPath;
    /**
     * Where the note is kept after a save; chosen by the subclass init.
     */
    protected String audioPath;
    protected Content content;
    protected String title;
    protected SimpleLocatorData locatorData;
    protected List<Bookmark> bookmarks;
    /**
     * Set by renderLoading; while true, confirm ignores further presses.
     */
    private boolean isLoading;

    protected BookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context.getApplicationContext());

        this.uiHandler = uiHandler;

        // init is overridable and runs here, before the subclass constructor body, so subclass
        // fields assigned there, such as uiHandler, are not yet set during init.
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();

        // Removes the working copy whether or not it was saved; after a successful save
        // buildAndGetFinalPath has already removed it.
        if (tmpAudioPath != null) {
            Files.delete(new File(tmpAudioPath));
        }
    }

    @Override
    protected void stop() {
        super.stop();

        // Clears the loading flag so confirm is not left blocked after a stop.
        renderLoading(false);
    }

    @Override
    public void updateContext(Context context) {
        this.context = context;
    }

    public void initialize() {
        // The hint shows the title that an empty title field would produce.
        uiHandler.renderHint(getNumberedTitle(bookmarks, getCurrentChapter()));

        // Re-renders the state so the UI matches what init set, for example HAS_RECORDING when
        // editing a bookmark that has a note.
        setStateInternal(state);
    }

    public void confirm(String title, String description) {
        if (!isLoading) {
            renderLoading(true);

            // A null or empty title is replaced by the default numbered title; any other title is
            // passed as typed. The description is trimmed, and a null description is passed
            // through.
            onValidInput(TextUtils.isEmpty(title) ? getNumberedTitle(bookmarks, getCurrentChapter()) : title,
                         description != null ? description.trim() : description);
        }
    }

    public void startRecording() {
        // Ignored while playing or recording; from NONE or HAS_RECORDING a new recording goes into
        // the same temp file.
        if (state == AudioState.PLAYING || state == AudioState.RECORDING) return;

        eval(new Permissible() {
            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }

            @Override
            public void run() {
                // Runs once the RECORD_AUDIO permission is granted; a failure to start shows a
                // recording error.
                try {
                    recordAudio();
                } catch (IOException e) {
                    uiHandler.renderRecordingError();

                    e.printStackTrace();
                }
            }

            // A refusal does nothing.
            @Override
            public void denied() {

            }

            @Override
            public int getRationale() {
                return R.string.bookmark_record_audio_permission_rationale;
            }
        });
    }

    public void pausePlayer() {
        if (state == AudioState.PLAYING) {
            player.pause();
        }
    }

    public void stopRecording() {
        if (state == AudioState.RECORDING) {
            recorder.stop();
        }
    }

    public void playAudio() {
        if (state == AudioState.HAS_RECORDING) {
            try {
                player.play(tmpAudioPath);
            } catch (IOException e) {
                uiHandler.renderPlayingError();

                e.printStackTrace();
            }
        }
    }

    public void deleteAudioNote() {
        if (state == AudioState.HAS_RECORDING) {
            // Stops playback, deletes the working copy and moves to NONE; the saved file is
            // removed only when a save calls buildAndGetFinalPath.
            player.stop();

            delete();
        }
    }

    protected void init() {
        // Both report to this controller, which turns their callbacks into AudioState changes and
        // progress updates.
        recorder = new BookmarkAudioRecorder();
        recorder.setStateChangedListener(this);
        recorder.setProgressListener(this);
        player = new BookmarkAudioPlayer(context);
        player.setStateChangedListener(this);
        player.setProgressListener(this);

        addSingleDisposable(0, recorder);
        addSingleDisposable(1, player);

        // Expects an EpubBookmark under this key; another type fails the cast and a missing one
        // fails on the next line.
        EpubReaderController.EpubBookmark epubBookmark =
                (EpubReaderController.EpubBookmark) Cache.get(Key.COLIBRIO_BOOKMARK);

        content = epubBookmark.getContent();
        locatorData = epubBookmark.getLocation();
        title = epubBookmark.getTitle();

        // Deleted bookmarks are dropped, so their titles neither block a new one nor count toward
        // numbering.
        bookmarks = Stream.of(BookmarkManager.getInstance()
                                             .getBookmarksFromDatabase(content, null))
                          .filter(b -> !b.isDeleted())
                          .toList();

        try {
            // On failure tmpAudioPath stays null and the error is only printed.
            tmpAudioPath = File.createTempFile(TEMP_FILE, null, context.getCacheDir())
                               .getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void renderLoading(boolean showIf) {
        // Remembers the flag for confirm and also shows or hides the progress in the UI.
        this.isLoading = showIf;

        uiHandler.renderLoading(showIf);
    }

    protected abstract String getCurrentChapter();

    protected abstract String getNumberedTitle(List<Bookmark> bookmarks, String title);

    protected abstract void onValidInput(String title, String description);

    /**
     * The old final file is always deleted first. Without a recording the note is removed and null
     * is returned. On copy failure any partial final file is removed, null is returned and the temp
     * file is kept.
     */
    protected String buildAndGetFinalPath() {
        Files.delete(new File(audioPath));
        
        if (state == AudioState.HAS_RECORDING) {
            File file = new File(tmpAudioPath);
            try {
                Files.copy(file, new File(audioPath));
            } catch (IOException e) {
                e.printStackTrace();

                Files.delete(new File(audioPath));

                return null;
            }

            // The temp file is removed once copied, so a later destroy finds nothing to delete.
            file.delete();

            return audioPath;
        }

        return null;
    }

    private void setStateInternal(AudioState state) {
        this.state = state;

        // Each AudioState value maps to one render call, so the UI shows the state just stored.
        switch (this.state) {
            case RECORDING:
                uiHandler.renderRecording();

                break;
            case PLAYING:
                uiHandler.renderPlaying();

                break;
            case HAS_RECORDING:
                uiHandler.renderHasAudio();

                break;
            case NONE:
                uiHandler.renderNoAudio();

                break;
        }
    }

    private void recordAudio() throws IOException {
        recorder.record(tmpAudioPath);
    }

    private void delete() {
        Files.delete(new File(tmpAudioPath));

        setStateInternal(AudioState.NONE);
    }

    @Override
    public void onStateChanged(BookmarkAudioRecorder.RecordState state) {
        // A stopped recorder means a recording now exists; any other recorder state leaves the
        // state as is.
        switch (state) {
            case STOPPED:
                setStateInternal(AudioState.HAS_RECORDING);

                break;
            case RECORDING:
                setStateInternal(AudioState.RECORDING);
        }
    }

    @Override
    public void onStateChanged(BookmarkAudioPlayer.PlayerState state) {
        // Pausing or stopping playback returns to HAS_RECORDING, since playAudio only starts from
        // that state.
        switch (state) {
            case PLAYING:
                setStateInternal(AudioState.PLAYING);

                break;
            case STOPPED:
            case PAUSED:
                setStateInternal(AudioState.HAS_RECORDING);

                break;
        }
    }

    @Override
    public void onProgress(long progress) {
        // Recorder and player share this callback; the value goes to the UI unchanged.
        uiHandler.renderProgress(progress);
    }

    /**
     * The public methods trigger only these moves: NONE or HAS_RECORDING to RECORDING, RECORDING
     * to HAS_RECORDING, HAS_RECORDING to PLAYING and back, and HAS_RECORDING to NONE through
     * deleteAudioNote.
     */
    public enum AudioState {
        RECORDING,
        PLAYING,
        HAS_RECORDING,
        NONE
    }

    public interface UIHandler extends PermissionController.UIHandler {
        void renderRecording();

        void renderPlaying();

        void renderHasAudio();

        void renderNoAudio();

        void renderRecordingError();

        void renderPlayingError();

        void renderProgress(long progress);

        void renderTitleError(int res);

        void renderHint(String hint);

        void renderLoading(boolean showIf);
    }
}
