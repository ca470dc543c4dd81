/*
 * Grid-cell view holder for local bookshelf items. On top of the base binding, it sends clicks on
 * the cell's click zone to the shared options popup. On each render, it builds one spoken
 * description of the whole cell from creator, title and reading progress.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

public class LocalBookshelfGridViewHolder extends LocalBookshelfViewHolder {

	public LocalBookshelfGridViewHolder(View itemView, OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode, ILocalBookshelfController controller) {
		super(itemView, selectionMode, controller);
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		// Clicks on the click zone open the options popup rather than reaching the cell's own
		// open-or-select listener.
		itemView.findViewById(R.id.clickzone).setOnClickListener(v -> renderMenu(v));
	}

	@Override
	protected void render(LocalBookshelfController.LocalContent item) {
		super.render(item);

		// Runs after the base render, so item already holds the newly bound content.
		setContentDescription();
	}

	/**
	 * Joins the parts with commas: creator "A", title "T" and progress 40 give "A,T," followed by
	 * the formatted progress text. An empty creator is skipped, and a progress below 0 adds
	 * nothing, which leaves "T,".
	 */
	private void setContentDescription() {
		Context context = itemView.getContext();
		StringBuilder s = new StringBuilder();
		String author = item.getCreator();
		if (!TextUtils.isEmpty(author)) {
			s.append(author);
			s.append(",");
		}
		s.append(item.getTitle());
		s.append(",");
		int progress = item.getProgress();
		if (progress > -1) {
			s.append(context.getString(R.string.book_progress_text, progress));
		}
		itemView.setContentDescription(s.toString());
	}

	/**
	 * Always acts on the currently bound item, read at click time.
	 */
	protected void renderMenu(View v) {
		openPopUpMenu(v, item);
	}
}
