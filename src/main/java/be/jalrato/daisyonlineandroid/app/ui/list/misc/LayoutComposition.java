/*
 * Keeps one adapter and one linear layout manager together so a RecyclerView can be wired to a
 * list in a single call. apply loads the items into the adapter, attaches both objects to the view
 * and scrolls. notifyItemUpdate then forwards later changes to that same adapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.misc;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.BaseAdapter;

import java.util.List;

/**
 * Stores all necessary gear to visualize a list of items.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LayoutComposition<T> {
    private final BaseAdapter<T, ?> adapter;
    private final LinearLayoutManager layoutManager;

    public LayoutComposition(BaseAdapter<T, ?> adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    // The layout manager is kept across calls, so the scroll target is read from whatever layout
    // it last did before being attached again.
    public void apply(RecyclerView recyclerView, List<T> items) {
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Scroll to first completely visible item.
        int visibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        recyclerView.scrollToPosition(visibleItemPosition);
    }

    public void notifyItemUpdate(ListUpdate update) {
        adapter.notifyItemUpdate(update);
    }

    public BaseAdapter<T, ?> getAdapter() {
        return adapter;
    }
}
