/*
 * Pairs the mostread_list_item layout with MostReadListViewHolder on top of MostReadAdapter, so
 * most-read items appear as list rows.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread.base.MostReadAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.MostReadListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

public class MostReadListAdapter extends MostReadAdapter {
    public MostReadListAdapter(IMostReadController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from MostReadAdapter, so each row shares one
     * IMostReadController.
     */
    @Override
    protected MostReadViewHolder createViewHolder(View aView) {
        return new MostReadListViewHolder(aView, controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from
     * MostReadGridAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.mostread_list_item;
    }
}
