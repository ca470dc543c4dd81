/*
 * Shows a user's content editions as a grid or list with pull-to-refresh and an options menu,
 * acting as the view half of an MVC pair with EditionsController. The controller is created with
 * this fragment as its UI handler and calls back into the render methods to show loading state,
 * items, an empty message, dialogs, permission requests and other screens. onViewCreated builds
 * one adapter and layout-manager pair per Layout, and the controller is only initialized after the
 * menu is inflated. Open dialogs are kept in fields so that onStop and onDestroyView can dismiss
 * them and drop the references.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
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
import be.jalrato.daisyonlineandroid.app.core.controller.EditionsController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SubscriptionActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.EditionListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.EditionsGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment representing the editions MVC View
 */
public class EditionsFragment extends BaseFragment<EditionsController> implements EditionsController.UIHandler {
    /**
     * Tags requests sent from renderPermissionRequest, so onRequestPermissionsResult only forwards
     * results that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 89;
    /**
     * Holds one composition per Layout, GRID and LIST, built in onViewCreated and cleared in
     * onDestroyView; render looks the passed layout up here.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();
    /**
     * Each dialog field holds the last dialog of its kind that was created, so the lifecycle
     * methods can dismiss it.
     */
    private AlertDialog errorDialog;
    private AlertDialog progressDialog;
    private AlertDialog optionsDialog;
    /**
     * Shared by the remove and cancel-download confirmations; whichever was rendered last is the
     * one kept.
     */
    private AlertDialog confirmationDialog;
    private AlertDialog downloadConfirmation;
    /**
     * Stays null until onCreateOptionsMenu runs; the button render methods check for null, but
     * render uses it directly.
     */
    private MenuItem switchLayoutMenuItem;
    private MenuItem subscriptionMenuItem;
    protected RecyclerView recyclerView;
    protected TextView noContentText;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Create MVC Controller for this Fragment
     */
    @Override
    protected EditionsController createController() {
        // Passing this as the UIHandler is what routes the controller's render calls back into
        // this fragment.
        return new EditionsController(getContext(), this);
    }

    /**
     * Bind all needed Views
     */
    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        noContentText = view.findViewById(R.id.textview_no_content);
    }

    /**
     * Say that we want to use a OptionsMenu for this Fragment
     */
    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    /**
     * Return the Layout resource Id that this Fragment can use
     */
    @Override
    protected int getLayoutResource() {
        // The inflated layout must contain the three ids that bindViews looks up.
        return R.layout.fragment_subscriptions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Create all necessary view logic, to make the View working
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no item animator, item updates redraw in place without add, remove or change
        // animations.
        recyclerView.setItemAnimator(null);
        // The grid column count comes from a resource, so it can vary by configuration qualifiers.
        int count = getResources().getInteger(R.integer.num_bookshelf_columns);
        // Both compositions share the same controller, so switching layout only changes which pair
        // is applied to the recycler view.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new EditionsGridAdapter(controller), new GridLayoutManager(getContext(), count)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new EditionListAdapter(controller), new LinearLayoutManager(getContext())));
        // The controller reports refresh progress back through renderLoading, which drives the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the fields means a later renderProgress call builds a new dialog instead of
        // updating the message of a dismissed one.
        Dialogs.dismiss(errorDialog, progressDialog, optionsDialog, confirmationDialog, downloadConfirmation);
        errorDialog = null;
        progressDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        downloadConfirmation = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialogs.dismiss(errorDialog, progressDialog, optionsDialog, confirmationDialog, downloadConfirmation);
        errorDialog = null;
        progressDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        downloadConfirmation = null;
        // Drops the adapters and layout managers along with the view; the next onViewCreated
        // builds fresh ones.
        layoutCompositions.clear();
    }

    @Override
    public boolean onBackPressed() {
        // The controller alone decides whether the back press is consumed.
        return controller.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_editions, menu);
        subscriptionMenuItem = menu.findItem(R.id.subscriptions);
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        // Called once the menu exists (after onViewCreated), so any render callback the controller
        // triggers finds the compositions, the refresh listener and the switch layout item.
        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled here; every other item id goes to the controller, and true is
        // returned in both cases.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        controller.processMenuOption(item.getItemId());
        return true;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the permission names are forwarded, one call per name; grantResults is not
                // read here.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    controller.permissionResult(permission);
                }
        }
    }

    @Override
    public void renderLoading(boolean isLoading) {
        // The guard skips calls made before bindViews has run.
        if (swipeRefreshLayout != null) {
            if (isLoading) {
                // Only the start of loading is announced to accessibility services; stopping is
                // silent.
                swipeRefreshLayout.announceForAccessibility(getString(R.string.label_bookshelf_progress));
            }
            swipeRefreshLayout.setRefreshing(isLoading);
        }
    }

    @Override
    public void renderError(@StringRes int message) {
        // Zero is treated as "no message", so no dialog is shown.
        if (message != 0) {
            errorDialog = Dialogs.error(getContext(), message);
            errorDialog.show();
        }
    }

    @Override
    public void renderEmpty() {
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void render(List<Content> list, Layout layout) {
        // The switch button's icon and description follow the layout being shown; this needs the
        // menu to exist, which the controller's initialization timing provides.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));
        layoutCompositions.get(layout).apply(recyclerView, list);
        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }

    @Override
    public void renderProgress(BookshelfController.LoadContentState state, Action action) {
        // NONE closes any progress dialog and returns before a message is looked up; each other
        // handled state picks a label.
        @StringRes int message = 0;
        switch (state) {
            case NONE:
                if (progressDialog != null) {
                    Dialogs.dismiss(progressDialog);
                    progressDialog = null;
                }
                return;
            case REQUESTING_RESOURCES:
                message = R.string.label_request_resources;
                break;
            case DOWNLOADING_RESOURCES:
                message = R.string.label_download_resources;
                break;
            case SYNCING_BOOKMARKS:
                message = R.string.label_sync_bookmarks;
                break;
        }
        String messageValue = getString(message);
        // The first state creates the dialog and later states only change its text, so
        // REQUESTING_RESOURCES followed by DOWNLOADING_RESOURCES shows one dialog with changing
        // text. The action used is the one captured on creation; after it runs, the dialog is
        // dismissed and nulled so the next state opens a new one.
        if (progressDialog == null) {
            progressDialog = Dialogs.progress(getContext(), R.string.label_opening_book, messageValue, () -> {
                action.perform();
                Dialogs.dismiss(progressDialog);
                progressDialog = null;
            });
            progressDialog.show();
        } else {
            progressDialog.setMessage(messageValue);
        }
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback) {
        // Titles keep the order of volumes, so the checked list position indexes volumes directly.
        CharSequence[] choices = Stream.of(volumes).map(Volume::getTitle).toArray(size -> new CharSequence[size]);
        // The checked position is read from the dialog field when the option callback fires, not
        // when the dialog is built.
        optionsDialog = Dialogs.options(getContext(), R.string.label_volumes, choices, () -> callback.invoke(volumes.get(optionsDialog.getListView()
                .getCheckedItemPosition())));
        optionsDialog.show();
    }

    @Override
    public void renderReader(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable) {
        // Both EPUB readable types open the EPUB reader; a readable of any other type launches
        // nothing.
        if (readable instanceof EpubReadable || readable instanceof EpubStreamReadable) {
            launch(EpubReaderActivity.class);
        } else if (readable instanceof DaisyReadable) {
            launch(DaisyReaderActivity.class);
        }
    }

    @Override
    public void renderDownloadConfirmation(Content content, boolean wifiOnly, boolean usingCellularData, Action downloadAction) {
        String size;
        // Sizes under 1024 bytes, including zero, use the text without a size; larger ones are
        // shown in a readable unit by Formatter.formatFileSize.
        if (content.getSize() >= 1024L) {
            size = getString(R.string.download_content_text, Formatter.formatFileSize(getContext(), content.getSize()));
        } else {
            size = getString(R.string.download_content_text_no_size);
        }
        // By default, confirming runs downloadAction.
        downloadConfirmation = Dialogs.confirmation(getContext(), content.getTitle(), size, () -> downloadAction.perform());
        // With wifiOnly and usingCellularData both set, a plain message dialog replaces the
        // confirmation, so no download action is offered. With wifiOnly set and usingCellularData
        // clear, the plain confirmation is kept.
        if (wifiOnly) {
            if (usingCellularData) {
                String message = getString(R.string.mobile_data_wifi_only_text);
                downloadConfirmation = Dialogs.message(getContext(), content.getTitle(), message);
            }
        } else if (usingCellularData) {
            // On cellular data without wifiOnly, the warning comes first, then a blank line, then
            // the size sentence, and the dialog still offers the download.
            String message = getString(R.string.mobile_data_text) + "\n\n" + size;
            downloadConfirmation.setMessage(message);
        }
        downloadConfirmation.show();
    }

    @Override
    public void renderFeedback() {
        FragmentActivity activity = getActivity();
        // The feedback screen opens only when the host is a BaseActivity; otherwise the call does
        // nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).launch(ContentFeedBackActivity.class);
        }
    }

    @Override
    public void renderRemoveDownloadConfirmation(Content content, Action downloadAction) {
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_remove_dialog, R.string.remove_content_text, () -> downloadAction.perform());
        confirmationDialog.show();
    }

    @Override
    public void renderCancelDownloadConfirmation(Content content, Action downloadAction) {
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_cancel_download_dialog, R.string.cancel_download_text, () -> downloadAction.perform());
        confirmationDialog.show();
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void renderContentUpdate(ListUpdate listUpdate, Layout layout) {
        // Both compositions get the update: subscriptions always show as a list, whatever layout is
        // passed, and only the composition on screen redraws.
        for (LayoutComposition<Content> composition : layoutCompositions.values()) {
            composition.notifyItemUpdate(listUpdate);
        }
    }

    @Override
    public void renderSwitchLayoutButton(boolean showButton) {
        // If the menu is not yet created, the call does nothing and the requested visibility is
        // not stored.
        if (switchLayoutMenuItem != null) {
            switchLayoutMenuItem.setVisible(showButton);
        }
    }

    @Override
    public void renderSubscriptionsButton(boolean showLogin) {
        if (subscriptionMenuItem != null) {
            subscriptionMenuItem.setVisible(showLogin);
        }
    }

    @Override
    public void renderSubscriptions() {
        launch(SubscriptionActivity.class);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void renderPermissionRequest(String permission) {
        // The outcome arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }
}
