/*
 * Lists Heading items through the tree-based TreeAdapter rather than the flat SimpleAdapter used
 * by the other table-of-contents adapters. Every node, whatever its view type, uses
 * heading_list_item and a HeadingViewHolder bound to the one heading controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.HeadingViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.TreeAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

public class HeadingAdapter extends TreeAdapter<Heading> {

    /**
     * One controller is shared by every heading node's holder.
     */
    private final IHeadingController controller;

    public HeadingAdapter(IHeadingController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        return R.layout.heading_list_item;
    }

    @Override
    protected BaseTreeNodeViewHolder createViewHolder(View v, int viewtype) {
        return new HeadingViewHolder(v, controller);
    }
}
