/*
 * Stores a bookmark in a Content as an ORMLite row in the bookmark table. Each row links to its
 * Content and an optional Volume and keeps a nav URI, an NCX reference, a time offset (in seconds
 * when built from a parsed node) and a character offset. Its primary key is built from volume,
 * content and title, and equality and hashing follow that key alone. A status field marks the row
 * as created, deleted or synced, and toJson flattens the fields into a string map for Gson.
 */
package be.jalrato.daisyonlineandroid.app.core.model.toc;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A bookmark inside a Content.
 *
 * It links to the Content's primary key, not the URI of a nav-point inside of the Content.
 */
@DatabaseTable(tableName = "bookmark")
public class Bookmark {

    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String LAST_MARK = "last_mark";
    public static final String VOLUME = "volume";
    public static final String STATUS = "status";
    public static final String AUDIO_FILE = "audio_file";

    /**
     * Allowed values of status, grouped by the Status annotation at the bottom; a new bookmark
     * starts as STATE_CREATED.
     */
    public static final int STATE_CREATED = 0;
    public static final int STATE_DELETED = 1;
    public static final int STATE_SYNCED = 2;

    /**
     * Set only by the public constructors through generateId, and there is no setter, so calling
     * setTitle later leaves the key unchanged.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Foreign fields store the referenced row's id in the content and volume columns; volume may
     * be null.
     */
    @DatabaseField(columnName = CONTENT, foreign = true)
    protected Content content;
    @DatabaseField(columnName = VOLUME, foreign = true)
    protected Volume volume;
    @DatabaseField(columnName = TITLE)
    protected String title;
    @DatabaseField(columnName = LAST_MARK)
    protected boolean isLastMark;
    @DatabaseField
    protected String description;
    @DatabaseField
    protected String uri;
    @DatabaseField(columnName = "time_offset")
    protected float timeOffset;
    @DatabaseField(columnName = "char_offset")
    protected int charOffset;
    @DatabaseField(columnName = "reference")
    protected String ncxRef;
    @DatabaseField(columnName = STATUS)
    protected int status = STATE_CREATED;
    @DatabaseField(columnName = AUDIO_FILE)
    protected String audioPath;

    /**
     * No-argument constructor for ORMLite, which creates the object and then fills its fields from
     * a row.
     */
    protected Bookmark() {
    }

    /**
     * content must not be null, because generateId reads its id; audioPath starts null and status
     * keeps its STATE_CREATED default.
     */
    public Bookmark(Content content, Volume volume, String title, String description, String uri, String ncxRef) {
        this.id = generateId(content, volume, title);
        this.description = description;
        this.content = content;
        this.volume = volume;
        this.title = title;
        this.uri = uri;
        this.ncxRef = ncxRef;
        this.audioPath = null;
    }

    /**
     * Builds from a parsed bookmark node, turning a null uri into "" before delegating to the main
     * constructor.
     */
    public Bookmark(Content content, Volume volume, be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark node) {
        this(content, volume, node.title, node.getDescription(), node.uri != null ? node.uri : "", node.ncxRef);

        // A missing time offset leaves timeOffset at 0; otherwise it holds the node's total offset
        // in seconds.
        if (node.timeOffset != null)
            this.timeOffset = node.timeOffset.getTotalInSeconds();
        this.charOffset = node.charOffset;
    }

    // region setters
    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimeOffset(float timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public void setIsLastMark(boolean isLastMark) {
        this.isLastMark = isLastMark;
    }
    // endregion

    // region getters
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setNcxRef(String value) {
        this.ncxRef = value;
    }

    public String getNcxRef() {
        return ncxRef;
    }

    public void setUri(String uri) {this.uri = uri;}

    public String getUri() {
        return uri;
    }

    public float getTimeOffset() {
        return timeOffset;
    }

    public int getCharOffset() {
        return charOffset;
    }

    @NonNull
    public String getDescription() {
        // A null description reads as "", which keeps the @NonNull contract.
        return description == null ? "" : description;
    }

    public boolean isCreated() {
        return status == STATE_CREATED;
    }

    public boolean isDeleted() {
        return status == STATE_DELETED;
    }

    public boolean isSynced() {
        return status == STATE_SYNCED;
    }

    public void setStatus(@Status int status) {
        this.status = status;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String path) {
        this.audioPath = path;
    }

    public boolean isLastMark() {
        return isLastMark;
    }
    // endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a plain Bookmark, even with
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;
        Bookmark bookmark = (Bookmark) o;
        // Only the id counts, so two bookmarks with the same volume, content and title are equal
        // whatever their offsets or URI.
        return Objects.equals(id, bookmark.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /*
    This may not actually be the best primary key. The reason being is that we can add new Bookmarks to Content's without the user
    actually entering the title himself.
    Let's say for example that they create two Bookmarks from two different audio files. Both could have the same name, but
    still share this primaryKey and they would get overwritten!
     */
    private String generateId(Content content, Volume volume, String title) {
        // A null volume gives an empty first part: volume "v1", content "c7", title "Ch 2" yield
        // "v1::c7::Ch 2", and with no volume "::c7::Ch 2". A null title becomes the text "null".
        return String.format("%s::%s::%s",
                volume != null ? volume.getId() : "",
                content.getId(),
                title);
    }

    @NonNull
    public String toJson() {

        // Every value is stored as a string, so a timeOffset of 12.5 becomes "12.5" and isLastMark
        // becomes "true" or "false".
        final Map<String, String> data = new HashMap<>();

        data.put("id", id);
        data.put("title", title);
        data.put("ncxRef", ncxRef);
        data.put("uri", uri);
        data.put("timeOffset", String.valueOf(timeOffset));
        data.put("charOffset", String.valueOf(charOffset));
        data.put("description", description);
        data.put("audioPath", audioPath);

        // contentId comes from getContentId(), not the getId() used in the primary key, and is
        // added only when content is set; volumeId is likewise added only when a volume is set.
        if (content != null)
            data.put("contentId", content.getContentId());

        if (volume != null)
            data.put("volumeId", volume.getId());

        data.put("isLastMark", String.valueOf(isLastMark));

        return new Gson().toJson(data);
    }

    /**
     * Source retention: the annotation serves compile-time checks only and leaves nothing in the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_CREATED,
            STATE_DELETED,
            STATE_SYNCED})
    public @interface Status {
    }
}
