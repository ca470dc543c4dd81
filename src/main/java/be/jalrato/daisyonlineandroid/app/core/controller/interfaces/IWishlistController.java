/*
 * Wish list rows get the inherited visibility reports and server actions, plus details taking the
 * row's content.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Rows of the wish list.
 */
public interface IWishlistController extends IRequestActionsController {

    void details(Content content);
}
