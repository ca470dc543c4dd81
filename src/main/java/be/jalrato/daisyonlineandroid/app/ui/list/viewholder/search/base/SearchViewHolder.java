/*
 * Binds the cover, title and overflow button shared by search result rows, and sends user actions
 * to the search controller. The constructor attaches the gesture and accessibility handlers once,
 * while render refreshes the per-item parts on every bind. Subclasses add their own views by
 * overriding bindViews and render and calling super first. Both a tap and the popup's openDetails
 * entry end in controller.details for the bound item.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

/**
 * Base for search rows. A tap opens details, and a long press or the menu button goes through
 * renderMenu.
 */
public abstract class SearchViewHolder extends ActionPopupViewHolder {
    /**
     * Protected so the grid and list subclasses can reach the shared widgets.
     */
    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;
    /**
     * Held with its search type so onMenuAction can call details directly.
     */
    protected ISearchController controller;

    public SearchViewHolder(View itemView, ISearchController controller) {
        // bindViews must have assigned title and imagebuttonMenu by the time this returns, because
        // both are used later in this constructor.
        super(itemView, controller);
        this.controller = controller;

        // OnClick
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // item is read when the tap happens, so the tap follows rebinding of a recycled
                // holder.
                controller.details(item);
            }
        });

        // OnLongClick
        itemView.setOnLongClickListener(view -> {
            // The row view is the popup anchor here, whereas the overflow button anchors on
            // itself. renderMenu dispatches to any subclass override, as in the grid holder.
            renderMenu(view);
            // Returning true consumes the long click after the popup opens.
            return true;
        });

        // Accessibility
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host,
                    AccessibilityNodeInfoCompat info
            ) {
                // Defaults are kept, and then the click and long-click actions get spoken labels.
                // Only the announcement changes, and the listeners above still run.
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                        itemView.getContext().getString(R.string.popup_item_open_details)
                ));
                // Add options menu
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                        itemView.getContext().getString(R.string.label_show_more_actions)));
            }
        });

        // Marks the title as a heading for screen-reader heading navigation. It is set once here
        // because the title view stays the same for the holder's life.
        ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host,
                    AccessibilityNodeInfoCompat info
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setHeading(true);
            }
        });

        // Button click
        imagebuttonMenu.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Every subclass layout must provide these three ids.
        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
        imagebuttonMenu = (ImageButton) itemView.findViewById(R.id.imagebutton_menu);
    }

    @Override
    protected void render(Content item) {
        // After base binding, the overflow button's description is formatted with the title, so
        // each row's button names its own book.
        super.render(item);

        // set content description of the image button
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().
                getString(R.string.label_more_actions, item.getTitle()));

        // The cover loads asynchronously with nocover shown while loading. into(cover) replaces
        // any earlier request on a recycled view.
        GlideApp.with(itemView)
                .load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        title.setText(item.getTitle());
    }

    @Override
    protected boolean onMenuAction(int itemId) {
        // Only openDetails is handled, the same way as a tap. Other ids return false as unhandled
        // here.
        if (itemId == R.id.openDetails) {
            controller.details(item);
            return true;
        }
        return false;
    }

    @Override
    protected int getMenuResource() {
        // Search rows use the search options menu, whose openDetails entry onMenuAction handles.
        return R.menu.menu_search_options;
    }
}
