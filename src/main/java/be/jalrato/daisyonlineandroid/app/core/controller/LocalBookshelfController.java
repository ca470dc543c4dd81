package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Zip;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.startup.StartupOption;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;

import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The books on this device: files opened from other apps or picked with the system's file picker,
 * copied into Storage's imported folder. EPUB and PDF files open in the EPUB reader, other files
 * as DAISY zips in the DAISY player. A book gets its content record, keyed by the file's URI, when
 * it is first opened.
 */
public class LocalBookshelfController extends DisposableController implements ILocalBookshelfController {

    /**
     * A book on the local bookshelf.
     */
    public interface LocalContent extends MultipleSelectionModel {

        String getTitle();

        String getCreator();

        String getCover();

        int getProgress();

        Date getDate();

        Date getLastUsed();
    }

    public interface UIHandler {

        void renderLoading(boolean loading);

        void renderOpeningBook(boolean loading);

        void renderError(int messageResId);

        void render(List<LocalContent> content, Layout layout);

        void renderEmpty();

        void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback);

        void renderReader(Readable readable);

        void renderRemoveConfirmation(Action confirmCallback);

        void renderSortSettings(SortType sortMethod);

        void renderSelectionMenu(int selected);

        void renderOriginalMenu();

        /**
         * Lets the user pick files, or a directory. The callback gets their URIs, none when the
         * user backs out.
         */
        void renderFileSelection(boolean directory, Callback<List<Uri>> callback);
    }

    private static final Comparator<LocalContent> TITLE_COMPARATOR = (content1, content2) ->
            content1.getTitle().compareToIgnoreCase(content2.getTitle());

    /**
     * Most recently used first.
     */
    private static final Comparator<LocalContent> LAST_USED_COMPARATOR = (content1, content2) ->
            content2.getLastUsed().compareTo(content1.getLastUsed());

    private final UIHandler uiHandler;
    private final Context context;
    private final File importDir = Storage.getInstance().getContentImportedDir();
    private final UserSettings settings = SessionManager.getInstance().getCurrent().getUser().getSettings();

    private List<LocalContent> contentList = Collections.emptyList();
    private List<LocalContent> selectedItems = Collections.emptyList();
    private Layout layout;
    private SortType sortType;
    private boolean initialized;

    public LocalBookshelfController(UIHandler uiHandler, Context context) {
        this.uiHandler = uiHandler;
        this.context = context.getApplicationContext();
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, Application.getInstance().getConfig().getDefaultLayout());
        sortType = settings.get(UserSetting.BOOKSHELF_SORT_LOCAL, SortType.class, SortType.SORT_BY_LAST_USED);
    }

    /**
     * Back from a reader, the list shows the books' new order and progress. The list is left alone
     * while items are selected.
     */
    @Override
    protected void resume() {
        super.resume();
        if (initialized && selectedItems.isEmpty()) {
            refresh();
        }
    }

    /**
     * Lists the books, and opens the file the app was started with (STARTUP_OPTION FILE), once.
     */
    public void initialize() {
        refresh();
        initialized = true;

        StartupOption option = Cache.get(Key.STARTUP_OPTION);
        if (option != null && option.getType() == StartupOption.Type.FILE) {
            Cache.remove(Key.STARTUP_OPTION);
            open(new Zip(new IoFile((File) option.getData())));
        }
    }

    public void refresh() {
        File[] files = importDir.listFiles();
        contentList = files == null ? Collections.emptyList() : Stream.of(files)
                .map(file -> (LocalContent) new Zip(new IoFile(file)))
                .toList();

        uiHandler.renderLoading(false);
        renderContentList();
    }

    /**
     * Lets the user pick book files, or a directory, and copies them into the imported folder.
     * A file whose name is there already is kept as it is.
     */
    public void addContent(boolean directory) {
        uiHandler.renderFileSelection(directory, uris -> {
            if (uris.isEmpty()) {
                return;
            }

            uiHandler.renderLoading(true);
            addDisposable(Completable.fromAction(() -> {
                for (Uri uri : uris) {
                    importFile(uri);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::refresh, error -> {
                error.printStackTrace();
                uiHandler.renderError(R.string.error_import_files);
                refresh();
            }));
        });
    }

    public boolean processMenuOption(int itemId) {
        if (itemId == R.id.switch_layout) {
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            renderContentList();
            return true;
        } else if (itemId == R.id.sort_options) {
            uiHandler.renderSortSettings(sortType);
            return true;
        } else if (itemId == R.id.removeBook) {
            // A copy, as leaving selection mode clears the selection.
            List<LocalContent> items = new ArrayList<>(selectedItems);
            uiHandler.renderRemoveConfirmation(() -> {
                for (LocalContent item : items) {
                    delete(item);
                }
                showOriginalMenu();
                refresh();
            });
            return true;
        }

        return false;
    }

    public void setSelectedSortingMethod(SortType sortType) {
        this.sortType = sortType;
        settings.set(UserSetting.BOOKSHELF_SORT_LOCAL, sortType);
        renderContentList();
    }

    @Override
    public void open(LocalContent item) {
        Content content = getContent(item);
        content.setLastUsed(new Date());

        IFile file = content.getDirectory();
        String extension = file.getExtension();
        if ("epub".equalsIgnoreCase(extension) || "pdf".equalsIgnoreCase(extension)) {
            DaisyPlayer.stop();
            renderReader(new EpubReadable(content, file));
        } else {
            openDaisy(content, file);
        }
    }

    @Override
    public void remove(LocalContent item) {
        uiHandler.renderRemoveConfirmation(() -> {
            delete(item);
            refresh();
        });
    }

    @Override
    public void showSelectionMenu(List<LocalContent> selectedItems) {
        this.selectedItems = selectedItems;
        uiHandler.renderSelectionMenu(selectedItems.size());
    }

    @Override
    public void showOriginalMenu() {
        selectedItems = Collections.emptyList();
        uiHandler.renderOriginalMenu();
    }

    /**
     * Sorted by title, or else by last use.
     */
    private void renderContentList() {
        if (contentList.isEmpty()) {
            uiHandler.renderEmpty();
        } else {
            contentList = Stream.of(contentList)
                    .sorted(sortType == SortType.SORT_BY_TITLE ? TITLE_COMPARATOR : LAST_USED_COMPARATOR)
                    .toList();
            uiHandler.render(contentList, layout);
        }
    }

    /**
     * A directory is read as it is, a file as a zip. The book playing now is handed over as it is,
     * so the player keeps its place.
     */
    private void openDaisy(Content content, IFile file) {
        Readable current = Cache.get(Key.READABLE);
        if (current instanceof DaisyReadable && current.content.equals(content) && !((AsyncDaisyBook) current.source).isDisposed()) {
            renderReader(current);
            return;
        }

        uiHandler.renderOpeningBook(true);
        addDisposable(Single.fromCallable(() -> new AsyncDaisyBook(context, file.isDirectory() ? file : new ZippedFile2(file, null)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(book -> {
                    uiHandler.renderOpeningBook(false);

                    // Only a book of several volumes has a volume list; the user picks one.
                    List<Volume> volumes = book.getVolumes();
                    if (volumes != null) {
                        uiHandler.renderVolumeSelection(volumes, volume -> {
                            book.setVolume(volume);
                            content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));
                            renderReader(new DaisyReadable(content, book));
                        });
                    } else {
                        renderReader(new DaisyReadable(content, book));
                    }
                }, error -> {
                    error.printStackTrace();
                    uiHandler.renderOpeningBook(false);
                    uiHandler.renderError(R.string.error_open);
                }));
    }

    private void renderReader(Readable readable) {
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);
    }

    /**
     * Deletes the book's file with its content record, bookmarks and audio notes. A book that is
     * open is closed first.
     */
    private void delete(LocalContent item) {
        Content content = getContent(item);

        DaisyPlayer.stop(content);
        Readable current = Cache.get(Key.READABLE);
        if (current != null && current.content.equals(content)) {
            if (current.source instanceof AsyncDaisyBook) {
                ((AsyncDaisyBook) current.source).dispose();
            }
            Cache.remove(Key.READABLE);
        }

        content.delete();
    }

    /**
     * The content record of a book. For a file it is made on first use, with the file's URI as id
     * and the file standing as its directory.
     */
    private Content getContent(LocalContent item) {
        if (!(item instanceof Zip)) {
            return (Content) item;
        }

        Zip zip = (Zip) item;
        if (zip.getContent() == null) {
            IFile file = zip.getFile();
            zip.setContent(new Content(file, file.getUri(), file.getName()));
        }
        return zip.getContent();
    }

    /**
     * Runs off the main thread. A failed copy leaves no file behind.
     */
    private void importFile(Uri uri) throws IOException {
        importDir.mkdirs();
        File file = new File(importDir, getFileName(uri));
        if (file.exists()) {
            return;
        }

        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
    }

    /**
     * The name the picker shows for the file, else the last segment of its path. Either way only
     * a plain name is kept, so the copy stays in the imported folder.
     */
    private String getFileName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0)).getName();
            }
        }
        return new File(uri.getPath()).getName();
    }
}
