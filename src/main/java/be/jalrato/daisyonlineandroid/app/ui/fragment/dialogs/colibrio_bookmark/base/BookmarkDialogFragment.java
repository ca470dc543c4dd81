/*
 * Drives the EPUB bookmark dialogs' shared UI for a BookmarkDialogController. onViewCreated gives
 * the controller the context, wires the five audio buttons to it, then calls initialize. From then
 * on, the controller drives the view through the UIHandler render methods. These switch the
 * buttons, progress text, loading bar, title errors and toasts. The RECORD_AUDIO flow also goes
 * through the controller: it asks for a rationale, a system request or the settings page, and each
 * result returns via processPermissionResult. rationaleDialog is the one piece of state kept
 * across calls; onStop closes it.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.colibrio_bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Shared view of the EPUB bookmark dialogs: title, description and the audio note buttons, of
 * which only those that apply to the recorder state are shown. The dialog's own buttons live in
 * the layout, so a rejected title keeps the dialog open.
 */
public abstract class BookmarkDialogFragment<C extends BookmarkDialogController> extends BaseDialogFragment<C>
        implements BookmarkDialogController.UIHandler, BaseDialogFragment.DialogContainer {

    /**
     * Only has to match between renderPermissionRequest and onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 91;

    /**
     * Holds the title's error and placeholder; titleText holds the text itself.
     */
    protected TextInputLayout titleLayout;
    protected TextInputEditText titleText;
    protected TextInputEditText descriptionText;
    /**
     * renderAudioButtons shows only those that fit the current state.
     */
    protected ImageButton recordButton, stopButton, playButton, pauseButton, deleteButton;
    /**
     * Shows the elapsed time from renderProgress; renderNoAudio clears it.
     */
    protected TextView progressText;
    protected ProgressBar progressBar;

    /**
     * The open rationale dialog, kept so onStop can close it; null when none is showing.
     */
    private AlertDialog rationaleDialog;

    @Override
    protected void bindViews(View root) {
        // Every subclass layout must contain these IDs; a missing one leaves its field null and
        // the wiring in onViewCreated fails.
        titleLayout = root.findViewById(R.id.textinputlayout_title);
        titleText = root.findViewById(R.id.editText_title);
        descriptionText = root.findViewById(R.id.editText_description);
        recordButton = root.findViewById(R.id.record_button);
        stopButton = root.findViewById(R.id.stop_button);
        playButton = root.findViewById(R.id.play_button);
        pauseButton = root.findViewById(R.id.pause_button);
        deleteButton = root.findViewById(R.id.delete_button);
        progressText = root.findViewById(R.id.textview_progress);
        progressBar = root.findViewById(R.id.progressBar);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The permission check needs the context the dialog is shown in.
        controller.updateContext(requireContext());

        // Each button only forwards to the controller, which replies through the render methods
        // below.
        recordButton.setOnClickListener(v -> controller.startRecording());
        stopButton.setOnClickListener(v -> controller.stopRecording());
        playButton.setOnClickListener(v -> controller.playAudio());
        pauseButton.setOnClickListener(v -> controller.pausePlayer());
        deleteButton.setOnClickListener(v -> controller.deleteAudioNote());

        // initialize runs last, once the views, listeners and context are in place, so anything it
        // renders lands on bound views.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the field means a later onStop has nothing to close.
        Dialogs.dismiss(rationaleDialog);
        rationaleDialog = null;
    }

    protected void confirm() {
        // text() turns a null Editable into null, so the controller can get null rather than an
        // empty string.
        controller.confirm(text(titleText), text(descriptionText));
    }

    @Override
    protected DialogContainer getDialogContainer() {
        // The fragment is its own container and returns null for all three buttons below.
        return this;
    }

    @Override
    public DialogContainerButton getPositiveButton() {
        return null;
    }

    @Override
    public DialogContainerButton getNegativeButton() {
        return null;
    }

    @Override
    public DialogContainerButton getNeutralButton() {
        return null;
    }

    @Override
    public void renderRecording() {
        // While recording, only stop is visible.
        renderAudioButtons(false, true, false, false, false);
    }

    @Override
    public void renderPlaying() {
        // While playing, only pause is visible.
        renderAudioButtons(false, false, false, true, false);
    }

    @Override
    public void renderHasAudio() {
        // Record, play and delete are visible; stop and pause are hidden.
        renderAudioButtons(true, false, true, false, true);
    }

    @Override
    public void renderNoAudio() {
        // Only record is visible, and the old time is cleared.
        renderAudioButtons(true, false, false, false, false);
        progressText.setText(null);
    }

    @Override
    public void renderRecordingError() {
        Toast.makeText(requireContext(), R.string.epub_bookmark_error_recording, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void renderPlayingError() {
        Toast.makeText(requireContext(), R.string.player_error_playback, Toast.LENGTH_SHORT).show();
    }

    /**
     * progress is in milliseconds and is shown as elapsed time, e.g. 65000 as 01:05.
     */
    @Override
    public void renderProgress(long progress) {
        // formatElapsedTime takes whole seconds, so the milliseconds below a second are dropped.
        // It shows MM:SS, and H:MM:SS from an hour on: 3723999 gives 3723 s, shown as "1:02:03".
        progressText.setText(DateUtils.formatElapsedTime(progress / 1000));
    }

    @Override
    public void renderTitleError(int res) {
        // res is a string resource ID resolved with getString.
        titleLayout.setError(getString(res));
    }

    /**
     * The hint is the title a bookmark gets when the title is left empty.
     */
    @Override
    public void renderHint(String hint) {
        titleLayout.setPlaceholderText(hint);
    }

    @Override
    public void renderLoading(boolean showIf) {
        progressBar.setVisibility(showIf ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderPermissionRationale(@StringRes int explanation, @StringRes int actionLabel, Action action) {
        // The positive button runs the controller's action; cancel only closes the dialog.
        rationaleDialog = new AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setMessage(explanation)
                .setPositiveButton(actionLabel, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
        rationaleDialog.show();
    }

    @Override
    public void renderPermissionRequest(String permission) {
        // Fragment.requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult with the same code.
        requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void renderApplicationSettings() {
        // Opens this app's system details page, where the user can grant a permission the system
        // no longer asks for.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null)));
    }

    /**
     * A refusal after which the system will no longer ask counts as DENIED_FOREVER.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // One result is sent per permission. An empty grantResults, as when the request is
        // interrupted, sends nothing.
        for (int i = 0; i < grantResults.length; i++) {
            PermissionResult result;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                result = PermissionResult.GRANTED;
            } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                result = PermissionResult.DENIED;
            } else {
                result = PermissionResult.DENIED_FOREVER;
            }
            controller.processPermissionResult(permissions[i], result);
        }
    }

    /**
     * The arguments are in the order record, stop, play, pause, delete. GONE removes a hidden
     * button from the layout.
     */
    private void renderAudioButtons(boolean record, boolean stop, boolean play, boolean pause, boolean delete) {
        recordButton.setVisibility(record ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(stop ? View.VISIBLE : View.GONE);
        playButton.setVisibility(play ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(pause ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(delete ? View.VISIBLE : View.GONE);
    }

    /**
     * getText can return null, so it is checked before toString.
     */
    private static String text(TextInputEditText editText) {
        return editText.getText() != null ? editText.getText().toString() : null;
    }
}
