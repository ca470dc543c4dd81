package be.jalrato.daisyonlineandroid.app.core.model.user.base;

import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A user of one server, stored by the subclasses in their own table. The id is derived from the
 * server id and the username, so logging in again as the same user finds the same row, settings
 * and content.
 *
 * The user's content rows are split in two lists: periodicals are the rows whose content carries a
 * subscription id, the bookshelf content is everything else. Both lists are loaded once and kept
 * in memory, so every caller shares the same Content instances until clearContentCache().
 */
public abstract class User {

    public static final String ID = "id";
    public static final String USERNAME = "username";
    public static final String SERVER = "server";

    @DatabaseField(id = true, columnName = ID)
    private String id;

    @DatabaseField(columnName = USERNAME)
    private String username;

    @DatabaseField(columnName = SERVER, foreign = true, foreignAutoRefresh = true)
    private Server server;

    private UserSettings settings;
    private List<Content> contentList;
    private List<Content> periodicalsList;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    protected User() {
    }

    protected User(Server server, String username) {
        this.id = UUID.nameUUIDFromBytes(String.format("%s::%s", server.getId(), username).getBytes()).toString();
        this.server = server;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public Server getServer() {
        return server;
    }

    public UserSettings getSettings() {
        if (settings == null) {
            settings = new UserSettings(this);
        }
        return settings;
    }

    /**
     * Returns a copy, so callers may change the list without touching the cached one.
     */
    public synchronized List<Content> getContentList() {
        if (contentList == null) {
            contentList = Stream.of(queryContent()).filter(content -> content.getSubscriptionId().isEmpty()).toList();
        }
        return new ArrayList<>(contentList);
    }

    /**
     * Replaces the cached content and stores the rows that are new. Rows already stored are kept
     * as they are; removed content is deleted by the caller.
     */
    public synchronized void setContentList(List<Content> contentList) {
        DatabaseManager db = DatabaseManager.getInstance();
        for (Content content : contentList) {
            db.createIfNotExists(content);
        }
        this.contentList = new ArrayList<>(contentList);
    }

    /**
     * Deletes the content with its files and rows.
     */
    public synchronized void removeContent(Content content) {
        if (contentList != null) {
            contentList.remove(content);
        }
        if (periodicalsList != null) {
            periodicalsList.remove(content);
        }
        content.delete();
    }

    /**
     * Returns a copy, so callers may change the list without touching the cached one.
     */
    public synchronized List<Content> getPeriodicalsList() {
        if (periodicalsList == null) {
            periodicalsList = Stream.of(queryContent()).filter(content -> !content.getSubscriptionId().isEmpty()).toList();
        }
        return new ArrayList<>(periodicalsList);
    }

    public synchronized void appendPeriodicalsList(Content content) {
        DatabaseManager.getInstance().createIfNotExists(content);
        if (periodicalsList != null) {
            periodicalsList.add(content);
        }
    }

    /**
     * Drops both cached lists; the next access reads them from the database again.
     */
    public synchronized void clearContentCache() {
        contentList = null;
        periodicalsList = null;
    }

    public List<Subscription> getSubscriptionList() {
        return DatabaseManager.getInstance().queryEquals(Subscription.class, Subscription.USER, id);
    }

    /**
     * The stored subscriptions of this user are replaced by the given ones.
     */
    public void setSubscriptionList(List<Subscription> subscriptionList) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteEquals(Subscription.class, Subscription.USER, id);
        // One by one, as the list may hold the same subscription twice.
        for (Subscription subscription : subscriptionList) {
            db.createOrUpdate(subscription);
        }
    }

    private List<Content> queryContent() {
        return DatabaseManager.getInstance().queryEquals(Content.class, Content.USER, id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Users are equal by id only.
        User user = (User) o;
        return Objects.equals(id, user.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
