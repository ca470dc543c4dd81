/*
 * Holds one selectable answer of an advanced search filter: the id and label are fixed at
 * construction, and the selected flag is the only state that changes.
 */
package be.jalrato.daisyonlineandroid.app.core.model.advanced_search;

import be.jalrato.daisyonlineandroid.app.core.enums.AdvancedSearchViewType;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

/**
 * One answer of an advanced search filter, which the user may select.
 */
public class Choice implements SimpleMultiAdapter.Item {

    private final String id;
    private final String label;
    /**
     * Starts false, as Java booleans do, so a new choice is unselected.
     */
    private boolean selected;

    public Choice(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getViewType() {
        // This value lets the shared list adapter tell choice rows apart from the filter rows that
        // hold them.
        return AdvancedSearchViewType.CHOICE.getValue();
    }
}
