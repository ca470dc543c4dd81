package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;

/**
 * Rows of a book's bookmark list.
 */
public interface IBookmarkController {

    void select(Bookmark bookmark);

    void edit(Bookmark bookmark);
}
