package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of a book's bookmark list.
 */
public interface IBookmarkController {
}
