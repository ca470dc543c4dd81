/*
 * Base row for editions: it binds cover and title, opens the book on tap and a popup of book
 * actions on long press, and forwards visibility changes to the controller. Popup entries are
 * shown or hidden from the item's subscription flag, its download state and whether the current
 * server supports feedback, and each pick is routed to a controller call. The grid and list
 * subclasses extend bindViews and render, calling super first, and reuse openPopUpMenu and
 * isDownloading.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.NotifyVisibleViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public class EditionViewHolder extends NotifyVisibleViewHolder<Content> {
    protected IEditionsController controller;

    protected ImageView cover;
    protected TextView title;

    public EditionViewHolder(View itemView, IEditionsController controller) {
        super(itemView, controller);
        this.controller = controller;
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.open(item);
            }
        });
        // Returning true consumes the long press so no click follows it.
        itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so no click follows it.
            openPopUpMenu(v, item);
            return true;
        });

        // for accessibility: add custom actions for screen readers
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The default node info is built first; then click and long click get spoken
                // labels for opening the book and showing more actions.
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK, itemView.getContext().getString(R.string.popup_item_open_book));
                info.addAction(action);
                action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, itemView.getContext().getString(R.string.label_show_more_actions));
                info.addAction(action);
            }
        });
    }

    @Override
    protected void bindViews() {
        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
    }

    @Override
    protected void render(Content item) {
        GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
        // A non-empty subtitle is appended after a space, so "T" with "S" shows "T S"; a null or
        // empty subtitle leaves just "T".
        title.setText(item.getTitle() + (TextUtils.isEmpty(item.getSubtitle()) ? "" : " " + item.getSubtitle()));
    }

    /**
     * Entry visibility is set before the menu is shown, and picks act on the content passed in,
     * captured when the popup opens.
     */
    protected void openPopUpMenu(View v, Content content) {
        final PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.END);
        popup.getMenuInflater().inflate(
                R.menu.menu_editions_book_options, popup.getMenu());

        // Visibility is computed from the bound item field, not from the content argument.
        renderMenu(popup.getMenu());

        // The lambda parameter is the picked MenuItem and hides the item field inside this block.
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.openBook) {
                controller.open(content);
            } else if (itemId == R.id.openDetails) {
                controller.details(content);
            } else if (itemId == R.id.downloadBook) {
                controller.download(content);
            } else if (itemId == R.id.removeDownload) {
                controller.removeDownload(content);
            } else if (itemId == R.id.cancelDownload) {
                controller.cancelDownload(content);
            } else if (itemId == R.id.sendFeedback) {
                controller.sendFeedback(content);
            }
            // Every pick is reported as handled, even an id matched by no branch.
            return true;
        });

        popup.show();
    }

    protected boolean isDownloading(Content item) {
        // Downloads are looked up by the hash code of the item's download id, so the id must be
        // non-null.
        Download download = DownloadManager.getInstance().getDownload(item.getDownloadId().hashCode());
        // Only a found download that is a user download counts.
        return download!=null && download.isUserDownload();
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

    private void renderMenu(Menu menu) {
        boolean isDownloading = isDownloading(item);
        if (!item.isSubscription()) {
            // Download is offered only when the item is neither fully available nor being
            // downloaded; remove and cancel follow those same two states.
            menu.findItem(R.id.downloadBook).setVisible(item.is("FULLY_AVAILABLE") || isDownloading ? false : true);
            menu.findItem(R.id.removeDownload).setVisible(item.is("FULLY_AVAILABLE"));
            menu.findItem(R.id.cancelDownload).setVisible(isDownloading);
            Session current = SessionManager.getInstance().getCurrent();
            // Feedback is hidden only when a session exists and its server lacks the feature; with
            // no session the entry keeps its inflated visibility.
            if (current != null && !current.getServer().supports(Feature.FEEDBACK)) {
                menu.findItem(R.id.sendFeedback).setVisible(false);
            }
        } else {
            // For subscriptions, open book is the only visible entry.
            menu.findItem(R.id.openBook).setVisible(true);
            menu.findItem(R.id.openDetails).setVisible(false);
            menu.findItem(R.id.downloadBook).setVisible(false);
            menu.findItem(R.id.removeDownload).setVisible(false);
            menu.findItem(R.id.cancelDownload).setVisible(false);
            menu.findItem(R.id.sendFeedback).setVisible(false);
        }
    }
}
