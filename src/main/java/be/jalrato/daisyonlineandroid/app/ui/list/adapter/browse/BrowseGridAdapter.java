/*
 * Grid form of the browse adapter. The controller stored by the BrowseAdapter base constructor is
 * handed to every BrowseGridViewholder, and only the layout and holder class set this apart from
 * BrowseListAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.base.BrowseAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.BrowseGridViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public class BrowseGridAdapter extends BrowseAdapter {

    public BrowseGridAdapter(IBrowseController controller) {
        super(controller);
    }

    /**
     * ContentDiscoveryGridAdapter uses the same grid layout, so changes to it show up in both
     * places.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_grid_item;
    }

    @Override
    protected BrowseViewHolder createViewHolder(View view) {
        return new BrowseGridViewholder(view, controller);
    }

}
