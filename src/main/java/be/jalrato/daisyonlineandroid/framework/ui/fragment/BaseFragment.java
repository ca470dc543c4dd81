package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * MVC view of a screen. The controller from createController follows this fragment's lifecycle,
 * the layout comes from getLayoutResource and bindViews finds its views before onViewCreated
 * returns to the subclass. Must be hosted by a BaseActivity.
 */
public abstract class BaseFragment<C extends BaseController> extends Fragment {

    /**
     * Public, because listener classes beside a fragment call its controller too.
     */
    public C controller;

    /**
     * Cleared when the view is destroyed.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(getHasOptionsMenu());
        controller = createController();
        getLifecycle().addObserver(controller);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeDisposable.clear();
    }

    protected abstract C createController();

    protected abstract void bindViews(View view);

    protected abstract int getLayoutResource();

    protected boolean getHasOptionsMenu() {
        return false;
    }

    /**
     * Called by the host activity on a back press; returning true keeps the screen open.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void launch(Class<? extends Activity> activity) {
        getBaseActivity().launch(activity);
    }

    protected void launch(Class<? extends Activity> activity, boolean finish) {
        getBaseActivity().launch(activity, finish);
    }

    protected void launch(Class<? extends Activity> activity, boolean finish, boolean clearTop) {
        getBaseActivity().launch(activity, finish, clearTop);
    }

    protected void goBack() {
        getBaseActivity().goBack();
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }
}
