/*
 * Binds one content-discovery row: it shows the cover and title, opens details on tap, and opens
 * an action menu on long press or from the menu button. The constructor wires listeners, bindViews
 * looks the views up, and render fills them for each item. getMenuResource and onMenuAction
 * override inherited methods to choose the menu and handle its picks, and visibility changes go to
 * the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public abstract class ContentDiscoveryContentViewHolder extends ActionPopupViewHolder {
    /**
     * Kept as the discovery-specific interface so details, processVisible and processHidden can be
     * called; the same object is also passed to the superclass.
     */
    protected IContentDiscoveryController controller;

    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;

    public ContentDiscoveryContentViewHolder(View itemView, final IContentDiscoveryController controller) {
        super(itemView, controller);
        this.controller = controller;
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // The inherited item field is cast to Content here.
                controller.details((Content) item);
            }
        });
        // Returning true consumes the long press, so the click does not also fire on release
        // after the menu is shown.
        itemView.setOnLongClickListener(v -> {
            renderMenu(v);
            return true;
        });

        // for accessibility: add custom actions for screen readers
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The default node info is built first, then the standard click and long-click
                // actions get spoken labels, so a screen reader announces opening details and more
                // actions instead of a generic click.
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK, itemView.getContext().getString(R.string.popup_item_open_details));
                info.addAction(action);
                action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, itemView.getContext().getString(R.string.label_show_more_actions));
                info.addAction(action);
            }
        });

        // imagebuttonMenu has no initializer, so it must already be assigned here, which holds
        // only if bindViews ran during the super constructor; otherwise this line throws a
        // NullPointerException.
        imagebuttonMenu.setOnClickListener(view -> renderMenu(view));
    }

    @Override
    public void onVisible() {
        // Visibility changes are passed on with the row's current item.
        controller.processVisible((Content) item);
    }

    @Override
    public void onHidden() {
        controller.processHidden((Content) item);
    }

    @Override
    protected void bindViews() {
        // Base views are bound first, so subclasses that call super get every view from both
        // levels.
        super.bindViews();
        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
        imagebuttonMenu = (ImageButton) itemView.findViewById(R.id.imagebutton_menu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        // The title goes into the button's description so each row's menu button is announced
        // differently.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

        // The no-cover drawable shows while the image loads, or if it fails or is missing.
        GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
        title.setText(item.getTitle());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_content_discovery_options;
    }

    @Override
    protected boolean onMenuAction(int itemId) {
        // Returning true marks the pick as handled; false is returned for every other id.
        if (itemId == R.id.openDetails) {
            controller.details(item);
            return true;
        }
        return false;
    }
}
