/*
 * Shows Heading items as a tree through the TreeAdapter base. That base passes the node's level
 * when it asks for a layout or a holder, but this adapter ignores the level. Headings at any depth
 * get the same row layout and a HeadingViewHolder with the shared controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.HeadingViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.TreeAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

public class HeadingAdapter extends TreeAdapter<Heading> {

    private final IHeadingController controller;

    public HeadingAdapter(IHeadingController controller) {
        this.controller = controller;
    }

    /**
     * nodeLevel is unused, so indentation or styling per level must come from the holder or the
     * base, not from separate layouts.
     */
    @Override
    protected int getLayoutResource(int nodeLevel) {
        return R.layout.heading_list_item;
    }

    @Override
    protected BaseTreeNodeViewHolder createViewHolder(View view, int nodeLevel) {
        return new HeadingViewHolder(view, controller);
    }

}
