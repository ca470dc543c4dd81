/*
 * Displays one bookshelf content item as a cover, a title and a checkmark, and turns taps into
 * either opening the book or toggling its selection, depending on whether selection mode is on. A
 * long press always toggles selection. setSelected updates the content flag, speaks an
 * accessibility announcement, reports the change to the shared selection mode and then asks the
 * controller for the matching toolbar menu. One of three static accessibility delegates is
 * reapplied on construction, on every mode change and on every render. The overflow button opens a
 * popup whose entries depend on download state, availability and server features, and each choice
 * is dispatched to the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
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
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.MultipleSelectionViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class BookshelfViewHolder extends MultipleSelectionViewHolder<Content> implements OnSelectionMode.OnSelectionModeChangeListener {

	private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private final OnSelectionMode<Content> selectionMode;
	protected IBookshelfController controller;
	protected ImageView cover;
	protected TextView title;
	ImageButton imagebuttonMenu;
	ImageView imageviewChecked;
	private final AccessibilityManager accessibilityManager;

	/**
	 * Used when selection mode is off, so the spoken actions match the listeners: a click opens
	 * the book and a long click selects it. The delegate is static and shared by all holders, and
	 * it reads its strings through the host view's context, so it keeps no view of its own.
	 */
	private static final AccessibilityDelegateCompat NOT_SELECTABLE_DELEGATE = new AccessibilityDelegateCompat() {
		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.popup_item_open_book)));
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_select)));
		}
	};

	/**
	 * In selection mode both the click and the long click toggle selection, so both actions are
	 * labelled as select while the item is unselected.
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
	 * This is the selected counterpart of the delegate above: both actions are labelled as
	 * unselect.
	 */
	private static final AccessibilityDelegateCompat SELECTABLE_DELEGATE_SELECTED = new AccessibilityDelegateCompat() {
		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.label_unselect)));
			info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_unselect)));
		}
	};

	public BookshelfViewHolder(View itemView, OnSelectionMode<Content> selectionMode,
							   IBookshelfController controller) {
		super(itemView, selectionMode);
		this.controller = controller;
		this.selectionMode = selectionMode;
		// The manager may be null, which is why sendAccessibilityMessage checks it before use.
		accessibilityManager = (AccessibilityManager) itemView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick() {
				// item is the content currently bound to this holder, read at click time, so a
				// recycled holder acts on its newest content.
				if (selectionMode.isSelectionModeEnabled()) {
					setSelected(item, !item.isSelected());
				} else {
					controller.open(item);
				}
			}
		});

		// Returning true consumes the long press, so the click listener does not also run when the
		// finger lifts.
		itemView.setOnLongClickListener(v -> {
			setSelected(item, !item.isSelected());
			return true;
		});

		// If nothing is bound yet, the null check in renderAccessibility falls back to the
		// unselected delegate.
		renderAccessibility(selectionMode.isSelectionModeEnabled());

		selectionMode.addChangeListener(this);
	}

	@Override
	public void onSelectionModeChanged(boolean active) {
		renderAccessibility(active);
	}

	@Override
	protected void setSelected(Content content, boolean selected) {
		// The flag is set before the selection mode is notified. The mode is only read after
		// onSelected or onUnselected, so the menu choice reflects whatever mode state that
		// notification leaves behind.
		content.setSelected(selected);
		sendAccessibilityMessage(selected ? R.string.label_selected : R.string.label_unselected);
		if (selected) {
			selectionMode.onSelected(content);
		} else {
			selectionMode.onUnselected(content);
		}
		if (selectionMode.isSelectionModeEnabled()) {
			controller.showSelectionMenu(selectionMode.getSelectedItems());
		} else {
			controller.showOriginalMenu();
		}
	}

	@Override
	protected void render(final Content content) {
		// The title is passed as a format argument, so each row's overflow button is announced
		// with its own book title.
		imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, content.getTitle()));

		// The nocover drawable shows until Glide finishes loading the cover URL, and it stays if
		// no cover loads.
		GlideApp.with(itemView)
				.load(content.getCover())
				.placeholder(R.drawable.nocover)
				.into(cover);
		title.setText(content.getTitle());

		// GONE rather than INVISIBLE, so the checkmark takes no layout space when the item is
		// unselected.
		if(content.isSelected())
			imageviewChecked.setVisibility(View.VISIBLE);
		else
			imageviewChecked.setVisibility(View.GONE);

		// A recycled holder may now show an item with a different selected state, so the delegate
		// is picked again.
		renderAccessibility(selectionMode.isSelectionModeEnabled());
	}

	@Override
	protected void bindViews() {
		cover = itemView.findViewById(R.id.imageview_cover);
		title = itemView.findViewById(R.id.textview_title);
		imagebuttonMenu = itemView.findViewById(R.id.imagebutton_menu);
		imageviewChecked = itemView.findViewById(R.id.imageview_checked);

		// The lambda reads item when tapped, not when bound, so the menu always targets the
		// current content.
		imagebuttonMenu.setOnClickListener(v -> openPopUpMenu(v, item));
	}


	protected void openPopUpMenu(View v, final Content content) {
		// Gravity.END aligns the popup with the end edge of the overflow button.
		final PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.END);
		popup.getMenuInflater().inflate(R.menu.menu_book_options, popup.getMenu());

		// Visibility is recomputed each time the menu opens, so it reflects the current download
		// state rather than the state at bind time.
		renderMenu(popup.getMenu(), isDownloading(content));

		popup.setOnMenuItemClickListener(item -> {
			// The chosen option's title is logged before it is dispatched.
			AnalyticsManager.getInstance().log("book menu option", item.getTitle().toString(), "lydhor");
			int itemId = item.getItemId();
			if (itemId == R.id.openDetails) {
				controller.details(content);
			} else if (itemId == R.id.openBook) {
				controller.open(content);
			} else if (itemId == R.id.downloadBook) {
				controller.download(content);
			} else if (itemId == R.id.returnBook) {
				controller.sendBack(content);
			} else if (itemId == R.id.removeDownload) {
				controller.removeDownload(content);
			} else if (itemId == R.id.cancelDownload) {
				controller.cancelDownload(content);
			} else if (itemId == R.id.sendFeedback) {
				controller.sendFeedback(content);
			}
			// The event is reported as handled for every id, including ones matched by no branch.
			return true;
		});
		popup.show();
	}

	protected boolean isDownloading(Content content) {
		// Downloads are keyed by the hashCode of the content's download id. A download only counts
		// as in progress when it exists and isUserDownload is true.
		Download download = DownloadManager.getInstance().getDownload(content.getDownloadId().hashCode());
		return  download != null && download.isUserDownload();
	}

	/**
	 * The announcement is sent only when an accessibility service is enabled. A TYPE_ANNOUNCEMENT
	 * event makes the screen reader speak the text directly.
	 */
	private void sendAccessibilityMessage(int string) {
		if (null != accessibilityManager && accessibilityManager.isEnabled()) {
			AccessibilityEvent ev = AccessibilityEvent.obtain();
			ev.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			ev.getText().add(itemView.getContext().getString(string));
			accessibilityManager.sendAccessibilityEvent(ev);
		}
	}

	/**
	 * Here selectionMode is the boolean mode state; it shadows the field of the same name.
	 */
	private void renderAccessibility(boolean selectionMode) {
		if (selectionMode) {
			if (null != item && item.isSelected()) {
				ViewCompat.setAccessibilityDelegate(itemView, SELECTABLE_DELEGATE_SELECTED);
			} else {
				ViewCompat.setAccessibilityDelegate(itemView, SELECTABLE_DELEGATE_UNSELECTED);
			}
		} else {
			ViewCompat.setAccessibilityDelegate(itemView, NOT_SELECTABLE_DELEGATE);
		}
	}

	/**
	 * Of the three download entries, a fully available item not being downloaded shows only
	 * remove. A partly available item that is downloading shows only cancel. A partly available
	 * idle item shows only download.
	 */
	private void renderMenu(Menu menu, boolean isDownloading) {
		menu.findItem(R.id.downloadBook).setVisible(!item.is("FULLY_AVAILABLE") && !isDownloading);
		menu.findItem(R.id.removeDownload).setVisible(item.is("FULLY_AVAILABLE"));
		menu.findItem(R.id.cancelDownload).setVisible(isDownloading);
		Session session = SessionManager.getInstance().getCurrent();
		// With no current session, the return and feedback entries keep the visibility they were
		// inflated with.
		if (session != null) {
			Server server = session.getServer();
			if (shouldNotShowReturnContent(server)) {
				menu.findItem(R.id.returnBook).setVisible(false);
			}
			// Feedback is hidden when the server lacks the FEEDBACK feature.
			if (!server.supports(Feature.FEEDBACK))
				menu.findItem(R.id.sendFeedback).setVisible(false);

		}
	}

	/**
	 * Return is hidden in two cases. The first is when the app config requires returns but this
	 * item does not. The second is when the server supports neither RETURN_CONTENT nor
	 * DYNAMIC_RETURN_CONTENT. For example, an item with requiresReturn true on a server with only
	 * DYNAMIC_RETURN_CONTENT keeps its return entry.
	 */
	private boolean shouldNotShowReturnContent(Server server) {
		if (Application.getInstance().getConfig().serverRequiresReturn() &&
				!item.requiresReturn()) {
			return true;
		}
		return !server.supports(Feature.RETURN_CONTENT) &&
				!server.supports(Feature.DYNAMIC_RETURN_CONTENT);
	}
}
