/*
 * Shows BookList items on the content discovery screen through the SimpleAdapter base. Each row
 * gets a ContentDiscoveryBookListViewHolder that shares this adapter's single controller. It is
 * built the same way as BrowseBookListAdapter but is tied to IContentDiscoveryController.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.ContentDiscoveryBookListViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class ContentDiscoveryBookListAdapter extends SimpleAdapter<BookList, ContentDiscoveryBookListViewHolder> {

    private final IContentDiscoveryController controller;

    public ContentDiscoveryBookListAdapter(IContentDiscoveryController controller) {
        this.controller = controller;
    }

    /**
     * This layout is also used by BrowseBookListAdapter, so editing it changes both.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_category_list_item;
    }

    @Override
    protected ContentDiscoveryBookListViewHolder createViewHolder(View view) {
        return new ContentDiscoveryBookListViewHolder(view, controller);
    }

}
