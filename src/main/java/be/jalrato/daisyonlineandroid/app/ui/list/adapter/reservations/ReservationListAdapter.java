/*
 * Pairs the reservation_list_item layout with ReservationListViewHolder on top of
 * ReservationAdapter, so reservations appear as list rows.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.base.ReservationAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.ReservationListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.base.ReservationViewHolder;

public class ReservationListAdapter extends ReservationAdapter {
    public ReservationListAdapter(IReservationsController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from ReservationAdapter, so every row shares one
     * IReservationsController.
     */
    @Override
    protected ReservationViewHolder createViewHolder(View aView) {
        return new ReservationListViewHolder(aView, controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from
     * ReservationGridAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.reservation_list_item;
    }
}
