package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;

import java.util.List;

/**
 * Rows of the local bookshelf, with their popup menu and selection mode.
 */
public interface ILocalBookshelfController {

    void open(LocalBookshelfController.LocalContent content);

    void remove(LocalBookshelfController.LocalContent content);

    void showSelectionMenu(List<LocalBookshelfController.LocalContent> selectedItems);

    void showOriginalMenu();
}
