/*
 * Base view holder that binds a local bookshelf item's cover, title, check mark and menu button,
 * and routes its gestures either to the controller or to the selection helper. A tap opens the
 * item when selection mode is off and toggles its selection when it is on; a long press always
 * toggles it. Each toggle updates the item, announces the change to screen readers, reports it to
 * the selection helper and then asks the controller for the selection menu or the original menu.
 * The holder listens for selection-mode changes and swaps between three static accessibility
 * delegates, so the spoken click and long-click labels match the current mode and selected state.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.MultipleSelectionViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

/**
 * A {@link MultipleSelectionViewHolder} for a {@link LocalBookshelfController.LocalContent}.
 */
public class LocalBookshelfViewHolder extends MultipleSelectionViewHolder<LocalBookshelfController.LocalContent> implements OnSelectionMode.OnSelectionModeChangeListener {
	/* Accessibility Delegates */
	private static final AccessibilityDelegateCompat NOT_SELECTABLE_DELEGATE = new AccessibilityDelegateCompat() {
		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			// Outside selection mode a tap opens the book and a long press starts selecting, so
			// the two actions are labelled that way.
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.popup_item_open_book)));
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_select)));
		}
	};
	/**
	 * Used in selection mode for an unselected item: both tap and long press toggle, so both are
	 * announced as select.
	 */
	private static final AccessibilityDelegateCompat SELECTABLE_DELEGATE_UNSELECTED = new AccessibilityDelegateCompat() {
		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.label_select)));
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_select)));
		}
	};
	/**
	 * Counterpart for a selected item in selection mode, announcing both gestures as unselect.
	 */
	private static final AccessibilityDelegateCompat SELECTABLE_DELEGATE_SELECTED = new AccessibilityDelegateCompat() {
		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.label_unselect)));
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_unselect)));
		}
	};

	protected ImageView cover;
	protected TextView title;
	ImageView imageviewChecked;
	ImageButton imagebuttonMenu;
	protected ILocalBookshelfController controller;
	/**
	 * Source of the selection-mode flag and of the selected items that are passed to the
	 * controller's selection menu.
	 */
	private final OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode;
	/**
	 * May be null; sendAccessibilityMessage checks it before use.
	 */
	private final AccessibilityManager accessibilityManager;

	/**
	 * Passes null to the super constructor and installs its own tap and long-press listeners
	 * instead. It registers itself as a mode change listener only after the delegate for the
	 * current mode has been set.
	 */
	public LocalBookshelfViewHolder(View itemView, OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode, ILocalBookshelfController controller) {
		// The click listeners are set here, not in the super constructor.
		super(itemView, null);

		this.selectionMode = selectionMode;
		this.controller = controller;

		accessibilityManager = (AccessibilityManager) itemView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick() {
				// The mode is read at click time, so one listener serves both modes without being
				// replaced.
				if (selectionMode.isSelectionModeEnabled()) {
					setSelected(item, !item.isSelected());
				} else {
					controller.open(item);
				}
			}
		});

		// Toggles selection in either mode; returning true consumes the long press so no tap
		// follows it.
		itemView.setOnLongClickListener(v -> {
			setSelected(item, !item.isSelected());
			return true;
		});

		// Set a custom delegate that labels the click actions for screen readers.
		ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, itemView.getContext().getString(R.string.popup_item_open_book)));
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, itemView.getContext().getString(R.string.label_select)));
			}
		});

		// Needs imagebuttonMenu to be bound before this body runs; item is read at click time, so
		// the popup acts on whichever item is bound then.
		imagebuttonMenu.setOnClickListener(v -> openPopUpMenu(v, item));

		// Since this could have been created in selection mode,
		// we have to set the right delegate.
		renderAccessibility(selectionMode.isSelectionModeEnabled());

		// Detect Selection mode changes
		selectionMode.addChangeListener(this);
	}


	@Override
	public void onSelectionModeChanged(boolean enabled) {
		// Only the accessibility labels change here; the on-screen check mark is set in render.
		renderAccessibility(enabled);

	}

	@Override
	protected void setSelected(LocalBookshelfController.LocalContent item, boolean selected) {
		// Order matters: the item's flag is set first, the helper is told next, and the mode is
		// read last. This way the menu choice sees the helper's state after this change.
		item.setSelected(selected);

		// Send Accessibility message
		sendAccessibilityMessage(selected ? R.string.label_selected : R.string.label_unselected);

		// Select or unselect to parent selection helper
		if (selected) {
			selectionMode.onSelected(item);
		} else {
			selectionMode.onUnselected(item);
		}

		// Show the right menu
		if (selectionMode.isSelectionModeEnabled()) {
			// Passes the helper's whole selected list, not just this item.
			controller.showSelectionMenu(selectionMode.getSelectedItems());
		} else {
			controller.showOriginalMenu();
		}
	}

	@Override
	protected void bindViews() {
		// Looks up the views shared by both layouts; subclasses call super first and then bind
		// their own extra views.
		cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
		title = (TextView) itemView.findViewById(R.id.textview_title);
		imageviewChecked = (ImageView) itemView.findViewById(R.id.imageview_checked);
		imagebuttonMenu = (ImageButton) itemView.findViewById(R.id.imagebutton_menu);
	}

	/**
	 * Render the item in the views.
	 *
	 * @param item {@link LocalBookshelfController.LocalContent}
	 */
	@Override
	protected void render(LocalBookshelfController.LocalContent item) {
		// The title goes into the button's label so a screen reader can tell apart the menu
		// buttons of different rows.
		String contentDescription = imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle());
		imagebuttonMenu.setContentDescription(contentDescription);

		// The nocover drawable is shown while the cover loads.
		GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
		title.setText(item.getTitle());
		// Visibility is set in both branches because a recycled holder keeps the previous item's
		// check mark state.
		if (item.isSelected()) {
			imageviewChecked.setVisibility(View.VISIBLE);
		} else {
			imageviewChecked.setVisibility(View.GONE);
		}
		// Picks the delegate again, since this holder may now show an item with a different
		// selected state.
		renderAccessibility(selectionMode.isSelectionModeEnabled());
	}

	protected void openPopUpMenu(View v, LocalBookshelfController.LocalContent item) {
		// Creating the instance of PopupMenu
		PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.END);
		// Inflating the Popup using xml file
		popup.getMenuInflater().inflate(R.menu.menu_local_book_options, popup.getMenu());

		// registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(menuItem -> {
			// Every menu id returns true and so counts as consumed, including ids not handled
			// here.
			int itemId = menuItem.getItemId();
			if (itemId == R.id.openBook) {
				controller.open(item);
			} else if (itemId == R.id.removeBook) {
				controller.remove(item);
			}
			return true;
		});

		popup.show();//showing popup menu
	}

	private void sendAccessibilityMessage(int stringResId) {
		// The announcement is skipped when no manager is available or accessibility is off; the
		// spoken text is the resolved string resource.
		if (accessibilityManager != null && accessibilityManager.isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain();
			event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			event.getText().add(itemView.getContext().getString(stringResId));
			accessibilityManager.sendAccessibilityEvent(event);
		}
	}

	/**
	 * Set the correct Accessibility Delegate, depending on isSelectionModeEnabled
	 *
	 * @param isSelectionModeEnabled boolean
	 */
	private void renderAccessibility(boolean isSelectionModeEnabled) {
		// item may still be null when this is called from the constructor; that case falls back to
		// the unselected delegate.
		if (isSelectionModeEnabled) {
			// If we are in selectable mode, add a delegate for when the item is selected and one when deselected.
			if (item != null && item.isSelected()) {
				ViewCompat.setAccessibilityDelegate(itemView, SELECTABLE_DELEGATE_SELECTED);
			} else {
				ViewCompat.setAccessibilityDelegate(itemView, SELECTABLE_DELEGATE_UNSELECTED);
			}
		} else {
			// Replaces any delegate set earlier, including the one installed in the constructor.
			ViewCompat.setAccessibilityDelegate(itemView, NOT_SELECTABLE_DELEGATE);
		}
	}
}
