/*
 * Binds Bookmark items to rows through the SimpleAdapter base. Each row view gets a
 * BookmarkViewHolder built with the one controller stored here, so bookmark actions from any row
 * reach the same IBookmarkController.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc.BookmarkViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class BookmarkAdapter extends SimpleAdapter<Bookmark, BookmarkViewHolder> {

    private final IBookmarkController controller;

    public BookmarkAdapter(IBookmarkController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.bookmark_list_item;
    }

    /**
     * A new holder is made for each call, and all of them share the controller reference.
     */
    @Override
    protected BookmarkViewHolder createViewHolder(View view) {
        return new BookmarkViewHolder(view, controller);
    }

}
