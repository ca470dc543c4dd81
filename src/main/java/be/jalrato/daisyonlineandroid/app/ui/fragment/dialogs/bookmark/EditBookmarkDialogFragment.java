/*
 * Dialog that edits or deletes one bookmark. Edit runs the base confirm(), and delete goes to
 * controller.deleteBookmark. The deletion itself is the Action handed to
 * renderDeleteBookmarkConfirmation. The controller fills the base dialog's title and description
 * views through renderTitle and renderDescription, and calls renderBookmarks to close the dialog.
 * The confirmation dialog is kept so that onStop can close it.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.base.BookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

/**
 * Dialog editing or deleting the bookmark cached under Key.SELECTED_BOOKMARK.
 */
public class EditBookmarkDialogFragment extends BookmarkDialogFragment<EditBookmarkDialogController> implements EditBookmarkDialogController.UIHandler {

    /**
     * The delete confirmation, or null. It is dismissed and cleared in onStop so it does not
     * outlive the screen.
     */
    private AlertDialog deleteDialog;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_edit_bookmark).setOnClickListener(v -> confirm());
        // Does not delete at once: the deletion runs only through the Action given to
        // renderDeleteBookmarkConfirmation.
        view.findViewById(R.id.btn_delete_bookmark).setOnClickListener(v -> controller.deleteBookmark());
        cancelButton.setOnClickListener(v -> controller.cancel());

        // Runs last. renderTitle and renderDescription write into the base class's views, which
        // super.onViewCreated has bound by now.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialogs.dismiss(deleteDialog);
        deleteDialog = null;
    }

    @Override
    protected EditBookmarkDialogController createController() {
        // requireContext throws while the fragment is not attached.
        return new EditBookmarkDialogController(this, requireContext());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_edit_bookmark;
    }

    @Override
    public int getTitle() {
        return R.string.ui_edit_bookmark;
    }

    @Override
    public void renderTitle(String title) {
        // this.title is the base class's text view, not the string resource that getTitle returns.
        this.title.setText(title);
    }

    @Override
    public void renderDescription(String description) {
        this.description.setText(description);
    }

    @Override
    public void renderDeleteBookmarkConfirmation(Action onConfirmDeletion) {
        deleteDialog = Dialogs.confirmation(requireContext(), R.string.ui_delete, R.string.bookmark_delete_confirmation, onConfirmDeletion);
        deleteDialog.show();
    }

    @Override
    public void renderBookmarks() {
        // Closing the dialog is the whole reply once the controller has finished an edit or a
        // delete.
        dismiss();
    }
}
