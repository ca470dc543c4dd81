/*
 * Shows a settings category's label as one list row and marks that text as an accessibility
 * heading, so screen readers announce it as a heading.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.settings.SettingsHeader;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

/**
 * The title of a settings category, announced as a heading by screen readers.
 */
public class SettingsCategoryViewHolder extends BaseMultiViewHolder<SettingsHeader> {

    protected TextView title;

    public SettingsCategoryViewHolder(View itemView, ISettingsController controller) {
        super(itemView);
        // title is assigned only in bindViews, so bindViews must have run by the time super
        // returns, or this call gets a null view.
        ViewCompat.setAccessibilityHeading(title, true);
    }

    @Override
    protected void render(SettingsHeader header) {
        title.setText(header.getCategory().getLabel());
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
    }
}
