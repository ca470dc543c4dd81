/*
 * Displays a flat, mixed settings list in which every row is a category header, a single-choice
 * setting or a toggle. The two overrides both map a view type number, compared against the
 * SettingsViewType values, to a matching layout and view holder. A new SettingsViewType needs a
 * branch in both methods, or it throws.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.settings;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.ui.list.exceptions.InvalidViewTypeException;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.SettingSingleChoiceViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.SettingSwitchViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.SettingsCategoryViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class SettingsAdapter extends SimpleMultiAdapter {
    /**
     * Shared by all three kinds of view holder, so every row talks to the same settings
     * controller.
     */
    protected ISettingsController settingsController;

    public SettingsAdapter(ISettingsController settingsController) {
        this.settingsController = settingsController;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        if (viewType == SettingsViewType.CATEGORY.getValue()) {
            return R.layout.setting_category_list_item;
        } else if (viewType == SettingsViewType.SETTING_SINGLECHOICE.getValue()) {
            return R.layout.setting_singlechoice_list_item;
        } else if (viewType == SettingsViewType.SETTING_TOGGLE.getValue()) {
            return R.layout.setting_switch_list_item;
        }

        // Reached only when viewType matches none of the three known values.
        throw new InvalidViewTypeException();
    }

    @Override
    protected BaseMultiViewHolder createViewHolder(View v, int viewType) {
        if (viewType == SettingsViewType.CATEGORY.getValue()) {
            return new SettingsCategoryViewHolder(v, settingsController);
        } else if (viewType == SettingsViewType.SETTING_SINGLECHOICE.getValue()) {
            return new SettingSingleChoiceViewHolder(v, settingsController);
        } else if (viewType == SettingsViewType.SETTING_TOGGLE.getValue()) {
            return new SettingSwitchViewHolder(v, settingsController);
        }

        // An unknown view type ends here instead of returning null.
        throw new InvalidViewTypeException();
    }
}
