package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

/**
 * A setting that is switched on or off, labelled on the switch itself.
 */
public class SettingSwitchViewHolder extends BaseMultiViewHolder<ToggleSetting> {

    protected SwitchCompat switchSetting;

    public SettingSwitchViewHolder(View itemView, ISettingsController controller) {
        super(itemView);
        // Rendering sets the switch too; only a change by the user differs from the setting.
        switchSetting.setOnCheckedChangeListener((buttonView, checked) -> {
            if (item != null && checked != item.isOn()) {
                controller.toggle(item, checked);
            }
        });
    }

    @Override
    protected void render(ToggleSetting setting) {
        switchSetting.setText(setting.getLabel());
        switchSetting.setChecked(setting.isOn());
    }

    @Override
    protected void bindViews() {
        switchSetting = itemView.findViewById(R.id.switch_setting);
    }
}
