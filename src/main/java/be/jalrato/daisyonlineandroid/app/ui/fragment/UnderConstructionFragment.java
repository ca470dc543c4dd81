/*
 * Inflates a fixed layout and binds no views. Its controller is an empty anonymous BaseController,
 * so the screen has no behaviour beyond showing that layout.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class UnderConstructionFragment extends BaseFragment<BaseController> {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_underconstruction;
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected BaseController createController() {
        return new BaseController() {};
    }
}
