/*
 * Lists Bookmark items, using the bookmark_list_item layout for each row. Every BookmarkViewHolder
 * is created with the one bookmark controller given at construction.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.BookmarkViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class BookmarkAdapter extends SimpleAdapter<Bookmark, BookmarkViewHolder> {

    /**
     * Final, set once in the constructor, and passed unchanged to every row holder.
     */
    private final IBookmarkController controller;

    public BookmarkAdapter(IBookmarkController controller) { this.controller = controller; }

    @Override
    protected int getLayoutResource() {
        return R.layout.bookmark_list_item;
    }

    @Override
    protected BookmarkViewHolder createViewHolder(View v) {
        return new BookmarkViewHolder(v, controller);
    }
}
