package be.jalrato.daisyonlineandroid.app.ui.fragment.detail;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.ActionsDetailController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

/**
 * Book details with the actions the server offers for the book as buttons.
 */
public class ActionsDetailFragment extends DetailFragment {

    @Override
    protected BaseController createController() {
        controller = new ActionsDetailController(getContext(), this);
        return controller;
    }
}
