package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;

/**
 * Details of a book found outside the bookshelf, e.g. in search or on the wishlist: besides the
 * details, the actions the server offers for it (borrow, reserve, ...) are loaded.
 */
public class ActionsDetailController extends DetailController {

    public ActionsDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean requestActions() {
        return true;
    }
}
