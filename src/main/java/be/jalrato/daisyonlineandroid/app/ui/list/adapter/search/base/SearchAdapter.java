package be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Rows of the search results. The grid and list forms add their layout and view holder.
 */
public abstract class SearchAdapter extends SimpleAdapter<Content, SearchViewHolder> {

    protected final ISearchController controller;

    public SearchAdapter(ISearchController controller) {
        this.controller = controller;
    }
}
