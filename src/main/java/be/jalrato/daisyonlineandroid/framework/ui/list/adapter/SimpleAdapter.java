/*
 * Creates every row by inflating the subclass's one layout and wrapping it in the subclass's view
 * holder; binding is inherited from BaseAdapter.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Adapter whose rows all use one layout and one kind of view holder.
 */
public abstract class SimpleAdapter<T, VH extends BaseViewHolder<T>> extends BaseAdapter<T, VH> {

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, and false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false);
        return createViewHolder(view);
    }

    protected abstract VH createViewHolder(View view);

    protected abstract int getLayoutResource();
}
