package be.jalrato.daisyonlineandroid.app.core.model.settings.base;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

/**
 * Base of a row of the settings screen: the stored setting it changes and its label. Its view
 * type (a SettingsViewType value) picks the row's layout.
 */
public abstract class Setting implements SimpleMultiAdapter.Item {

    private final Key key;
    private final int label;

    protected Setting(Key key, int label) {
        this.key = key;
        this.label = label;
    }

    public Key getKey() {
        return key;
    }

    public int getLabel() {
        return label;
    }
}
