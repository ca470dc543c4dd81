/*
 * Builds the grid cell for a subscription item on top of the shared subscription holder, which
 * already loads the cover and title and wires tap, long press and the popup menu. After the base
 * render, it packs the item's creator, title, download state, expiry date, media type and progress
 * into one spoken content description on the whole cell. Both the click zone and the menu button
 * open the same popup as a long press.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionGridViewHolder extends SubscriptionsViewHolder {

	/**
	 * Shared by every grid holder and prints dates as day/month/year, e.g. 05/03/2024.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	public SubscriptionGridViewHolder(View view, ISubscriptionsController controller) {
		super(view, controller);
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		// The click zone and the menu button both open the popup, so the cell offers two targets
		// for the same menu.
		this.itemView.findViewById(R.id.clickzone).setOnClickListener(view -> renderMenu(view));
		this.itemView.findViewById(R.id.imagebutton_menu).setOnClickListener(view -> renderMenu(view));
	}

	@Override
	protected void render(Content item) {
		super.render(item);
		// Runs after the base render so that the description reads the item the base class has
		// just bound.
		setContentDescription();
	}

	/**
	 * Joins the parts with commas and no spaces. An audio-only, downloaded item with no creator,
	 * no expiry and progress 40 gives "Title,<downloaded>,<audiobook>,<progress 40>".
	 */
	private void setContentDescription() {
		Context c = itemView.getContext();

		StringBuilder sb = new StringBuilder();
		String creator = item.getCreator();
		if (!TextUtils.isEmpty(creator)) {
			sb.append(creator).append(",");
		}
		sb.append(item.getTitle()).append(",");
		// Any state other than FULLY_AVAILABLE is announced with the online label.
		if (item.is("FULLY_AVAILABLE")) {
			sb.append(c.getString(R.string.accessibility_label_downloaded)).append(",");
		} else {
			sb.append(c.getString(R.string.accessibility_label_online)).append(",");
		}

		Date expirationDate = item.getExpirationDate();
		if (expirationDate != null) {
			sb.append(dateFormat.format(expirationDate)).append(",");
		}

		// Audio and text together are checked first, so an item with both types gets only the
		// combined label.
		if (item.isAudio() && item.isText()) {
			sb.append(c.getString(R.string.audiotextbook_description)).append(",");
		} else if (item.isAudio()) {
			sb.append(c.getString(R.string.audiobook_description)).append(",");
		} else if (item.isText()) {
			sb.append(c.getString(R.string.textbook_description)).append(",");
		}

		// A progress of -1 or lower means there is none, so it is left out, while 0 is still
		// announced.
		int progress = item.getProgress();
		if (progress > -1) {
			// The progress part is the last one, so it is appended without a trailing comma.
			sb.append(c.getString(R.string.book_progress_text, progress));
		}

		itemView.setContentDescription(sb.toString());
	}

	protected void renderMenu(View view) {
		openPopUpMenu(view, item);
	}
}
