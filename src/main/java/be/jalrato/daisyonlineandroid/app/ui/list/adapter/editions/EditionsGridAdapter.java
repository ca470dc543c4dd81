/*
 * Pairs the edition_grid_item layout with EditionGridViewHolder on top of EditionAdapter, so
 * editions appear as grid cells; only these two choices set it apart from EditionListAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.base.EditionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.EditionGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public class EditionsGridAdapter extends EditionAdapter {
    public EditionsGridAdapter(IEditionsController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from EditionAdapter, so the grid and list variants
     * both hand their holders an IEditionsController.
     */
    @Override
    protected EditionViewHolder createViewHolder(View view) {
        return new EditionGridViewHolder(view, controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.edition_grid_item;
    }
}
