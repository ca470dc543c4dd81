package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

/**
 * Base for wishlist rows and cells. A tap opens details, and a long press or the menu button
 * opens the action menu, with TalkBack labels for both.
 */
public abstract class WishlistViewHolder extends ActionPopupViewHolder {

    private final IWishlistController controller;
    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;

    /**
     * imagebuttonMenu is only assigned in bindViews, so this constructor needs bindViews to have
     * run inside super(...).
     */
    public WishlistViewHolder(View itemView, final IWishlistController controller) {
        super(itemView, controller);

        this.controller = controller;

        // set up click and long click listeners
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.details(item);
            }
        });
        itemView.setOnLongClickListener((v) -> {
            renderMenu(v);
            // Returning true consumes the long click, so the view does not go on to a click or
            // its own long-click handling, such as a context menu.
            return true;
        });
        // as we override the click and long click listeners, we need to provide some alternatives for talkback
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // These reuse the standard click and long-click action IDs, so only the spoken
                // labels change. Activating them still goes through the listeners set above.
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                itemView.getContext().getString(R.string.popup_item_open_details)
                        )
                );
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                                itemView.getContext().getString(R.string.label_show_more_actions)
                        )
                );
            }
        });

        imagebuttonMenu.setOnClickListener((v) -> renderMenu(v));
    }


    @Override
    protected void bindViews() {
        super.bindViews();

        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
        imagebuttonMenu = (ImageButton) itemView.findViewById(R.id.imagebutton_menu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // Each menu button's description includes its item's title, so TalkBack users can tell the
        // buttons of different rows apart.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

        // Glide drops any earlier load into this recycled ImageView, and nocover shows until the
        // new cover arrives.
        GlideApp.with(itemView)
                .load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        title.setText(item.getTitle());

    }

    @Override
    protected boolean onMenuAction(int action) {
        // Only openDetails is handled here. Any other id returns false.
        if (action == R.id.openDetails) {
            controller.details(item);
            return true;
        }

        return false;
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_wishlist_options;
    }

}
