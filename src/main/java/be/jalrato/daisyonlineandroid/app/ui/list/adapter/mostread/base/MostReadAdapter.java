package be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Rows of the most read list. The grid and list forms add their layout and view holder.
 */
public abstract class MostReadAdapter extends SimpleAdapter<Content, MostReadViewHolder> {

    protected final IMostReadController controller;

    public MostReadAdapter(IMostReadController controller) {
        this.controller = controller;
    }
}
