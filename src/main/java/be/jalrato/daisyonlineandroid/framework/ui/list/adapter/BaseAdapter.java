/*
 * Keeps the items to show and hands the item at each position to its view holder's bind, leaving
 * subclasses to create the holders. setItems replaces the whole list and redraws every row, while
 * notifyItemUpdate redraws only what a ListUpdate names.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shown items and binds each one to its view holder.
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    /**
     * Never null, so getItemCount and binding need no check; setItems keeps the given list itself
     * rather than a copy.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * null shows an empty list.
     */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void notifyItemUpdate(ListUpdate update) {
        update.apply(this);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
