/*
 * Holds the on/off value of one stored setting for its row in the settings list; it starts from
 * the value given and changes only through setOn.
 */
package be.jalrato.daisyonlineandroid.app.core.model.settings;

import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

/**
 * A setting that is on or off.
 */
public class ToggleSetting extends Setting {

    private boolean on;

    public ToggleSetting(Key key, int label, boolean on) {
        super(key, label);
        this.on = on;
    }

    @Override
    public int getViewType() {
        // This value makes the adapter use the toggle row layout.
        return SettingsViewType.SETTING_TOGGLE.getValue();
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Only the value held here changes; nothing is written under the key by this method.
     */
    public void setOn(boolean on) {
        this.on = on;
    }
}
