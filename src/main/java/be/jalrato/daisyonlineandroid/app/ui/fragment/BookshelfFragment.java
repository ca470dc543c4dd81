/*
 * Shows the user's bookshelf as a grid or a list and serves as the view side of
 * BookshelfController. Refresh gestures, toolbar items and bottom-navigation taps go to the
 * controller, which calls back the render methods to draw content, open dialogs, swap menus or
 * start other activities. Two layout compositions, each an adapter with its layout manager, are
 * built when the view is created and kept by Layout. The controller is initialized only from
 * onCreateOptionsMenu, so later render calls can rely on menu, menuInflater and
 * switchLayoutMenuItem. Open dialogs are held in fields so cleanupDialogs can dismiss them on stop
 * and on view destruction.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.AnnouncementActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.BrowseActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ContentDiscoveryActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EditionsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MostReadActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReservationsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ServerSelectActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SettingsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.WishlistActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.BannerWebView;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.base.AnnouncementFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookshelf_filter.BookShelfSortDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.webview.WebViewDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.BookshelfGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.BookshelfListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base.BookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.annimon.stream.Stream;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookshelfFragment extends AnnouncementFragment<BookshelfController>
        implements BookshelfController.UIHandler {

    /**
     * Filled in onViewCreated and emptied in onDestroyView, so a lookup by Layout outside that
     * window returns null.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView noContentText;
    private BannerWebView webView;
    private MenuItem switchLayoutMenuItem;
    protected BottomNavigationView bottomNavigation;
    /**
     * Each dialog is kept so cleanupDialogs can dismiss it when the fragment stops or loses its
     * view.
     */
    private AlertDialog errorDialog;
    private AlertDialog progressDialog;
    private AlertDialog optionsDialog;
    private AlertDialog confirmationDialog;
    private AlertDialog downloadConfirmation;
    private AlertDialog sortDialog;
    private AlertDialog analyticsDialog;
    private AlertDialog batteryOptimDialog;
    private Menu menu;
    /**
     * Action bar title saved when selection mode starts; renderOriginalMenu restores it and resets
     * it to null.
     */
    private String originalTitle;
    /**
     * Kept because the menu is re-inflated whenever it switches between the normal and the
     * selection menu.
     */
    private MenuInflater menuInflater;

    public BookshelfFragment() {
        layoutCompositions = new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no item animator, adapter updates redraw at once without change animations.
        recyclerView.setItemAnimator(null);

        // Column count comes from resources, so it can differ per device configuration.
        int numColumns = getResources().getInteger(R.integer.num_bookshelf_columns);
        // Both adapters get the same controller, so the same controller handles item events in
        // either layout.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new BookshelfGridAdapter(controller),
                new GridLayoutManager(getContext(), numColumns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new BookshelfListAdapter(controller),
                new LinearLayoutManager(getContext())));
        // A pull only asks the controller to refresh; the spinner is then driven through
        // renderLoadBookshelf.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bookshelf, menu);
        // Inflater and menu are stored for renderSelectionMenu and renderOriginalMenu, which
        // rebuild this menu later.
        menuInflater = inflater;
        this.menu = menu;
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        // Initialized here, after the menu and switchLayoutMenuItem exist, because
        // renderContentList sets that item's icon.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop keeps dialogs from outliving the visible screen; the fields become
        // null, so later render calls build new dialogs.
        cleanupDialogs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanupDialogs();
        // The adapters and layout managers belong to this view; onViewCreated builds new ones when
        // a view is created again.
        layoutCompositions.clear();
    }

    private void cleanupDialogs() {
        Dialogs.dismiss(errorDialog, progressDialog, optionsDialog, confirmationDialog, downloadConfirmation, sortDialog, analyticsDialog, batteryOptimDialog);
        // Nulling matters for renderProgress, which reuses progressDialog while the field is
        // non-null and creates a new one only when it is null.
        errorDialog = progressDialog = optionsDialog = confirmationDialog = downloadConfirmation = sortDialog = analyticsDialog = batteryOptimDialog = null;
    }

    private void setAllowSelectionMode(boolean compactMode) {
        // Applied to every composition, not just the one shown, so switching layout keeps the same
        // selection setting.
        Stream.of(layoutCompositions.values()).forEach(c -> ((BookshelfAdapter) c.getAdapter()).setAllowSelectionMode(compactMode));
    }

    @Override
    protected BookshelfController createController() {
        return new BookshelfController(this, getContext());
    }

    @CallSuper
    @Override
    protected void bindViews(View root) {
        webView = root.findViewById(R.id.webview);
        recyclerView = root.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = root.findViewById(R.id.swipe_container);
        noContentText = root.findViewById(R.id.textview_no_content);
        bottomNavigation = root.findViewById(R.id.bottom_navigation);
        // Bottom-navigation taps go through the same processMenuOption as toolbar items; returning
        // true marks the tapped item as selected.
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                controller.processMenuOption(item.getItemId());
                return true;
            }
        });
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller gets the first chance; when it returns false, the item falls through to
        // the default handling in super.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);

    }

    @Override
    public void renderLoadBookshelf(boolean loading) {
        // The refresh layout is bound in bindViews; calls made before then are ignored.
        if (swipeRefreshLayout != null) {
            if (loading) {
                // Announced only when loading starts, so accessibility users hear about the
                // refresh without a second message at the end.
                swipeRefreshLayout.announceForAccessibility(getString(R.string.label_bookshelf_progress));
            }
            swipeRefreshLayout.setRefreshing(loading);
            // Selection mode is off while loading and turned back on when loading ends.
            setAllowSelectionMode(!loading);

        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bookshelf;
    }

    @Override
    public void renderProgress(BookshelfController.LoadContentState readableState, final Action cancelAction) {
        // Every state except NONE sets this; NONE returns before the string is read.
        @StringRes int stringRes = 0;
        switch (readableState) {
            case REQUESTING_RESOURCES:
                stringRes = R.string.label_request_resources;
                break;
            case DOWNLOADING_RESOURCES:
                stringRes = R.string.label_download_resources;
                break;
            case SYNCING_BOOKMARKS:
                stringRes = R.string.label_sync_bookmarks;
                break;
            // NONE closes any progress dialog and ends the sequence.
            case NONE:
                if (progressDialog != null) {
                    Dialogs.dismiss(progressDialog);
                    progressDialog = null;
                }
                return;
        }

        String message = getString(stringRes);
        // One dialog serves the whole sequence: REQUESTING_RESOURCES creates and shows it,
        // DOWNLOADING_RESOURCES and SYNCING_BOOKMARKS only replace its message, and NONE dismisses
        // it.
        if (progressDialog == null) {
            progressDialog = Dialogs.progress(getContext(),
                    R.string.label_opening_book, message,
                    () -> {
                        cancelAction.perform();
                        Dialogs.dismiss(progressDialog);
                        progressDialog = null;
                    });
            progressDialog.show();
        } else {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void renderError(String message) {
        // A null or empty message falls back to a generic resource string instead of showing a
        // blank error.
        if (!TextUtils.isEmpty(message)) {
            errorDialog = Dialogs.error(getContext(), message);
            errorDialog.show();
        } else {
            renderError(R.string.error_no_resources);
        }
    }


    @Override
    public void renderError(@StringRes int resId) {
        // resId 0 means there is no message, and then no dialog is shown.
        if (resId != 0) {
            errorDialog = Dialogs.error(getContext(), resId);
            errorDialog.show();
        }
    }

    @Override
    public void renderContentList(List<Content> contentList, Layout layout) {
        // Skipped while detached, because getString and the menu item need an attached fragment.
        if (isAdded()) {
            // The switch-layout item shows the icon and description that the current layout
            // declares.
            switchLayoutMenuItem.setIcon(layout.icon);
            MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));
            // Installs the chosen layout's adapter and layout manager on the shared RecyclerView
            // and gives it the list.
            layoutCompositions.get(layout).apply(recyclerView, contentList);
            recyclerView.setVisibility(View.VISIBLE);
            noContentText.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderContentUpdate(ListUpdate update, Layout layout) {
        // Only the adapter of the named layout gets the change, so the controller must pass the
        // layout currently shown.
        layoutCompositions.get(layout).notifyItemUpdate(update);
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes, final Callback<Volume> callback) {
        // Titles keep the order of volumes, so a checked row index is also an index into volumes.
        final CharSequence[] volumeSpec = Stream.of(volumes).map(Volume::getTitle).toArray(CharSequence[]::new);
        optionsDialog = Dialogs.options(getContext(), R.string.label_volumes, volumeSpec,
                () -> callback.invoke(volumes.get(optionsDialog.getListView().getCheckedItemPosition()))
        );
        optionsDialog.show();
    }

    @Override
    public void renderReader(Readable readable) {
        // Both EPUB readable kinds open the EPUB reader and DAISY readables open the DAISY reader;
        // any other readable opens nothing.
        if ((readable instanceof EpubReadable) || (readable instanceof EpubStreamReadable)) {
            launch(EpubReaderActivity.class);
        } else if (readable instanceof DaisyReadable) {
            launch(DaisyReaderActivity.class);
        }
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    /**
     * All confirmation prompts share confirmationDialog, so a newer prompt replaces the reference
     * to an older one.
     */
    @Override
    public void renderReturnContentConfirmation(final Action callback) {
        confirmationDialog =
                Dialogs.confirmation(getContext(), R.string.title_return_dialog, R.string.return_content_text, callback::perform);
        confirmationDialog.show();
    }

    @Override
    public void renderRemoveDownloadConfirmation(final Action callback) {
        confirmationDialog =
                Dialogs.confirmation(getContext(), R.string.title_remove_dialog, R.string.remove_content_text, callback::perform);
        confirmationDialog.show();
    }

    @Override
    public void renderCancelDownloadConfirmation(Content content, final Action callback) {
        confirmationDialog =
                Dialogs.confirmation(getContext(), R.string.title_cancel_download_dialog, R.string.cancel_download_text, callback::perform);
        confirmationDialog.show();
    }

    @Override
    public void renderCancelDownloadConfirmation(final Action callback) {
        confirmationDialog =
                Dialogs.confirmation(getContext(), R.string.title_cancel_download_dialog, R.string.cancel_download_text, callback::perform);
        confirmationDialog.show();
    }

    @Override
    public void renderDownloadConfirmation(List<Content> contents, boolean mobileDataAlone, boolean mobileData, final Action callback) {
        // The number of selected items goes into the text as a string; five items insert "5".
        String message = getString(R.string.download_multi_content_text, String.valueOf(contents.size()));
        // A confirmation is built first and then changed to fit the two flags.
        downloadConfirmation = Dialogs.confirmation(getContext(), "", message, callback::perform);
        // When mobileDataAlone and mobileData are both true, the confirmation is replaced by a
        // plain message without the callback, so no download is started from this dialog.
        if (mobileDataAlone) {
            if (mobileData) {
                message = getString(R.string.mobile_data_wifi_only_text);
                downloadConfirmation = Dialogs.message(getContext(), "", message);
            }
        } else {
            // When only mobileData is true, a mobile data warning is placed above the count text,
            // with a blank line between them.
            if (mobileData) {
                message = getString(R.string.mobile_data_text) + "\n\n" + message;
                downloadConfirmation.setMessage(message);
            }
        }
        downloadConfirmation.show();
    }

    @Override
    public void renderDownloadConfirmation(Content content, boolean mobileDataAlone, boolean mobileData, final Action callback) {
        String message;
        // Only sizes of at least 1024 bytes are shown; a size of 500 or 0 uses the text without a
        // size.
        if (content.getSize() >= 1024) {
            // Formatter.formatFileSize turns the byte count into a short text with units for the
            // current locale.
            message = getString(R.string.download_content_text, Formatter.formatFileSize(getContext(), content.getSize()));
        } else {
            message = getString(R.string.download_content_text_no_size);
        }
        downloadConfirmation = Dialogs.confirmation(getContext(), content.getTitle(), message, callback::perform);
        // The flags work as in the multi-item version, with the content title as the dialog title.
        if (mobileDataAlone) {
            if (mobileData) {
                message = getString(R.string.mobile_data_wifi_only_text);
                downloadConfirmation = Dialogs.message(getContext(), content.getTitle(), message);
            }
        } else {
            if (mobileData) {
                message = getString(R.string.mobile_data_text) + "\n\n" + message;
                downloadConfirmation.setMessage(message);
            }
        }
        downloadConfirmation.show();
    }

    @Override
    public void renderEmpty() {
        // Hides the list, shows the empty-state text and moves focus to it, using the fragment's
        // compositeDisposable.
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void renderSortSettings() {
        final FragmentActivity activity = getActivity();
        // The sort dialog opens only when the host is a BaseActivity; with any other host the call
        // does nothing.
        if ((activity instanceof BaseActivity)) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.show(BookShelfSortDialogFragment.class);
        }
    }

    @Override
    public void renderFeedback() {
        final FragmentActivity activity = getActivity();
        if ((activity instanceof BaseActivity)) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.launch(ContentFeedBackActivity.class);
        }
    }

    @Override
    public void renderAnalyticsPermissionRequest() {
        // Both buttons report to the controller: accepting stores true and declining stores false.
        analyticsDialog = Dialogs.confirmation(getActivity(), getString(R.string.allow_analytics_title),
                getString(R.string.allow_analytics_message),
                () -> controller.setAllowAnalytics(true),
                () -> controller.setAllowAnalytics(false));
        analyticsDialog.show();
    }

    @Override
    public void renderSelectionMenu(int numSelected, List<BookshelfController.MultipleSelectionOption> options) {
        // The selection menu replaces the whole options menu; here items are only made visible for
        // the options passed in, never hidden.
        menu.clear();
        menuInflater.inflate(R.menu.menu_bookshelf_selection, menu);
        if (options.contains(BookshelfController.MultipleSelectionOption.DOWNLOAD)) {
            menu.findItem(R.id.downloadBook).setVisible(true);
        }
        if (options.contains(BookshelfController.MultipleSelectionOption.REMOVE_DOWNLOAD)) {
            menu.findItem(R.id.removeDownload).setVisible(true);
        }

        if (options.contains(BookshelfController.MultipleSelectionOption.RETURN_CONTENT)) {
            menu.findItem(R.id.returnBook).setVisible(true);
        }
        if (options.contains(BookshelfController.MultipleSelectionOption.CANCEL_DOWNLOAD)) {
            menu.findItem(R.id.cancelDownload).setVisible(true);
        }

        final FragmentActivity activity = getActivity();

        // The action bar changes only under MainActivity, and only when both its action bar and
        // drawer toggle are present.
        if (activity instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) activity;
            ActionBar actionBar = mainActivity.getSupportActionBar();
            ActionBarDrawerToggle toggle = mainActivity.getToggle();
            if (actionBar != null && toggle != null) {
                // The title is saved only once per selection session: selecting one item saves the
                // real title, and selecting a second keeps it while the bar shows "2".
                if (TextUtils.isEmpty(originalTitle)) {
                    originalTitle = (String) actionBar.getTitle();
                }
                actionBar.setTitle(String.valueOf(numSelected));
                // The drawer icon becomes an up arrow, and tapping it asks the controller to go
                // back to the original menu.
                toggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toggle.setToolbarNavigationClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        controller.showOriginalMenu();
                    }
                });
            }
        }
    }

    @Override
    public void renderOriginalMenu(String subTitle) {
        // Nothing to restore until onCreateOptionsMenu has stored the menu.
        if (menu == null) {
            return;
        }
        menu.clear();
        menuInflater.inflate(R.menu.menu_bookshelf, menu);
        // Re-inflating creates new items, so the old switch-layout reference must be replaced
        // before renderContentList uses it again.
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        final FragmentActivity activity = getActivity();
        // Returning here also skips clearing the adapters' selections at the end.
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) activity;
            ActionBar actionBar = mainActivity.getSupportActionBar();
            ActionBarDrawerToggle toggle = mainActivity.getToggle();
            if (actionBar != null && toggle != null) {

                actionBar.setDisplayHomeAsUpEnabled(false);
                toggle.setDrawerIndicatorEnabled(true);
                toggle.setToolbarNavigationClickListener(null);
                // The title saved on entering selection mode takes priority; subTitle is used only
                // when none was saved.
                if (!TextUtils.isEmpty(originalTitle)) {
                    actionBar.setTitle(originalTitle);
                    originalTitle = null;
                } else {
                    actionBar.setTitle(subTitle);
                }
            }
        }
        // Clears selections in both layouts' adapters so neither keeps checked items after leaving
        // selection mode.
        Stream.of(layoutCompositions.values()).forEach(c -> ((BookshelfAdapter) c.getAdapter()).clearSelections());

    }

    @Override
    public void renderBottomNavigation(BookshelfController.MenuConfig menuConfig, boolean newsPapersVisible) {
        // A menu with no visible items hides the whole bar.
        if (!bottomNavigation.getMenu().hasVisibleItems()) {
            bottomNavigation.setVisibility(View.GONE);
            return;
        }
        // Clears the selected state on every child view of the bar.
        for (int x = 0; x < bottomNavigation.getChildCount(); x++) {
            bottomNavigation.getChildAt(x).setSelected(false);
        }
        MenuItem newsPaperItem = bottomNavigation.getMenu().findItem(R.id.nav_item_news_papers);
        if (newsPaperItem != null) {
            newsPaperItem.setVisible(newsPapersVisible);
        }
        bottomNavigation.setVisibility(View.VISIBLE);
        MenuItem search = bottomNavigation.getMenu().findItem(R.id.nav_item_search);
        // Search follows menuConfig.showSearch, hiding it when the flag is off and showing it
        // again only if it is currently hidden.
        if (search != null && !menuConfig.showSearch) {
            search.setVisible(false);
        } else if (search != null && !search.isVisible()) {
            search.setVisible(true);
        }
        MenuItem contentDiscovery = bottomNavigation.getMenu().findItem(R.id.nav_item_content_discovery);
        // Content discovery follows menuConfig.showContentDiscovery in the same way.
        if (contentDiscovery != null && !menuConfig.showContentDiscovery) {
            contentDiscovery.setVisible(false);
        } else if (contentDiscovery != null && !contentDiscovery.isVisible()) {
            contentDiscovery.setVisible(true);
        }
        MenuItem contentMessages = bottomNavigation.getMenu().findItem(R.id.nav_item_announcements);
        if (contentMessages != null) {
            // A count above zero shows a numbered badge, creating it if needed; zero or less
            // removes the badge.
            if (menuConfig.messages > 0) {
                BadgeDrawable badgeDrawable = bottomNavigation.getOrCreateBadge(R.id.nav_item_announcements);
                badgeDrawable.setNumber(menuConfig.messages);
            } else {
                bottomNavigation.removeBadge(R.id.nav_item_announcements);
            }
        }
    }

    @Override
    public void renderSearch() {
        launch(SearchActivity.class);
    }

    @Override
    public void renderContentDiscovery() {
        launch(ContentDiscoveryActivity.class);
    }

    @Override
    public void renderAddServiceProvider() {
        launch(ServerSelectActivity.class);
    }

    @Override
    public void renderAnnouncement() {
        launch(AnnouncementActivity.class);
    }

    @Override
    public void renderSubscriptions() {
        launch(EditionsActivity.class);
    }

    @Override
    public void renderMostRead() {
        launch(MostReadActivity.class);
    }

    @Override
    public void renderBrowse() {
        launch(BrowseActivity.class);
    }

    @Override
    public void renderSettings() {
        launch(SettingsActivity.class);
    }

    @Override
    public void renderWishList() {
        launch(WishlistActivity.class);
    }

    @Override
    public void renderReservations() {
        launch(ReservationsActivity.class);
    }


    @Override
    public void renderWebViewAnnouncements() {
        final FragmentActivity activity = getActivity();
        if ((activity instanceof BaseActivity)) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.show(WebViewDialogFragment.class);
        }
    }

    @Override
    public void renderBottomNavigationSwitch(boolean showSearch, boolean newsPapersVisible) {
        // Unlike renderBottomNavigation, search and content discovery both follow the single
        // showSearch flag here.
        MenuItem newsPaperItem = bottomNavigation.getMenu().findItem(R.id.nav_item_news_papers);
        if (newsPaperItem != null) {
            newsPaperItem.setVisible(newsPapersVisible);
        }
        MenuItem search = bottomNavigation.getMenu().findItem(R.id.nav_item_search);
        if (search != null) {
            search.setVisible(showSearch);
        }
        MenuItem contentDiscovery = bottomNavigation.getMenu().findItem(R.id.nav_item_content_discovery);
        if (contentDiscovery != null) {
            contentDiscovery.setVisible(showSearch);
        }
    }

    @Override
    public void renderBatteryOptimizationRequest() {
    }


}
