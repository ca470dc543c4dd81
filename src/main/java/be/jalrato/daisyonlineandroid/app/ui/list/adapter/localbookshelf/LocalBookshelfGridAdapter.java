/*
 * Shows local bookshelf entries as grid cells by pairing local_bookshelf_grid_item with
 * LocalBookshelfGridViewHolder on top of LocalBookshelfAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base.LocalBookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.LocalBookshelfGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;

public class LocalBookshelfGridAdapter extends LocalBookshelfAdapter {
    public LocalBookshelfGridAdapter(ILocalBookshelfController aController) {
        super(aController);
    }

    /**
     * Unlike the edition, most-read, reservation and search holders, this holder receives the
     * adapter itself as well as the inherited controller, so it keeps a reference back to the
     * adapter that built it.
     */
    @Override
    protected LocalBookshelfViewHolder createViewHolder(View view) {
        return new LocalBookshelfGridViewHolder(view, this, controller);
        }

    /**
     * Swapping to LocalBookshelfListAdapter changes this layout and the holder class together,
     * while the constructor argument stays the same.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.local_bookshelf_grid_item;
    }


}
