package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

/**
 * Row of a list with a selection mode. Given a selection mode, a long click toggles the item's
 * selection, and so does a click while the mode is on; with null the subclass sets the listeners.
 */
public abstract class MultipleSelectionViewHolder<T extends MultipleSelectionModel> extends BaseViewHolder<T> {

    public MultipleSelectionViewHolder(View itemView, OnSelectionMode<T> selectionMode) {
        super(itemView);
        if (selectionMode != null) {
            itemView.setOnClickListener(v -> {
                if (selectionMode.isSelectionModeEnabled()) {
                    setSelected(item, !item.isSelected());
                }
            });
            itemView.setOnLongClickListener(v -> {
                setSelected(item, !item.isSelected());
                return true;
            });
        }
    }

    /**
     * Selects or unselects the item and tells the selection mode.
     */
    protected abstract void setSelected(T item, boolean selected);
}
