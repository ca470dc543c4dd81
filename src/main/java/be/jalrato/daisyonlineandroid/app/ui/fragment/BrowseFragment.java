/*
 * Shows a browse screen and acts as the UI handler for a BrowseController. The fragment creates
 * the controller with itself as the callback target, and the controller then decides what appears
 * by calling the render methods. Book-list categories are shown with one linear adapter. Content
 * categories go through a grid or list composition, picked by the Layout value the controller
 * passes in. Menu choices and back presses are offered to the controller first. The menu item must
 * exist before controller.initialize() runs, and open dialogs are dismissed and dropped when the
 * fragment stops or its view is destroyed.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.BrowseController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.BrowseDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.BrowseBookListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.BrowseGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.BrowseListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import java.util.HashMap;
import java.util.Map;

public class BrowseFragment extends BaseFragment<BrowseController> implements BrowseController.UIHandler
{
    @SuppressWarnings("unused")
    private static final String TAG = "BrowseFragment";

    private BrowseBookListAdapter browseListAdapter;
    /**
     * Holds one composition per Layout, each pairing an adapter with a layout manager. It is
     * filled with GRID and LIST in onViewCreated and emptied in onDestroyView, so lookups in the
     * render methods need a live view and one of those two keys, or get returns null.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();
    /**
     * Used only for book-list categories together with browseListAdapter, and kept apart from the
     * LIST composition's own manager.
     */
    private LinearLayoutManager linearLayoutManager;
    private MenuItem switchLayoutMenuItem;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView statusTextView;

    /**
     * Only the most recent dialog of each kind is held, and these references are the ones that
     * onStop and onDestroyView dismiss.
     */
    private AlertDialog errorDialog, infoDialog, pendingDialog;

    @Override
    protected BrowseController createController()
    {
        return new BrowseController(getActivity(), this);
    }

    @Override
    protected void bindViews(View view)
    {
        recyclerView = view.findViewById(R.id.browse_recyclerview);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        statusTextView = view.findViewById(R.id.browse_status_textview);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_browse;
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

        // Item animations are switched off, so partial updates from renderContentUpdate are
        // applied without animated change transitions.
        recyclerView.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(getContext());

        browseListAdapter = new BrowseBookListAdapter(controller);

        // The column count comes from an integer resource, so it can differ between device
        // configurations.
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new BrowseGridAdapter(controller), new GridLayoutManager(getContext(), columns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new BrowseListAdapter(controller), new LinearLayoutManager(getContext())));

        // The pull gesture is disabled, so the spinner appears only when renderLoading sets it
        // refreshing.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_content_discovery, menu);
        // This item must be found before initialize below, since both render methods call
        // setVisible on it.
        this.switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The controller gets the first chance to handle the item, and default handling runs only
        // when it returns false.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
        // Clearing the references stops later dismiss calls from reaching dialogs that belonged to
        // a stopped screen.
        infoDialog = pendingDialog = errorDialog = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the adapters and managers built for the old view; onViewCreated builds both
        // entries again for the next view.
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
        // A status message replaces the list entirely, and the next successful render call shows
        // the list and hides the text again.
        recyclerView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(messageResourceId);
    }

    @Override
    public void renderLoading(boolean loading)
    {
        swipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    public void render(BrowseController.BookListCategory category)
    {
        setTitle(category.getName());
        // Book lists have no grid form, so the layout switch is hidden.
        switchLayoutMenuItem.setVisible(false);

        recyclerView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(browseListAdapter);
        browseListAdapter.setItems(category.getBookLists());
    }

    @Override
    public void render(BrowseController.ContentCategory category, Layout layout)
    {
        setTitle(category.getName());
        switchLayoutMenuItem.setVisible(true);

        recyclerView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);

        // The switch item takes the icon and spoken description stored on the current Layout
        // value.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // Delegates display to the composition that matches layout, passing the recycler and the
        // category's content.
        layoutCompositions.get(layout).apply(recyclerView, category.getContentList());
    }

    @Override
    public void renderContentUpdate(ListUpdate updateInfo, Layout layout)
    {
        // Passes a partial list change to the given layout's composition instead of re-rendering
        // the whole list.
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
        launch(BrowseDetailActivity.class);
    }

    @Override
    public void renderActionRequestError(int messageId)
    {
        // Zero is never a valid Android resource ID, so it means no message and no dialog is
        // shown.
        if (messageId != 0)
        {
            errorDialog = Dialogs.error(getContext(), messageId);
            errorDialog.show();
        }
    }

    @Override
    public void renderInfo(String message)
    {
        // A null title is passed, so only the message string is supplied to the dialog.
        infoDialog = Dialogs.message(getContext(), null, message);
        infoDialog.show();
    }

    @Override
    public void renderPending(String message, boolean showPending, Action action)
    {
        if (showPending)
        {
            // The caller's text is formatted into a wait subtext string before it is displayed.
            message = getString(R.string.performing_action_subtext, message);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, message);
            pendingDialog.show();
        }
        else
        {
            // The reference stays set after this dismiss, until onStop or onDestroyView clears it.
            Dialogs.dismiss(pendingDialog);
        }
    }

    private void setTitle(String title)
    {
        FragmentActivity activity = getActivity();
        // getActivity returns null while the fragment is detached, in which case the title is left
        // unchanged.
        if (activity != null)
        {
            // A category with no name falls back to the generic browse title.
            activity.setTitle(title == null ? getString(R.string.browse_title) : title);
        }
    }
}
