package be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.base.ReservationViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Rows of the reservation list. The grid and list forms add their layout and view holder.
 */
public abstract class ReservationAdapter extends SimpleAdapter<Content, ReservationViewHolder> {

    protected final IReservationsController controller;

    public ReservationAdapter(IReservationsController controller) {
        this.controller = controller;
    }
}
