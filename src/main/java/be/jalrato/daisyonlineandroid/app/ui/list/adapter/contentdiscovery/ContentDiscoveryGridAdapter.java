/*
 * Grid form of the content discovery adapter. The controller stored by the
 * ContentDiscoveryContentAdapter base is handed to every ContentDiscoveryContentGridViewHolder.
 * Only the layout and holder class set this apart from ContentDiscoveryListAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.base.ContentDiscoveryContentAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.ContentDiscoveryContentGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

public class ContentDiscoveryGridAdapter extends ContentDiscoveryContentAdapter {

    public ContentDiscoveryGridAdapter(IContentDiscoveryController controller) {
        super(controller);
    }

    /**
     * This grid layout is shared with BrowseGridAdapter, so edits affect both adapters.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_grid_item;
    }

    @Override
    protected ContentDiscoveryContentViewHolder createViewHolder(View view) {
        return new ContentDiscoveryContentGridViewHolder(view, controller);
    }

}
