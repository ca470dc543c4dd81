package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of the text search results of a DAISY book.
 */
public interface ISearchTextController {
}
