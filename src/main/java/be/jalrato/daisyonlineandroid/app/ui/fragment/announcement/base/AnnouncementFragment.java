/*
 * Base for screens that show the server's announcements as dialogs. The controller chooses which
 * dialog to show and passes the Action to run: confirm for a plain announcement, delete for a
 * deletable one and for its confirmation. Both dialogs are kept in fields so that onStop can close
 * them.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.base;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.base.AnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionFragment;

/**
 * A screen that shows the server's announcements as dialogs. The dialogs close when the screen
 * stops.
 */
public abstract class AnnouncementFragment<C extends AnnouncementController> extends PermissionFragment<C> implements AnnouncementController.UIHandler {

    /**
     * Holds the last plain or deletable announcement dialog. The two kinds share this field, so
     * showing one replaces the reference to the other.
     */
    private AlertDialog announcementDialog;
    /**
     * Kept apart from announcementDialog, so a confirmation shown over a deletable announcement
     * does not replace it and both close on stop.
     */
    private AlertDialog deleteConfirmation;

    @Override
    public void onStop() {
        super.onStop();
        Dialogs.dismiss(announcementDialog, deleteConfirmation);
        // Clears the references, so a stopped screen holds no dialogs and the next render starts
        // fresh.
        announcementDialog = deleteConfirmation = null;
    }

    @Override
    public void renderAnnouncementDialog(Announcement announcement, Action confirm) {
        announcementDialog = Dialogs.announcement(requireContext(), announcement, confirm);
        announcementDialog.show();
    }

    @Override
    public void renderDeletableAnnouncementDialog(Announcement announcement, Action delete) {
        announcementDialog = Dialogs.deletableAnnouncement(requireContext(), announcement, delete);
        announcementDialog.show();
    }

    @Override
    public void renderDeleteConfirmation(Action delete) {
        deleteConfirmation = Dialogs.confirmation(requireContext(), R.string.announcements_delete_title, R.string.announcements_delete_text, delete);
        deleteConfirmation.show();
    }
}
