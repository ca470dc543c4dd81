package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;

/**
 * Rows of the advanced search options: the questions and their choices.
 */
public interface IAdvancedSearchController {

    boolean isSelected(Choice choice);

    void select(Choice choice, boolean selected);
}
