/*
 * Shows a book list's name in a content discovery row. A tap passes the list bound last to the
 * controller's open.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Row of a book list, showing its name. A tap opens the list.
 */
public class ContentDiscoveryBookListViewHolder extends BaseViewHolder<BookList> {

    protected TextView title;

    public ContentDiscoveryBookListViewHolder(View itemView, final IContentDiscoveryController controller) {
        super(itemView);
        // The listener reads item when tapped, so after recycling it opens the list the row now
        // shows.
        itemView.setOnClickListener(view -> controller.open(item));
    }

    @Override
    protected void render(BookList bookList) {
        title.setText(bookList.getName());
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
    }
}
