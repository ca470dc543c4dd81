/*
 * Drives a feedback dialog. initialize fills a FeedbackData from cached feedback content and hands
 * it to the UI. sendData checks the optional CC address and the message, then turns that same
 * FeedbackData into JSON and submits it with the current session through the service manager. The
 * request runs on an IO scheduler and its results come back on the main thread. Its subscription
 * is registered in the controller's composite disposable, and stop resets the loading state that
 * sendData turns on.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.feedback.base;

import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A {@link DisposableController} which is managing the feedback (or support) dialog.
 */
public class FeedBackController extends DisposableController {
    private final UIHandler uiHandler;
    /**
     * A single FeedbackData instance serves initialize and every sendData call, so the title and
     * content id set during initialize go out with each submission. sendData overwrites the
     * message, CC and device details on every call.
     */
    private final FeedbackData feedbackData = new FeedbackData();
    /**
     * Guards initialize so the feedback data is rendered only on the first call.
     */
    private boolean initialized;

    //region Controller

    public FeedBackController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    private void init() {

    }

    @Override
    protected void stop() {
        super.stop();
        // Resets the loading state that sendData shows, so it is cleared when the controller
        // stops.
        this.uiHandler.renderLoading(false);
    }

    public void initialize() {
        if (!initialized) {
            // Feedback content is read from the cache under FEEDBACK_CONTENT. When nothing is
            // cached, the id and title become empty strings rather than null, so they still appear
            // in the serialized JSON.
            final Content content = Cache.get(Key.FEEDBACK_CONTENT);

            if (content != null) {
                feedbackData.title = content.getTitle();
                feedbackData.contentId = content.getContentId();
            } else {
                feedbackData.contentId = "";
                feedbackData.title = "";
            }

            uiHandler.renderFeedbackData(feedbackData);
        }

        // Set outside the check, so any later call does nothing.
        initialized = true;
    }

    public void sendData(String emailCC, String message, boolean includeDeviceInfo) {
        // Device details are recomputed on each send. When the user opts out they become an empty
        // string, which replaces the field's default of model plus Android release.
        feedbackData.deviceDetails = includeDeviceInfo ? Build.MODEL + ", Android " + Build.VERSION.RELEASE : "";

        feedbackData.mailCC = emailCC;
        feedbackData.message = message;

        // At this point, we'll verify if all parameters are correctly set
        if (!TextUtils.isEmpty(emailCC) && !Patterns.EMAIL_ADDRESS.matcher(emailCC).matches()) {
            // An empty CC is allowed. Only a non-empty CC that fails the email pattern reaches
            // here, and this check takes priority over an empty message.
            uiHandler.renderIncorrectEmail();
        } else if (TextUtils.isEmpty(message)) {
            // Reached only when the CC is empty or valid.
            uiHandler.renderEmptyMessage();
        } else {
            // Make call to server and send feedbackRequest
            uiHandler.renderLoading(true);
            // Gson serializes the whole FeedbackData from its private fields: app version, device
            // details, message, CC, content id and title. The subscription is added to the
            // controller's composite disposable. The work runs on the IO scheduler and both
            // callbacks run on the main thread.
            DisposableUtil.addToComposite(
                ServiceManager.getInstance().submitFeedback(SessionManager.getInstance().getCurrent(), new Gson().toJson(feedbackData)), getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (response) -> {
                            // Success and error both clear loading before rendering their outcome.
                            uiHandler.renderLoading(false);
                            uiHandler.renderMessageSent();
                        },
                        throwable -> {
                            uiHandler.renderLoading(false);
                            uiHandler.renderError();
                        }
                );
        }
    }

    public void dismiss() {
        uiHandler.renderDismiss();
    }
    //endregion

    public interface UIHandler {
        void renderFeedbackData(FeedbackData feedbackData);

        void renderLoading(boolean loading);

        void renderIncorrectEmail();

        void renderEmptyMessage();

        void renderError();

        void renderMessageSent();

        void renderDismiss();
    }

    public static class FeedbackData {
        /**
         * This constant app version string is serialized into every submission.
         */
        private final String appVersion = "5.11.4";
        /**
         * Default device details. sendData always reassigns this field before submitting.
         */
        private String deviceDetails = Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        private String message;
        private String mailCC;
        private String contentId;
        private String title;

        //region Getters and Setters


        public String getContentId() {
            return contentId;
        }

        public String getTitle() {
            return title;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getDeviceDetails() {
            return deviceDetails;
        }

        public String getMessage() {
            return message;
        }

        public String getMailCC() {
            return mailCC;
        }
        //endregion
    }
}
