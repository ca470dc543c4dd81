/*
 * Backs a list of SearchText items: it supplies the search_text_list_item layout and wraps each
 * row view in a SearchTextViewHolder that shares the single controller passed in at construction.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchtext;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchText.SearchTextViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class SearchTextAdapter extends SimpleAdapter<SearchText, SearchTextViewHolder> {

    /**
     * The same controller instance goes to every view holder this adapter creates, so all rows
     * report to one place.
     */
    private final ISearchTextController controller;

    public SearchTextAdapter(ISearchTextController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_text_list_item;
    }

    @Override
    protected SearchTextViewHolder createViewHolder(View v) {
        return new SearchTextViewHolder(v, controller);
    }
}
