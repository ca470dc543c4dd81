/*
 * Builds ready-made AlertDialog instances in the app's dialog style for errors, messages,
 * progress, choice lists, confirmations and announcements. Each factory only creates the dialog
 * and returns it; showing it is left to the caller, and dismiss closes several at once. Every
 * dialog except the two announcement ones is non-cancelable, so back presses and outside touches
 * do not close it; one of its buttons has to. Callback work is passed in as Action values that run
 * from button clicks, and a button given a null listener just closes the dialog.
 */
package be.jalrato.daisyonlineandroid.app.ui.dialogs;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.util.LinkifyCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.MultipleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;

/**
 * Contains various alert dialog utility methods.
 */
public class Dialogs {

    /**
     * Fixed error title; the confirm button has no listener and only closes the dialog.
     */
    public static AlertDialog error(@NonNull Context context, @StringRes int message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * Same dialog with a plain String message.
     */
    public static AlertDialog error(@NonNull Context context, @NonNull String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * Spanned overload, so the message keeps its styling spans.
     */
    public static AlertDialog error(@NonNull Context context, @NonNull Spanned message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * Fixed message title with a resource message; confirm only closes.
     */
    public static AlertDialog message(@NonNull Context context, @StringRes int message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_message)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * Title and message are both given as text; confirm only closes.
     */
    public static AlertDialog message(@NonNull Context context, @NonNull String title, @NonNull String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * On confirm, the action runs through CommonUtil.tryPerform rather than being called directly,
     * and the dialog closes after the click.
     */
    public static AlertDialog message(@NonNull Context context, @NonNull String title, @NonNull String message, Action action) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> CommonUtil.tryPerform(action))
                .create();
    }

    /**
     * Shows the dialog_progress layout under the message. The layout is inflated with no parent,
     * so its root layout parameters are not applied. The one button is labelled cancel and runs
     * the action through CommonUtil.tryPerform.
     */
    public static AlertDialog progress(@NonNull Context context, @StringRes int title, @NonNull String message, Action action) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_cancel, (dialog, which) -> CommonUtil.tryPerform(action))
                .create();
    }

    /**
     * No buttons and not cancelable, so the caller has to dismiss it in code, for example with
     * dismiss below.
     */
    public static AlertDialog progress(@NonNull Context context, @StringRes int title, @NonNull String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .create();
    }

    /**
     * Same as above but without a title.
     */
    public static AlertDialog progress(@NonNull Context context, @StringRes int message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setMessage(message)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .create();
    }

    /**
     * Preselects the first item by passing 0 to the overload that takes a checked index.
     */
    public static AlertDialog options(@NonNull Context context, @StringRes int title, @NonNull CharSequence[] items, Action action) {
        return options(context, title, items, 0, action);
    }

    /**
     * Single-choice list from the framework builder. The action takes no arguments, so the chosen
     * item has to be read from somewhere other than the callback. Cancel only closes.
     */
    public static AlertDialog options(@NonNull Context context, @StringRes int title, @NonNull SingleChoiceBuilder.SingleChoiceItem[] items, int checked, Action action) {
        return new SingleChoiceBuilder(context, R.style.AppTheme_Dialog)
                .setSingleChoiceItems(items, checked)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * Multiple-choice list; checked holds one flag per item, in item order, and the action again
     * receives no selection.
     */
    public static AlertDialog options(@NonNull Context context, @StringRes int title, @NonNull MultipleChoiceBuilder.MultipleChoiceItem[] items, boolean[] checked, Action action) {
        return new MultipleChoiceBuilder(context, R.style.AppTheme_Dialog)
                .setMultipleChoiceItems(items, checked)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * Item clicks have a null listener, so they only move the check mark; nothing runs until
     * confirm, and cancel only closes.
     */
    public static AlertDialog options(@NonNull Context context, @StringRes int title, @NonNull CharSequence[] items, int checked, Action action) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, null)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * String-title form of the first-item default above.
     */
    public static AlertDialog options(@NonNull Context context, @NonNull String title, @NonNull CharSequence[] items, Action action) {
        return options(context, title, items, 0, action);
    }

    /**
     * Same as the resource-title version, with the title given as text.
     */
    public static AlertDialog options(@NonNull Context context, @NonNull String title, @NonNull CharSequence[] items, int checked, Action action) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, null)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * The back button dismisses explicitly, which has the same effect as a null listener; positive
     * runs the action and closes.
     */
    public static AlertDialog confirmation(@NonNull Context context, @StringRes int title, @StringRes int message, Action positive) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_positive, (dialog, which) -> positive.perform())
                .setNegativeButton(R.string.action_label_back, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Text-based title and message, with the same button behavior as the resource version above.
     */
    public static AlertDialog confirmation(@NonNull Context context, @NonNull String title, @NonNull String message, Action positive) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_positive, (dialog, which) -> positive.perform())
                .setNegativeButton(R.string.action_label_back, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Not cancelable, and both buttons run an action, so the dialog cannot close without either
     * accept or reject being run.
     */
    public static AlertDialog confirmation(@NonNull Context context, @NonNull String title, @NonNull String message, Action accept, Action reject) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_accept, (dialog, which) -> accept.perform())
                .setNegativeButton(R.string.action_label_reject, (dialog, which) -> reject.perform())
                .create();
    }

    /**
     * Copies the text into a SpannableString and marks web addresses, email addresses, phone
     * numbers and map addresses as link spans. Unlike most dialogs here it is cancelable, so back
     * or an outside touch closes it without running the action.
     */
    public static AlertDialog announcement(@NonNull Context context, @NonNull Announcement announcement, Action action) {
        SpannableString message = new SpannableString(announcement.getText());
        LinkifyCompat.addLinks(message, Linkify.ALL);
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(announcement.getType())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> action.perform())
                .create();
    }

    /**
     * The positive button deletes through remove, while the negative button, labelled confirm,
     * only closes; it is also cancelable.
     */
    public static AlertDialog deletableAnnouncement(@NonNull Context context, @NonNull Announcement announcement, @NonNull Action remove) {
        SpannableString message = new SpannableString(announcement.getText());
        LinkifyCompat.addLinks(message, Linkify.ALL);
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(announcement.getType())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.announcements_delete_action, (dialog, which) -> remove.perform())
                .setNegativeButton(R.string.action_label_confirm, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Null entries are skipped, so fields holding dialogs that were never created can be passed in
     * together.
     */
    public static void dismiss(AlertDialog... dialogs) {
        for (AlertDialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
