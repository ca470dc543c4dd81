/*
 * Shows a choice setting as a list row with the setting's label and, below it, the labels of its
 * checked choices joined by commas. A tap on the row passes the bound setting to the controller's
 * select, and the listener reads item only when tapped, so it follows whichever setting the row
 * last rendered.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ChoiceSetting;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

/**
 * A setting's label with its chosen value below it; a tap offers the choices.
 */
public class SettingSingleChoiceViewHolder extends BaseMultiViewHolder<ChoiceSetting<?>> {

    protected TextView title;
    protected TextView value;

    public SettingSingleChoiceViewHolder(View itemView, ISettingsController controller) {
        super(itemView);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.select(item);
            }
        });
    }

    /**
     * Several chosen values are listed with commas, e.g. "Notes, Text without audio".
     */
    @Override
    protected void render(ChoiceSetting<?> setting) {
        title.setText(setting.getLabel());

        // labels and checked are read as parallel arrays with the same index, so checked must be
        // at least as long as labels.
        int[] labels = setting.getChoiceLabels();
        boolean[] checked = setting.getChecked();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if (checked[i]) {
                // The separator goes only before the second and later checked labels, so checked
                // flags false, true, true give "B, C", and no checked choice leaves the value
                // empty.
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(itemView.getContext().getString(labels[i]));
            }
        }
        value.setText(text);
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
        value = itemView.findViewById(R.id.textview_value);
    }
}
