package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

/**
 * MVC view shown as an alert dialog: the layout from getLayoutResource is its content, and the
 * DialogContainer gives its title and buttons. The controller follows this fragment's lifecycle.
 */
public abstract class BaseDialogFragment<C extends BaseController> extends DialogFragment {

    public interface DialogContainer {

        @StringRes
        int getTitle();

        /**
         * A null button is left out of the dialog.
         */
        DialogContainerButton getPositiveButton();

        DialogContainerButton getNegativeButton();

        DialogContainerButton getNeutralButton();
    }

    public static class DialogContainerButton {

        @StringRes
        public final int label;
        /**
         * May be null; a press always closes the dialog.
         */
        public final DialogInterface.OnClickListener listener;

        public DialogContainerButton(@StringRes int label, DialogInterface.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }
    }

    protected C controller;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = createController();
        getLifecycle().addObserver(controller);
    }

    /**
     * The alert dialog holds the content view itself, so the fragment has no view of its own and
     * onViewCreated is called from here once the views are bound.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(getLayoutResource(), null);
        bindViews(view);

        DialogContainer container = getDialogContainer();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setTitle(container.getTitle())
                .setView(view);
        DialogContainerButton positive = container.getPositiveButton();
        if (positive != null) {
            builder.setPositiveButton(positive.label, positive.listener);
        }
        DialogContainerButton negative = container.getNegativeButton();
        if (negative != null) {
            builder.setNegativeButton(negative.label, negative.listener);
        }
        DialogContainerButton neutral = container.getNeutralButton();
        if (neutral != null) {
            builder.setNeutralButton(neutral.label, neutral.listener);
        }

        onViewCreated(view, savedInstanceState);
        return builder.create();
    }

    protected abstract C createController();

    protected abstract void bindViews(View root);

    protected abstract int getLayoutResource();

    protected abstract DialogContainer getDialogContainer();
}
