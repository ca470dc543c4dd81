/*
 * Shows the active server's most-read list. initialize renders the current list and, only on its
 * first call, starts a refresh; the loading flag stops overlapping requests. When online, MOSTREAD
 * content is requested, wrapped in Content, sorted and rendered, and then one metadata request per
 * item updates that item's row. The sort type comes from the user's settings and the layout from
 * system settings. The controller registers for network changes in init, unregisters in destroy,
 * and refreshes when the connection returns.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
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

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MostReadController extends RequestActionsController implements IMostReadController, NetworkManager.Observer {

    private final UIHandler uiHandler;
    /**
     * A LinkedHashMap keeps the insertion order, so the sort options appear as title, then author.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new LinkedHashMap<>();
    /**
     * loading blocks a second refresh while one is running; isInitialized limits the automatic
     * first refresh to one.
     */
    private boolean loading, isInitialized;


    public MostReadController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();
        networkManager.unregister(this);
    }

    @Override
    protected void stop() {
        super.stop();
        // Clearing loading here keeps the guard in refresh from blocking later refreshes after the
        // screen stops.
        renderLoading(false);
    }

    public void initialize() {
        // contentList comes from the superclass and must not be null, since renderContentList
        // calls isEmpty on it.
        renderContentList(contentList);
        uiHandler.renderLoading(loading);
        if (!isInitialized) {
            refresh();
            isInitialized = true;
        }
    }

    public void refresh() {
        if (loading) return;
        renderLoading(true);
        // The spinner is shown before the online check and hidden again on the offline path, so
        // the UI ends up not loading either way.
        if (networkManager.online()) {
            requestMostRead();
        } else {
            renderLoading(false);
            uiHandler.renderOffline();
        }
    }

    public void setSelectedSortingMethod(SortType sortType) {
        // Saves the choice in the user's settings and re-sorts; getSortType reads that setting
        // back when rendering.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);
        renderContentList(contentList);
    }

    public boolean processMenuOption(int itemId) {
        if (itemId == R.id.switch_layout) {
            // rotate cycles to the next layout; the choice is stored in system settings, so it
            // applies beyond this user.
            layout = layout.rotate();

            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");

            renderContentList(contentList);
            return true;
        } else if (itemId == R.id.sort_options) {
            // Opens the sort dialog with the current type, but this branch still returns false.
            SortType sortType = Comparators.getSortType(comparatorMap,
                    SessionManager.getInstance().getCurrent().getUser().getSettings(),
                    session.getServer().getDefaultSortType());
            uiHandler.renderSortSettings(sortType, getSortTypes());
        }

        return false;
    }

    @Override
    public void details(Content content) {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    private void init() {
        networkManager.register(this);
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
    }

    private void renderContentList(List<Content> contentList) {
        if (contentList.isEmpty()) {
            uiHandler.renderEmptyList();
        } else {
            SortType sortType = Comparators.getSortType(comparatorMap,
                    SessionManager.getInstance().getCurrent().getUser().getSettings(),
                    session.getServer().getDefaultSortType());

            // The sorted list is kept, so a row update finds its row at the same index.
            this.contentList = Stream.of(contentList)
                    .sorted(comparatorMap.get(sortType))
                    .toList();
            uiHandler.render(this.contentList, layout);
        }
    }

    private SortType[] getSortTypes() {
        // The array follows LinkedHashMap iteration order, the insertion order.
        SortType[] sortTypes = new SortType[comparatorMap.size()];
        int i = 0;
        for (SortType sortType : comparatorMap.keySet()) {
            sortTypes[i] = sortType;
            i++;
        }
        return sortTypes;
    }

    private void renderLoading(boolean loading) {
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }

    /*
        Requests
     */

    private void requestMostRead() {

        DisposableUtil.addToComposite(service.requestContent(session, ContentType.MOSTREAD), getCompositeDisposable())
                .subscribe(list -> {
                    // A null or empty response is shown as an empty list rather than as an error.
                    if (list == null || list.isEmpty()) {
                        renderLoading(false);
                        uiHandler.renderEmptyList();
                    } else {

                        renderLoading(false);
                        contentList = Stream.of(list)
                                .map(Content::new)
                                .toList();
                        renderContentList(contentList);

                        // Request metadata
                        for (Content content : contentList) {
                            // One metadata request per item; each success updates only that item's
                            // row, and failures are ignored, so that item keeps no metadata.
                            requestMetadata(content);
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                    renderLoading(false);
                    uiHandler.renderError(R.string.mostread_error_content_failed);
                });

    }

    private void requestMetadata(Content content) {
        DisposableUtil.addToComposite(service.requestMetadata(session, content.getContentId()), getCompositeDisposable())
                .subscribe(body -> {
                    content.setMetadata(body);
                    renderContentUpdate(content);
                }, e -> {
                });
    }

    @Override
    public void onNetworkStateChange(NetworkManager.State state) {
        // Only a change to CONNECTED triggers a refresh, and the loading guard in refresh prevents
        // an overlapping request.
        if (state == NetworkManager.State.CONNECTED) {
            refresh();
        }
    }

    public interface UIHandler extends RequestActionsController.UIHandler {
        void renderError(int messageId);
        void renderLoading(boolean loading);
        void renderOffline();
        void renderEmptyList();
        void renderSortSettings(SortType selectedSortType, SortType[] sortTypes);

        void renderDetails();

        void render(List<Content> contentList, Layout layout);
    }
}
