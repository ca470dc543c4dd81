/*
 * Base holder for subscription items in grid and list layouts. It binds the cover and title, and
 * it routes taps, long presses and popup menu choices to the subscriptions controller for
 * whichever item is bound when the event fires. It also reports visibility changes for that item
 * to the controller. Subclasses extend bindViews and render, call super first, and reuse
 * openPopUpMenu for their own menu buttons.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.NotifyVisibleViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public class SubscriptionsViewHolder extends NotifyVisibleViewHolder<Content> {

	protected ImageView cover;
	protected TextView title;
	protected ISubscriptionsController controller;

	public SubscriptionsViewHolder(View itemView, ISubscriptionsController controller) {
		super(itemView, controller);

		this.controller = controller;

		// The listener reads the item field when it is clicked, not when it is created, so it
		// follows rebinding of a recycled view.
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick() {
				controller.details(item);
			}
		});

		// A long press opens the same popup menu as the menu buttons.
		itemView.setOnLongClickListener(view -> {
			openPopUpMenu(view, item);
			// Returning true reports the long click as consumed.
			return true;
		});

		// Gives screen readers spoken names for the click and long-click actions: the click opens
		// details and the long click opens the menu.
		ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);

				//Add the open details action
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
					AccessibilityNodeInfoCompat.ACTION_CLICK,
					itemView.getContext().getString(R.string.popup_item_open_details)));

				//Add the action that shows the popup menu with more actions
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
					AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
					itemView.getContext().getString(R.string.label_show_more_actions)));
			}
		});
	}

	@Override
	protected void bindViews() {
		this.cover = itemView.findViewById(R.id.imageview_cover);
		this.title = itemView.findViewById(R.id.textview_title);
	}

	@Override
	protected void render(Content item) {
		// Shows the nocover drawable while the cover is loading.
		GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
		this.title.setText(item.getTitle());
	}

	/**
	 * Inflates the options menu, adjusts it to the item's subscription state, and sends the chosen
	 * action to the controller for the item passed in.
	 */
	protected void openPopUpMenu(View view, Content subscriptionItem) {
		PopupMenu popup = new PopupMenu(view.getContext(), view, Gravity.END);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_subscription_book_options, popup.getMenu());
		// Must run after inflation, because the menu items it looks up only exist once the menu is
		// inflated.
		renderMenu(popup.getMenu());
		popup.setOnMenuItemClickListener(item -> {
			int itemId = item.getItemId();
			if (itemId == R.id.subscribe) {
				controller.subscribe(subscriptionItem);
			} else if (itemId == R.id.cancel_subscription) {
				controller.cancelSubscription(subscriptionItem);
			} else if (itemId == R.id.open_details) {
				controller.details(subscriptionItem);
			}

			// Every choice, even an id that is not listed, is reported as handled.
			return true;
		});
		popup.show();
	}

	@Override
	public void onVisible() {
		// Visibility changes are forwarded for the item that is bound at that moment.
		controller.processVisible(item);
	}

	@Override
	public void onHidden() {
		controller.processHidden(item);
	}

	/**
	 * Exactly one of subscribe and cancel subscription is left visible, chosen by the bound item's
	 * current state.
	 */
	private void renderMenu(Menu menu) {
		if (item.isSubscribed()) {
			menu.findItem(R.id.subscribe).setVisible(false);
			menu.findItem(R.id.cancel_subscription).setVisible(true);
		} else {
			menu.findItem(R.id.subscribe).setVisible(true);
			menu.findItem(R.id.cancel_subscription).setVisible(false);
		}
	}
}
