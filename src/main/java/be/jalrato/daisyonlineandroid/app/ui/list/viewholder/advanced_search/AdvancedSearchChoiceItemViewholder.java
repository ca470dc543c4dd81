/*
 * Shows one choice as a checkbox row. render sets the label and the tick from the controller, and
 * a click reports the choice with its new checked state back to the controller. The controller,
 * not the view, holds what is selected.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search;

import android.view.View;
import android.widget.CheckBox;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

/**
 * A choice of an advanced search question, ticked or not.
 */
public class AdvancedSearchChoiceItemViewholder extends BaseMultiViewHolder<Choice> {

    protected CheckBox checkBox;
    private final IAdvancedSearchController controller;

    public AdvancedSearchChoiceItemViewholder(View itemView, IAdvancedSearchController controller) {
        super(itemView);
        this.controller = controller;
        // A click is the user's; setChecked in render does not call it.
        checkBox.setOnClickListener(view -> controller.select(item, checkBox.isChecked()));
    }

    @Override
    protected void render(Choice choice) {
        checkBox.setText(choice.getLabel());
        // The tick is read from the controller on each bind, so a recycled checkbox does not keep
        // the state of the choice it showed before.
        checkBox.setChecked(controller.isSelected(choice));
    }

    @Override
    protected void bindViews() {
        checkBox = itemView.findViewById(R.id.checkbox_choice);
    }
}
