/*
 * Pairs the reservation_grid_item layout with ReservationGridViewHolder on top of
 * ReservationAdapter, so reservations appear as grid cells.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.base.ReservationAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.ReservationGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.base.ReservationViewHolder;

public class ReservationGridAdapter extends ReservationAdapter {

    public ReservationGridAdapter(IReservationsController aController) {
        super(aController);
    }

    /**
     * The holder gets the controller inherited from ReservationAdapter, so every grid cell shares
     * one IReservationsController.
     */
    @Override
    protected ReservationViewHolder createViewHolder(View aView) {
        return new ReservationGridViewHolder(aView, controller);
    }

    /**
     * This layout and the holder class are the only two things that differ from
     * ReservationListAdapter.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.reservation_grid_item;
    }
}
