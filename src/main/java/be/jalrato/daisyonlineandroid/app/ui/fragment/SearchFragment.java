/*
 * Runs the search screen: a SearchView in the options menu with a cursor-backed suggestion
 * dropdown, plus a RecyclerView of results that can switch between grid and list. Input flows from
 * the SearchView listeners to the SearchController (setQuery, predictSearch, search), and the
 * controller answers through the UIHandler render methods, which update the views, the dropdown
 * and the dialogs. Recent searches and predictions share one dropdown; searchPredictions is empty
 * while history is shown, and that tells onSuggestionClick which kind of row was tapped.
 * controller.initialize() runs at the end of onCreateOptionsMenu, once the menu items and the
 * search-type label it fills exist. Dialogs are dismissed and their references dropped in both
 * onStop and onDestroyView.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchPrediction;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SearchDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.advanced_search.AdvancedSearchDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.SearchGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.SearchListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment<SearchController> implements SearchController.UIHandler {

    /**
     * Extra cursor column holding the search type name of a recent search, read back when that row
     * is clicked.
     */
    private static final String RECENT_SEARCH_SEARCH_TYPE = "recent_search_search_type";
    /**
     * Extra cursor column holding a drawable resource id, which the suggestion adapter binds to
     * the row's icon view.
     */
    private static final String RECENT_SEARCH_ICON = "recent_search_icon";

    /**
     * Handed to setThreshold on the SearchView's inner text field; Android applies a threshold of
     * 1 for values of 0 or less.
     */
    private static final int SUGGESTION_THRESHOLD = 0;
    /**
     * _ID of the "clear history" row appended after the recent searches; real rows use their index
     * 0..n-1, so -1 never collides with them.
     */
    private static final int CLEAR_HISTORY_ID = -1;

    /**
     * One adapter and layout-manager pair per Layout, built in onViewCreated and cleared in
     * onDestroyView; only GRID and LIST have entries.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();
    /**
     * Predictions currently in the dropdown, in the same order as the cursor rows; empty means the
     * dropdown shows history instead.
     */
    private final List<SearchPrediction> searchPredictions = new ArrayList<>();

    /**
     * Replaced with a new instance each time suggestions are rendered, so the SearchView must be
     * handed the new one each time.
     */
    private CursorAdapter recentSearchAdapter;

    /**
     * Stops renderDetails from starting SearchDetailActivity twice before this fragment resumes
     * again.
     */
    private boolean isDetailsLaunching;

    protected RecyclerView recyclerView;

    protected TextView textViewNoContent;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView textViewAmount;
    protected AppBarLayout appBarHint;

    private AlertDialog messageDialog;
    private AlertDialog optionsDialog;
    private AlertDialog errorDialog;
    private AlertDialog pendingDialog;
    private AlertDialog infoDialog;
    private AlertDialog sortDialog;

    private MenuItem searchMenuItem;
    private MenuItem searchExtendedAdvancedMenuItem;
    private MenuItem searchTypeMenuItem;
    private MenuItem switchLayoutMenuItem;
    private TextView searchTypeLabel;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setItemAnimator(null);

        // The grid column count comes from resources, so it can differ per screen configuration.
        int columnCount = getResources().getInteger(R.integer.num_bookshelf_columns);
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new SearchGridAdapter(this.controller), new GridLayoutManager(getContext(), columnCount)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new SearchListAdapter(this.controller), new LinearLayoutManager(getContext())));

        // Pull-to-refresh is handed to the controller, which repeats the current search.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

        // Built here so the SearchView set up in onCreateOptionsMenu has a suggestions adapter to
        // attach.
        createAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        searchTypeMenuItem = menu.findItem(R.id.search_advanced);
        // The menu item's action view is a text label showing the current search type; tapping it
        // takes the same controller path as selecting the menu item.
        searchTypeLabel = (TextView) searchTypeMenuItem.getActionView();
        searchTypeLabel.setEllipsize(TextUtils.TruncateAt.END);
        searchTypeLabel.setOnClickListener((view) -> controller.processMenuOption(R.id.search_advanced));
        searchTypeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.filter_text_color));
        searchExtendedAdvancedMenuItem = menu.findItem(R.id.search_advanced_extended);

        searchMenuItem = menu.findItem(R.id.search);
        // Expanded at once so the search field is open as soon as the screen shows.
        searchMenuItem.expandActionView();

        SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();

        AutoCompleteTextView searchTextField = (AutoCompleteTextView)searchView.findViewById(R.id.search_src_text);
        searchTextField.setThreshold(SUGGESTION_THRESHOLD);

        searchView.setQueryHint(getString(R.string.search));
        searchView.setSuggestionsAdapter(recentSearchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter hands back its cursor already moved to the clicked row, so the
                // getters below read that row.
                Cursor cursor = (Cursor)recentSearchAdapter.getItem(position);
                int searchHistoryId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                // The appended "clear history" row wipes the stored searches instead of running a
                // search.
                if (searchHistoryId == CLEAR_HISTORY_ID) {
                    controller.clearHistory();
                } else {
                    // A non-empty prediction list means the dropdown rows are predictions rather
                    // than history.
                    if (!searchPredictions.isEmpty()) {
                        // The cursor rows are assumed to be in the same order as the predictions list,
                        // so the position is used to look up the prediction and search on its ID.
                        SearchPrediction prediction = searchPredictions.get(position);
                        // Submitting with true fires onQueryTextSubmit, so the search runs on the
                        // prediction's ID rather than its displayed label.
                        searchView.setQuery(prediction.getId(), true);
                    } else {
                        // Search was started as a recent search: restore the search type
                        String searchType = cursor.getString(cursor.getColumnIndex(RECENT_SEARCH_SEARCH_TYPE));
                        if (!TextUtils.isEmpty(searchType)) {
                            // The column stores the enum name, so valueOf turns it back into the
                            // type; the screen label and the controller are both updated before
                            // the search runs.
                            SearchType searchTypeEnum = SearchType.valueOf(searchType);
                            renderSearchType(searchTypeEnum);
                            controller.setSearchType(searchTypeEnum);
                        }
                        // And also put the query in to do a normal search.
                        int index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                        // Submitting the stored query text starts a normal search through
                        // onQueryTextSubmit.
                        searchView.setQuery(cursor.getString(index), true);
                    }
                }
                return true;
            }
        });

        // Only gaining focus reaches the controller; losing focus is ignored.
        searchView.setOnQueryTextFocusChangeListener((view, focus) -> {
            if (focus) {
                controller.processQueryFocused();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Set to false after a submit, so the next text change is treated as not typed by the
            // user, for example renderQuery writing the query back.
            private boolean isTextChangedByUser = true;

            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (!TextUtils.isEmpty(newText)) {
                    controller.search(newText);
                    // Only non-empty submits reach the controller and skip the next change; an
                    // empty submit leaves typing behaviour untouched.
                    isTextChangedByUser = false;
                }
                // Returning false lets SearchView run its own submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typed text is stored and predicted; after a submit, a non-empty change is
                // ignored, and only an empty one reloads the history dropdown.
                if (isTextChangedByUser) {
                    controller.setQuery(newText);
                    controller.predictSearch(newText);
                } else if (TextUtils.isEmpty(newText)) {
                    // When the query is cleared, refresh the dropdown to show history.
                    controller.predictSearch(newText);
                }
                // Reset after every change, so exactly one change after a submit is skipped.
                isTextChangedByUser = true;
                return false;
            }
        });

        // Runs last because the controller's first renders touch the menu items and the label set
        // up above.
        controller.initialize();
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    protected SearchController createController() {
        return new SearchController(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen allows details to be launched again.
        isDetailsLaunching = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismiss any dialogs
        Dialogs.dismiss(messageDialog, optionsDialog, errorDialog, pendingDialog, infoDialog, sortDialog);
        // References are dropped after dismissing so a later render builds fresh dialogs rather
        // than reusing ones from a stopped window.
        sortDialog = null;
        infoDialog = null;
        pendingDialog = null;
        errorDialog = null;
        optionsDialog = null;
        messageDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapters are bound to the destroyed view; onViewCreated builds new ones for the next
        // view.
        layoutCompositions.clear();

        // Dismiss any dialogs
        Dialogs.dismiss(messageDialog, optionsDialog, errorDialog, pendingDialog, infoDialog, sortDialog);
        sortDialog = null;
        infoDialog = null;
        pendingDialog = null;
        errorDialog = null;
        optionsDialog = null;
        messageDialog = null;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        textViewNoContent = view.findViewById(R.id.textview_no_content);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        textViewAmount = view.findViewById(R.id.textview_search_result_amount);
        appBarHint = view.findViewById(R.id.appBarLayout_hint);
    }

    private void hideSoftKeyboard() {
        Activity currentActivity = this.getActivity();
        InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = currentActivity.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        if(currentFocusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow( currentFocusedView.getWindowToken(), 0);
        }
    }

    private void createAdapter() {
        // Maps the text and icon columns onto the row layout's views; the adapter starts with no
        // cursor, and rows arrive later through changeCursor.
        String[] from = { SearchManager.SUGGEST_COLUMN_TEXT_1, RECENT_SEARCH_ICON };
        int[] to = { R.id.recent_search_text, R.id.recent_search_icon };
        recentSearchAdapter = new SimpleCursorAdapter(getContext(), R.layout.recent_search_item, null, from, to, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller gets the first chance at every menu id; anything it does not handle goes
        // to the default handling.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void renderAdvancedSearch() {
        FragmentActivity currentActivity = getActivity();
        // The dialog is shown only when the host is a BaseActivity, which provides the show
        // method.
        if (currentActivity instanceof BaseActivity) {
            ((BaseActivity)currentActivity).show(AdvancedSearchDialogFragment.class);
        }
    }

    @Override
    public void renderLoading(boolean loading) {
        // When loading starts, the keyboard is hidden, list focus is cleared and the progress is
        // announced for accessibility; stopping only ends the spinner.
        if (loading) {
            hideSoftKeyboard();
            ViewUtils.clearFocus(recyclerView, compositeDisposable);
            swipeRefreshLayout.announceForAccessibility(getString(R.string.label_search_progress));
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(loading);
        }
    }

    @Override
    public void renderNrResults(int nrResults) {
        // A positive count shows the hint bar with the amount and moves focus to it; zero hides
        // the bar.
        if (nrResults > 0) {
            textViewAmount.setText(getString(R.string.search_hint_amount, nrResults));
            appBarHint.setVisibility(View.VISIBLE);
            ViewUtils.focus(textViewAmount, compositeDisposable);
        } else {
            appBarHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderContentList(List<Content> contentList, Layout layout) {
        // The switch-layout button shows the icon and description that belong to the layout now in
        // use.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // The composition for the given layout receives the recycler view and the new list; only
        // GRID and LIST have compositions.
        layoutCompositions.get(layout).apply(recyclerView, contentList);

        // Results hide the no-content text that renderNoContentFound shows.
        textViewNoContent.setVisibility(View.GONE);
    }

    @Override
    public void renderNoContentFound() {
        textViewNoContent.setVisibility(View.VISIBLE);
        // Focus moves to the message so accessibility services read it out.
        ViewUtils.focus(textViewNoContent, compositeDisposable);
    }

    @Override
    public void renderSearchError(int resourceId) {
        messageDialog = Dialogs.message(getContext(), "", getString(resourceId));
        messageDialog.show();
    }

    @Override
    public void renderServerMessage(String response) {
        messageDialog = Dialogs.message(getContext(), "", response);
        messageDialog.show();
    }

    @Override
    public void renderContentUpdate(ListUpdate listUpdate, Layout layout) {
        // A partial list change goes to the composition of the layout now displayed.
        layoutCompositions.get(layout).notifyItemUpdate(listUpdate);
    }

    @Override
    public void renderQuery(String query) {
        if (searchMenuItem != null) {
            // An empty query re-expands the search field; setQuery with false writes the text
            // without submitting it.
            if (TextUtils.isEmpty(query)) {
                searchMenuItem.expandActionView();
            }
            SearchView searchView = (SearchView)searchMenuItem.getActionView();
            searchView.setQuery(query, false);
        }
    }

    @Override
    public void renderDetails() {
        // Only the first request until the next onResume launches the details screen.
        if (!isDetailsLaunching) {
            isDetailsLaunching = true;
            launch(SearchDetailActivity.class);
        }
    }

    @Override
    public void renderAdvancedSearchMenu() {
        searchExtendedAdvancedMenuItem.setVisible(true);
    }

    @Override
    public void renderSearchType(SearchType searchType) {
        // The type label is hidden for simple search and shown for every other type.
        searchTypeMenuItem.setVisible(searchType != SearchType.SIMPLESEARCH);
        searchTypeLabel.setText(searchType.getLabel());
        searchTypeLabel.setContentDescription(getString(R.string.filter_label_filter, getString(searchType.getLabel())));
    }

    @Override
    public void renderAdvancedSearchOptions(List<SearchType> advancedSearchTypes, SearchType selected) {
        // Labels keep the order of advancedSearchTypes, so a checked position maps straight back
        // into that list.
        CharSequence[] labels = Stream.of(advancedSearchTypes).map((type) -> getString(type.getLabel())).toArray(CharSequence[]::new);
        optionsDialog = Dialogs.options(getContext(), R.string.title_filter_dialog, labels, advancedSearchTypes.indexOf(selected), () -> {
            // On confirm, the checked row chooses the type; the controller and the menu label are
            // both updated.
            SearchType type = advancedSearchTypes.get(optionsDialog.getListView().getCheckedItemPosition());
            controller.setSearchType(type);
            renderSearchType(type);
        });
        optionsDialog.show();
    }

    @Override
    public void renderRecentSearches(List<SearchSuggestion> searches) {
        // Reset adapter
        searchPredictions.clear();

        // Replace the cursor adapter completely instead of only swapping its data.
        if (searchMenuItem != null) {
            // The SearchView is given null first, then a newly built adapter, rather than only
            // having the cursor swapped.
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                searchView.setSuggestionsAdapter(null);
                createAdapter();
                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        // Columns: _ID for click handling, text and icon for display, and the search type so a
        // click can restore it.
        MatrixCursor matrixCursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                RECENT_SEARCH_ICON, RECENT_SEARCH_SEARCH_TYPE });
        // The clear row is added only when history exists. For example, two searches give rows
        // with _ID 0, 1 and -1; no searches give an empty cursor.
        if (searches.size() > 0) {
            for (int i = 0; i < searches.size(); i++) {
                // _ID is the list index; the search type goes in so onSuggestionClick can restore
                // it.
                matrixCursor.addRow(new Object[]{i, searches.get(i).getQuery(), R.drawable.ic_history, searches.get(i).getSearchType() });
            }
            // The clear row has icon 0 and an empty search type; the click handler recognises it
            // by _ID before reading the other columns.
            matrixCursor.addRow(new Object[]{ CLEAR_HISTORY_ID, getString(R.string.search_clear_history),
                    0, ""});
        }
        // The new cursor is handed to the freshly built adapter.
        recentSearchAdapter.changeCursor(matrixCursor);
    }

    @Override
    public void renderSearchPredictions(List<SearchPrediction> predictions, SearchType type) {

        // Reset adapter to the new predictions
        searchPredictions.clear();
        // Kept in the same order as the rows added below, so onSuggestionClick can map row i to
        // prediction i.
        searchPredictions.addAll(predictions);

        // Replace the cursor adapter completely instead of only swapping its data.
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                searchView.setSuggestionsAdapter(null);
                createAdapter();
                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        MatrixCursor matrixCursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                RECENT_SEARCH_ICON, RECENT_SEARCH_SEARCH_TYPE });
        // Predictions get no clear-history row, and the type column is not read on click because
        // that branch looks predictions up by position.
        if (predictions.size() > 0) {
            for (int i = 0; i < predictions.size(); i++) {
                matrixCursor.addRow(new Object[]{i, predictions.get(i).getLabel(), R.drawable.ic_search, type });
            }
        }
        recentSearchAdapter.changeCursor(matrixCursor);
    }

    @Override
    public void renderError(int resourceId) {
        // A resource id of 0 means there is no error to show.
        if (resourceId != 0) {
            errorDialog = Dialogs.error(getContext(), resourceId);
            errorDialog.show();
        }
    }

    @Override
    public void renderInfo(String message) {
        // Shown with a null title, unlike the server and search messages, which pass an empty one.
        infoDialog = Dialogs.message(getContext(), null, message);
        infoDialog.show();
    }

    @Override
    public void renderPending(String subtext, boolean isPending, Action action) {
        // Pending shows a progress dialog with the subtext; not pending dismisses the last one
        // shown.
        if (isPending) {

            String loading = getString(R.string.performing_action_subtext, subtext);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, loading);
            pendingDialog.show();
        } else {
            Dialogs.dismiss(pendingDialog);
        }
    }


    @Override
    public void renderActionRequestError(int error) {
        // Action request errors take the same dialog path as renderError, including skipping id 0.
        renderError(error);
    }

    @Override
    public void renderSortSettings(SortType sortType, SortType[] sortTypes) {
        // Each sort type is wrapped as a single-choice item whose label is resolved from its
        // string resource.
        SingleChoiceBuilder.SingleChoiceItem[] items = Stream.of(sortTypes).map((item) -> ((SingleChoiceBuilder.SingleChoiceItem) () -> getString(item.getLabel()))).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        // The index in sortTypes preselects the current sort method in the dialog.
        int current = Arrays.asList(sortTypes).indexOf(sortType);
        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, items, current, () -> {
            // The checked position indexes sortTypes, whose order matches the items shown.
            int position = sortDialog.getListView().getCheckedItemPosition();
            controller.setSelectedSortingMethod(sortTypes[position]);
        });
        sortDialog.show();
    }



}
