package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.ILazyMetadataController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Rows of the periodicals a user can subscribe to.
 */
public interface ISubscriptionsController extends ILazyMetadataController {

    void subscribe(Content content);

    void cancelSubscription(Content content);

    void details(Content content);
}
