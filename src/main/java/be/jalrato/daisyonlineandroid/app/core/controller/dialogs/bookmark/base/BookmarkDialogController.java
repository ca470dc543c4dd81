/*
 * Shared logic of a bookmark dialog that holds a title, a description and an optional recorded
 * audio note, with subclasses supplying the chapter title, the numbered default title and the
 * confirm action. The constructor calls init, which attaches a recorder and a player with this
 * controller as their listener, loads content, book and the non-deleted bookmarks from the cached
 * readable, and creates a temp file in the cache directory. Recording and playback use that temp
 * file; buildAndGetFinalPath copies it to audioPath on confirm, and destroy deletes it. AudioState
 * is rendered through setStateInternal, driven mostly by recorder and player callbacks.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base;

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
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.framework.core.controller.DialogFragmentPermissionController;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BookmarkDialogController extends DialogFragmentPermissionController
        implements BookmarkAudioRecorder.StateChangedListener, BookmarkAudioPlayer.StateChangedListener, ProgressListener {
    /**
     * Prefix of the temp file; with a null suffix File.createTempFile appends ".tmp".
     */
    private static final String TEMP_FILE = "bookmark_audio";

    private final UIHandler uiHandler;

    protected List<Bookmark> bookmarks;
    protected AsyncDaisyBook book;
    protected Content content;

    /**
     * Subclasses may change this in init, before initialize renders it.
     */
    protected AudioState state = AudioState.NONE;
    protected String tmpAudioPath; /* The real audio note path will be built from this */
    /**
     * Where the saved note goes; buildAndGetFinalPath deletes whatever is at this path and then
     * copies the temp file over it.
     */
    protected String audioPath;

    /**
     * True while a confirm is pending, so repeated confirm calls are ignored and don't save twice.
     */
    private boolean isLoading;

    private BookmarkAudioRecorder recorder;
    private BookmarkAudioPlayer player;

    protected BookmarkDialogController(UIHandler uiHandler, Context context) {
        // init runs here, before any subclass constructor body, so values a subclass assigns in
        // its constructor are not yet set when its init override runs.
        super(uiHandler, context.getApplicationContext());
        this.uiHandler = uiHandler;

        init();
    }

    @Override
    protected void destroy() {
        super.destroy();

        // tmpAudioPath stays null if creating the temp file failed.
        if (tmpAudioPath != null) {
            Files.delete(new File(tmpAudioPath));
        }
    }

    @Override
    protected void stop() {
        super.stop();
        // Clearing loading on stop also resets isLoading, so confirm works again when the dialog
        // comes back.
        renderLoading(false);
    }

    @Override
    public void updateContext(Context context) {
        this.context = context;
    }

    public void initialize() {
        // The hint is the same default title that confirm uses for an empty title field.
        uiHandler.renderHint(getNumberedTitle(bookmarks, getCurrentChapter()));
        // Re-renders the state that init chose, such as HAS_RECORDING for an existing note.
        setStateInternal(state);
    }

    public void confirm(String userInputTitle, String userInputDescription) {

        if (!isLoading) {
            renderLoading(true);
            // A null or empty title becomes the numbered default, while a title of only spaces is
            // not empty and passes through unchanged; a non-null description is trimmed.
            onValidInput(TextUtils.isEmpty(userInputTitle) ? getNumberedTitle(bookmarks, getCurrentChapter()) : userInputTitle, userInputDescription != null ? userInputDescription.trim() : userInputDescription);
        }
    }

    public void startRecording() {
        // Recording can't start while the player or recorder is active; from NONE or HAS_RECORDING
        // it records over the temp file.
        if (state == AudioState.PLAYING || state == AudioState.RECORDING) {
            return;
        }

        // Recording goes through the RECORD_AUDIO permission check; a failure to start shows the
        // recording error, and a denial does nothing.
        eval(new Permissible() {
            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }

            @Override
            public void run() {
                try {
                    recordAudio();
                } catch (IOException e) {
                    uiHandler.renderRecordingError();
                    e.printStackTrace();
                }
            }

            @Override
            public void denied() {
                /* Nothing to do */
            }

            @Override
            public int getRationale() {
                return R.string.bookmark_record_audio_permission_rationale;
            }
        });
    }

    /**
     * These controls act only in their matching state, and the state change that follows arrives
     * through the listener callbacks rather than being set here.
     */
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
            // The player is stopped before its file is removed and the state drops to NONE, so a
            // later confirm clears the saved note.
            player.stop();
            delete();
        }
    }

    protected void init() {
        recorder = new BookmarkAudioRecorder();
        recorder.setStateChangedListener(this);
        recorder.setProgressListener(this);
        player = new BookmarkAudioPlayer(context);
        player.setStateChangedListener(this);
        player.setProgressListener(this);

        addSingleDisposable(0, recorder);
        addSingleDisposable(1, player);

        Readable readable = Cache.get(Key.READABLE);
        // content and book are set only when the cached readable is a DaisyReadable; the bookmark
        // query below relies on content.
        if (readable instanceof DaisyReadable) {
            DaisyReadable daisyReadable = ((DaisyReadable) readable);
            content = daisyReadable.content;
            book = daisyReadable.source;
        }

        // Bookmarks of the current volume that aren't flagged deleted, used for the
        // duplicate-title check and for numbering.
        bookmarks = Stream.of(BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume()))
                          .filter(b -> !b.isDeleted())
                          .toList();

        try {
            // Creates an empty, uniquely named file in the app cache directory; on failure
            // tmpAudioPath stays null.
            File tmpAudioFile = File.createTempFile(TEMP_FILE, null, context.getCacheDir());
            tmpAudioPath = tmpAudioFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected String buildAndGetFinalPath() {
        String finalPath = null;

        // Any file already at audioPath is deleted first. Without a recording, the old note is
        // removed and null is returned. A failed copy is logged, the temp file is kept for
        // destroy, and null is returned.
        Files.delete(new File(audioPath));

        if (state == BookmarkDialogController.AudioState.HAS_RECORDING) {
            File finalTmpFile = new File(tmpAudioPath);

            try {
                Files.copy(finalTmpFile, new File(audioPath));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            finalPath = audioPath;

            finalTmpFile.delete();
        }

        return finalPath;
    }

    private void setStateInternal(AudioState newState) {
        // Stores the state and renders the matching controls, with one render method for each of
        // the four AudioState values.
        state = newState;

        switch (state) {
            case RECORDING:
                uiHandler.renderRecording();
                break;
            case PLAYING:
                uiHandler.renderPlaying();
                break;
            case NONE:
                uiHandler.renderNoAudio();
                break;
            case HAS_RECORDING:
                uiHandler.renderHasAudio();
                break;
        }
    }

    protected void renderLoading(boolean renderLoading) {
        // Keeps isLoading in step with the spinner, which confirm relies on to block repeats.
        isLoading = renderLoading;
        uiHandler.renderLoading(renderLoading);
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
        // A recorder STOPPED means the temp file now holds a note, so the state becomes
        // HAS_RECORDING; any other recorder state leaves it unchanged.
        switch (state) {
            case RECORDING:
                setStateInternal(AudioState.RECORDING);
                break;
            case STOPPED:
                setStateInternal(AudioState.HAS_RECORDING);
                break;
        }
    }

    @Override
    public void onStateChanged(BookmarkAudioPlayer.PlayerState state) {
        // Pausing or stopping playback returns to HAS_RECORDING, so play, delete and record are
        // allowed again.
        switch (state) {
            case PLAYING:
                setStateInternal(AudioState.PLAYING);
                break;
            case PAUSED:
            case STOPPED:
                setStateInternal(AudioState.HAS_RECORDING);
                break;
        }
    }

    @Override
    public void onProgress(long time) {
        // The recorder and the player both report progress to this same UI method.
        uiHandler.renderProgress(time);
    }

    /**
     * Subclass hooks: the chapter title used for the hint, the action run on confirm with the
     * resolved title and description, and the default title numbered against existing bookmarks.
     */
    protected abstract String getCurrentChapter();
    protected abstract void onValidInput(String userInputTitle, String userInputDescription);
    protected abstract String getNumberedTitle(List<Bookmark> bookmarks, String currentChapterTitle);

    public interface UIHandler extends PermissionController.UIHandler {
        void renderRecording();
        void renderPlaying();
        void renderNoAudio();
        void renderHasAudio();
        void renderLoading(boolean renderLoading);
        void renderHint(String hint);
        void renderTitleError(int title);

        void renderPlayingError();
        void renderRecordingError();

        void renderProgress(long time);
    }

    public enum AudioState {
        RECORDING,
        PLAYING,
        HAS_RECORDING,
        NONE
    }
}
