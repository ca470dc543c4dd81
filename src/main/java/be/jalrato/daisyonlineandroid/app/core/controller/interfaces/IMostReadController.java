/*
 * Adds a details callback to the row actions and visibility reports inherited from
 * IRequestActionsController, taking the row's content.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Rows of the most read list.
 */
public interface IMostReadController extends IRequestActionsController {

    void details(Content content);
}
