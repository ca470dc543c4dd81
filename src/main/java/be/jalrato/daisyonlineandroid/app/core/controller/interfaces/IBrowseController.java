package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Book list and content rows of the catalogue browser.
 */
public interface IBrowseController extends IRequestActionsController {

    void details(Content content);

    /**
     * Shows what the book list holds: the book lists below it, or its content.
     */
    void open(BookList bookList);
}
