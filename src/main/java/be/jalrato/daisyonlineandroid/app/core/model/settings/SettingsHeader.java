/*
 * Marks where a category begins in the settings list. The adapter reads its view type to choose
 * the header layout, and the row carries only the category it titles, which is fixed at
 * construction.
 */
package be.jalrato.daisyonlineandroid.app.core.model.settings;

import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

/**
 * The title row above a category's settings in a flat settings list.
 */
public class SettingsHeader implements SimpleMultiAdapter.Item {

    private final SettingsCategory category;

    public SettingsHeader(SettingsCategory category) {
        this.category = category;
    }

    /**
     * CATEGORY keeps this row's layout apart from the SETTING_ values that setting rows return.
     */
    @Override
    public int getViewType() {
        return SettingsViewType.CATEGORY.getValue();
    }

    public SettingsCategory getCategory() {
        return category;
    }
}
