/*
 * Search result rows use the inherited visibility reports and server actions, and also pass their
 * content to details.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Rows of the search results.
 */
public interface ISearchController extends IRequestActionsController {

    void details(Content content);
}
