/*
 * Shows the label of an advanced search question as a single text row.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

/**
 * Heading row of an advanced search question; its choices follow as rows of their own.
 */
public class AdvancedSearchMultipleChoiceItemViewHolder extends BaseMultiViewHolder<MultipleChoiceItem> {

    protected TextView label;

    public AdvancedSearchMultipleChoiceItemViewHolder(View itemView, IAdvancedSearchController controller) {
        super(itemView);
    }

    @Override
    protected void render(MultipleChoiceItem multipleChoiceItem) {
        label.setText(multipleChoiceItem.getLabel());
    }

    @Override
    protected void bindViews() {
        // findViewById returns null when the layout has no textview_label, and render would then
        // throw on label.
        label = itemView.findViewById(R.id.textview_label);
    }
}
