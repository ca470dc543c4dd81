/*
 * List-row view holder for local bookshelf items. It adds an author line and a labelled
 * reading-progress bar to the base cover and title binding. It opens the shared options popup from
 * the row's menu container.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

public class LocalBookshelfListViewHolder extends LocalBookshelfViewHolder {
	/**
	 * Bound in bindViews; shown only when the item reports a progress of 0 or more.
	 */
	LabeledProgressBar progressBar;
	TextView author;

	public LocalBookshelfListViewHolder(View itemView, OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode, ILocalBookshelfController controller) {
		super(itemView, selectionMode, controller);
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		author = (TextView) itemView.findViewById(R.id.textview_author);
		progressBar = (LabeledProgressBar) itemView.findViewById(R.id.progressbar_readingProgress);

		// Taps on the menu container open the options popup instead of the row's open-or-select
		// listener.
		itemView.findViewById(R.id.menu_container).setOnClickListener(v -> renderMenu(v));
	}

	@Override
	protected void render(LocalBookshelfController.LocalContent item) {
		super.render(item);

		// Called even when the creator is empty, so a recycled row never keeps the previous item's
		// author.
		author.setText(item.getCreator());
		int progress = item.getProgress();
		if (progress > -1) {
			progressBar.setVisibility(View.VISIBLE);
			// Progress is a whole percentage scaled to a fraction for the bar: 42 becomes 0.42,
			// while the label uses the unscaled 42.
			progressBar.setProgress((float) progress / 100);
			String progressText = itemView.getContext().getString(R.string.book_progress_text, progress);
			progressBar.setText(progressText);
		} else {
			// Hidden explicitly because a recycled row may still show the previous item's bar;
			// GONE also frees its layout space.
			progressBar.setVisibility(View.GONE);
		}
	}

	void renderMenu(View v) {
		openPopUpMenu(v, item);
	}
}
