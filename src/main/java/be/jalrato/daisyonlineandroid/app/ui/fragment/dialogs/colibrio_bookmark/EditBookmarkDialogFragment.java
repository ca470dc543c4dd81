/*
 * Edits or deletes an EPUB bookmark through an EditBookmarkDialogController. The layout's edit,
 * delete and cancel buttons call the controller. The controller fills the inputs through
 * renderTitle and renderDescription and asks for a delete confirmation whose action it supplies.
 * deleteDialog holds that confirmation until onStop closes it, and renderBookmarks closes the
 * dialog.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark.base.BookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

/**
 * Edits or deletes the EPUB bookmark put in SELECTED_BOOKMARK by the bookmark list.
 */
public class EditBookmarkDialogFragment extends BookmarkDialogFragment<EditBookmarkDialogController> implements EditBookmarkDialogController.UIHandler {

    /**
     * The open delete confirmation, if any; onStop closes and clears it.
     */
    private AlertDialog deleteDialog;

    @Override
    protected EditBookmarkDialogController createController() {
        return new EditBookmarkDialogController(this, requireContext());
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        root.findViewById(R.id.btn_edit_bookmark).setOnClickListener(v -> confirm());
        // Delete goes to the controller, which can answer with renderDeleteBookmarkConfirmation.
        root.findViewById(R.id.btn_delete_bookmark).setOnClickListener(v -> controller.deleteBookmark());
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> controller.cancel());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after the base onStop, which closes the rationale dialog, so both dialogs close.
        Dialogs.dismiss(deleteDialog);
        deleteDialog = null;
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
        // titleText and descriptionText are bound by the base bindViews; setText replaces whatever
        // is in the field.
        titleText.setText(title);
    }

    @Override
    public void renderDescription(String description) {
        descriptionText.setText(description);
    }

    @Override
    public void renderBookmarks() {
        dismiss();
    }

    @Override
    public void renderDeleteBookmarkConfirmation(Action action) {
        // The controller's action goes to the confirmation dialog. The dialog is kept in
        // deleteDialog so onStop can close it.
        deleteDialog = Dialogs.confirmation(requireContext(), R.string.ui_delete, R.string.epub_bookmark_delete_confirmation, action);
        deleteDialog.show();
    }
}
