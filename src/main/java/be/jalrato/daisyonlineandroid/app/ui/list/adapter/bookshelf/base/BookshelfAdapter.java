package be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookshelf rows with a selection mode: the mode is on while any book is selected, and its rows
 * are told when it turns on or off.
 */
public abstract class BookshelfAdapter extends SimpleAdapter<Content, BookshelfViewHolder> implements OnSelectionMode<Content> {

    protected final IBookshelfController controller;

    private final List<Content> selectedItems = new ArrayList<>();
    private final List<OnSelectionModeChangeListener> listeners = new ArrayList<>();
    private boolean allowSelectionMode = true;

    public BookshelfAdapter(IBookshelfController controller) {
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
        for (Content content : selectedItems) {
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
    public void onSelected(Content item) {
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
    public void onUnselected(Content item) {
        if (selectedItems.remove(item) && selectedItems.isEmpty()) {
            notifyListeners(false);
        }
        notifyItemChanged(items.indexOf(item));
    }

    /**
     * A copy, so clearing the selection does not empty a list handed out before.
     */
    @Override
    public List<Content> getSelectedItems() {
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
