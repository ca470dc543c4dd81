package be.jalrato.daisyonlineandroid.framework.ui.list.interfaces;

import java.util.List;

/**
 * Keeps the selected items of a list. Selection mode is on while any item is selected.
 */
public interface OnSelectionMode<T> {

    interface OnSelectionModeChangeListener {
        void onSelectionModeChanged(boolean enabled);
    }

    boolean isSelectionModeEnabled();

    void onSelected(T item);

    void onUnselected(T item);

    List<T> getSelectedItems();

    void addChangeListener(OnSelectionModeChangeListener listener);
}
