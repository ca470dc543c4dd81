package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.TreeAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

/**
 * Row of a TreeAdapter. A click on the row, or on any view given this holder's onClick, expands or
 * collapses its node.
 */
public abstract class BaseTreeNodeViewHolder<T> extends BaseViewHolder<TreeNode<T>> implements View.OnClickListener {

    public BaseTreeNodeViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View view) {
        ((TreeAdapter<T>) getBindingAdapter()).toggle(item);
    }
}
