/*
 * Runs an EPUB text search from the app bar. A submitted query from the SearchView goes to
 * controller.search. The controller answers through three calls: render fills the list with the
 * hits, renderSearchActionView opens the search field, and renderReader leaves this screen.
 * controller.initialize is called only from onCreateOptionsMenu, so the controller starts each
 * time the menu is built. The list and its adapter are set up in onViewCreated.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchEpubTextController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchepubtext.SearchEpubTextAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.colibrio.readingsystem.base.SearchResultItem;

import java.util.List;

/**
 * Text search in an EPUB: a search field in the app bar and the hits below it. A tap on a hit goes
 * back to the reader at that place.
 */
public class SearchEpubTextFragment extends BaseFragment<SearchEpubTextController> implements SearchEpubTextController.UIHandler {

    /**
     * Bound in bindViews from fragment_search_text.
     */
    protected RecyclerView recyclerView;

    private SearchEpubTextAdapter adapter;
    /**
     * Kept so the focus listener can collapse the search field and renderSearchActionView can
     * expand it. It stays null until the menu is created, which renderSearchActionView checks.
     */
    private MenuItem searchItem;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchEpubTextAdapter(controller);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_text, menu);

        searchItem = menu.findItem(R.id.search);

        // The action view declared in menu_search_text must be a SearchView, or this cast fails.
        SearchView search = (SearchView) searchItem.getActionView();
        search.setQueryHint(getString(R.string.search_text_title));

        // Losing focus collapses the search field.
        search.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchItem.collapseActionView();
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty or null query is ignored, so an empty submit neither searches nor hides
                // the keyboard.
                if (!TextUtils.isEmpty(query)) {
                    controller.search(query);
                    // Hides the keyboard after a search so the hits below the field can be seen.
                    hideSoftKeyboard();
                }
                // Returning false lets the SearchView also run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only a submit searches.
                return false;
            }
        });

        // Runs after the menu is set up, because renderSearchActionView uses searchItem.
        controller.initialize();
    }

    @Override
    protected boolean getHasOptionsMenu() {
        // Asks for an options menu, because the search field and the controller's initialize both
        // depend on onCreateOptionsMenu.
        return true;
    }

    @Override
    protected SearchEpubTextController createController() {
        return new SearchEpubTextController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_search_text);
    }

    @Override
    public void render(List<SearchResultItem> results) {
        adapter.setItems(results);
    }

    @Override
    public void renderSearchActionView() {
        // Does nothing when the menu is not built yet or the field is already open, so calling it
        // again is harmless.
        if (searchItem != null && !searchItem.isActionViewExpanded()) {
            searchItem.expandActionView();
        }
    }

    @Override
    public void renderReader() {
        goBack();
    }

    private void hideSoftKeyboard() {
        Activity activity = requireActivity();
        // getSystemService may return null, and without a focused view there is no window token to
        // hide the keyboard from. In either case the keyboard is left as it is.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
