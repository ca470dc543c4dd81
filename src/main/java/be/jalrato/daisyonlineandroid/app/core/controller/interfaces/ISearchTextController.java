package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;

/**
 * Rows of the text search results of a DAISY book.
 */
public interface ISearchTextController {

    void select(SearchText searchText);
}
