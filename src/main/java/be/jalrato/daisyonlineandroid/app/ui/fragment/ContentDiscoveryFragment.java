/*
 * Shows the content discovery screen and serves as the UI handler for a
 * ContentDiscoveryController. The fragment creates the controller with itself as the callback, and
 * the controller decides what appears by calling the render methods. Book-list categories use one
 * linear adapter, while content categories go through a grid or list composition selected by the
 * Layout value passed in. Menu choices and back presses reach the controller first. While loading,
 * a separate progress bar takes the list's place. Error, info and pending dialogs are dismissed
 * and forgotten when the fragment stops or its view is destroyed.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.ContentDiscoveryDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.ContentDiscoveryBookListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.ContentDiscoveryGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.ContentDiscoveryListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import java.util.HashMap;
import java.util.Map;

public class ContentDiscoveryFragment extends BaseFragment<ContentDiscoveryController> implements ContentDiscoveryController.UIHandler
{
    @SuppressWarnings("unused")
    private static final String TAG = "ContentDiscoveryFragment";

    private ContentDiscoveryBookListAdapter contentDiscoveryListAdapter;
    /**
     * Built in onViewCreated with exactly two entries, GRID and LIST, and cleared in
     * onDestroyView. Calling render or renderContentUpdate with any other key, or after the view
     * is gone, gets null from the map.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();
    /**
     * Reserved for the book-list adapter, so switching between book lists and content never reuses
     * the LIST composition's manager.
     */
    private LinearLayoutManager linearLayoutManager;
    private MenuItem switchLayoutMenuItem;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView statusTextView;
    /**
     * Made visible only by renderLoading(true), and hidden again by renderLoading(false).
     */
    protected ProgressBar progressBar;

    /**
     * Each field keeps only the latest dialog of its kind, and these are what the stop and destroy
     * callbacks dismiss.
     */
    private AlertDialog errorDialog, infoDialog, pendingDialog;

    @Override
    protected ContentDiscoveryController createController()
    {
        return new ContentDiscoveryController(getActivity(), this);
    }

    @Override
    protected void bindViews(View view)
    {
        recyclerView = view.findViewById(R.id.content_discovery_recyclerview);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        statusTextView = view.findViewById(R.id.content_discovery_status_textview);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_content_discovery;
    }

    @Override
    protected boolean getHasOptionsMenu()
    {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without an item animator, partial updates pushed through renderContentUpdate change rows
        // in place with no animation.
        recyclerView.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(getContext());

        contentDiscoveryListAdapter = new ContentDiscoveryBookListAdapter(controller);

        // Taken from a resource, so the grid width in columns can change with screen
        // configuration.
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new ContentDiscoveryGridAdapter(controller), new GridLayoutManager(getContext(), columns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new ContentDiscoveryListAdapter(controller), new LinearLayoutManager(getContext())));

        // Refresh cannot be triggered by pulling, and the spinner is driven only from
        // renderLoading.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_content_discovery, menu);
        // Assigned ahead of initialize because both render overloads dereference this item.
        this.switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Falls through to the base implementation only when the controller reports the option as
        // unhandled.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
        // Nulling the fields keeps a stopped screen from holding on to dialogs it no longer shows.
        infoDialog = pendingDialog = errorDialog = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Discards adapters and managers tied to the destroyed view, and the next onViewCreated
        // recreates them.
        layoutCompositions.clear();
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
        infoDialog = pendingDialog = errorDialog = null;
    }

    @Override
    public boolean onBackPressed()
    {
        return controller.onBackButtonPressed();
    }

    private void renderStatusMessage(int messageResourceId)
    {
        // The status text takes over the screen by hiding the recycler, and a later render call
        // restores the list.
        recyclerView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(messageResourceId);
    }

    @Override
    public void renderLoading(boolean loading)
    {
        // Unlike BrowseFragment, loading here hides the list and shows the progress bar as well as
        // setting the swipe spinner, and loading false shows the list again.
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    public void render(ContentDiscoveryController.BookListCategory category)
    {
        setTitle(category.getName());
        // The grid/list switch is meaningless for book lists, so it is hidden here and shown again
        // for content categories.
        switchLayoutMenuItem.setVisible(false);

        recyclerView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(contentDiscoveryListAdapter);
        contentDiscoveryListAdapter.setItems(category.getBookLists());
    }

    @Override
    public void render(ContentDiscoveryController.ContentCategory category, Layout layout)
    {
        setTitle(category.getName());
        switchLayoutMenuItem.setVisible(true);

        recyclerView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);

        // The icon and accessibility description both come from fields of the chosen Layout value.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // The matching composition receives the recycler view and the content list and handles the
        // display.
        layoutCompositions.get(layout).apply(recyclerView, category.getContentList());
    }

    @Override
    public void renderContentUpdate(ListUpdate updateInfo, Layout layout)
    {
        // Only the changed part of the list is forwarded, through the composition for the given
        // layout.
        layoutCompositions.get(layout).notifyItemUpdate(updateInfo);
    }

    @Override
    public void renderOffline()
    {
        renderStatusMessage(R.string.content_discovery_error_content_failed);
    }

    @Override
    public void renderError(int messageResourceId)
    {
        renderStatusMessage(messageResourceId);
    }

    @Override
    public void renderEmptyList()
    {
        renderStatusMessage(R.string.content_discovery_error_content_empty);
    }

    @Override
    public void renderDetails()
    {
        launch(ContentDiscoveryDetailActivity.class);
    }

    @Override
    public void renderActionRequestError(int messageId)
    {
        // A zero ID is treated as no message, since Android never assigns zero to a resource, so
        // no dialog is shown.
        if (messageId != 0)
        {
            errorDialog = Dialogs.error(getContext(), messageId);
            errorDialog.show();
        }
    }

    @Override
    public void renderInfo(String message)
    {
        // The dialog is built with a null title and just the message string.
        infoDialog = Dialogs.message(getContext(), null, message);
        infoDialog.show();
    }

    @Override
    public void renderPending(String message, boolean showPending, Action action)
    {
        if (showPending)
        {
            // The incoming text is formatted into the performing-action subtext before it is shown
            // under the wait label.
            message = getString(R.string.performing_action_subtext, message);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, message);
            pendingDialog.show();
        }
        else
        {
            // The dismissed dialog stays referenced until onStop or onDestroyView nulls the field.
            Dialogs.dismiss(pendingDialog);
        }
    }

    private void setTitle(String title)
    {
        FragmentActivity activity = getActivity();
        // The title is skipped when getActivity returns null, which happens while the fragment is
        // detached.
        if (activity != null)
        {
            // An unnamed category shows the content discovery title instead.
            activity.setTitle(title == null ? getString(R.string.content_discovery) : title);
        }
    }
}
