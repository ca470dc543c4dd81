/*
 * Actions a row of the announcement list passes on: opening or deleting that one announcement.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;

/**
 * Rows of the announcement list.
 */
public interface IAnnouncementController {

    void open(Announcement announcement);

    void delete(Announcement announcement);
}
