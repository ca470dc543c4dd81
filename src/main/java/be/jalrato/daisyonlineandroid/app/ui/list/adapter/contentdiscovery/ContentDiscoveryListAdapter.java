/*
 * List form of the content discovery adapter. The controller stored by the
 * ContentDiscoveryContentAdapter base is handed to every ContentDiscoveryContentListViewHolder.
 * Only the layout and holder class set this apart from ContentDiscoveryGridAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.base.ContentDiscoveryContentAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.ContentDiscoveryContentListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

public class ContentDiscoveryListAdapter extends ContentDiscoveryContentAdapter {

    public ContentDiscoveryListAdapter(IContentDiscoveryController controller) {
        super(controller);
    }

    /**
     * This list layout is shared with BrowseListAdapter, so edits affect both adapters.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_list_item;
    }

    @Override
    protected ContentDiscoveryContentViewHolder createViewHolder(View view) {
        return new ContentDiscoveryContentListViewHolder(view, controller);
    }

}
