/*
 * Requests content of type WISHES from the server, fetches metadata for every item, and shows the
 * items sorted by the chosen comparator in the current layout. A load starts from the first
 * initialize call, from refresh, or when the network reports CONNECTED. The loading flag makes
 * refresh drop calls while a load is running. The last fetched list is kept and replaced by its
 * sorted copy on each render, so a sort change or layout switch redraws it without a new request.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WishlistController extends RequestActionsController implements IWishlistController, NetworkManager.Observer {

    private final UIHandler uiHandler;
    /**
     * Maps each offered sort type to its comparator. A LinkedHashMap keeps insertion order, which
     * fixes the order of the choices handed to the sort settings view.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new LinkedHashMap<>();

    /**
     * Set by the first initialize call, so only that call starts a load; later calls only redraw
     * the kept state.
     */
    private boolean isInitialized;
    /**
     * True from the start of a load until it finishes, fails or the controller stops; refresh
     * returns early while it is set.
     */
    private boolean loading;

    public WishlistController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        this.init();
    }

    @Override
    protected void stop() {
        super.stop();
        // Clearing the flag here matters because refresh ignores calls while it is set, so a load
        // still marked as running at stop would otherwise block every later refresh.
        this.renderLoading(false);
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Pairs with the register call in init, so network changes no longer reach a destroyed
        // controller.
        networkManager.unregister(this);
    }

    public void initialize() {
        // Redraws the kept list and loading state first, so a returning view shows the previous
        // state before any new load.
        this.renderContent(contentList);
        uiHandler.renderLoading(loading);

        if (!isInitialized) {
            this.refresh();
            isInitialized = true;
        }
    }

    public void refresh() {
        // Keeps loads from overlapping, for example when a CONNECTED event arrives while the first
        // load is still running.
        if (loading) {
            return;
        }
        this.renderLoading(true);
        if (networkManager.online()) {
            this.requestWishlist();
        } else {
            // When offline, the flag is set and cleared again at once, and the offline view is
            // shown instead of an error.
            this.renderLoading(false);
            uiHandler.renderOffline();
        }
    }

    public boolean processMenuOption(int id) {
        if (id == R.id.switch_layout) {
            // The layout moves to its next value, is saved under BOOKSHELF_LAYOUT, and the kept
            // list is redrawn in it.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");
            this.renderContent(contentList);
            return true;
        } else if (id == R.id.sort_options) {
            // The current sort type is resolved from the comparator map, the user's settings and
            // the server's default sort type, and the view gets every type in the map to choose
            // from. This branch returns false, like an unknown id.
            SortType type = Comparators.getSortType(
                    comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(),
                    session.getServer().getDefaultSortType());

            uiHandler.renderSortSettings(type, getSortTypes());
        }
        return false;
    }

    @Override
    public void details(Content content) {
        // The content reaches the detail screen through the cache under DETAIL_CONTENT rather than
        // as an argument.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void setSelectedSortingMethod(SortType sortType) {
        // Stored under BOOKSHELF_SORT in the user's settings, which renderContent passes to
        // Comparators.getSortType when it picks the comparator.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);
        this.renderContent(contentList);
    }

    private void init() {
        // networkManager is already set here, because the RequestActionsController constructor
        // runs its own init, which fetches it, before this constructor body calls init.
        networkManager.register(this);

        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
    }

    /**
     * The order follows LinkedHashMap iteration, so it matches the order the entries were put in
     * init().
     */
    private SortType[] getSortTypes() {
        // With the two entries put in init, the result is [SORT_BY_TITLE, SORT_BY_AUTHOR].
        SortType[] result = new SortType[comparatorMap.size()];

        int i = 0;
        for (SortType sortType : comparatorMap.keySet()) {
            result[i] = sortType;
            i++;
        }

        return result;
    }

    private void renderLoading(boolean value) {
        this.loading = value;
        uiHandler.renderLoading(value);
    }

    private void requestWishlist() {
        DisposableUtil.addToComposite(service.requestContent(session, ContentType.WISHES), getCompositeDisposable()
        ).subscribe(resp -> {
            // A null or empty reply resets the list, clears loading and shows the empty view, and
            // no metadata requests are made.
            if (resp == null || resp.isEmpty()) {
                contentList = new ArrayList<>();
                this.renderLoading(false);
                uiHandler.renderEmptyList();
                return;
            }
            // Counts finished metadata requests, whether they succeeded or failed; an
            // AtomicInteger lets every callback lambda update the same counter.
            AtomicInteger count = new AtomicInteger(0);
            contentList = Stream.of(resp).map(Content::new).toList();
            for (final Content content : contentList) {
                // Sends one metadata request per item and tracks each in the controller's
                // disposables; the list is shown only after every one of them has called back.
                this.addDisposable(service.requestMetadata(session, content.getContentId()).subscribe((meta, imageThrow) -> {
                    // A failed metadata request leaves that item without metadata but still counts
                    // toward completion, so one failure does not keep the list hidden.
                    if (imageThrow == null) {
                        content.setMetadata(meta);
                    }
                    // With three items, the list is drawn on the third callback, whichever request
                    // finishes last. contentList has the same size as resp because it is a
                    // one-to-one map of it.
                    if (count.incrementAndGet() == resp.size()) {
                        this.renderLoading(false);
                        this.renderContent(contentList);
                    }
                }));
            }
        }, throwable -> {
            // When the list request itself fails, loading stops and an error is shown; the
            // previously kept list stays unchanged.
            throwable.printStackTrace();
            this.renderLoading(false);
            uiHandler.renderError(R.string.wishlist_error_content_failed);
        });
    }

    private void renderContent(List<Content> contentList) {
        // An empty list shows the empty view and is kept as it is, without sorting.
        if (contentList.isEmpty()) {
            uiHandler.renderEmptyList();
        } else {
            SortType type = Comparators.getSortType(
                    comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(),
                    session.getServer().getDefaultSortType());

            // The sorted list is kept, so a row update finds its row at the same index.
            this.contentList = Stream.of(contentList).sorted(comparatorMap.get(type)).toList();
            uiHandler.render(this.contentList, layout);
        }
    }

    @Override
    public void onNetworkStateChange(NetworkManager.State state) {
        if (state == NetworkManager.State.CONNECTED) {
            this.refresh();
        }
    }

    /**
     * Callbacks the view implements; the controller calls them to draw the list, the sort choices,
     * the detail screen, and the loading, empty, offline and error states.
     */
    public interface UIHandler extends RequestActionsController.UIHandler {

        void render(List<Content> contentList, Layout layout);

        void renderSortSettings(SortType type, SortType[] sortTypes);

        void renderDetails();

        void renderLoading(boolean value);

        void renderEmptyList();

        void renderOffline();

        void renderError(int resId);
    }
}
