/*
 * Lists the user's reservations as a passive view for ReservationsController: the controller calls
 * the UIHandler render methods, and the fragment turns each call into view or dialog changes. A
 * grid and a list LayoutComposition are built with the view and picked by the Layout in each
 * render call. The switch-layout menu item is stored in onCreateOptionsMenu before the controller
 * is initialized, since render uses it. Refresh gestures, menu picks, adapter events and sort
 * choices are passed back to the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ReservationsController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.ReservationDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.ReservationGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.ReservationListAdapter;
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

public class ReservationsFragment extends BaseFragment<ReservationsController> implements ReservationsController.UIHandler
{
    protected RecyclerView recyclerView;
    protected TextView statusTextView;

    // Swipe to refresh
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * One composition per registered Layout; only GRID and LIST are added, so those are the only
     * layouts render and renderContentUpdate can look up.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

    // Dialogs
    private AlertDialog sortDialog;
    /**
     * Dialogs are kept in fields so the lifecycle methods can dismiss them.
     */
    private AlertDialog infoDialog;
    private AlertDialog pendingDialog;
    private AlertDialog errorDialog;

    /**
     * Set when the menu is created; render updates its icon and description to match the layout.
     */
    private MenuItem switchLayoutMenuItem;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Content recyclerview
        recyclerView.setItemAnimator(null); // disable animator
        // The grid's column count is an integer resource, so it can vary with screen
        // configuration.
        final int numColumns = getResources().getInteger(R.integer.num_bookshelf_columns);
        // Each adapter gets the controller, so item interactions go to it directly; the map is
        // rebuilt each time the view is created.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new ReservationGridAdapter(controller), new GridLayoutManager(getContext(), numColumns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new ReservationListAdapter(controller), new LinearLayoutManager(getContext())));

        // Swipe to refresh
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The spinner background is resolved to a colour value, while the spinner colours are
        // given as resource ids.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_reservations, menu);
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        // Initialized only after switchLayoutMenuItem is assigned, because render, which this can
        // lead to, dereferences it.
        controller.initialize();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Dismiss dialogs
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
        infoDialog = null;
        pendingDialog = null;
        // Clearing the references after dismissal leaves the stopped fragment holding none of
        // these three dialogs.
        errorDialog = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases adapters and layout managers tied to the destroyed view; onViewCreated creates
        // new ones for a new view.
        layoutCompositions.clear();

        // Dismiss dialogs if shown
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog, sortDialog);
        sortDialog = null;
        infoDialog = null;
        pendingDialog = null;
        errorDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Menu ids the controller does not handle return false and fall through to the base class.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Creates a new presentation controller for the reservations
     */
    @Override
    protected ReservationsController createController()
    {
        // The fragment registers itself as the controller's UI handler, which is how the render
        // calls reach it.
        return new ReservationsController(getContext(), this);
    }

    /**
     * View binder for the fragment
     */
    @Override
    protected void bindViews(View view)
    {
        // These fields are used in onViewCreated straight after super returns, so they must be set
        // by then.
        recyclerView = view.findViewById(R.id.recyclerview_reservations);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        statusTextView = view.findViewById(R.id.reservations_status_textview);
    }

    @Override
    protected boolean getHasOptionsMenu()
    {
        return true;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_reservations;
    }

    /**
     * Shared by the offline, error and empty states: the list is hidden so only the message is
     * visible, and showContentList reverses it.
     */
    private void showStatusMessage(@StringRes int message)
    {
        recyclerView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(message);
    }

    private void showContentList()
    {
        recyclerView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);
    }

    @Override
    public void renderLoading(final boolean loading)
    {
        // Protects against a loading update arriving before the view is bound.
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(loading);
        }
    }

    @Override
    public void render(final List<Content> books, final Layout layout)
    {
        // Ignore invalid state
        if (books == null)
        {
            // A null list keeps the current screen, list or status message, as it is.
            return;
        }

        // Success
        showContentList();

        // Update layout icon
        switchLayoutMenuItem.setIcon(layout.icon);
        // The content description gives the icon-only menu item a spoken label for the current
        // layout.
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // Apply adapter
        layoutCompositions.get(layout).apply(recyclerView, books);
    }

    @Override
    public void renderOffline()
    {
        // The offline state shows the content-failed text.
        showStatusMessage(R.string.reservations_error_content_failed);
    }

    @Override
    public void renderError(@StringRes int errorRes)
    {
        showStatusMessage(errorRes);
    }

    @Override
    public void renderEmptyList()
    {
        showStatusMessage(R.string.reservations_error_content_empty);
    }

    @Override
    public void renderDetails()
    {
        launch(ReservationDetailActivity.class);
    }

    @Override
    public void renderInfo(String info)
    {
        // No title is given, so the dialog shows only the message.
        infoDialog = Dialogs.message(getContext(), null, info);
        infoDialog.show();
    }

    @Override
    public void renderPending(String title, boolean pending, Action action)
    {
        if (pending)
        {
            // The reservation action's title fills the progress text, and the dialog stays until
            // renderPending arrives with pending false.
            final String message = getString(R.string.performing_action_subtext, title);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, message);
            pendingDialog.show();
        } else
        {
            Dialogs.dismiss(pendingDialog);
        }
    }

    @Override
    public void renderActionRequestError(@StringRes int error)
    {
        // A zero resource id means no message, so no error dialog is shown.
        if (error != 0)
        {
            errorDialog = Dialogs.error(getContext(), error);
            errorDialog.show();
        }
    }

    @Override
    public void renderContentUpdate(ListUpdate listUpdate, Layout layout)
    {
        // Content has been updated
        layoutCompositions.get(layout).notifyItemUpdate(listUpdate);
    }

    @Override
    public void renderSortSettings(SortType selectedSortType, SortType[] sortTypes)
    {
        // Create choices
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(sortTypes)
                .map(sortType -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(sortType.getLabel()))
                .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        // The choices and this index both follow the order of sortTypes; indexOf returns -1 if the
        // current type is missing.
        int preSelected = Arrays.asList(sortTypes).indexOf(selectedSortType);
        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, choices, preSelected, () ->
        {
            // Save selected sort type
            int selected = sortDialog.getListView().getCheckedItemPosition();
            controller.setSelectedSortingMethod(sortTypes[selected]);
        });

        sortDialog.show();
    }
}
