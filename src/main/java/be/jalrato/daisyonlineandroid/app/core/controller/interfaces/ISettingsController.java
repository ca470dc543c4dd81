package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.settings.ChoiceSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;

/**
 * Rows of the settings list.
 */
public interface ISettingsController {

    /**
     * Offers the setting's choices.
     */
    void select(ChoiceSetting<?> setting);

    void toggle(ToggleSetting setting, boolean on);
}
