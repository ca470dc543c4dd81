/*
 * Shows settings grouped by category. Each item is a pair of a SettingsCategory and its list of
 * Setting objects, so one settings_group_item row stands for a whole category rather than a single
 * setting. Every NewSettingsViewHolder built here gets the one settings controller given to the
 * constructor.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.settings;

import android.util.Pair;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.NewSettingsViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

import java.util.List;

public class NewSettingsAdapter extends SimpleAdapter<Pair<SettingsCategory, List<Setting>>, NewSettingsViewHolder> {
    /**
     * Protected and not final, so subclasses can read it or replace it; holders that are already
     * built keep whichever controller they were given.
     */
    protected ISettingsController settingsController;

    public NewSettingsAdapter(ISettingsController settingsController) {
        this.settingsController = settingsController;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_group_item;
    }

    @Override
    protected NewSettingsViewHolder createViewHolder(View v) {
        return new NewSettingsViewHolder(v, settingsController);
    }
}
