/*
 * Drives the add and edit bookmark dialogs' shared UI for a BookmarkDialogController. Clicks on
 * the five audio buttons go to the controller. The controller answers through the UIHandler render
 * methods, which switch buttons, progress text, loading bar, title errors and toasts. The
 * RECORD_AUDIO flow runs the same way: the controller asks for a rationale dialog, a system
 * request or the app settings page, and onRequestPermissionsResult sends each answer back as a
 * PermissionResult. bindViews must fill the view fields before onViewCreated wires the listeners.
 * Subclasses supply the controller and layout and call confirm.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * The parts the add and edit bookmark dialogs share: title and description inputs, the audio note
 * buttons that fit the recording state, and the RECORD_AUDIO permission request. The layout has
 * its own buttons, so the dialog itself has none.
 */
public abstract class BookmarkDialogFragment<C extends BookmarkDialogController> extends BaseDialogFragment<C>
        implements BookmarkDialogController.UIHandler, BaseDialogFragment.DialogContainer {

    /**
     * Only has to match between renderPermissionRequest and onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 91;

    /**
     * Holds the title's error and placeholder; the EditText fields below hold the text that
     * confirm reads.
     */
    protected TextInputLayout titleLayout;
    protected EditText title;
    protected EditText description;
    /**
     * renderAudioButtons shows only the buttons that fit the current state and sets the rest to
     * GONE.
     */
    protected ImageButton recordButton;
    protected ImageButton stopButton;
    protected ImageButton playButton;
    protected ImageButton pauseButton;
    protected ImageButton deleteButton;
    /**
     * Shows the elapsed time written by renderProgress; renderNoAudio clears it.
     */
    protected TextView progress;
    protected ProgressBar progressBar;
    /**
     * Bound from btn_cancel; this class sets no listener on it.
     */
    protected View cancelButton;

    /**
     * The open rationale dialog, kept so onStop can dismiss it; null when none is showing.
     */
    private AlertDialog rationaleDialog;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller gets the fragment's current context before any button can start recording
        // or playback.
        controller.updateContext(requireContext());

        // Each button only forwards to the controller, which replies through the render methods.
        // The fields must already be bound, or these calls throw.
        recordButton.setOnClickListener(v -> controller.startRecording());
        stopButton.setOnClickListener(v -> controller.stopRecording());
        playButton.setOnClickListener(v -> controller.playAudio());
        pauseButton.setOnClickListener(v -> controller.pausePlayer());
        deleteButton.setOnClickListener(v -> controller.deleteAudioNote());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the rationale on stop keeps it from outliving the fragment's visible phase.
        // Clearing the field means a later onStop does nothing.
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
    }

    @Override
    protected void bindViews(View root) {
        // Every subclass layout needs these IDs: findViewById returns null for a missing one, and
        // wiring the listeners in onViewCreated would then fail.
        titleLayout = root.findViewById(R.id.textinputlayout_title);
        title = root.findViewById(R.id.editText_title);
        description = root.findViewById(R.id.editText_description);
        recordButton = root.findViewById(R.id.record_button);
        stopButton = root.findViewById(R.id.stop_button);
        playButton = root.findViewById(R.id.play_button);
        pauseButton = root.findViewById(R.id.pause_button);
        deleteButton = root.findViewById(R.id.delete_button);
        progress = root.findViewById(R.id.textview_progress);
        progressBar = root.findViewById(R.id.progressBar);
        cancelButton = root.findViewById(R.id.btn_cancel);
    }

    /**
     * Hands the inputs to the controller, which saves the bookmark.
     */
    protected void confirm() {
        // Both inputs are passed as typed, untrimmed. An empty title arrives as an empty string,
        // not null.
        controller.confirm(title.getText().toString(), description.getText().toString());
    }

    @Override
    protected DialogContainer getDialogContainer() {
        // The fragment acts as its own container and returns null for all three buttons below.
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
        // While playing, only pause is visible, so recording and deleting can't start
        // mid-playback.
        renderAudioButtons(false, false, false, true, false);
    }

    @Override
    public void renderNoAudio() {
        // Only record shows, and the progress text is emptied so no old time stays on screen.
        renderAudioButtons(true, false, false, false, false);
        progress.setText("");
    }

    /**
     * A new recording replaces the one there is.
     */
    @Override
    public void renderHasAudio() {
        // Record, play and delete are shown; stop and pause are hidden.
        renderAudioButtons(true, false, true, false, true);
    }

    @Override
    public void renderLoading(boolean renderLoading) {
        progressBar.setVisibility(renderLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The title saved when the title input is left empty.
     */
    @Override
    public void renderHint(String hint) {
        titleLayout.setPlaceholderText(hint);
    }

    @Override
    public void renderTitleError(int title) {
        // The int parameter shadows the title field and is resolved as a string resource ID.
        titleLayout.setError(getString(title));
    }

    @Override
    public void renderPlayingError() {
        Toast.makeText(requireContext(), R.string.bookmark_audio_playing_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void renderRecordingError() {
        Toast.makeText(requireContext(), R.string.bookmark_audio_recording_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Milliseconds recorded or played, shown as minutes and seconds, e.g. 75000 as "1:15".
     */
    @Override
    public void renderProgress(long time) {
        // Integer division drops the milliseconds below a whole second: 3599999 gives 3599 s, then
        // 59 and 59, shown as "59:59". Minutes are not wrapped into hours, so 3600000 gives
        // "60:00".
        long seconds = time / 1000;
        progress.setText(String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void renderPermissionRationale(@StringRes int explanation, @StringRes int actionLabel, Action action) {
        // The positive button runs the controller's action; the cancel button only closes the
        // dialog.
        rationaleDialog = new AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setMessage(explanation)
                .setPositiveButton(actionLabel, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
        rationaleDialog.show();
    }

    @Override
    public void renderPermissionRequest(String permission) {
        // Fragment.requestPermissions sends the answer back to this fragment's
        // onRequestPermissionsResult with the same code.
        requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void renderApplicationSettings() {
        // Opens this app's system details page, where the user can grant a permission the system
        // will no longer ask for.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null));
        startActivity(intent);
    }

    /**
     * A refusal after which the system will no longer show its dialog counts as DENIED_FOREVER.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // One result is sent per permission. An empty grantResults, as when the request is
        // interrupted, sends nothing to the controller.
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
     * The arguments are in the order record, stop, play, pause, delete. GONE, rather than
     * INVISIBLE, removes a hidden button from the row's layout.
     */
    private void renderAudioButtons(boolean record, boolean stop, boolean play, boolean pause, boolean delete) {
        recordButton.setVisibility(record ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(stop ? View.VISIBLE : View.GONE);
        playButton.setVisibility(play ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(pause ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(delete ? View.VISIBLE : View.GONE);
    }
}
