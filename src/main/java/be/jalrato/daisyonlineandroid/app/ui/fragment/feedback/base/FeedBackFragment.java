/*
 * Runs the feedback form for a FeedBackController. After the view is created, initialize lets the
 * controller fill in the book title and device details. Send passes the trimmed CC address, the
 * trimmed message and the checkbox state to the controller. The controller answers with field
 * errors, a progress dialog while sending, an error dialog, or a sent message whose confirmation
 * goes back. progressDialog and messageDialog are the shared state; onDestroyView closes both.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Feedback form: a message, an optional address that gets a copy, and whether to send the
 * device's details. The screen closes once the feedback is sent or the user cancels.
 */
public abstract class FeedBackFragment extends BaseFragment<FeedBackController> implements FeedBackController.UIHandler {

    protected TextView contentTitle;
    protected EditText message;
    protected EditText emailCC;
    protected CheckBox deviceInfo;
    /**
     * Shown while sending; renderLoading replaces or clears it.
     */
    private AlertDialog progressDialog;
    /**
     * Holds the latest error or sent-message dialog.
     */
    private AlertDialog messageDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super, so the views from bindViews exist when the controller renders.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs close with the view so none outlives it; clearing them means the next
        // renderLoading starts with none.
        Dialogs.dismiss(progressDialog, messageDialog);
        progressDialog = messageDialog = null;
    }

    @Override
    protected FeedBackController createController() {
        return new FeedBackController(this);
    }

    @Override
    protected void bindViews(View view) {
        contentTitle = view.findViewById(R.id.textview_content_title);
        message = view.findViewById(R.id.edittext_message);
        emailCC = view.findViewById(R.id.edittext_email_cc);
        deviceInfo = view.findViewById(R.id.checkbox_device_info);
        Button send = view.findViewById(R.id.button_send);
        // The controller gets the CC address first, then the message, then the checkbox. Both
        // texts are trimmed, so a message of only spaces arrives empty.
        send.setOnClickListener(v -> controller.sendData(emailCC.getText().toString().trim(),
                message.getText().toString().trim(), deviceInfo.isChecked()));
        Button cancel = view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(v -> controller.dismiss());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_feedback;
    }

    /**
     * The book's title shows only for feedback about a book.
     */
    @Override
    public void renderFeedbackData(FeedBackController.FeedbackData feedbackData) {
        // isEmpty treats null and "" alike, so a null title also hides the line.
        if (!TextUtils.isEmpty(feedbackData.getTitle())) {
            contentTitle.setText(getString(R.string.feedback_about_content, feedbackData.getTitle()));
            contentTitle.setVisibility(View.VISIBLE);
        } else {
            contentTitle.setVisibility(View.GONE);
        }
        // The device details are inserted into the checkbox label, so the user sees what would be
        // sent.
        deviceInfo.setText(getString(R.string.feedback_device_info, feedbackData.getDeviceDetails()));
    }

    @Override
    public void renderLoading(boolean loading) {
        // Any earlier progress dialog closes first, so repeated true calls never stack dialogs and
        // false only closes.
        Dialogs.dismiss(progressDialog);
        progressDialog = null;
        if (loading) {
            progressDialog = Dialogs.progress(requireContext(), R.string.feedback_sending);
            progressDialog.show();
        }
    }

    @Override
    public void renderIncorrectEmail() {
        emailCC.setError(getString(R.string.error_feedback_email));
        // Focus moves to the field that holds the error.
        emailCC.requestFocus();
    }

    @Override
    public void renderEmptyMessage() {
        message.setError(getString(R.string.error_feedback_message));
        message.requestFocus();
    }

    @Override
    public void renderError() {
        // Stored in messageDialog so onDestroyView closes it.
        messageDialog = Dialogs.error(requireContext(), R.string.error_feedback_failed);
        messageDialog.show();
    }

    /**
     * The screen closes when the user confirms the message.
     */
    @Override
    public void renderMessageSent() {
        messageDialog = Dialogs.message(requireContext(), getString(R.string.feedback_sent_title),
                getString(R.string.feedback_sent_text), this::goBack);
        messageDialog.show();
    }

    @Override
    public void renderDismiss() {
        // Cancel leaves through the controller, which ends here.
        goBack();
    }
}
