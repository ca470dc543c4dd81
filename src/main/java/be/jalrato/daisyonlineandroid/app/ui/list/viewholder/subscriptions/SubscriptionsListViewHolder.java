/*
 * Builds the list row for a subscription item, adding the author, a menu button, a
 * reading-progress bar and a subscribed checkmark to the cover and title that the shared base
 * holder shows. On each bind it labels the menu button with the item's title, toggles the
 * checkmark and shows or hides the progress bar. The menu button and its container both open the
 * base popup menu.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public class SubscriptionsListViewHolder extends SubscriptionsViewHolder {

	AppCompatImageButton btnMenu;
	TextView author;
	LabeledProgressBar progressBar;
	ImageView subscribedCheckmark;

	public SubscriptionsListViewHolder(View view, ISubscriptionsController controller) {
		super(view, controller);
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		this.author = itemView.findViewById(R.id.textview_author);
		this.btnMenu = itemView.findViewById(R.id.imagebutton_menu);
		this.progressBar = itemView.findViewById(R.id.progressbar_readingProgress);
		this.subscribedCheckmark = itemView.findViewById(R.id.imagview_subscribed_checkmark);

		this.btnMenu.setOnClickListener(view -> renderMenu(view));
		// A tap on the container around the menu button opens the same popup as the button itself.
		itemView.findViewById(R.id.imagebutton_menu_container).setOnClickListener(view -> renderMenu(view));
	}

	@Override
	protected void render(Content item) {
		super.render(item);
		// The menu button's spoken label includes the title, so each row's button can be told
		// apart.
		btnMenu.setContentDescription(btnMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

		// Both branches set visibility, so a recycled row never keeps the checkmark from an
		// earlier item.
		if (item.isSubscribed()) {
			this.subscribedCheckmark.setVisibility(View.VISIBLE);
		} else {
			this.subscribedCheckmark.setVisibility(View.GONE);
		}

		this.author.setText(item.getCreator());

		int progress = item.getProgress();
		// A progress of -1 hides the bar; 0 and above show it.
		if (progress > -1) {
			this.progressBar.setVisibility(View.VISIBLE);
			// The bar takes a fraction, so a percentage of 40 becomes 0.4.
			this.progressBar.setProgress(progress / 100f);

			String progressText = itemView.getContext().getString(R.string.book_progress_text, progress);
			this.progressBar.setText(progressText);
		} else {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	void renderMenu(View view) {
		openPopUpMenu(view, item);
	}
}
