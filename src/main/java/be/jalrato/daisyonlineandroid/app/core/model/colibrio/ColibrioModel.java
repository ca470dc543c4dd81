/*
 * Immutable holder that bundles a downloaded Content with its page count, the Colibrio navigation
 * data for the opened publication and a flag telling whether it is an EPUB. All four values are
 * fixed at construction.
 */
package be.jalrato.daisyonlineandroid.app.core.model.colibrio;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import com.colibrio.readingsystem.base.ReaderPublicationNavigationData;

public class ColibrioModel {
    private final Content content;
    private final int pages;
    private final boolean isEpub;
    private final ReaderPublicationNavigationData navigationData;

    public ColibrioModel(Content content, int pages, ReaderPublicationNavigationData navigationData, boolean isEpub) {
        this.content = content;
        this.navigationData = navigationData;
        this.pages = pages;
        this.isEpub = isEpub;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Delegates to the wrapped Content, so content must be non-null when this is called.
     */
    public String getContentId() {
        return content.getContentId();
    }

    public ReaderPublicationNavigationData getNavigationData() {
        return navigationData;
    }

    public int getPages() {
        return pages;
    }

    public boolean isEpub() {
        return isEpub;
    }
}
