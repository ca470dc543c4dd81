/*
 * List form of the bookshelf adapter. It differs from BookshelfGridAdapter only in its row layout
 * and holder class. The controller is stored by the BookshelfAdapter base constructor and read
 * back here when each holder is built.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base.BookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.BookshelfListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;

public class BookshelfListAdapter extends BookshelfAdapter {

    public BookshelfListAdapter(IBookshelfController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.bookshelf_list_item;
    }

    /**
     * The holder receives this adapter as well as the controller, so it can call back into the
     * adapter that made it.
     */
    @Override
    protected BookshelfViewHolder createViewHolder(View view) {
        return new BookshelfListViewHolder(view, this, controller);
    }

}
