package be.jalrato.daisyonlineandroid.app.core.controller.announcement.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A screen that shows the server's announcements as dialogs and marks them as read.
 */
public abstract class AnnouncementController extends PermissionController {

    /**
     * Posted once an announcement is marked as read on the server.
     */
    public static class MessageDeletedEvent {
    }

    public interface UIHandler extends PermissionController.UIHandler {

        /**
         * Shows the announcement; confirm runs when the user confirms it.
         */
        void renderAnnouncementDialog(Announcement announcement, Action confirm);

        /**
         * Shows the announcement with the option to delete it.
         */
        void renderDeletableAnnouncementDialog(Announcement announcement, Action delete);

        void renderDeleteConfirmation(Action delete);
    }

    private final UIHandler uiHandler;
    /**
     * The keys used with addSingleDisposable, so dispose can reach every single disposable.
     */
    private final Set<Integer> singleDisposableKeys = new HashSet<>();

    public AnnouncementController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
    }

    /**
     * Shows the announcements one after the other. Confirming one marks it as read and shows the
     * next.
     */
    protected void render(List<Announcement> announcements) {
        if (!announcements.isEmpty()) {
            Announcement announcement = announcements.get(0);
            uiHandler.renderAnnouncementDialog(announcement, () -> {
                markAsRead(announcement);
                render(announcements.subList(1, announcements.size()));
            });
        }
    }

    /**
     * Shows one announcement; deleting it asks for confirmation and then marks it as read.
     */
    protected void render(Announcement announcement) {
        uiHandler.renderDeletableAnnouncementDialog(announcement,
                () -> uiHandler.renderDeleteConfirmation(() -> markAsRead(announcement)));
    }

    protected void markAsRead(Announcement announcement) {
        addDisposable(ServiceManager.getInstance().markAnnouncementsAsRead(SessionManager.getInstance().getCurrent(), announcement.getId())
                .subscribe(response -> {
                    if (response.marked) {
                        RxBus.getInstance().post(new MessageDeletedEvent());
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    protected void addSingleDisposable(int key, Disposable disposable) {
        super.addSingleDisposable(key, disposable);
        singleDisposableKeys.add(key);
    }

    /**
     * Disposes the disposable held under the key, if any.
     */
    protected void disposeSingleDisposable(int key) {
        // The base disposes the one held before when a key is given a new disposable.
        super.addSingleDisposable(key, Disposables.disposed());
    }

    /**
     * Cancels all work added through addDisposable and addSingleDisposable, as
     * DisposableController does; this controller needs PermissionController's base instead.
     */
    protected void dispose() {
        getCompositeDisposable().clear();
        for (int key : singleDisposableKeys) {
            disposeSingleDisposable(key);
        }
    }
}
