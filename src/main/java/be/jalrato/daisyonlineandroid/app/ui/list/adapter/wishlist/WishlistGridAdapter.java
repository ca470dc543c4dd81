/*
 * The grid form of the wishlist view. Compared with WishlistAdapter it changes only the row
 * layout, wishlist_grid_item, and the holder type, WishlistGridViewholder. The controller is
 * stored by the base class.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.base.WishlistAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.WishlistGridViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

public class WishlistGridAdapter extends WishlistAdapter {
    /**
     * The controller is handed to WishlistAdapter, which holds it in the controller field used
     * below.
     */
    public WishlistGridAdapter(IWishlistController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wishlist_grid_item;
    }

    @Override
    protected WishlistViewHolder createViewHolder(View v) {
        return new WishlistGridViewholder(v, controller);
    }
}
