/*
 * Runs a two-level bookshelf screen. With no subscription selected it lists the user's
 * subscriptions; once one is opened it lists that subscription's editions, fetched from the
 * service when online or taken from the user's stored lists when offline. Opening an edition does
 * one of three things: it reads local files, streams an EPUB resource, or requests resources and
 * enqueues a high-priority download whose callback opens the book once it succeeds. Bookmarks are
 * synced before any reader is shown, and each step reports a single load state that the cancel
 * action uses to decide what to stop. Download, removal and cancel requests each go through a UI
 * confirmation first. A download that needs the notification permission is parked in a map until
 * the permission result arrives.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfController.LoadContentState;
import be.jalrato.daisyonlineandroid.app.core.controller.base.LazyMetadataController;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.download.ContentDownload;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * currentContentId is the only navigation state: empty or null means the subscription level, and
 * any other value is the subscription whose editions are listed.
 */
public class EditionsController extends LazyMetadataController implements IEditionsController {
    /**
     * Keys for addSingleDisposable, so that cancelLoadContent can dispose the resource request and
     * the bookmark sync each on its own.
     */
    private final static int REQUEST_RESOURCES = 0;
    private final static int SYNC_BOOKMARKS = 1;

    /**
     * Callbacks the controller drives. Each confirmation method receives an ok action that holds
     * the real work, so nothing happens until the user accepts.
     */
    public interface UIHandler extends LazyMetadataController.UIHandler {
        void render(List<Content> contentList, Layout layout);

        void renderError(int resId);

        void renderFeedback();

        void renderLoading(boolean loading);

        void renderReader(Readable readable);

        void renderEmpty();

        void renderPermissionRequest(String permission);

        void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback);

        /**
         * The cancel action passed with each state calls cancelLoadContent, which stops whatever
         * step the current state names.
         */
        void renderProgress(LoadContentState state, be.jalrato.daisyonlineandroid.framework.core.general.Action cancelAction);

        void renderDownloadConfirmation(Content content, boolean wifiOnly, boolean usingCellularData, be.jalrato.daisyonlineandroid.framework.core.general.Action ok);

        void renderRemoveDownloadConfirmation(Content content, be.jalrato.daisyonlineandroid.framework.core.general.Action ok);

        void renderCancelDownloadConfirmation(Content content, be.jalrato.daisyonlineandroid.framework.core.general.Action ok);

        void renderDetails();

        void renderSwitchLayoutButton(boolean visible);

        void renderSubscriptions();

        void renderSubscriptionsButton(boolean visible);
    }

    /**
     * Work waiting on a runtime permission, keyed by permission name. A new entry for the same
     * permission replaces the old one.
     */
    private final Map<String, Runnable> pending = new HashMap<>();
    /**
     * Filled in init with one comparator for each of the four sort types. renderContentList looks
     * up the user's sort setting here.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();

    private final Context context;
    private final UIHandler uiHandler;

    /**
     * Empty or null shows the subscription list. Otherwise it holds the id of the subscription
     * whose editions are shown.
     */
    private String currentContentId;
    /**
     * The download started by openContent for the book the user is waiting on. While it is
     * non-null, openContent starts no second fetch for an unavailable book, and renderDownload
     * compares against it to decide whether to drive the progress view.
     */
    private ContentDownload priorityDownload;

    /**
     * The last state given to renderProgress. cancelLoadContent switches on it to choose what to
     * cancel.
     */
    private LoadContentState loadContentState;

    /**
     * Set by the first initialize call so that later calls do not reload.
     */
    private boolean initialized;
    /**
     * Mirrors the loading indicator. refresh does nothing while it is true.
     */
    private boolean loading;
    private boolean destroyed;

    public EditionsController(Context context, EditionsController.UIHandler uiHandler) {
        super(uiHandler);
        // The application context is kept instead of the one passed in. It is used for the
        // permission check and for starting the download service.
        this.context = context.getApplicationContext();
        this.uiHandler = uiHandler;
        // init reads the stored layout, so layout is set before the first render.
        init();
    }

    @Override
    protected void stop() {
        super.stop();
        // Clears the loading flag along with the UI indicator, so a stopped load does not leave
        // refresh blocked.
        renderLoading(false);
    }

    public void initialize() {
        // Only the first call loads content. Later calls are ignored until a new controller is
        // built.
        if (!initialized) {
            initialized = true;
            refresh();
        }
    }

    public void refreshSubscriptions() {
        // Unlike refresh, this ignores the loading flag and always returns to the subscription
        // level. Disposing first drops any request still in flight so its result cannot render
        // over the new list.
        dispose();
        currentContentId = "";
        retrieveContent();
    }

    public void refresh() {
        // Skipped while a load is running, so repeated refreshes do not start overlapping
        // requests.
        if (!loading) {
            dispose();
            retrieveContent();
        }
    }

    public boolean onBackPressed() {
        // When editions are shown, back returns to the subscription level and reports the event as
        // handled. At the top level it returns false so the caller handles back itself.
        if (!TextUtils.isEmpty(currentContentId)) {
            currentContentId = null;
            refresh();
            return true;
        }
        return false;
    }

    public boolean processMenuOption(int id) {
        if (id == R.id.switch_layout) {
            // rotate gives the next layout. It is saved as a system setting so init restores it
            // next time, and the list on screen is re-rendered without refetching.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            renderContentList(contentList);
            return true;
        }

        if (id == R.id.subscriptions) {
            uiHandler.renderSubscriptions();
            return true;
        }

        return false;

    }

    public void permissionResult(String permission) {
        // The result carries only the permission name, so the parked work runs whenever this is
        // called for that name, without checking whether the permission was granted.
        if (pending.containsKey(permission)) {
            pending.get(permission).run();
        }
    }

    private void init() {
        RxBus rxBus = RxBus.getInstance();

        // A book action submitted from the detail screen, or a subscription change, reloads from
        // the subscription level.
        addRxBusDisposable(rxBus.register(DetailController.BookActionSubmittedEvent.class, event -> {
            refreshSubscriptions();
        }));

        // A finished download reported on the bus updates only that content's row.
        addRxBusDisposable(rxBus.register(DownloadService.DownloadSucceededEvent.class, event -> {
            renderContentUpdate(event.content);
        }));

        addRxBusDisposable(rxBus.register(SubscriptionController.SubscriptionChangedEvent.class, event -> {
            refreshSubscriptions();
        }));

        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);

        // The stored layout wins. The app config default is used only when no layout is stored.
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, Application.getInstance().getConfig().getDefaultLayout());
    }

    private void renderLoading(boolean loading) {
        // The flag and the indicator are set together so that the guard in refresh matches what
        // the user sees.
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }

    private void retrieveContent() {
        // The layout switch is hidden at the subscription level because subscriptions are always
        // rendered as a list.
        if (TextUtils.isEmpty(currentContentId)) {
            retrieveSubscriptions();
            uiHandler.renderSubscriptionsButton(true);
            uiHandler.renderSwitchLayoutButton(false);
        } else {
            retrieveEditions(currentContentId);
            uiHandler.renderSubscriptionsButton(false);
            uiHandler.renderSwitchLayoutButton(true);
        }
    }

    private void retrieveSubscriptions() {
        renderLoading(true);

        Session session = SessionManager.getInstance().getCurrent();

        // Online, each choice of the service's multiple-choice answer becomes a Subscription built
        // from its id and label text. Offline, the list stored on the user is used. Either way,
        // every subscription is then wrapped as a Content for rendering.
        DisposableUtil.addToComposite(
                (
                        NetworkManager.getInstance().online() ?
                                ServiceManager.getInstance()
                                        .getSubscriptions(session)
                                        .map(response -> Stream.of(response.multipleChoiceQuestion.choices)
                                                .map(choice -> new Subscription(choice.id, choice.label.text, session.getUser()))
                                                .toList()
                                        )
                                        .map(list -> {
                                            // Storing the fresh list on the user is what lets the
                                            // offline branch show subscriptions later.
                                            session.getUser().setSubscriptionList(list);
                                            return list;
                                        }) :
                                Single.just(session.getUser().getSubscriptionList())
                )
                        .map(list -> Stream.of(list)
                                .map(subscription -> new Content(subscription, session.getUser()))
                                .toList()
                        ),
                getCompositeDisposable())
                .subscribe(
                        items -> {
                            // Subscriptions are rendered with LIST whatever the saved layout is.
                            renderContentList(items, Layout.LIST);
                            renderLoading(false);
                        },
                        error -> {
                            // On failure the previous list stays on screen; only the loading state
                            // is cleared.
                            error.printStackTrace();
                            renderLoading(false);
                        }
                );
    }

    private void retrieveEditions(String subscriptionId) {
        renderLoading(true);

        Session session = SessionManager.getInstance().getCurrent();
        // Online, editions come from the service's choices for this subscription. Offline, the
        // user's stored periodicals are filtered down to those tagged with this subscription id.
        DisposableUtil.addToComposite(
                (
                        NetworkManager.getInstance().online() ?
                                ServiceManager.getInstance()
                                        .getEditions(session, subscriptionId)
                                        .map(response -> Stream.of(response.multipleChoiceQuestion.choices)
                                                .map(choice -> new Content(choice.id, choice.label.text, session.getUser()))
                                                .toList()
                                        ) :
                                Single.just(session.getUser().getPeriodicalsList())
                                        .map(list -> {
                                            // Walks backwards so that a removal does not shift
                                            // indices still to be visited. For ids A, B, A with
                                            // subscription A, i goes 2 (kept), 1 (removed), 0
                                            // (kept).
                                            for (int i = list.size() - 1; i > -1; i--) {
                                                if (!list.get(i).getSubscriptionId().equals(subscriptionId)) {
                                                    list.remove(i);
                                                }
                                            }
                                            return list;
                                        })
                )
                        .map(list -> {
                            // Builds the result in the fetched order. Each item is swapped for a
                            // stored periodical when one matches, so state already held on it
                            // carries over.
                            List<Content> contentList = new ArrayList<>();
                            List<Content> periodicalsList = session.getUser().getPeriodicalsList();

                            // Reuse already known periodicals, register new ones
                            for (Content newContent : list) {
                                boolean existing = false;
                                for (Content oldContent : periodicalsList) {
                                    // Matching uses Content.equals, and the first stored match
                                    // wins.
                                    if (newContent.equals(oldContent)) {
                                        contentList.add(oldContent);
                                        existing = true;
                                        break;
                                    }
                                }
                                // An item with no stored match is both shown and appended to the
                                // user's periodicals, so it is found on the next load and in
                                // offline mode.
                                if (!existing) {
                                    contentList.add(newContent);
                                    session.getUser().appendPeriodicalsList(newContent);
                                }
                            }

                            // Every returned item is tagged with the subscription id, which the
                            // offline filter compares against.
                            for (Content item : contentList) {
                                item.setSubscriptionId(subscriptionId);
                            }

                            return contentList;
                        }), getCompositeDisposable())
                .subscribe(
                        items -> {
                            // currentContentId changes only when the request ends, so while it
                            // runs, back and refresh still act on the previous level.
                            currentContentId = subscriptionId;
                            uiHandler.renderSubscriptionsButton(false);
                            uiHandler.renderSwitchLayoutButton(true);
                            renderContentList(items);
                            renderLoading(false);
                        },
                        error -> {
                            // On failure the edition level is still entered, so back returns to
                            // the subscriptions.
                            currentContentId = subscriptionId;
                            error.printStackTrace();
                            renderLoading(false);
                        }
                );
    }

    private void renderContentList(List<Content> contentList, Layout layout) {
        // Uses the user's BOOKSHELF_SORT setting, falling back to the server's default sort type.
        SortType sortType = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class, SessionManager.getInstance().getCurrent().getServer().getDefaultSortType());

        // The sorted list is kept, so switch_layout and row updates find the items on screen.
        this.contentList = Stream.of(contentList)
                .sorted(comparatorMap.get(sortType))
                .toList();
        // The check uses the incoming list, which has the same size as the sorted copy.
        if (contentList.isEmpty()) {
            uiHandler.renderEmpty();
        } else {
            uiHandler.render(this.contentList, layout);
        }
    }

    private void renderContentList(List<Content> bookList) {
        // Uses the current layout field, which switch_layout may have rotated.
        renderContentList(bookList, layout);
    }

    private void renderContent(Content content) {
        // Clears any progress view before deciding how to open the content.
        renderProgress(LoadContentState.NONE);

        // Offline, only content marked FULLY_AVAILABLE opens. PARTIALLY_AVAILABLE content needs
        // the network.
        if (NetworkManager.getInstance().online() || content.is("FULLY_AVAILABLE")) {
            List<IFile> epubList = getFilesByExtension(content.getDirectory(), "epub");

            // An EPUB file in the content directory takes precedence over parsing it as DAISY.
            // Only the first EPUB found is used, and the DAISY player is stopped before the EPUB
            // opens.
            if (epubList.size() != 0) {
                DaisyPlayer.stop();
                syncBookmarks(new EpubReadable(content, epubList.get(0)));
            } else {
                AsyncDaisyBook book = new AsyncDaisyBook(context, content.getDirectory());
                List<Volume> volumes = book.getVolumes();

                // A book that reports volumes asks the user to pick one. The choice is set on the
                // book and recorded on the content before bookmarks sync; without volumes the book
                // syncs right away.
                if (volumes != null) {
                    renderProgress(LoadContentState.NONE);
                    uiHandler.renderVolumeSelection(
                            volumes,
                            (volume) -> {
                                book.setVolume(volume);
                                content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));
                                syncBookmarks(new DaisyReadable(content, book));
                            }
                    );
                } else {
                    syncBookmarks(new DaisyReadable(content, book));
                }
            }
        } else {
            uiHandler.renderError(R.string.error_offline_open);
        }
    }

    private void renderProgress(LoadContentState state) {
        loadContentState = state;
        // The cancel action is bound to whatever state is current when the user triggers it, not
        // to the state passed here.
        uiHandler.renderProgress(state, () -> cancelLoadContent());
    }

    private void cancelLoadContent() {
        // Each state maps to the single operation in flight. NONE matches no case and only resets
        // the state below.
        switch (loadContentState) {
            case REQUESTING_RESOURCES:
                disposeSingleDisposable(REQUEST_RESOURCES);
                break;
            case DOWNLOADING_RESOURCES:
                DownloadManager.getInstance().cancel(priorityDownload);
                // Clearing priorityDownload lets a later openContent start a fresh download.
                priorityDownload = null;
                break;
            case SYNCING_BOOKMARKS:
                disposeSingleDisposable(SYNC_BOOKMARKS);
                break;
        }

        loadContentState = LoadContentState.NONE;
    }

    private void openContent(Content content) {
        Storage storage = Storage.getInstance();

        // FULLY_AVAILABLE content opens after any old files are moved; PARTIALLY_AVAILABLE content
        // opens as is. Any other availability triggers a fetch, but only when no priority download
        // is running, so a second tap while waiting does nothing.
        if (content.is("FULLY_AVAILABLE")) {
            // Move content still stored in the download directory to the content's own directory
            String oldPath = content.getDirectory().getPath().replace(storage.getContentCacheDir().getName(), storage.getContentDownloadDir().getName());
            IFile oldDownloadDir = new IoFile(oldPath);

            if (oldDownloadDir.exists()) {
                IFile downloadDir = content.getDirectory();
                // Any existing target is deleted first so the rename has a free destination.
                if (downloadDir.exists()) {
                    downloadDir.delete();
                }

                String newPath = downloadDir.getPath();
                if (newPath != null) {
                    oldDownloadDir.renameTo(newPath);
                }
            }

            renderContent(content);
        } else if (content.is("PARTIALLY_AVAILABLE")) {
            renderContent(content);
        } else if (priorityDownload == null) {
            if (NetworkManager.getInstance().online()) {
                renderProgress(LoadContentState.REQUESTING_RESOURCES);

                // Registered under REQUEST_RESOURCES so cancelLoadContent can dispose this request
                // by itself.
                addSingleDisposable(
                        REQUEST_RESOURCES,
                        DisposableUtil.addToComposite(
                                service.requestResources(session, content.getContentId()),
                                getCompositeDisposable()
                        )
                                .subscribe(
                                        resources -> {
                                            // Resources are stored on the content before
                                            // branching, because streaming reads them back from
                                            // the content.
                                            content.setResources(resources);

                                            // A known format that is not EPUB, or an EPUB on a
                                            // server without EPUB_STREAMING, is downloaded. A null
                                            // format, or an EPUB on a server that streams, goes to
                                            // streaming.
                                            if (
                                                    content.getFormat() != null &&
                                                            (
                                                                    !content.getFormat().toLowerCase().contains("epub") ||
                                                                            !session.getServer().supports(Feature.EPUB_STREAMING)
                                                            )
                                            ) {
                                                // Only non-audio resources are fetched, at HIGH
                                                // priority. Each state change comes back through
                                                // renderDownload.
                                                priorityDownload = new ContentDownload.Builder(content)
                                                        .filter(resource -> !resource.isAudio())
                                                        .priority(Request.Priority.HIGH)
                                                        .callback(this::renderDownload)
                                                        .build();

                                                DownloadManager.getInstance().enqueue(priorityDownload);
                                            } else {
                                                renderStreamableEpubContent(content);
                                            }
                                        },
                                        error -> {
                                            // Drops the progress view before showing the error, so
                                            // it does not stay on screen behind the message.
                                            renderProgress(LoadContentState.NONE);
                                            uiHandler.renderError(R.string.error_no_resources);
                                        }
                                )
                );
            } else {
                uiHandler.renderError(R.string.error_offline_open);
            }
        }
    }

    private void renderDownload(ContentDownload download) {
        if (download != null) {
            switch (download.getState()) {
                case DOWNLOADING:
                    // The identity check keeps a download whose open was cancelled, after
                    // priorityDownload was cleared, from moving the progress view.
                    if (download == priorityDownload) {
                        renderProgress(LoadContentState.DOWNLOADING_RESOURCES);
                    }
                    break;
                case SUCCESS:
                    Content content = download.getContent();
                    content.setPendingDownload(false);

                    // An EPUB file on disk marks the book FULLY_AVAILABLE. Otherwise it is
                    // PARTIALLY_AVAILABLE, since the priority download skips audio.
                    if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
                        content.setAvailability("FULLY_AVAILABLE");
                    } else {
                        content.setAvailability("PARTIALLY_AVAILABLE");
                    }

                    renderContentUpdate(content);

                    // Only the download the user is waiting on opens the book, and it is cleared
                    // first so a later open can start a new download.
                    if (download == priorityDownload) {
                        priorityDownload = null;
                        renderContent(content);
                    }
                    break;
                case FAILED:
                    if (download == priorityDownload) {
                        priorityDownload = null;
                        renderProgress(LoadContentState.NONE);
                        // getError turns the download's error into a message resource.
                        uiHandler.renderError(getError(download));
                    }
                    break;
            }
        }
    }

    private void renderStreamableEpubContent(Content content) {
        renderProgress(LoadContentState.NONE);

        // Picks the first resource whose MIME type contains epub, ignoring case, and streams it by
        // URL and size.
        EpubStreamReadable.EpubStreamableSource resource = null;
        for (Resource r : content.getResources()) {
            if (r.getMimeType().toLowerCase().contains("epub")) {
                resource = new EpubStreamReadable.EpubStreamableSource(r.getUrl(), r.getSize());
                break;
            }
        }

        if (resource != null) {
            syncBookmarks(new EpubStreamReadable(content, resource));
        } else {
            uiHandler.renderError(R.string.error_opening_epub);
        }
    }

    private List<IFile> getFilesByExtension(IFile directory, String end) {
        // Files without an extension are skipped, and the match ignores case. A directory argument
        // that is not a directory yields an empty list.
        if (directory.isDirectory()) {
            return Stream.of(directory.listFiles())
                    .filter(file -> {
                        String ending = file.getExtension();

                        if (TextUtils.isEmpty(ending)) {
                            return false;
                        }

                        return ending.equalsIgnoreCase(end);
                    })
                    .toList();
        }

        return Collections.emptyList();
    }

    private int getError(Download download) {
        // Storage shortage and network errors get their own messages; any other error falls back
        // to the generic open message.
        switch (download.getError()) {
            case NO_STORAGE_SPACE:
                return R.string.error_insufficient_storage;
            case NETWORK_ERROR:
                return R.string.error_general;
            default:
                return R.string.error_open;
        }
    }

    private void syncBookmarks(EpubStreamReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);
        // A failed sync becomes false, so the reader opens even when bookmarks cannot be synced.
        // The SYNC_BOOKMARKS key lets cancel stop it.
        addSingleDisposable(SYNC_BOOKMARKS, bookmarkManager.syncBookmarks(readable.content, null).onErrorReturnItem(false).subscribe(aBoolean -> renderReader(readable)));
    }

    private void syncBookmarks(EpubReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);
        // Same flow as the streaming case, for an EPUB file on disk.
        addSingleDisposable(SYNC_BOOKMARKS, bookmarkManager.syncBookmarks(readable.content, null).onErrorReturnItem(false).subscribe(aBoolean -> renderReader(readable)));
    }

    private void syncBookmarks(DaisyReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        // The cached readable is read before the sync starts, so prepareDaisyReadable compares
        // against what was cached at this moment.
        Readable cachedReadable = Cache.get(Key.READABLE);

        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        addSingleDisposable(
                SYNC_BOOKMARKS,
                DisposableUtil.addToComposite(
                        bookmarkManager.syncBookmarks(readable.content, null).onErrorReturnItem(false),
                        getCompositeDisposable()
                )
                        .subscribe(aBoolean -> {
                                    // Runs only after the sync emits. A failure while preparing
                                    // clears the progress view and shows the generic open error.
                                    DisposableUtil.addToComposite(
                                            prepareDaisyReadable(cachedReadable, readable),
                                            getCompositeDisposable()
                                    )
                                            .subscribe(
                                                    result -> {
                                                        renderReader(result);
                                                    },
                                                    error -> {
                                                        renderProgress(LoadContentState.NONE);
                                                        uiHandler.renderError(R.string.error_open);
                                                    }
                                            );
                                },
                                error -> {

                                }
                        )
        );
    }

    // Keeps the cached readable when it points to the same book directory as the new one
    private Single<DaisyReadable> prepareDaisyReadable(
            Readable oldReadable,
            DaisyReadable newReadable
    ) {
        // A cached readable that is not DAISY, or whose book is already disposed, cannot be
        // reused, so the new readable is returned.
        if (oldReadable instanceof DaisyReadable) {
            AsyncDaisyBook oldBook = (AsyncDaisyBook) oldReadable.source;
            if (oldBook.isDisposed()) {
                return Single.just(newReadable);
            } else {
                // Each book's getDirectory(false) result is merged into a two-item list, and the
                // readable is chosen by comparing those two entries.
                return Single
                        .fromObservable(
                                Observable
                                        .merge(
                                                ((AsyncDaisyBook) oldReadable.source)
                                                        .getDirectory(false)
                                                        .toObservable(),
                                                ((AsyncDaisyBook) newReadable.source)
                                                        .getDirectory(false)
                                                        .toObservable()
                                        )
                                        .toList()
                                        .map(directories -> directories.get(0).equals(directories.get(1)) ? (DaisyReadable) oldReadable : newReadable)
                                        .toObservable()
                        );
            }
        } else {
            return Single.just(newReadable);
        }
    }

    private void renderReader(Readable readable) {
        renderProgress(LoadContentState.NONE);

        // Stamps the open time on the content before the reader is shown.
        readable.content.setLastUsed(new Date(System.currentTimeMillis()));

        // The readable cached here is what the next DAISY open compares against in
        // prepareDaisyReadable.
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);
        // Called after the reader has been handed the readable, as the last step of opening.
        dispose();
    }

    @Override
    protected void destroy() {
        // The flag is set before the base class tears down.
        destroyed = true;
        super.destroy();
    }

    @Override
    public void open(Content content) {
        // A subscription opens its edition list; any other content is treated as a book.
        if (content.isSubscription()) {
            retrieveEditions(content.getContentId());
        } else {
            openContent(content);
        }
    }

    @Override
    public void requestActions(Content book) {

    }

    @Override
    public void submit(Content book, Action action) {

    }

    @Override
    public void details(Content book) {
        // The book is cached under DETAIL_CONTENT before renderDetails is called.
        Cache.put(Key.DETAIL_CONTENT, book);
        uiHandler.renderDetails();
    }

    @Override
    public void download(Content book) {
        // wifiOnly defaults to false. It goes to the confirmation together with whether cellular
        // data is in use.
        boolean wifiOnly = SessionManager
                .getInstance()
                .getCurrent()
                .getUser()
                .getSettings()
                .get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);

        uiHandler.renderDownloadConfirmation(
                book,
                wifiOnly,
                NetworkManager.getInstance().usingCellularData(),
                () -> {
                    // The network check happens when the user confirms, not when the dialog is
                    // shown.
                    if (NetworkManager.getInstance().online()) {
                        // From TIRAMISU on, POST_NOTIFICATIONS is a runtime permission. When it is
                        // missing, the service start is parked under that name and a request is
                        // rendered; permissionResult later runs the parked start.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            pending.put(Manifest.permission.POST_NOTIFICATIONS, new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(context, DownloadService.class);
                                    i.putExtra("bookId", book.getId());
                                    i.setAction("be.jalrato.daisyonlineandroid.action.start");
                                    // The service start is posted to the main looper, and the book
                                    // is marked as pending right after posting.
                                    new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(context, i));

                                    book.setPendingDownload(true);
                                }
                            });

                            uiHandler.renderPermissionRequest(Manifest.permission.POST_NOTIFICATIONS);
                        } else {
                            Intent i = new Intent(context, DownloadService.class);
                            i.putExtra("bookId", book.getId());
                            i.setAction("be.jalrato.daisyonlineandroid.action.start");
                            new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(context, i));

                            book.setPendingDownload(true);
                        }
                    } else {
                        uiHandler.renderError(R.string.error_no_internet);
                    }
                }
        );
    }

    @Override
    public void removeDownload(Content book) {
        uiHandler.renderRemoveDownloadConfirmation(book, () -> {
            // A book with an EPUB loses its whole directory and becomes UNAVAILABLE. Otherwise,
            // playback of that book stops and its audio files are deleted; the book stays
            // PARTIALLY_AVAILABLE if its directory still exists.
            if (getFilesByExtension(book.getDirectory(), "epub").size() != 0) {
                book.getDirectory().delete();
                book.setAvailability("UNAVAILABLE");
            } else {
                DaisyPlayer.stop(book);
                book.deleteAudioFiles();

                if (book.getDirectory().exists()) {
                    book.setAvailability("PARTIALLY_AVAILABLE");
                } else {
                    book.setAvailability("UNAVAILABLE");
                }
            }

            // Only the changed row is re-rendered.
            renderContentUpdate(book);
        });
    }

    @Override
    public void cancelDownload(Content content) {
        uiHandler.renderCancelDownloadConfirmation(
                content,
                () -> DownloadManager.getInstance().cancel(content.getDownloadId().hashCode())
        );
    }

    @Override
    public void sendFeedback(Content book) {
        // The book is cached under FEEDBACK_CONTENT before renderFeedback is called.
        Cache.put(Key.FEEDBACK_CONTENT, book);
        uiHandler.renderFeedback();
    }
}
