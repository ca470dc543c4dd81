package be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Rows of the subscriptions and editions. The grid and list forms add their layout and view holder.
 */
public abstract class EditionAdapter extends SimpleAdapter<Content, EditionViewHolder> {

    protected final IEditionsController controller;

    public EditionAdapter(IEditionsController controller) {
        this.controller = controller;
    }
}
