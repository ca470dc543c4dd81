package be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base;

import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * A list whose rows offer the actions the server allows for their content.
 */
public interface IRequestActionsController extends ILazyMetadataController {

    /**
     * Sets the content's actions and updates its row once they are known.
     */
    void requestActions(Content content);

    void submit(Content content, Action action);
}
