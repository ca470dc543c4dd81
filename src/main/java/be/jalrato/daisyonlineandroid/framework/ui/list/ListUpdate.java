package be.jalrato.daisyonlineandroid.framework.ui.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A change in a shown list that a controller hands to the UI, which applies it to the list's
 * adapter.
 */
public class ListUpdate {

    private final int index;

    private ListUpdate(int index) {
        this.index = index;
    }

    /**
     * The item at index changed in place.
     */
    public static ListUpdate change(int index) {
        return new ListUpdate(index);
    }

    public void apply(RecyclerView.Adapter<?> adapter) {
        adapter.notifyItemChanged(index);
    }
}
