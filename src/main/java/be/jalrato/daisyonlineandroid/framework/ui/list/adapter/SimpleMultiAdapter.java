/*
 * Adapter for mixed rows: getItemViewType asks each Item for its type, RecyclerView passes that
 * type to onCreateViewHolder, which inflates the subclass's layout for it and lets the subclass
 * build the matching holder. Binding hands the item at a position to the holder RecyclerView
 * picked for that type.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for rows of several kinds: each item names its view type, which picks the layout and
 * the view holder.
 */
public abstract class SimpleMultiAdapter extends RecyclerView.Adapter<BaseMultiViewHolder> {

    public interface Item {
        int getViewType();
    }

    /**
     * A wildcard list, so a list of any Item subtype can be set; never null.
     */
    private List<? extends Item> items = new ArrayList<>();

    /**
     * null shows an empty list.
     */
    public void setItems(List<? extends Item> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseMultiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseMultiViewHolder holder, int position) {
        // The holder is raw-typed, hence the unchecked call; for each view type the subclass must
        // create a holder that accepts the items carrying that type.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract int getLayoutResource(int viewType);

    protected abstract BaseMultiViewHolder createViewHolder(View view, int viewType);
}
