package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Content rows of the catalogue browser. The grid and list forms add their layout and view holder.
 */
public abstract class BrowseAdapter extends SimpleAdapter<Content, BrowseViewHolder> {

    protected final IBrowseController controller;

    public BrowseAdapter(IBrowseController controller) {
        this.controller = controller;
    }
}
