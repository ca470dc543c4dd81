package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

/**
 * Row of a SimpleMultiAdapter, showing items of one view type.
 */
public abstract class BaseMultiViewHolder<T extends SimpleMultiAdapter.Item> extends BaseViewHolder<T> {

    public BaseMultiViewHolder(View itemView) {
        super(itemView);
    }
}
