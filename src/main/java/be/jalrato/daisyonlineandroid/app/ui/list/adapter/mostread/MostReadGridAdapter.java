/*
 * Pairs the mostread_grid_item layout with MostReadGridViewholder on top of MostReadAdapter, so
 * most-read items appear as grid cells.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread.base.MostReadAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.MostReadGridViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

public class MostReadGridAdapter extends MostReadAdapter {
    public MostReadGridAdapter(IMostReadController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from MostReadAdapter, so each grid cell shares one
     * IMostReadController.
     */
    @Override
    protected MostReadViewHolder createViewHolder(View aView) {
        return new MostReadGridViewholder(aView, controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from
     * MostReadListAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.mostread_grid_item;
    }
}
