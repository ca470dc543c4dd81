package be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Rows of the wishlist. The grid and list forms add their layout and view holder.
 */
public abstract class WishlistAdapter extends SimpleAdapter<Content, WishlistViewHolder> {

    protected final IWishlistController controller;

    public WishlistAdapter(IWishlistController controller) {
        this.controller = controller;
    }
}
