/*
 * The list form of the wishlist view, matching the grid adapter except for the wishlist_list_item
 * layout and the WishlistListViewHolder class. The controller is kept by WishlistAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.base.WishlistAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.WishlistListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

public class WishlistListAdapter extends WishlistAdapter {
    /**
     * Only forwards the controller; this subclass keeps no fields of its own.
     */
    public WishlistListAdapter(IWishlistController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wishlist_list_item;
    }

    @Override
    protected WishlistViewHolder createViewHolder(View v) {
        return new WishlistListViewHolder(v, controller);
    }
}
