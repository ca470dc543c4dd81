/*
 * Row callbacks for reservations: the inherited visibility reports and server actions, plus
 * details, which is handed the row's content.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Rows of the reservation list.
 */
public interface IReservationsController extends IRequestActionsController {

    void details(Content content);
}
