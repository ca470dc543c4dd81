package be.jalrato.daisyonlineandroid.app.core.model.subscriptions;

import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A periodical a user subscribes to. Its editions are Content rows tagged with this content id as
 * their subscription id.
 */
@DatabaseTable(tableName = "subscription")
public class Subscription {

    public static final String USER = "user";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = "content_id")
    private String contentId;

    @DatabaseField
    private String title;

    @DatabaseField(columnName = USER, index = true)
    private String userId;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    Subscription() {
    }

    public Subscription(String contentId, String title, User user) {
        // One row per user and subscription, e.g. "123::u7".
        this.id = String.format("%s::%s", contentId, user.getId());
        this.contentId = contentId;
        this.title = title;
        this.userId = user.getId();
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public void delete() {
        DatabaseManager.getInstance().delete(this);
    }
}
