package be.jalrato.daisyonlineandroid.app.ui.tab;

import android.os.Bundle;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * The page of one tab. TabAdapter tells it the tab it shows; the tab is kept in the arguments, so
 * a page restored by the fragment manager still knows it.
 *
 * @param <T> the enum naming the tabs of the screen
 */
public abstract class FragmentTab<T extends Enum<T>, C extends BaseController> extends BaseFragment<C> {

    private static final String ARGUMENT_TAB = "tab";

    void setTab(T tab) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_TAB, tab);
        setArguments(arguments);
    }

    @SuppressWarnings("unchecked")
    protected T getTab() {
        return (T) requireArguments().getSerializable(ARGUMENT_TAB);
    }
}
