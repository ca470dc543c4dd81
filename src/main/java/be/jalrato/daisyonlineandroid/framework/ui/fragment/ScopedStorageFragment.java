package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick files or a directory with the system's document picker, which needs no
 * storage permission. The picked content URIs are readable through the ContentResolver while the
 * app runs.
 */
public abstract class ScopedStorageFragment<C extends BaseController> extends BaseFragment<C> {

    private final ActivityResultLauncher<String[]> filePicker =
            registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), this::onSelected);
    private final ActivityResultLauncher<Uri> directoryPicker =
            registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                    uri -> onSelected(uri != null ? Collections.singletonList(uri) : Collections.emptyList()));

    private Callback<List<Uri>> selectionCallback;

    /**
     * Opens the picker. The callback gets the picked files, or the picked directory as the only
     * entry, and an empty list when the user backs out.
     */
    public void renderFileSelection(boolean directory, Callback<List<Uri>> callback) {
        selectionCallback = callback;
        if (directory) {
            directoryPicker.launch(null);
        } else {
            filePicker.launch(new String[]{"*/*"});
        }
    }

    private void onSelected(List<Uri> uris) {
        // The callback does not survive the fragment being recreated while the picker is open.
        if (selectionCallback != null) {
            Callback<List<Uri>> callback = selectionCallback;
            selectionCallback = null;
            callback.invoke(uris);
        }
    }
}
