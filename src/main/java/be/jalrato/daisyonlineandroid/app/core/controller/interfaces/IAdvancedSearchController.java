package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of the advanced search options: the questions and their choices.
 */
public interface IAdvancedSearchController {
}
