/*
 * Callbacks from bookshelf rows: the row actions take that row's Content, while selection mode
 * reports the selected items so the menu can change, or asks for the usual menu back.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import java.util.List;

/**
 * Rows of the bookshelf, with their popup menu and selection mode.
 */
public interface IBookshelfController {

    void open(Content content);

    void details(Content content);

    void sendBack(Content content);

    void download(Content content);

    void removeDownload(Content content);

    void cancelDownload(Content content);

    void sendFeedback(Content content);

    /**
     * Receives the whole current selection.
     */
    void showSelectionMenu(List<Content> selectedItems);

    void showOriginalMenu();
}
