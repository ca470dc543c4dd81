/*
 * Renders a settings category as one list row: a heading with the category label, and below it one
 * row per setting. The setting rows are inflated and bound into the container on every render.
 * Toggle settings get the switch layout and holder, and any other setting the single-choice ones.
 * The inner holders share this holder's controller, so their taps reach the same settings
 * controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ChoiceSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A settings category: its title as a heading, with one row per setting below it. The rows are
 * rendered by the row holders of the flat settings list.
 */
public class NewSettingsViewHolder extends BaseViewHolder<Pair<SettingsCategory, List<Setting>>> {

    private final ISettingsController controller;
    protected TextView title;
    protected ViewGroup container;

    public NewSettingsViewHolder(View itemView, ISettingsController controller) {
        super(itemView);
        this.controller = controller;
        // Marks the title as an accessibility heading, so screen reader users can move between
        // categories by heading.
        ViewCompat.setAccessibilityHeading(title, true);
    }

    @Override
    protected void render(Pair<SettingsCategory, List<Setting>> group) {
        title.setText(group.first.getLabel());

        // Required because this holder is recycled: without it, rows of the previously bound
        // category would stay above the new ones.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (Setting setting : group.second) {
            View row;
            // Any setting that is not a ToggleSetting is cast to ChoiceSetting below, so a setting
            // of another type throws ClassCastException here.
            if (setting instanceof ToggleSetting) {
                // Inflated with the container as parent but not attached. Layout params come from
                // the container, and addView then attaches the row exactly once.
                row = inflater.inflate(R.layout.setting_switch_list_item, container, false);
                new SettingSwitchViewHolder(row, controller).bind((ToggleSetting) setting);
            } else {
                row = inflater.inflate(R.layout.setting_singlechoice_list_item, container, false);
                new SettingSingleChoiceViewHolder(row, controller).bind((ChoiceSetting<?>) setting);
            }
            container.addView(row);
        }
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
        container = itemView.findViewById(R.id.container_settings);
    }
}
