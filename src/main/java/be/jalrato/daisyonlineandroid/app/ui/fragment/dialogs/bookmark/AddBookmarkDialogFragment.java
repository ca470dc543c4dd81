/*
 * Dialog that adds a bookmark. The add button runs confirm() from BookmarkDialogFragment, and
 * cancel goes to the controller. When the controller is done, it calls renderReader, which
 * dismisses the dialog. cancelButton belongs to the base class and must already be bound when
 * super.onViewCreated returns.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.AddBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.base.BookmarkDialogFragment;

/**
 * Dialog adding a bookmark of the DAISY book at the cached playback position.
 */
public class AddBookmarkDialogFragment extends BookmarkDialogFragment<AddBookmarkDialogController> implements AddBookmarkDialogController.UIHandler {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // confirm() is the base dialog's shared submit step.
        view.findViewById(R.id.btn_add_bookmark).setOnClickListener(v -> confirm());
        cancelButton.setOnClickListener(v -> controller.cancel());

        // Runs after both buttons are wired, so the controller starts with a working dialog.
        controller.initialize();
    }

    @Override
    protected AddBookmarkDialogController createController() {
        // requireContext throws while the fragment is not attached, so the controller is created
        // only while it is.
        return new AddBookmarkDialogController(this, requireContext());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_add_bookmark;
    }

    @Override
    public int getTitle() {
        return R.string.menu_add_bookmark;
    }

    @Override
    public void renderReader() {
        // The controller calls this when it is done, and dismissing the dialog is the whole reply.
        dismiss();
    }
}
