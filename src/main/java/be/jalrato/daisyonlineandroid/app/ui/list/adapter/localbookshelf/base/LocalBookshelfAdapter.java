package be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Local bookshelf rows with a selection mode: the mode is on while any book is selected, and its
 * rows are told when it turns on or off.
 */
public abstract class LocalBookshelfAdapter extends SimpleAdapter<LocalBookshelfController.LocalContent, LocalBookshelfViewHolder> implements OnSelectionMode<LocalBookshelfController.LocalContent> {

    protected final ILocalBookshelfController controller;

    private final List<LocalBookshelfController.LocalContent> selectedItems = new ArrayList<>();
    private final List<OnSelectionModeChangeListener> listeners = new ArrayList<>();
    private boolean allowSelectionMode = true;

    public LocalBookshelfAdapter(ILocalBookshelfController controller) {
        this.controller = controller;
    }

    /**
     * While not allowed, a book the user selects is unselected again at once.
     */
    public void setAllowSelectionMode(boolean allow) {
        allowSelectionMode = allow;
    }

    /**
     * Unselects every book and leaves the selection mode.
     */
    public void clearSelections() {
        boolean wasEnabled = isSelectionModeEnabled();
        for (LocalBookshelfController.LocalContent content : selectedItems) {
            content.setSelected(false);
        }
        selectedItems.clear();
        if (wasEnabled) {
            notifyListeners(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectionModeEnabled() {
        return !selectedItems.isEmpty();
    }

    @Override
    public void onSelected(LocalBookshelfController.LocalContent item) {
        if (!allowSelectionMode) {
            item.setSelected(false);
        } else if (!selectedItems.contains(item)) {
            selectedItems.add(item);
            if (selectedItems.size() == 1) {
                notifyListeners(true);
            }
        }
        notifyItemChanged(items.indexOf(item));
    }

    @Override
    public void onUnselected(LocalBookshelfController.LocalContent item) {
        if (selectedItems.remove(item) && selectedItems.isEmpty()) {
            notifyListeners(false);
        }
        notifyItemChanged(items.indexOf(item));
    }

    /**
     * A copy, so clearing the selection does not empty a list handed out before.
     */
    @Override
    public List<LocalBookshelfController.LocalContent> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    @Override
    public void addChangeListener(OnSelectionModeChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(boolean enabled) {
        for (OnSelectionModeChangeListener listener : listeners) {
            listener.onSelectionModeChanged(enabled);
        }
    }
}
