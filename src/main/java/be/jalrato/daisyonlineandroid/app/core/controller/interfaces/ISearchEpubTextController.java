package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of the text search results of an EPUB book.
 */
public interface ISearchEpubTextController {
}
