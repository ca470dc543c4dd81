/*
 * Drives the bookshelf screen. It loads the current session's user, then fetches announcements and
 * the issued content list over the network, requests metadata for each item, filters and sorts the
 * list, and passes it to a UI handler that the screen implements. Opening a book takes one of
 * three routes: an already-downloaded copy, a high-priority download of the non-audio resources,
 * or EPUB streaming. Bookmarks are synced before a Readable goes to the reader. Multi-select
 * actions are worked out from the selected items and confirmed through the handler. Bus events
 * from other controllers trigger refreshes, sort and filter changes and session switches, and all
 * of these depend on init having found a current session.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.base.AnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookshelf_filter.BookShelfSortController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.download.ContentDownload;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.CategoryFilter;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.debounce.Debouncer;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the announcement controller so that high-priority announcements go out through the
 * inherited render method. It observes network state so that regaining a connection triggers a
 * refresh.
 */
public class BookshelfController extends AnnouncementController implements IBookshelfController, NetworkManager.Observer {

    /**
     * Callbacks that the view implements. Several no-argument renders expect their data in the
     * Cache beforehand: details after DETAIL_CONTENT, settings after SETTINGS_TYPE, web view after
     * DIALOG_WEBVIEW_URL, sort settings after FILTER_CATEGORY and feedback after FEEDBACK_CONTENT.
     */
    public interface UIHandler extends AnnouncementController.UIHandler {
        /**
         * Render navigation menu
         *
         * @param menuConfig
         * @param showNewspaper
         */
        void renderBottomNavigation(final MenuConfig menuConfig, boolean showNewspaper);

        /**
         * Render navigation menu between books and news papers
         *
         * @param bookMode
         */
        void renderBottomNavigationSwitch(final boolean bookMode, final boolean showNewspaper);

        /**
         * Render add service provider screen
         */
        void renderAddServiceProvider();

        /**
         * Render settings screen
         */
        void renderSettings();

        /**
         * Render wish list
         */
        void renderWishList();

        /**
         * Render reservation list
         */
        void renderReservations();

        /**
         * Render subscription screen
         */
        void renderSubscriptions();

        /**
         * Render announcement screen
         */
        void renderAnnouncement();

        /**
         * Render web view announcement.
         */
        void renderWebViewAnnouncements();

        /**
         * Render content discovery
         */
        void renderContentDiscovery();

        /**
         * Render mostRead
         */
        void renderMostRead();

        /**
         * Render search
         */
        void renderSearch();

        /**
         * Render browse
         */
        void renderBrowse();

        /**
         * Renders sort setting menu
         */
        void renderSortSettings();

        /**
         * Render particular content
         */
        void renderReader(Readable readable);

        /**
         * Render content details
         */
        void renderDetails();

        /**
         * Render feedback
         */
        void renderFeedback();

        /**
         * Renders empty results
         */
        void renderEmpty();

        /**
         * Renders error with message
         *
         * @param message The error message.
         */
        void renderError(String message);

        /**
         * @param messageId The message identifier.
         */
        void renderError(int messageId);

        /**
         * Renders analytics permission request.
         */
        void renderAnalyticsPermissionRequest();

        /**
         * Render confirmation dialog for sending a book back.
         */
        void renderReturnContentConfirmation(Action action);

        /**
         * Render confirmation dialog for removing a book from the devices storage.
         */
        void renderRemoveDownloadConfirmation(Action action);

        /**
         * Render confirmation dialog for downloading a book.
         */
        void renderDownloadConfirmation(Content content, boolean wifiOnly, boolean usingCellularData,
                                        Action action);

        /**
         * List form used by the multi-select download menu action. Its action downloads each item
         * without a further per-item confirmation.
         */
        void renderDownloadConfirmation(List<Content> content, boolean wifiOnly, boolean usingCellularData,
                                        Action action);

        /**
         * Render confirmation dialog for canceling a download.
         */
        void renderCancelDownloadConfirmation(Action action);

        /**
         * Per-item form used when a single download is cancelled with confirmation. The action
         * cancels the download by the hash of its download id.
         */
        void renderCancelDownloadConfirmation(Content content, Action action);

        /**
         * Render request for battery optimization.
         */
        void renderBatteryOptimizationRequest();

        /**
         * Renders default menu
         * @param title
         */
        void renderOriginalMenu(String title);

        /**
         * Renders menu which is available when selected 1 or more items (content items)
         */
        void renderSelectionMenu(int selectedItemCount,
                                 List<BookshelfController.MultipleSelectionOption> supportedOptions);

        /**
         * The callback gets the chosen volume. renderContent sets it on the book and on the
         * content, then syncs bookmarks and opens the reader.
         */
        void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback);

        /**
         * Render load book shelf
         * @param loading
         */
        void renderLoadBookshelf(boolean loading);

        /**
         * Render progress dialog when content is being loaded and/or downloaded.
         *
         * @param state The state of loading content.
         * @param onCancel This action will be triggered when clicking "cancel" in a progress dialog.
         */
        void renderProgress(BookshelfController.LoadContentState state, Action onCancel);

        /**
         * Renders the initial content list.
         *
         * @param contents The contents that can be rendered.
         * @param layout The current content layout.
         */
        void renderContentList(List<Content> contents, Layout layout);

        /**
         * Renders an update for a particular content.
         * @param update Update for particular item in list of content
         * @param layout The current content layout.
         */
        void renderContentUpdate(ListUpdate update, Layout layout);

    }

    /**
     * Phase of opening a book, kept in loadContentState. cancelLoadContent reads it to choose what
     * to stop: the priority download, the resources request or the bookmark sync.
     */
    public enum LoadContentState {
        NONE,
        REQUESTING_RESOURCES,
        DOWNLOADING_RESOURCES,
        SYNCING_BOOKMARKS,
    }

    /**
     * Options offered by renderSelectionMenu. Each one is added only when at least one selected
     * item qualifies for it.
     */
    public enum MultipleSelectionOption {
        DOWNLOAD,
        REMOVE_DOWNLOAD,
        RETURN_CONTENT,
        CANCEL_DOWNLOAD,
    }

    /**
     * Values for the bottom navigation. Search and discovery visibility come from the given
     * server's features, and messages carries the announcement count.
     */
    public static class MenuConfig {

        public boolean showSearch;
        public boolean showContentDiscovery;
        public int messages;

        public MenuConfig(final Config config, final Server server, int messages) {

            this.showSearch = server.supports(Feature.SEARCH);
            this.showContentDiscovery = server.supports(Feature.BROWSE);
            this.messages = messages;

        }

    }

    public class NoSessionException extends Exception {

    }

    /**
     * Format chosen by renderContent: the first EPUB at the top level, else the first PDF, else
     * the zip itself is treated as DAISY.
     */
    private enum FileType {

        EPUB, PDF, DAISY
    }

    /**
     * Application context taken in the constructor. Asset, string, power and service calls
     * therefore do not hold the activity passed in.
     */
    private final Context context;
    private final BookshelfController.UIHandler uiHandler;

    private Storage storage;
    private SessionManager sessionManager;
    private ServiceManager service;
    private IDownloadManager downloadManager;
    private NetworkManager networkManager;
    /**
     * open returns early while this reports it is not ready.
     */
    private final Debouncer debouncer = new Debouncer();

    /**
     * Set at the end of initialize. resume re-renders the menu and list only when both this and
     * paused are true.
     */
    private boolean initialized;
    private boolean paused;
    /**
     * Written only through renderLoadBookshelf. refresh returns at once while it is true, so
     * refreshes cannot overlap.
     */
    private boolean loading;
    /**
     * Last state passed to renderProgress. initialize re-renders it and cancelLoadContent switches
     * on it before resetting it to NONE.
     */
    private BookshelfController.LoadContentState loadContentState;
    private Session session;
    private User user;
    private Config config;
    /**
     * The filtered and sorted list on screen. renderContentUpdate computes list indices against
     * it, so items are looked up here rather than in the user's full list.
     */
    private List<Content> contentList;
    /**
     * Null outside selection mode. showOriginalMenu clears it and the menu actions ignore a null
     * value.
     */
    private List<Content> selectedItems;
    private Layout layout;
    private boolean synced;
    private SortType sortType;
    private CategoryFilter categoryFilter;
    /**
     * The one foreground download started by open. While it is non-null, opening unavailable
     * content does nothing. It is cleared on success, on failure and when cancelled.
     */
    private ContentDownload priorityDownload;

    /**
     * Filled only in init after a current session is found. Every sort call looks up the
     * comparator for sortType here.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();

    /**
     * Keys for addSingleDisposable. requestContent registers under NETWORK_REFRESH_DISPOSABLE, the
     * same key as the announcement request that calls it.
     */
    private static final int SYNC_BOOKMARKS_DISPOSABLE = 0;
    private static final int REQUEST_RESOURCES_DISPOSABLE = 1;
    private static final int NETWORK_REFRESH_DISPOSABLE = 2;
    /**
     * Updated by UpdateAnnouncementCountEvent, which requestAnnouncements posts itself, and passed
     * into MenuConfig.
     */
    private int announcementCount = 0; // the number of announcements when fetching the session

    /**
     * True only when init found a current session. initialize otherwise posts ForceLogout instead
     * of rendering.
     */
    private boolean sessionSetSuccess = false;

    /**
     * init runs here. With no current session it returns early, leaving session, user, sortType
     * and layout unset and registering no bus or network listeners.
     */
    public BookshelfController(final BookshelfController.UIHandler uiHandler, final Context context) {

        super(uiHandler, context);

        this.uiHandler = uiHandler;
        this.context = context.getApplicationContext();

        init();

    }

    @Override
    protected void pause() {

        // Only marks the pause. resume uses the flag to re-render a screen that may have been left
        // in selection mode.
        paused = true;

    }

    @Override
    protected void resume() {

        // Menu and list are restored only after a pause once initialized. The bottom navigation is
        // always re-rendered, since sessions or the announcement count may have changed.
        if (paused && initialized) {

            showOriginalMenu();
            renderContentList(contentList);

            paused = false;

        }

        renderBottomNavigation();

    }

    @Override
    protected void stop() {

        super.stop();
        // Also resets the loading flag, so a refresh that was cut off does not block refresh after
        // the screen returns.
        renderLoadBookshelf(false);

    }

    @Override
    protected void destroy() {

        super.destroy();
        // Undoes the network registration made in init. networkManager is assigned before init's
        // session check, so this call never sees a null field.
        networkManager.unregister(this);

    }

    /**
     * Called by the view once it is ready. Script assets are rewritten every time because
     * overwrite is true. The current state is then rendered, and a refresh starts while synced is
     * false.
     */
    public void initialize() {

        if (sessionSetSuccess) {
            // Extract the script assets.
            writeAssets("js", storage.getJavascriptDir(), true, Constant.SCRIPTS);

            // The string argument is passed to the analytics manager as it stands.
            if (AnalyticsManager.getInstance().shouldAskAnalyticsPermission("lydhor")) {
                uiHandler.renderAnalyticsPermissionRequest();
            }

            renderContentList(contentList);
            renderProgress(loadContentState);
            renderLoadBookshelf(loading);

            if (!synced) {
                refresh();
            }

            initialized = true;
        } else {
            RxBus.getInstance().post(new MainController.ForceLogout());
        }
    }

    public void showWebView(final String url) {

        renderWebViewAnnouncements(url);

    }

    public void setAllowAnalytics(boolean allow) {

        AnalyticsManager.getInstance().setAllowAnalytics(allow);

    }

    /**
     * Reload entry point, also used on reconnect, session change and book actions. It shows cached
     * content first, then marks loading and, when online, replaces it with the server list.
     */
    public void refresh() {

        if (loading) {
            return;
        }

        // The inherited dispose is called before new subscriptions are started.
        dispose();
        // Shows database content straight away. This also sets loading to false, so the next line
        // must come after it.
        renderBookshelf();
        renderLoadBookshelf(true);

        if (networkManager.online()) {

            // We're online; render loading content and fetch announcements and content
            addSingleDisposable(NETWORK_REFRESH_DISPOSABLE, requestAnnouncements().subscribe(
                    (announcements, throwable) -> requestContent()
            ));

        } else {

            // We're not online; render what we have
            renderBookshelf();

        }
        // Leaves selection mode, so a refresh never keeps stale selected items.
        showOriginalMenu();

        boolean hasNewspaper = false;

        // Any session whose server is "NEWSPAPER" makes the view offer the books/newspapers
        // switch.
        for (Session session: SessionManager.getInstance().getSessions()) {

            if (session.getServer().is("NEWSPAPER")) {

                hasNewspaper = true;
                break;

            }

        }

        // Book mode is true when the current server is "BOOK". Unlike renderBottomNavigation, this
        // line does not check for a null current session.
        uiHandler.renderBottomNavigationSwitch(SessionManager.getInstance().getCurrent().getServer().is("BOOK"), hasNewspaper);

    }

    /**
     * Returns true only for layout switch, download, remove download and return. Sort, cancel
     * download and navigation items are handled but fall through to false.
     */
    public boolean processMenuOption(int menuItemId) {

        if (menuItemId == R.id.sort_options) {

            Cache.put(Key.FILTER_CATEGORY, categoryFilter);
            uiHandler.renderSortSettings();

        } else if (menuItemId == R.id.switch_layout) {

            // Layout is cycled and stored as a system setting, so it applies across users, unlike
            // the per-user sort.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);

            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");

            renderContentList(contentList);

            return true;

        } else if (menuItemId == R.id.downloadBook) {

            if (networkManager.online()) {

                // The Wi-Fi-only setting and the cellular state only go to the dialog; nothing
                // here blocks the download.
                final boolean wifiOnly = user.getSettings().get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);
                // Computed before the dialog, so the confirmed action works on this snapshot even
                // if the selection changes.
                final List<Content> downloadableContent = getDownloadableItems(selectedItems);

                uiHandler.renderDownloadConfirmation(downloadableContent, wifiOnly, networkManager.usingCellularData(), () -> {
                    for (final Content d : downloadableContent) {
                        // Downloads without a second confirmation. Each call still checks for
                        // network when it runs.
                        download(d, false);
                    }
                    showOriginalMenu();
                });

            } else {

                uiHandler.renderError(R.string.error_no_internet);

            }

            return true;


        } else if (menuItemId == R.id.removeDownload) {

            // Removing downloads needs no network, unlike returning or downloading.
            if (selectedItems != null) {
                final List<Content> removableDownloads = getRemovableDownloadItems(selectedItems);

                uiHandler.renderRemoveDownloadConfirmation(() -> {

                    for (final Content d : removableDownloads) {
                        removeDownload(d, false);
                    }

                    showOriginalMenu();

                });

            }

            return true;

        } else if (menuItemId == R.id.returnBook) {

            if (selectedItems != null) {

                if (networkManager.online()) {

                    final List<Content> returnableContent = getReturnableContentItems(selectedItems);

                    uiHandler.renderReturnContentConfirmation(() -> {
                        for (final Content d : returnableContent) {
                            sendBack(d, false);
                        }
                        showOriginalMenu();
                    });

                } else {

                    uiHandler.renderError(R.string.error_no_internet);

                }

            }

            return true;

        } else if (menuItemId == R.id.cancelDownload) {

            // Offline or with no selection, the action is ignored silently with no error shown.
            if (selectedItems != null && networkManager.online()) {
                final List<Content> cancelableContentList = getCancelableDownloadItems(selectedItems);

                uiHandler.renderCancelDownloadConfirmation(() -> {
                    for (final Content d : cancelableContentList) {
                        cancelDownload(d, false);
                    }
                    showOriginalMenu();
                });

            }

        } else if (menuItemId == R.id.nav_item_search) {

            uiHandler.renderSearch();

        } else if (menuItemId == R.id.nav_item_content_discovery) {

            uiHandler.renderContentDiscovery();

        } else if (menuItemId == R.id.nav_item_books) {

            // Switching between book and newspaper servers is left to MainController through the
            // bus.
            RxBus.getInstance().post(new MainController.ChangeServerEvent("BOOK"));

        } else if (menuItemId == R.id.nav_item_news_papers) {

            RxBus.getInstance().post(new MainController.ChangeServerEvent("NEWSPAPER"));

        } else if (menuItemId == R.id.nav_item_add_service_provider) {

            uiHandler.renderAddServiceProvider();

        } else if (menuItemId == R.id.nav_item_announcements) {

            uiHandler.renderAnnouncement();

        } else if (menuItemId == R.id.nav_item_subscriptions) {

            uiHandler.renderSubscriptions();

        } else if (menuItemId == R.id.nav_item_mostread) {

            uiHandler.renderMostRead();

        } else if (menuItemId == R.id.nav_item_browse) {

            uiHandler.renderBrowse();

        } else if (menuItemId == R.id.nav_item_settings) {

            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.BOOKSHELF);
            uiHandler.renderSettings();

        } else if (menuItemId == R.id.nav_item_wishlist) {

            uiHandler.renderWishList();

        } else if (menuItemId == R.id.nav_item_reservationlist) {

            uiHandler.renderReservations();

        }
        return false;

    }

    /**
     * Opens content by availability. Fully available content is opened from disk after relocating
     * it. Partially available content is opened as is. Otherwise, when online and no priority
     * download runs, resources are requested and then either downloaded or streamed.
     */
    @Override
    public void open(final Content content) {

        // A null content or a call while the debouncer is not ready is dropped with no feedback.
        if (!debouncer.isReady() || content == null) {
            return;
        }

        if (content.is("FULLY_AVAILABLE")) {

            // Fix path if it is in downloads directory.
            final String safePath = content.getDirectory().getPath()
                    .replace(storage.getContentCacheDir().getName(), storage.getContentDownloadDir().getName());

            final IFile targetDirectory = new IoFile(safePath);

            // When that copy exists, the current directory is deleted and the copy is renamed onto
            // the current path, so the content keeps the path it already records.
            if (targetDirectory.exists()) {

                final IFile currentDirectory = content.getDirectory();

                if (currentDirectory.exists()) {
                    currentDirectory.delete();
                }

                final String newPath = currentDirectory.getPath();

                if (newPath != null) {
                    targetDirectory.renameTo(newPath);
                }

            }

            renderContent(content);

        } else if (content.is("PARTIALLY_AVAILABLE")) {

            // Partially available content goes straight to renderContent, which shows the offline
            // error when there is no network.
            renderContent(content);

        } else if (priorityDownload == null) {

            if (networkManager.online()) {

                renderProgress(LoadContentState.REQUESTING_RESOURCES);

                // The request is added to the composite and kept under its own key, so
                // cancelLoadContent can dispose of it during REQUESTING_RESOURCES.
                addSingleDisposable(REQUEST_RESOURCES_DISPOSABLE, DisposableUtil.addToComposite(service.requestResources(session, content.getContentId()), getCompositeDisposable()).subscribe(resources -> {

                    content.setResources(resources);

                    // Download unless the format is EPUB and the server streams EPUB. Format
                    // "application/epub+zip" on a streaming server streams; a DAISY format
                    // downloads; a null format also streams.
                    if (content.getFormat() != null && (!content.getFormat().toLowerCase().contains("epub") || !session.getServer().supports(Feature.EPUB_STREAMING))) {

                        // Audio is excluded, so only the non-audio resources are fetched before
                        // opening. Progress, success and failure arrive through renderDownload.
                        priorityDownload = new ContentDownload.Builder(content)
                                .filter(resource -> !resource.isAudio())
                                .priority(Request.Priority.HIGH)
                                .callback(this::renderDownload)
                                .build();

                        downloadManager.enqueue(priorityDownload);

                    } else {

                        renderStreamableEpubContent(content);

                    }

                }, throwable -> {

                    renderProgress(LoadContentState.NONE);
                    // On failure the progress dialog is closed first, then the throwable's message
                    // is shown.
                    uiHandler.renderError(throwable.getMessage());

                }));

            } else {

                uiHandler.renderError(R.string.error_offline_open);

            }

        }

    }

    @Override
    public void details(final Content content) {

        // The detail screen reads its content from the Cache under this key.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();

    }

    @Override
    public void sendBack(final Content content) {

        // The public single-item actions all confirm first; the multi-select menu calls the
        // two-argument forms with false.
        sendBack(content, true);

    }

    @Override
    public void download(final Content content) {

        download(content, true);

    }

    @Override
    public void removeDownload(final Content content) {

        removeDownload(content, true);

    }

    @Override
    public void showSelectionMenu(final List<Content> selectedItems) {
        this.selectedItems = selectedItems;
        renderSelectionMenu();
    }

    @Override
    public void showOriginalMenu() {
        // Clears the selection before rendering, so later menu actions see null and do nothing.
        selectedItems = null;
        // The title is the server's name when the database holds more than one Server, otherwise
        // the generic bookshelf label. It needs session to be set.
        String sessionName = DatabaseManager.getInstance().queryAll(Server.class).size() > 1 ?
                context.getString(session.getServer().getName(context)) :
                context.getString(R.string.label_bookshelf);
        uiHandler.renderOriginalMenu(sessionName);
    }

    @Override
    public void cancelDownload(final Content content) {

        cancelDownload(content, true);

    }

    @Override
    public void sendFeedback(final Content content) {

        Cache.put(Key.FEEDBACK_CONTENT, content);
        uiHandler.renderFeedback();

    }

    /**
     * Rebuilds from the user's full content list rather than the current one, so items hidden by
     * an earlier filter can come back. The filter is then stored for later reloads.
     */
    public void filter(CategoryFilter categoryFilter) {

        contentList = Stream.of(user.getContentList())
                .filter(content -> categoryFilter.getPredicate().accept(content))
                .sorted(comparatorMap.get(sortType))
                .toList();
        this.categoryFilter = categoryFilter;

        renderContentList(contentList);

    }

    public void setSelectedSortingMethod(SortType sortType) {

        // The sort choice is saved per user before the list is re-sorted.
        user.getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);
        onSortingChanged(sortType);

    }

    /**
     * Fetches singletons and defaults, then stops when there is no current session. Comparators,
     * sort, layout and all listeners are set up only after a session is set.
     */
    private void init() {

        storage = Storage.getInstance();
        service = ServiceManager.getInstance();
        networkManager = NetworkManager.getInstance();
        downloadManager = DownloadManager.getInstance();

        config = Application.getInstance().getConfig();
        contentList = new ArrayList<>();
        categoryFilter = CategoryFilter.DEFAULT;
        loadContentState = LoadContentState.NONE;
        sessionManager = SessionManager.getInstance();
        // This local session shadows the field until setSession assigns it.
        final Session session = sessionManager.getCurrent();

        if (session == null) {
            return;
        } else {
            setSession(session);
        }

        sessionSetSuccess = true;

        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);

        // Reads the user's saved sort, falling back to the server's default sort type. If
        // setSession returned early because the user was null, this line has no user to read.
        sortType = user.getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class, session.getServer().getDefaultSortType());
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, config.getDefaultLayout());

        // Register network connection change.
        networkManager.register(this);

        RxBus rxBus = RxBus.getInstance();

        // The count from the bus is kept for MenuConfig and the bottom navigation is redrawn.
        addRxBusDisposable(rxBus.register(MainController.UpdateAnnouncementCountEvent.class, event -> {

            announcementCount = event.announcementCount;
            renderBottomNavigation();

        }));

        addRxBusDisposable(rxBus.register(MainController.ActiveSessionChangedEvent.class, event ->
                onSessionChanged(event.session)));

        addRxBusDisposable(rxBus.register(DetailController.BookActionSubmittedEvent.class, event ->
                refresh()));

        addRxBusDisposable(rxBus.register(SettingsController.SortingChangedEvent.class, event ->
                onSortingChanged(event.sortType)));

        // A finished background download refreshes that item's row and the selection options.
        addRxBusDisposable(rxBus.register(DownloadService.DownloadSucceededEvent.class, event ->
                renderContentUpdate(event.content)));

        addRxBusDisposable(rxBus.register(BookShelfSortController.SortMethodSelected.class, sortMethodSelected ->
            setSelectedSortingMethod(sortMethodSelected.getSortType())
        ));

        addRxBusDisposable(rxBus.register(BookShelfSortController.CategoryFilterMethodSelected.class, categoryFilterMethodSelected -> {
            filter(categoryFilterMethodSelected.getFilter());
        }));

    }

    /**
     * Same newspaper scan as refresh. The bottom navigation is skipped when there is no current
     * session.
     */
    private void renderBottomNavigation() {

        boolean hasNewspaper = false;

        for (Session session: SessionManager.getInstance().getSessions()) {

            if (session.getServer().is("NEWSPAPER")) {

                hasNewspaper = true;
                break;

            }

        }

        if (SessionManager.getInstance().getCurrent() != null) uiHandler.renderBottomNavigation(new MenuConfig(config, SessionManager.getInstance().getCurrent().getServer(), announcementCount), hasNewspaper);

    }

    /**
     * Sets the session and its user. With a null user it stops before reading the saved sort,
     * leaving sortType as it was.
     */
    private void setSession(final Session session) {

        this.session = session;
        user = session.getUser();

        if (user == null) {
            return;
        }

        sortType = user.getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class, session.getServer().getDefaultSortType());

    }

    /*
     * Unpacks several assets given an assets directory (relative), a file directory, and names.
     */
    private void writeAssets(final String assetDir, final File fileDir, final boolean overwrite,
                                    final String... names) {

        for (String name : names) {

            File target = new File(fileDir, name);

            // With overwrite false, an existing target is left alone; initialize passes true, so
            // every name is rewritten.
            if (!target.exists() || overwrite) {

                File file = new File(assetDir, name);

                try (final InputStream inputStream = context.getAssets().open(file.getPath())) {
                    Files.write(inputStream, target);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Posts the total announcement count, which this controller also receives, then renders only
     * the HIGH-priority ones. refresh ignores the mapped value.
     */
    private Single<Void> requestAnnouncements() {

        return service.requestServiceAnnouncements(session).map(announcements -> {

            RxBus.getInstance().post(new MainController.UpdateAnnouncementCountEvent(announcements.size()));

            render(Stream.of(announcements)
                    .map(Announcement::new)
                    .filter(a -> a.getPriority() == Announcement.Priority.HIGH)
                    .toList());

            return void.class.newInstance();

        });

    }

    /**
     * Asks only for NEW and ISSUED content types in one request.
     */
    private Single<List<ContentListResponse.ContentItem>> getContentItems() {
        return service.requestContent(session, ContentType.NEW, ContentType.ISSUED);
    }

    /**
     * Turns the server list into Content, syncs the database, then requests metadata for every
     * item concurrently. Items whose metadata fails are dropped, but their errors are swallowed,
     * so completion still fires once every request has ended.
     */
    private void requestContent() {

        // This local list shadows the field, which is replaced only when everything finishes, so
        // the old list stays on screen meanwhile.
        final List<Content> contentList = new ArrayList<>(0);
        // Captured so the callbacks can tell whether the session's user changed while requests
        // were running.
        final User user = session.getUser();

        addSingleDisposable(NETWORK_REFRESH_DISPOSABLE, getContentItems().map(contentItems -> {

            final List<Content> contentItemList = Stream.of(contentItems)
                    .map((contentItem) -> new Content(contentItem, user)).toList();

            synchronizeDatabase(contentItemList);
            contentList.addAll(contentItemList);

            return contentList;

        }).flatMapObservable(Observable::fromIterable).flatMapCompletable(
                content -> service.requestMetadata(session, content.getContentId())
                        .doOnError(e -> contentList.remove(content))
                        .doOnSuccess(metadata -> {
                            content.setMetadata(metadata);
                            // Looks the item up in the list already on screen, so only rows that
                            // are already shown update as metadata arrives.
                            renderContentUpdate(content);
                        })
                        .ignoreElement()
                        .onErrorComplete()
                )
                .subscribe(
                        () -> {

                            // Validate that request is still relevant to current user
                            if (!session.getUser().equals(user)) {
                                renderLoadBookshelf(false);
                                return;
                            }

                            // Filter and sort are applied only here, after every metadata request
                            // has ended.
                            this.contentList = Stream.of(contentList)
                                    .filter(content -> categoryFilter.getPredicate().accept(content))
                                    .sorted(comparatorMap.get(sortType))
                                    .toList();

                            renderLoadBookshelf(false);
                            renderContentList(this.contentList);
                        },
                        throwable -> {

                            // Validate that request is still relevant to current user
                            if (!session.getUser().equals(user)) {
                                renderLoadBookshelf(false);
                                return;
                            }
                            // On error the list is taken unfiltered and unsorted. renderBookshelf
                            // then shows it as is, rebuilding from the database only if it is
                            // empty.
                            this.contentList = contentList;
                            renderBookshelf();
                        }
                ));

    }

    /*
     * Synchronize the database with the list of content considered being the authoritative source.
     */
    private void synchronizeDatabase(final List<Content> contentList) {

        // Delete all items in the database that are not in the list.

        final List<Content> databaseContentList =
                Stream.of(user.getContentList())
                        .filter(c -> !c.getId().contains(Storage.DOWNLOADS.getPath()))
                        .filter(c -> !contentList.contains(c))
                        .toList();

        // Deletions run inside one database exec call for Content.
        DatabaseManager.getInstance().exec(Content.class, () -> {

            for (final Content content : databaseContentList) {
                content.delete();
            }

        });

        // Add all new items
        user.setContentList(contentList);

    }

    /**
     * Maps a failed download to a message. Any other error value returns null, which reaches
     * renderError as a null message.
     */
    private String getError(final Download d) {

        switch (d.getError()) {
            case NO_STORAGE_SPACE:
                return context.getString(R.string.error_insufficient_storage);
            case NETWORK_ERROR:
                return context.getString(R.string.error_general);
            case UNKNOWN:
                return d.getExceptionMessage();
        }

        return null;

    }

    @Override
    public void onNetworkStateChange(final NetworkManager.State state) {

        // Only CONNECTED triggers a refresh, and refresh's loading guard stops repeated events
        // from overlapping.
        if (state == NetworkManager.State.CONNECTED) {
            refresh();
        }

    }

    /**
     * Renders the content that is already in the users database when no content list
     * is loaded yet.
     */
    private void renderBookshelf() {

        renderLoadBookshelf(false);

        // The database is read only when nothing is loaded yet, so a list that is already set is
        // shown unchanged.
        if(contentList.isEmpty()) {

            contentList = Stream.of(user.getContentList())
                    .filter(content -> categoryFilter.getPredicate().accept(content))
                    .sorted(comparatorMap.get(sortType))
                    .toList();

        }

        renderContentList(contentList);

    }

    private void renderLoadBookshelf(boolean loading) {

        // Keeps the flag in step with the indicator, which refresh's guard depends on.
        this.loading = loading;
        uiHandler.renderLoadBookshelf(loading);

    }

    private void renderProgress(BookshelfController.LoadContentState state) {

        this.loadContentState = state;
        // Every progress dialog gets cancelLoadContent as its cancel action, which acts on
        // whatever state was last set.
        uiHandler.renderProgress(state, this::cancelLoadContent);

    }

    private void cancelLoadContent() {

        switch (loadContentState) {
            case DOWNLOADING_RESOURCES:
                // The priority download is cancelled and cleared, so open can start another.
                downloadManager.cancel(priorityDownload);
                priorityDownload = null;
                break;
            case REQUESTING_RESOURCES:
                disposeSingleDisposable(REQUEST_RESOURCES_DISPOSABLE);
                break;
            case SYNCING_BOOKMARKS:
                disposeSingleDisposable(SYNC_BOOKMARKS_DISPOSABLE);
                break;
            case NONE:
            default:
                break;
        }

        loadContentState = LoadContentState.NONE;

    }

    /**
     * Runs only on Android M or newer. It asks once per user: the asked flag is saved before the
     * request is shown, whatever the user answers.
     */
    private void renderBatteryOptimization() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.context != null) {

            String packageName = this.context.getPackageName();
            boolean isIgnoringOptimizations = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(packageName);

            if (!isIgnoringOptimizations && !user.getSettings().get(UserSetting.ASKED_BATTERY_OPTIMIZATION, Boolean.class, false)) {

                user.getSettings().set(UserSetting.ASKED_BATTERY_OPTIMIZATION, true);
                uiHandler.renderBatteryOptimizationRequest();

            }

        }

    }

    private void renderContentList(final List<Content> contentList) {

        // An empty list shows the empty state instead of the list.
        if (!contentList.isEmpty()) {
            uiHandler.renderContentList(contentList, layout);
        } else {
            uiHandler.renderEmpty();
        }

    }

    private void renderContentUpdate(final Content content) {

        // indexOf uses Content equality. A row is updated only when the item is in the displayed
        // list (index above -1).
        final int index = contentList.indexOf(content);

        if (index > -1) {
            uiHandler.renderContentUpdate(ListUpdate.change(index), layout);
        }

        // The selection menu is redrawn because availability or download state may change which
        // options apply.
        renderSelectionMenu();

    }

    /**
     * Callback for every ContentDownload built in open. State changes drive availability, the
     * progress dialog and, for the priority download, opening the book.
     */
    private void renderDownload(final ContentDownload download) {

        if (download != null) {

            switch (download.getState()) {
                case DOWNLOADING:
                    // Only the priority download drives the progress dialog; other downloads
                    // update silently.
                    if (download == priorityDownload) {
                        renderProgress(LoadContentState.DOWNLOADING_RESOURCES);
                    }
                    break;
                case SUCCESS:

                    final Content content = download.getContent();

                    content.setPendingDownload(false);

                    // An EPUB file at the top level of the directory marks the content fully
                    // available, otherwise partially. A directory holding "book.epub" gives
                    // FULLY_AVAILABLE; one with only DAISY text files gives PARTIALLY_AVAILABLE.
                    if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
                        content.setAvailability("FULLY_AVAILABLE");
                    } else {
                        content.setAvailability("PARTIALLY_AVAILABLE");
                    }

                    renderContentUpdate(content);

                    // Only the download started by open goes on to open the reader once it
                    // finishes.
                    if (download == priorityDownload) {
                        priorityDownload = null;
                        renderContent(content);
                    }

                    break;
                case FAILED:
                    // Failures of other downloads are ignored here.
                    if (download == priorityDownload) {
                        priorityDownload = null;
                        renderProgress(LoadContentState.NONE);
                        uiHandler.renderError(getError(download));
                    }
                    break;
                default:
                    break;
            }

        }

    }

    private void renderStreamableEpubContent(final Content content) {

        renderProgress(LoadContentState.NONE);
        EpubStreamReadable.EpubStreamableSource epubStreamableSource = null;

        // Uses the first resource whose MIME type contains "epub" in any case; its URL and size
        // describe the stream.
        for (Resource r : content.getResources()) {

            if (r.getMimeType().toLowerCase().contains("epub")) {

                epubStreamableSource = new EpubStreamReadable.EpubStreamableSource(r.getUrl(), r.getSize());
                break;

            }

        }

        if (epubStreamableSource != null) {

            EpubStreamReadable epubStreamReadable = new EpubStreamReadable(content, epubStreamableSource);
            syncBookmarks(epubStreamReadable);

        } else {

            // Content with no EPUB resource cannot be streamed and shows the EPUB error.
            uiHandler.renderError(R.string.error_opening_epub);

        }

    }

    private void renderWebViewAnnouncements(final String url) {

        Cache.put(Key.DIALOG_WEBVIEW_URL, url);
        uiHandler.renderWebViewAnnouncements();

    }

    /**
     * Copies the file into the shared temporary zip on an IO thread and emits it on the main
     * thread. Each call deletes and recreates that same zip, so a new open replaces the previous
     * copy.
     */
    private Single<IFile> prepareEpub(final IFile epub) {

        return Single.create(new SingleOnSubscribe<IFile>() {
            @Override
            public void subscribe(SingleEmitter<IFile> emitter) throws Exception {

                final File zip = Storage.getInstance().getTempZip();

                try (final InputStream in = epub.getInputStream(context)) {

                    zip.delete();
                    zip.createNewFile();

                    try (final OutputStream out = new FileOutputStream(zip)) {

                        final byte[] buffer = new byte[8192];
                        int length;

                        while ((length = in.read(buffer)) != -1) {

                            // Once disposed, for example by the composite, copying stops without
                            // emitting success or error.
                            if (emitter.isDisposed()) {
                                return;
                            }

                            out.write(buffer, 0, length);

                        }

                    }

                }

                emitter.onSuccess(new IoFile(zip));

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());

    }

    /**
     * Works out the content's format off the main thread and opens the matching Readable. EPUB and
     * PDF are first copied to the temporary zip; DAISY may first ask for a volume. Without
     * network, only fully available content gets past the first check.
     */
    private void renderContent(final Content content) {

        if (networkManager.online() || content.is("FULLY_AVAILABLE")) {

            // We're online or the content is available at the moment.

            addDisposable(Single.create(new SingleOnSubscribe<IFile>() {
                @Override
                public void subscribe(SingleEmitter<IFile> emitter) throws Exception {
                    emitter.onSuccess(content.getZipFile());
                }
            }).map(contentZipFile -> {

                // Search for supported content format
                List<IFile> epubList = getFilesByExtension(contentZipFile, "epub");
                List<IFile> pdfList = getFilesByExtension(contentZipFile, "pdf");

                if (!epubList.isEmpty()) {
                    return new Pair<>(epubList.get(0), FileType.EPUB);
                } else if (!pdfList.isEmpty()) {
                    return new Pair<>(pdfList.get(0), FileType.PDF);
                } else {
                    return new Pair<>(contentZipFile, FileType.DAISY);
                }

            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(contentFile -> {

                IFile contentZipFile = (IFile)contentFile.first;
                FileType fileType = (FileType)contentFile.second;

                // Handle different content types
                if (fileType.equals(FileType.EPUB)) {

                    // epub
                    DaisyPlayer.stop();
                    DisposableUtil.addToComposite(prepareEpub(contentZipFile), getCompositeDisposable())
                            .subscribe(file -> {

                                renderProgress(LoadContentState.NONE);
                                syncBookmarks(new EpubReadable(content, file));

                            }, throwable -> {

                                renderProgress(LoadContentState.NONE);
                                uiHandler.renderError(R.string.error_offline_open);

                            });

                } else if (fileType.equals(FileType.PDF)) {

                    // pdf
                    DaisyPlayer.stop();
                    DisposableUtil.addToComposite(prepareEpub(contentZipFile), getCompositeDisposable())
                            .subscribe(file -> {

                                renderProgress(LoadContentState.NONE);
                                syncBookmarks(new EpubReadable(content, file));

                            }, throwable -> {

                                renderProgress(LoadContentState.NONE);
                                uiHandler.renderError(R.string.error_offline_open);

                            });

                } else {

                    // daisy file
                    ZippedFile2 daisyZipFile = (ZippedFile2)contentZipFile;

                    final AsyncDaisyBook book = new AsyncDaisyBook(context, daisyZipFile);
                    final List<Volume> volumes = book.getVolumes();

                    // A null volume list means no choice is needed, so the book opens directly.
                    if (volumes != null) {

                        renderProgress(LoadContentState.NONE);

                        uiHandler.renderVolumeSelection(volumes, selectedVolume -> {

                            renderProgress(LoadContentState.NONE);

                            // Set the selected volume for the book.
                            book.setVolume(selectedVolume);

                            // The content also records the chosen volume, wrapped in the content
                            // model's own Volume type.
                            content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, selectedVolume));

                            syncBookmarks(new DaisyReadable(content, book));

                        });

                    } else {

                        renderProgress(LoadContentState.NONE);
                        syncBookmarks(new DaisyReadable(content, book));

                    }

                }

            }, err -> {

                renderProgress(LoadContentState.NONE);
                uiHandler.renderError(R.string.error_offline_open);

            }));

        } else {

            // No cached content is available. Render that we are offline.

            renderProgress(LoadContentState.NONE);
            uiHandler.renderError(R.string.error_offline_open);

        }

    }

    private void syncBookmarks(final EpubStreamReadable epubStreamReadable) {

        final BookmarkManager bookmarkManager = BookmarkManager.getInstance();

        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        // Sync errors become false and the result is ignored, so the reader opens whether or not
        // syncing succeeded.
        addSingleDisposable(SYNC_BOOKMARKS_DISPOSABLE, bookmarkManager.syncBookmarks(epubStreamReadable.content, null).onErrorReturnItem(false).subscribe(success -> renderReader(epubStreamReadable)));

    }

    private void syncBookmarks(final EpubReadable epubReadable) {

        final BookmarkManager bookmarkManager = BookmarkManager.getInstance();

        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        addSingleDisposable(SYNC_BOOKMARKS_DISPOSABLE, bookmarkManager.syncBookmarks(epubReadable.content, null).onErrorReturnItem(false).subscribe(success -> renderReader(epubReadable)));

    }

    private void syncBookmarks(final DaisyReadable daisyReadable) {

        final BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        // Taken from the Cache before syncing, so prepareDaisyReadable can compare it with the
        // book about to open.
        final Readable currentReadable = Cache.get(Key.READABLE);

        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        addSingleDisposable(SYNC_BOOKMARKS_DISPOSABLE, DisposableUtil.addToComposite(bookmarkManager.syncBookmarks(daisyReadable.content, null).onErrorReturnItem(false), getCompositeDisposable()).subscribe(success -> {

            // Sync failure still leads here. Only an error while preparing the readable shows an
            // error.
            DisposableUtil.addToComposite(prepareDaisyReadable(currentReadable, daisyReadable), getCompositeDisposable()).subscribe(readable -> {

                renderReader(readable);

            }, err -> {

                renderProgress(LoadContentState.NONE);
                uiHandler.renderError(R.string.error_open);

            });

        }));

    }

    private boolean isDownloading(final Content content) {

        // Downloads are keyed by the hash of the content's download id, the same key
        // cancelDownload uses.
        Download download = DownloadManager.getInstance().getDownload(content.getDownloadId().hashCode());

        // Only user-started downloads count as downloading.
        return download != null && download.isUserDownload();

    }

    private boolean shouldShowReturnContent(final Content content) {

        final Server server = session.getServer();

        // Return is not offered when the app config requires returns but this content does not
        // (as in the row's popup); otherwise when the server supports returns or dynamic returns.
        if (Application.getInstance().getConfig().serverRequiresReturn() && !content.requiresReturn()) {

            return false;

        } else if (server.supports(Feature.RETURN_CONTENT)) {

            return true;

        } else {

            return server.supports(Feature.DYNAMIC_RETURN_CONTENT);

        }

    }

    /**
     * If the user is re-opening the currently playing book we don't want to reinitialize Daisy player.
     */
    private Single<DaisyReadable> prepareDaisyReadable(final Readable current, final DaisyReadable next) {


        if (current instanceof DaisyReadable) {

            AsyncDaisyBook currentBook = (AsyncDaisyBook)current.source;

            if (!currentBook.isDisposed()) {

                // Both directories are merged and collected into a list. Only equality is tested,
                // so the order in which they arrive does not matter.
                return Single.fromObservable(Observable.merge(currentBook.getDirectory(false).toObservable(), ((AsyncDaisyBook) next.source).getDirectory(false).toObservable()).toList().map(files -> {

                    if (files.get(0).equals(files.get(1))) {
                        // We are trying to render the currently playing book.
                        return (DaisyReadable)current;
                    } else {
                        return next;
                    }

                }).toObservable());

            } else {

                return Single.just(next);

            }

        } else {

            return Single.just(next);

        }


    }

    /**
     * Stamps the last-used time, re-sorts when sorting by last use so the list is current on
     * return, and stores the readable in the Cache before showing the reader.
     */
    private void renderReader(final be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable) {

        renderProgress(BookshelfController.LoadContentState.NONE);
        readable.content.setLastUsed(new Date(System.currentTimeMillis()));

        if (sortType == SortType.SORT_BY_LAST_USED) {

            contentList = Stream.of(contentList)
                    .sorted(comparatorMap.get(sortType))
                    .toList();

        }

        // The cached readable is what the next DAISY open and removeDownload compare against.
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);

        // Subscriptions are disposed once the reader is shown.
        dispose();

    }

    private void onSortingChanged(final SortType sortType) {

        this.sortType = sortType;

        // Re-sorts the current list only; the filter is not applied again.
        contentList = Stream.of(contentList)
                .sorted(comparatorMap.get(sortType))
                .toList();

        // Calls the handler directly, so an empty list is passed on rather than shown as the empty
        // state.
        uiHandler.renderContentList(contentList, layout);

    }

    /*
     * Returns the return content observer. At the moment it just stops playing any audio files
     * of the book.
     */
    private <T> SingleObserver<T> createReturnContentObserver(final Content content) {

        return new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Adding the subscription to the composite lets the controller's disposal cancel
                // it.
                getCompositeDisposable().add(d);
            }

            @Override
            public void onSuccess(T result) {
                // Success only stops playback of that content. The item was already removed
                // locally before the request.
                DaisyPlayer.stop(content);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; the content is not put back in the list.
                e.printStackTrace();
            }
        };
    }

    /**
     * Returns the direct children whose extension matches, ignoring case, so "Book.EPUB" matches
     * "epub". A non-directory gives an empty list.
     */
    private List<IFile> getFilesByExtension(IFile directory, String extension) {

        if (!directory.isDirectory()) {
            return Collections.emptyList();
        }

        return Stream.of(directory.listFiles()).filter(f -> {

            String ext = f.getExtension();

            return !TextUtils.isEmpty(ext) && ext.equalsIgnoreCase(extension);

        }).toList();

    }

    private void cancelDownload(Content content, boolean withConfirmation) {

        Action action = new Action() {

            @Override
            public void perform() {
                // Cancels by the hash of the download id, the key isDownloading looks up.
                downloadManager.cancel(content.getDownloadId().hashCode());
            }

        };

        if (withConfirmation) {

            uiHandler.renderCancelDownloadConfirmation(content, action);

        } else {

            action.perform();

        }

    }

    private void renderSelectionMenu() {

        // Nothing is rendered when there is no selection or it is empty.
        if (selectedItems != null && !selectedItems.isEmpty()) {
            List<MultipleSelectionOption> supportedOptions = new ArrayList<MultipleSelectionOption>();

            if (!getCancelableDownloadItems(selectedItems).isEmpty()) {
                supportedOptions.add(MultipleSelectionOption.CANCEL_DOWNLOAD);
            }

            if (!getDownloadableItems(selectedItems).isEmpty()) {
                supportedOptions.add(MultipleSelectionOption.DOWNLOAD);
            }

            if (!getRemovableDownloadItems(selectedItems).isEmpty()) {
                supportedOptions.add(MultipleSelectionOption.REMOVE_DOWNLOAD);
            }

            if (!getReturnableContentItems(selectedItems).isEmpty()) {
                supportedOptions.add(MultipleSelectionOption.RETURN_CONTENT);
            }
            // The count covers all selected items, including those that qualify for no option.
            uiHandler.renderSelectionMenu(selectedItems.size(), supportedOptions);
        }
    }

    /**
     * Starts a download through the foreground DownloadService, keyed by the content id. Network
     * is checked when the action runs, which can be after the confirmation dialog, not before.
     */
    private void download(final Content content, boolean withConfirmation) {

        final Action action = new Action() {

            @Override
            public void perform() {

                if (networkManager.online()) {
                    // On Android 13 and newer the notification permission is asked through eval;
                    // granted and denied both start the service the same way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        eval(new Permissible() {
                            @Override
                            public String getPermission() {
                                return "android.permission.POST_NOTIFICATIONS";
                            }

                            @Override
                            public void run() {
                                Intent intent = new Intent(context, DownloadService.class);
                                intent.putExtra("bookId", content.getId());
                                intent.setAction("be.jalrato.daisyonlineandroid.action.start");
                                // The service start is posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(context, intent));

                                // Marked pending so the item is no longer offered for download and
                                // is offered for cancel.
                                content.setPendingDownload(true);
                            }

                            @Override
                            public void denied() {
                                Intent intent = new Intent(context, DownloadService.class);
                                intent.putExtra("bookId", content.getId());
                                intent.setAction("be.jalrato.daisyonlineandroid.action.start");
                                new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(context, intent));

                                content.setPendingDownload(true);
                            }

                            @Override
                            public int getRationale() {
                                return R.string.notification_permission_rationale;
                            }
                        });
                    } else {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("bookId", content.getId());
                        intent.setAction("be.jalrato.daisyonlineandroid.action.start");
                        new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(context, intent));

                        content.setPendingDownload(true);
                    }
                } else {
                    uiHandler.renderError(R.string.error_no_internet);
                }

            }

        };

        if (withConfirmation) {

            // Defaults to false when the user has not set Wi-Fi-only downloading.
            final boolean wifiOnly = user.getSettings().get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, Boolean.FALSE);

            uiHandler.renderDownloadConfirmation(content, wifiOnly, networkManager.usingCellularData(), action);

        } else {

            action.perform();

        }

    }

    /**
     * Returns content to the server. Network is checked before confirmation. The action cancels
     * any download, removes the item locally and redraws before the server request is sent.
     */
    public void sendBack(final Content content, boolean withConfirmation) {

        if (networkManager.online()) {

            final Action action = new Action() {

                @Override
                public void perform() {

                    final String contentId = content.getContentId();

                    // Cancel the download.
                    downloadManager.cancel(content.getDownloadId().hashCode());

                    // Remove content from list and second level cache, ie. the database.
                    contentList.remove(content);
                    // Also removes the item from the user's stored content, not just from the
                    // screen.
                    user.removeContent(content);

                    renderContentList(contentList);

                    // Send command to server.
                    if (session.getServer().supports(Feature.DYNAMIC_RETURN_CONTENT)) {

                        service.dynamicReturnContent(session, contentId)
                                .subscribe(createReturnContentObserver(content));

                    } else {

                        service.returnContent(session, contentId)
                                .subscribe(createReturnContentObserver(content));

                    }

                }

            };

            if (withConfirmation) {

                uiHandler.renderReturnContentConfirmation(action);

            } else {

                action.perform();

            }

        } else {

            uiHandler.renderError(R.string.error_no_internet);

        }

    }

    /**
     * EPUB content loses its whole directory and becomes UNAVAILABLE. Otherwise playback stops and
     * the audio files are deleted, and the state depends on what is left. An empty or missing
     * directory gives UNAVAILABLE; one still holding text files gives PARTIALLY_AVAILABLE.
     */
    public void removeDownload(final Content content, boolean withConfirmation) {

        final Action action = new Action() {

            @Override
            public void perform() {

                if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
                    content.getDirectory().delete();
                    content.setAvailability("UNAVAILABLE");
                } else {

                    DaisyPlayer.stop(content);

                    content.deleteAudioFiles();

                    if (!content.getDirectory().exists() || content.getDirectory().listFiles().length <= 0) {
                        content.setAvailability("UNAVAILABLE");
                    } else {
                        content.setAvailability("PARTIALLY_AVAILABLE");
                    }

                }

                // Currently read book has been removed. We dispose the resources.
                Readable cachedReadable = Cache.get(Key.READABLE);

                // When the removed content is the cached readable, its DAISY book is disposed and
                // the cache cleared, so prepareDaisyReadable will not reuse it.
                if(cachedReadable != null && cachedReadable.content.equals(content)) {

                    if (cachedReadable.source instanceof AsyncDaisyBook) {
                        ((AsyncDaisyBook) cachedReadable.source).dispose();
                    }

                    Cache.remove(Key.READABLE);

                }

                renderContentUpdate(content);

            }

        };

        if (withConfirmation) {

            uiHandler.renderRemoveDownloadConfirmation(action);

        } else {

            action.perform();

        }

    }

    /**
     * The four helpers below treat a null list as empty and keep the input order.
     */
    private List<Content> getReturnableContentItems(List<Content> contentList) {
        List<Content> returnableContent = new ArrayList<>();
        if (contentList != null) {
            for (Content content : contentList) {

                if (shouldShowReturnContent(content)) {
                    returnableContent.add(content);
                }
            }
        }

        return returnableContent;
    }

    private List<Content> getRemovableDownloadItems(List<Content> contentList) {
        List<Content> removableDownloads = new ArrayList<>();
        if (contentList != null) {
            for (Content content : contentList) {

                if (content.is("FULLY_AVAILABLE")) {
                    removableDownloads.add(content);
                }
            }
        }

        return removableDownloads;
    }

    private List<Content> getDownloadableItems(List<Content> contentList) {
        List<Content> downloadableContent = new ArrayList<>();
        if (contentList != null) {
            for (Content content : contentList) {

                // Partially available items count as downloadable; items already downloading,
                // pending, or fully available do not.
                if (!isDownloading(content) && !content.isPendingDownload() && !content.is("FULLY_AVAILABLE")) {
                    downloadableContent.add(content);
                }
            }
        }

        return downloadableContent;

    }

    private List<Content> getCancelableDownloadItems(List<Content> contentList) {
        List<Content> cancelableItems = new ArrayList<>();
        if (contentList != null) {

            for (Content content : contentList) {
                boolean downloading = isDownloading(content);
                // Pending items are cancelable even before the download manager reports them.
                if (content.isPendingDownload() || downloading) {
                    cancelableItems.add(content);
                }
            }
        }

        return cancelableItems;

    }

    /**
     * Handles a session switch from the bus. It stops current work, clears the screen, loads the
     * new user and clears its content cache. Loading is reset first so refresh is not blocked by a
     * refresh from the previous session.
     */
    private void onSessionChanged(final Session session) {

        dispose();

        // Clear any rendered content.
        contentList = Collections.emptyList();
        uiHandler.renderContentList(contentList, Layout.GRID);

        setSession(session);
        user.clearContentCache();

        renderLoadBookshelf(false);
        refresh();

    }
}
