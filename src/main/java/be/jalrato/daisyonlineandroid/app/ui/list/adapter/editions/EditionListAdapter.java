/*
 * Pairs the edition_list_item layout with EditionListViewHolder on top of EditionAdapter, so
 * editions appear as list rows; it differs from EditionsGridAdapter only in these two choices.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.base.EditionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.EditionListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public class EditionListAdapter extends EditionAdapter {
    public EditionListAdapter(IEditionsController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from EditionAdapter, so every row built here shares
     * one IEditionsController.
     */
    @Override
    protected EditionViewHolder createViewHolder(View view) {
        return new EditionListViewHolder(view, controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.edition_list_item;
    }
}
