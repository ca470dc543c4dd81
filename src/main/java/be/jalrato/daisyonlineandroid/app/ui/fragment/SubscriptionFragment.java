/*
 * Shows subscribed content in a RecyclerView that SubscriptionController fills, in a list or a
 * grid. Each Layout value maps to a LayoutComposition that pairs an adapter with a layout manager,
 * both built once in onViewCreated. render and renderContentUpdate pick the composition for the
 * layout the controller passes. Pull-to-refresh calls the controller, and renderLoading reflects
 * its progress. Progress, info, error and sort dialogs are kept in fields so the lifecycle methods
 * can dismiss them.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SubscriptionController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SubscriptionDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.SubscriptionGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.SubscriptionListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.NotImplementedError;

public class SubscriptionFragment extends BaseFragment<SubscriptionController> implements SubscriptionController.UIHandler {

    //region Fields
    // Views
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView noContentText;
    private MenuItem switchLayoutMenuItem;

    // Layout
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

    // Dialogs
    private AlertDialog errorDialog;
    private AlertDialog infoDialog;
    private AlertDialog pendingDialog;
    private AlertDialog sortDialog;
    //endregion

    //region Life cycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Remove recyclerview animations on changed items and get grid colum count
        recyclerView.setItemAnimator(null);
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        int gridColumns = getResources().getInteger(R.integer.num_bookshelf_columns);

        // Make list/grid layout compositions
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(
                new SubscriptionListAdapter(controller),
                new LinearLayoutManager(getContext())));
        // Both adapters get the controller. The map keeps one composition per layout, so switching
        // between list and grid reuses these instances rather than building new ones.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(
                new SubscriptionGridAdapter(controller),
                new GridLayoutManager(getContext(), gridColumns)));

        // Bind pull-to-refresh
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    public void onStop() {
        // Dismiss dialogs
        super.onStop();
        // Dialogs are dismissed and their fields reset to null, so no reference to a dismissed
        // dialog stays after the fragment stops. onDestroy repeats the same cleanup.
        Dialogs.dismiss(errorDialog, infoDialog, pendingDialog, sortDialog);
        errorDialog = infoDialog = pendingDialog = sortDialog = null;
    }

    @Override
    public void onDestroy() {
        // Dismiss dialogs
        super.onDestroy();
        Dialogs.dismiss(errorDialog, infoDialog, pendingDialog, sortDialog);
        errorDialog = infoDialog = pendingDialog = sortDialog = null;
    }
    //endregion

    //region Options menu
    @Override
    protected boolean getHasOptionsMenu() { return true; }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_subscriptions, menu);

        // Kept for render, which sets its icon and description, so the controller starts only once
        // the menu is created.
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout); // Is changed on render
        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar back navigation
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home item navigates back instead of reaching the controller.
            goBack();
            return true;
        }

        // Default processor
        controller.processMenuOption(item.getItemId());
        // Every other item id goes to the controller and is reported as handled, whatever the
        // controller does with it.
        return true;
    }
    //endregion

    //region Controller contract
    @Override
    protected SubscriptionController createController() {
        return new SubscriptionController(getContext(), this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_subscriptions;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        noContentText = view.findViewById(R.id.textview_no_content);
    }

    @Override
    public void renderPending(String processingText, boolean isPending, Action cancelAction) {
        // Each pending call builds and shows a new progress dialog, whose cancel action comes from
        // the controller. A false call dismisses the dialog held in pendingDialog.
        if (isPending) {
            final String subtext = getString(R.string.performing_action_subtext, processingText);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, subtext, cancelAction);
            pendingDialog.show();
        } else {
            Dialogs.dismiss(pendingDialog);
        }
    }

    @Override
    public void renderInfo(String label) {
        // Each call replaces the held info dialog reference with a new message-only dialog.
        infoDialog = Dialogs.message(getContext(), null, label, null);
        infoDialog.show();
    }

    @Override
    public void renderLoading(boolean isLoading) {
        // The null check lets the call pass without effect if the refresh layout is not bound.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(isLoading);
    }

    @Override
    public void renderError(int error) {
        // Ignore?
        if (error == 0) {
            return;
        }

        // An error code of 0 means there is nothing to report. Any other value is passed to
        // Dialogs.error to build the dialog.
        errorDialog = Dialogs.error(getContext(), error);
        errorDialog.show();
    }

    @Override
    public void renderEmpty() {
        // Toggle visibility
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);

        // Focus text
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void render(List<Content> data, Layout layout) {
        // Layout switch menu item
        switchLayoutMenuItem.setIcon(layout.icon);
        // The icon and spoken description come from the Layout value, and the description is set
        // through MenuItemCompat. Only LIST and GRID have compositions in the map, so the layout
        // passed here must be one of them.
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // Apply layout and data
        layoutCompositions.get(layout).apply(recyclerView, data);

        // Toggle visibility
        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }

    @Override
    public void renderActionRequestError(int message) {
        throw new NotImplementedError();
    }

    @Override
    public void renderContentUpdate(ListUpdate update, Layout layout) {
        // Passes an item-level change to the composition for the given layout, without re-applying
        // the whole list. As in render, only LIST and GRID resolve.
        layoutCompositions.get(layout).notifyItemUpdate(update);
    }

    @Override
    public void renderDetails() {
        // Opens SubscriptionDetailActivity through the base fragment's launch helper.
        launch(SubscriptionDetailActivity.class);
    }

    @Override
    public void renderSortSettings(SortType selectedSort, SortType[] values) {
        // Each sort type becomes a choice item whose label string is looked up only when the
        // dialog asks for it.
        SingleChoiceBuilder.SingleChoiceItem[] sortTypes = Stream.of(values)
                .map(x -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(x.getLabel()))
                .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        // The preselected position comes from indexOf: values [A, B, C] with B selected gives 1. A
        // selection that is not in the array gives -1.
        int selectedIndex = Arrays.asList(values).indexOf(selectedSort);
        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, sortTypes, selectedIndex, () -> {
            // On confirm, the checked row is read from the dialog's list view and mapped back to
            // the same index in values. A position of -1, meaning no row is checked, changes
            // nothing.
            final int index = sortDialog.getListView().getCheckedItemPosition();
            if (index >= 0) controller.setSelectedSortingMethod(values[index]);
        });
        sortDialog.show();
    }
    //endregion
}
