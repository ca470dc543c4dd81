package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Content rows of content discovery.
 */
public interface IContentDiscoveryController extends IRequestActionsController {

    void details(Content content);
}
