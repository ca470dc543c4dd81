/*
 * Pairs the search_grid_item layout with SearchGridViewHolder on top of SearchAdapter, so search
 * results appear as grid cells.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.search;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.base.SearchAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.SearchGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

public class SearchGridAdapter extends SearchAdapter {
    public SearchGridAdapter(ISearchController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from SearchAdapter, so every cell shares one
     * ISearchController.
     */
    @Override
    protected SearchViewHolder createViewHolder(View aView) {
        return new SearchGridViewHolder(aView, this.controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from SearchListAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.search_grid_item;
    }
}
