package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Content rows of content discovery. The grid and list forms add their layout and view holder.
 */
public abstract class ContentDiscoveryContentAdapter extends SimpleAdapter<Content, ContentDiscoveryContentViewHolder> {

    protected final IContentDiscoveryController controller;

    public ContentDiscoveryContentAdapter(IContentDiscoveryController controller) {
        this.controller = controller;
    }
}
