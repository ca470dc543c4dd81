/*
 * Adds a bookmark through an AddBookmarkDialogController built with this fragment and its context.
 * The base class binds the shared inputs and audio controls; this subclass wires the layout's add
 * and cancel buttons and closes when the controller calls renderReader.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.AddBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark.base.BookmarkDialogFragment;

/**
 * Adds a bookmark at the EPUB reader's position, put in COLIBRIO_BOOKMARK by the reader.
 */
public class AddBookmarkDialogFragment extends BookmarkDialogFragment<AddBookmarkDialogController> implements AddBookmarkDialogController.UIHandler {

    @Override
    protected AddBookmarkDialogController createController() {
        return new AddBookmarkDialogController(this, requireContext());
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        // The add button goes through the base confirm, which passes title and description to the
        // controller.
        root.findViewById(R.id.btn_add_bookmark).setOnClickListener(v -> confirm());
        // Cancel goes to the controller rather than dismissing directly.
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> controller.cancel());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_add_bookmark;
    }

    @Override
    public int getTitle() {
        return R.string.ui_add_bookmark;
    }

    @Override
    public void renderReader() {
        // Returning to the reader means closing this dialog.
        dismiss();
    }
}
