/*
 * List form of the browse adapter. The controller stored by the BrowseAdapter base constructor is
 * handed to every BrowseListViewHolder, and only the layout and holder class set this apart from
 * BrowseGridAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.base.BrowseAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.BrowseListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public class BrowseListAdapter extends BrowseAdapter {

    public BrowseListAdapter(IBrowseController controller) {
        super(controller);
    }

    /**
     * ContentDiscoveryListAdapter uses the same list layout, so changes to it show up in both
     * places.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_list_item;
    }

    @Override
    protected BrowseViewHolder createViewHolder(View view) {
        return new BrowseListViewHolder(view, controller);
    }

}
