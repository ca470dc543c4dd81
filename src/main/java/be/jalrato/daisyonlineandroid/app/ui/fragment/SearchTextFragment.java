/*
 * Runs the search-in-text screen: a SearchView in the menu with a recent-search dropdown, and a
 * RecyclerView listing matches through SearchTextAdapter. A submit sends the query to
 * SearchTextController.search and hides the keyboard; the controller pushes results through
 * render, history through renderRecentSearches, and leaves the screen through renderReader. Typing
 * alone triggers nothing; only a submit or a suggestion click starts a search. Losing focus
 * collapses the search field, and renderSearchActionView opens it again. controller.initialize()
 * runs at the end of onCreateOptionsMenu, after searchItem is set.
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

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchtext.SearchTextAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import java.util.List;

public class SearchTextFragment extends BaseFragment<SearchTextController> implements SearchTextController.UIHandler {

    /**
     * Handed to setThreshold on the search field; Android applies 1 for values of 0 or less.
     */
    private static final int SUGGESTION_THRESHOLD = 0;
    /**
     * _ID of the appended "clear history" row; history rows use their index 0..n-1, so -1 never
     * collides.
     */
    private static final int CLEAR_HISTORY_ID = -1;
    private static final String RECENT_SEARCH_ICON = "recent_search_icon";

    /**
     * Rebuilt on each renderRecentSearches, so the SearchView is handed the new instance each
     * time.
     */
    private CursorAdapter recentSearchAdapter;

    protected RecyclerView recyclerView;

    private SearchTextAdapter adapter;
    private MenuItem searchItem;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchTextAdapter(controller);
        recyclerView.setAdapter(adapter);
        // Built here so the SearchView in onCreateOptionsMenu has a suggestions adapter to attach.
        createAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_text, menu);

        searchItem = menu.findItem(R.id.search);

        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        AutoCompleteTextView searchHint = search.findViewById(R.id.search_src_text);
        searchHint.setThreshold(SUGGESTION_THRESHOLD);

        search.setQueryHint(getString(R.string.search_text_title));

        // Focus leaving the field collapses the search action view; renderSearchActionView expands
        // it again.
        search.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchItem.collapseActionView();
            }
        });

        search.setSuggestionsAdapter(recentSearchAdapter);
        search.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter returns its cursor moved to the clicked row.
                Cursor cursor = (Cursor)recentSearchAdapter.getItem(position);

                int searchHistoryId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                // The clear row wipes the history instead of searching.
                if (searchHistoryId == CLEAR_HISTORY_ID) {
                    controller.clearHistory();
                } else {
                    int index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                    // Submitting with true routes the text through onQueryTextSubmit, which runs
                    // the search.
                    search.setQuery(cursor.getString(index), true);
                }
                return true;
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (!TextUtils.isEmpty(newText)) {
                    controller.search(newText);
                    // The keyboard is hidden only when a non-empty query was actually sent.
                    hideSoftKeyboard();

                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typed text is neither forwarded nor predicted; only submits reach the
                // controller.
                return false;
            }
        });

        // Runs after searchItem is set, so renders from the controller can reach the menu.
        controller.initialize();
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    protected SearchTextController createController() {
        return new SearchTextController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_search_text);
    }

    @Override
    public void render(List<SearchText> content) {
        // The adapter's items are replaced by the new result list.
        adapter.setItems(content);
    }

    @Override
    public void renderSearchActionView() {
        // Expands only when collapsed, so a repeat call does nothing.
        if (searchItem != null && !searchItem.isActionViewExpanded()) {
            searchItem.expandActionView();
        }
    }

    @Override
    public void renderReader() {
        // Leaving this screen returns the user to the reader.
        goBack();
    }

    @Override
    public void renderRecentSearches(List<SearchSuggestion> searches) {
        // Replace the cursor adapter completely instead of only swapping its data.
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                // The SearchView is given null first, then a newly built adapter, rather than only
                // having the cursor swapped.
                searchView.setSuggestionsAdapter(null);
                createAdapter();
                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        MatrixCursor matrixCursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                RECENT_SEARCH_ICON });
        // The clear row is added only when history exists; for example, three searches give rows
        // with _ID 0, 1, 2 and -1, and none gives an empty cursor.
        if (searches.size() > 0) {
            for (int i = 0; i < searches.size(); i++) {
                matrixCursor.addRow(new Object[]{i, searches.get(i).getQuery(), R.drawable.ic_history });
            }
            matrixCursor.addRow(new Object[]{ CLEAR_HISTORY_ID, getString(R.string.search_clear_history),
                    0});
        }
        // The new cursor is handed to the freshly built adapter.
        recentSearchAdapter.changeCursor(matrixCursor);
    }

    private void createAdapter() {
        String[] from = { SearchManager.SUGGEST_COLUMN_TEXT_1, RECENT_SEARCH_ICON };
        int[] to = { R.id.recent_search_text, R.id.recent_search_icon };
        recentSearchAdapter = new SimpleCursorAdapter(getContext(), R.layout.recent_search_item, null, from, to, 0);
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

}
