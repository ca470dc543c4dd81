/*
 * Shows the locally stored books in a refreshable grid or list, and turns the controller's render
 * calls into changes to views, the menu and dialogs. The controller made in createController
 * drives the screen. The fragment only passes user actions back to it: pull to refresh, the
 * add-files button, menu items and dialog choices. Two layout compositions, each pairing an
 * adapter with a layout manager, are built once the view exists, and render picks one by the
 * Layout it is given. The controller is initialized only after the options menu is inflated,
 * because render updates the switch-layout menu item.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.AltAppBarActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.LocalBookshelfGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.LocalBookshelfListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base.LocalBookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.ScopedStorageFragment;

import com.annimon.stream.Stream;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBookshelfFragment extends ScopedStorageFragment<LocalBookshelfController> implements LocalBookshelfController.UIHandler {

    /**
     * Holds one adapter and layout manager pair per Layout. It is filled in onViewCreated and
     * cleared in onDestroyView, so render finds no entry before the view is built or after it is
     * torn down.
     */
    private final Map<Layout, LayoutComposition<LocalBookshelfController.LocalContent>> layoutCompositions = new HashMap<>();
    protected RecyclerView recyclerView;
    /**
     * Kept together with menu from onCreateOptionsMenu, so selection mode can later replace the
     * menu contents without a new menu callback.
     */
    private MenuInflater menuInflater;
    private Menu menu;
    /**
     * Action bar title saved when selection mode starts; it stays empty or null while no title is
     * saved.
     */
    private String originalTitle;
    private MenuItem switchLayoutMenuItem;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected FloatingActionButton addDirectoriesButton;
    protected FloatingActionButton addFilesButton;

    protected TextView noContentText;
    private AlertDialog sortDialog;
    private AlertDialog progressDialog;
    private AlertDialog errorDialog;
    private AlertDialog optionsDialog;
    private AlertDialog confirmationDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no item animator, list updates redraw rows in place instead of animating changes.
        recyclerView.setItemAnimator(null);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);
        // Both adapters wrap the same controller, so clicks and selections reach one place
        // whichever layout is shown.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new LocalBookshelfGridAdapter(controller), new GridLayoutManager(getContext(), columns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new LocalBookshelfListAdapter(controller), new LinearLayoutManager(getContext())));

        // The refresh spinner stays on until renderLoading(false) turns it off.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

        addDirectoriesButton.setVisibility(View.GONE);
        addDirectoriesButton.setVisibility(View.GONE);
        // Only the add-files button gets a click handler; it asks the controller to add content
        // with the flag false.
        addFilesButton.setOnClickListener(view1 -> controller.addContent(false));
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        this.menu = menu;
        this.menuInflater = menuInflater;
        menuInflater.inflate(R.menu.menu_local_bookshelf, menu);
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        // This must follow findItem: render uses switchLayoutMenuItem, which is null until this
        // point.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Open dialogs are closed when the fragment stops. The fields are nulled so later checks,
        // such as the one in renderOpeningBook, do not act on a dismissed dialog.
        Dialogs.dismiss(progressDialog, errorDialog, optionsDialog, confirmationDialog, sortDialog);
        progressDialog = null;
        errorDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        sortDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops adapters and layout managers tied to the destroyed view; onViewCreated builds new
        // ones.
        layoutCompositions.clear();
        Dialogs.dismiss(progressDialog, errorDialog, optionsDialog, confirmationDialog, sortDialog);
        progressDialog = null;
        errorDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        sortDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller gets the first chance at every item. Only when it returns false does the
        // superclass handle it.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Applies the same rule to both adapters, so switching layout keeps it. renderLoading passes
     * !loading, which blocks selection during a refresh.
     */
    private void setAllowSelectionMode(boolean allow) {
        for (LayoutComposition<LocalBookshelfController.LocalContent> composition : layoutCompositions.values()) {
            ((LocalBookshelfAdapter) composition.getAdapter()).setAllowSelectionMode(allow);
        }
    }

    @Override
    protected LocalBookshelfController createController() {
        return new LocalBookshelfController(this, getContext());
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        addDirectoriesButton = view.findViewById(R.id.button_add_directories);
        addFilesButton = view.findViewById(R.id.button_add_files);
        noContentText = view.findViewById(R.id.textview_no_content);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_local_bookshelf;
    }

    @Override
    public void renderLoading(boolean loading) {
        // Guards against calls that arrive before bindViews has set the view.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(loading);
            setAllowSelectionMode(!loading);
        }
    }

    @Override
    public void renderOpeningBook(boolean loading) {
        // Each true creates a new progress dialog and stores it in the field. False dismisses the
        // stored one, if any.
        if (loading) {
            progressDialog = Dialogs.progress(getContext(), R.string.label_opening_book);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void renderError(int messageResId) {
        // A resource id of 0 means there is nothing to show, so no dialog is created.
        if (messageResId != 0) {
            errorDialog = Dialogs.error(getContext(), messageResId);
            errorDialog.show();
        }
    }

    @Override
    public void render(List<LocalBookshelfController.LocalContent> content, Layout layout) {
        // The icon and its spoken description both come from the Layout the controller chose.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));
        // The composition for the requested layout is applied to the RecyclerView along with the
        // content. The list is then shown and the empty-state text hidden.
        layoutCompositions.get(layout).apply(recyclerView, content);
        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback) {
        // Titles keep the order of volumes, so the checked row position maps straight back to a
        // Volume by index.
        CharSequence[] tocItemsString = Stream.of(volumes)
                .map(Volume::getTitle)
                .toArray(CharSequence[]::new);
        optionsDialog = Dialogs.options(getContext(), R.string.label_volumes, tocItemsString, () -> {
            // The checked position is read when the user confirms, from the dialog stored just
            // before show.
            Volume ruleSet = volumes.get(optionsDialog.getListView().getCheckedItemPosition());
            callback.invoke(ruleSet);
        });
        optionsDialog.show();
    }

    @Override
    public void renderReader(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable) {
        // A readable of neither type launches nothing.
        if (readable instanceof EpubReadable) {
            launch(EpubReaderActivity.class);
        } else if (readable instanceof DaisyReadable) {
            launch(DaisyReaderActivity.class);
        }
    }

    @Override
    public void renderRemoveConfirmation(Action confirmCallback) {
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_remove_dialog, R.string.remove_content_text, () -> confirmCallback.perform());
        confirmationDialog.show();
    }

    @Override
    public void renderEmpty() {
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        // Moves focus to the empty-state text so it is where the user lands.
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void renderSortSettings(SortType sortMethod) {
        // This array fixes the order of the choices: a row's index in the dialog equals its index
        // here. For example, a current method of SORT_BY_TITLE gives selectedIndex 1. A method not
        // in the array gives -1.
        SortType[] items = {SortType.SORT_BY_LAST_USED, SortType.SORT_BY_TITLE};
        // Both entries of items pass this filter, so the rows line up with items one to one, and
        // items[index] below is the one picked.
        SingleChoiceBuilder.SingleChoiceItem[] singleChoiceItems = Stream.of(items)
                .filter(sort -> sort != SortType.SORT_BY_AUTHOR && sort != SortType.SORT_BY_ADDED_DATE)
                .map(sorType -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(sorType.getLabel()))
                .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        int selectedIndex = Arrays.asList(items).indexOf(sortMethod);
        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, singleChoiceItems, selectedIndex, () -> {
            int index = sortDialog.getListView().getCheckedItemPosition();
            controller.setSelectedSortingMethod(items[index]);
        });
        sortDialog.show();
    }

    @Override
    public void renderSelectionMenu(int selected) {
        // Selection mode swaps the whole menu for the selection menu. switchLayoutMenuItem then
        // refers to a removed item until renderOriginalMenu finds it again.
        menu.clear();
        menuInflater.inflate(R.menu.menu_local_bookshelf_selection, menu);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // The title is saved only once per selection session, so later calls do not store
                // a count. For example, "Books", then 1 selected shows "1", and 2 shows "2", while
                // originalTitle stays "Books".
                if (TextUtils.isEmpty(originalTitle)) {
                    originalTitle = (String) actionBar.getTitle();
                }
                actionBar.setTitle(String.valueOf(selected));
            }
        }
    }

    @Override
    public void renderOriginalMenu() {
        menu.clear();
        menuInflater.inflate(R.menu.menu_local_bookshelf, menu);
        // Must be looked up again, because clear removed the item that render would otherwise
        // update.
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
            // The title is restored only if one was saved. It is then cleared so the next
            // selection session saves it again.
            if (actionBar != null && !TextUtils.isEmpty(originalTitle)) {
                actionBar.setTitle(originalTitle);
                originalTitle = null;
            }
        }
        // Clears selections in both adapters, not only the one shown, so switching layout shows
        // nothing still selected.
        for (LayoutComposition<LocalBookshelfController.LocalContent> composition : layoutCompositions.values()) {
            ((LocalBookshelfAdapter) composition.getAdapter()).clearSelections();
        }
    }
}
