/*
 * Loads the user's reservations, fetches metadata for each item, then sorts and renders the list
 * in the current layout. The first initialize and each network reconnect trigger refresh, and the
 * loading flag keeps requests from overlapping. Menu options rotate the layout or open the sort
 * settings. A chosen sort is saved in the user's settings and the held list is sorted again. init
 * registers the controller with the network manager, and destroy unregisters it.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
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
import java.util.concurrent.atomic.AtomicInteger;

public class ReservationsController extends RequestActionsController implements IReservationsController,
        NetworkManager.Observer
{
    private final UIHandler uiHandler;
    /**
     * Insertion order fixes the order of sort options offered to the user.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new LinkedHashMap<>();
    private boolean isInitialized;
    /**
     * True while a reservation request is running; refresh ignores calls while it is set.
     */
    private boolean loading;

    public ReservationsController(Context context, UIHandler uiHandler)
    {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        init();
    }

    @Override
    protected void destroy()
    {
        super.destroy();
        // Unregistering stops reconnect callbacks from refreshing a destroyed controller.
        networkManager.unregister(this);
    }

    public void initialize()
    {
        // Each initialize re-renders the held list and the loading state, but only the first one
        // fetches.
        render(contentList);
        uiHandler.renderLoading(loading);

        if(!isInitialized)
        {
            refresh();

            isInitialized = true;
        }
    }

    public void refresh()
    {
        if(!loading)
        {
            // The flag is set before the request, so a reconnect during the request does not start
            // a second one.
            renderLoading(true);

            if(networkManager.online())
            {
                requestReservationList();
            }
            else
            {
                // The flag is cleared before the offline view is shown, so a later refresh can
                // run.
                renderLoading(false);
                uiHandler.renderOffline();
            }
        }
    }

    public boolean processMenuOption(int itemId)
    {
        if(itemId == R.id.switch_layout)
        {
            layout = layout.rotate();
            // The rotated layout is saved in system settings, so it applies on later starts.
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);

            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");

            render(contentList);
            return true;
        }
        else if(itemId == R.id.sort_options)
        {
            SortType sort = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser()
                    .getSettings(), session.getServer().getDefaultSortType());
            uiHandler.renderSortSettings(sort, getSortTypes());
        }

        return false;
    }

    @Override
    public void details(Content content)
    {
        // The selected item is passed to the details screen through the cache under
        // DETAIL_CONTENT.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void setSelectedSortingMethod(SortType sortType)
    {
        // The choice is saved per user; the held list is sorted again without a new request.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);
        render(contentList);
    }

    private void init()
    {
        networkManager.register(this);

        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
    }

    private SortType[] getSortTypes()
    {
        // The order follows LinkedHashMap iteration, so it matches insertion order.
        final SortType[] res = new SortType[comparatorMap.size()];
        int i = 0;

        for(SortType key : comparatorMap.keySet())
        {
            res[i] = key;
            i++;
        }

        return res;
    }

    private void renderLoading(boolean loading)
    {
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }

    private void requestReservationList()
    {
        DisposableUtil.addToComposite(service.requestContent(session, ContentType.RESERVATIONS),
                getCompositeDisposable())
        .subscribe(contents ->
        {
            // A null or empty response shows the empty-list view and clears loading.
            if(contents != null && !contents.isEmpty())
            {
                // Counts finished metadata calls. With 4 items, only the fourth callback renders,
                // so the UI updates once.
                AtomicInteger received = new AtomicInteger(0);
                contentList = Stream.of(contents)
                        .map(Content::new)
                        .toList();

                for(Content content : contentList)
                {
                    addDisposable(service.requestMetadata(session, content.getContentId())
                            .subscribe((metadataResponse, throwable) ->
                            {
                                // A failed metadata call still counts toward the total, so
                                // rendering still happens and that item keeps no metadata.
                                if(throwable == null)
                                {
                                    content.setMetadata(metadataResponse);
                                }

                                // Prevent multiple updates of the UI
                                if(received.incrementAndGet() == contents.size())
                                {
                                    renderLoading(false);
                                    render(contentList);
                                }
                            }));
                }
            }
            else
            {
                renderLoading(false);
                uiHandler.renderEmptyList();
            }
        }, throwable ->
        {
            // A failed list request clears loading and shows the reservations error message.
            throwable.printStackTrace();

            renderLoading(false);
            uiHandler.renderError(R.string.reservations_error_content_failed);
        });
    }

    private void render(List<Content> contents)
    {
        // The sort type comes from comparatorMap, the current user's settings and the server's
        // default sort type.
        SortType sort = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser()
                .getSettings(), session.getServer().getDefaultSortType());
        // The sorted list is kept, so a row update finds its row at the same index.
        contentList = Stream.of(contents)
                .sorted(comparatorMap.get(sort))
                .toList();
        uiHandler.render(contentList, layout);
    }

    @Override
    public void onNetworkStateChange(NetworkManager.State state)
    {
        // Only a change to CONNECTED triggers a refresh, and refresh itself does nothing while a
        // request is running.
        if(state == NetworkManager.State.CONNECTED)
        {
            refresh();
        }
    }

    public interface UIHandler extends RequestActionsController.UIHandler
    {
        void render(List<Content> contents, Layout layout);
        void renderLoading(boolean loading);
        void renderOffline();
        void renderError(int msg);
        void renderEmptyList();
        void renderDetails();
        void renderSortSettings(SortType sortType, SortType[] sortTypes);
    }
}
