/*
 * Row actions of the editions bookshelf, each taking the Content of its row: open, details,
 * download and its removal or cancelling, and feedback. The members of IRequestActionsController
 * come on top of these.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Rows of the subscriptions and editions bookshelf.
 */
public interface IEditionsController extends IRequestActionsController {

    void open(Content content);

    void details(Content content);

    void download(Content content);

    void removeDownload(Content content);

    void cancelDownload(Content content);

    void sendFeedback(Content content);
}
