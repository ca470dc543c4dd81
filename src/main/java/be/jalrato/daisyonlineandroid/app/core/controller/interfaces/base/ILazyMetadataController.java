package be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * A list whose rows report when they are shown and hidden, so content details are only asked for
 * the rows on screen.
 */
public interface ILazyMetadataController {

    void processVisible(Content content);

    void processHidden(Content content);
}
