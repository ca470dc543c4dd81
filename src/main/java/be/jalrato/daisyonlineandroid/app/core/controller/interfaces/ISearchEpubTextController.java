package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import com.colibrio.readingsystem.base.SearchResultItem;

/**
 * Rows of the text search results of an EPUB book.
 */
public interface ISearchEpubTextController {

    void select(SearchResultItem item);
}
