/*
 * Wraps one announcement of the server response in an immutable model, copying its id, text and
 * type and turning the string priority into the Priority enum once, at construction.
 */
package be.jalrato.daisyonlineandroid.app.core.model.announcements;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;

/**
 * A service announcement of the server. Its type (e.g. INFORMATION or WARNING) serves as title.
 */
public class Announcement {

    /**
     * The server sends the priority as "1" (high), "2" or "3" (low).
     */
    public enum Priority {
        HIGH,
        MEDIUM,
        LOW
    }

    private final String id;
    private final String text;
    private final String type;
    private final Priority priority;

    public Announcement(ServiceAnnouncementsResponse.Announcement announcement) {
        this.id = announcement.id;
        this.text = announcement.text;
        this.type = announcement.type;
        // Converted here, so users of the model never handle the raw string.
        this.priority = toPriority(announcement.priority);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * Only "1" and "2" are matched exactly; "3", null, an empty string or any other value all
     * become LOW. Example: "2" gives MEDIUM, while "02" gives LOW. The literal is the receiver of
     * equals, so null causes no exception.
     */
    private static Priority toPriority(String priority) {
        if ("1".equals(priority)) {
            return Priority.HIGH;
        } else if ("2".equals(priority)) {
            return Priority.MEDIUM;
        }
        return Priority.LOW;
    }
}
