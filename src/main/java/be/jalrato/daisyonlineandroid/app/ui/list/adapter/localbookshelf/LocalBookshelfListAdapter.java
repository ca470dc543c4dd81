/*
 * Shows local bookshelf entries as list rows by pairing local_bookshelf_list_item with
 * LocalBookshelfListViewHolder on top of LocalBookshelfAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base.LocalBookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.LocalBookshelfListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;

public class LocalBookshelfListAdapter extends LocalBookshelfAdapter {
    public LocalBookshelfListAdapter(ILocalBookshelfController aController) {
        super(aController);
    }

    /**
     * As in the grid variant, the holder receives this adapter along with the inherited
     * controller, so it keeps a reference back to the adapter that created it.
     */
    @Override
    protected LocalBookshelfViewHolder createViewHolder(View aView) {
        return new LocalBookshelfListViewHolder(aView, this, controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from
     * LocalBookshelfGridAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.local_bookshelf_list_item;
    }

}
