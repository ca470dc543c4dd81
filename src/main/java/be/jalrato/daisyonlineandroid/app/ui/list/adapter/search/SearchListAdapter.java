/*
 * Pairs the search_list_item layout with SearchListViewHolder on top of SearchAdapter, so search
 * results appear as list rows.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.search;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.base.SearchAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.SearchListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

public class SearchListAdapter extends SearchAdapter {

    public SearchListAdapter(ISearchController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from SearchAdapter, so every row shares one
     * ISearchController.
     */
    @Override
    protected SearchViewHolder createViewHolder(View aView) {
        return new SearchListViewHolder(aView, this.controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from SearchGridAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.search_list_item;
    }
}
