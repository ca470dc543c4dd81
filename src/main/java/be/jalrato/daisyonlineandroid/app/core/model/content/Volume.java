/*
 * Persists one volume of a content item as an ORMLite row in the volume table, keyed by an id
 * built from its directory and the owning content's id. The parsed structure is stored as a
 * serialized ParseInfo column and written back through the shared DatabaseManager only when it
 * changes; equality and hashing depend on the id alone.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(tableName = Volume.TABLE_NAME)
public class Volume {
    public static final String CONTENT = "content";
    private static final DatabaseManager db = DatabaseManager.getInstance();
    public static final String TABLE_NAME = "volume";

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String directory;
    @DatabaseField(columnName = CONTENT, foreign = true)
    private Content content;
    @DatabaseField(columnName = "parse_info", dataType = DataType.SERIALIZABLE)
    private ParseInfo parseInfo;

    /**
     * No-argument constructor that ORMLite uses to create instances when reading rows.
     */
    protected Volume() {
    }

    public Volume(Content content, be.jalrato.daisyonlineandroid.daisyparser.Volume volume) {
        this(content, volume.getTitle(), volume.getDirectoryName());
    }

    public Volume(Content content, String title, String directory) {
        this.id = generateId(content, directory);
        this.content = content;
        this.title = title;
        this.directory = directory;
    }

    public void setParseInfo(ParseInfo parseInfo) {
        // Skips the database write when an equal ParseInfo is set again; a changed value is
        // persisted immediately.
        if (this.parseInfo == null || !this.parseInfo.equals(parseInfo)) {
            this.parseInfo = parseInfo;

            db.update(this);
        }
    }

    public ParseInfo getParseInfo() {
        return parseInfo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDirectoryName() {
        return directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Volume volume = (Volume) o;
        return Objects.equals(id, volume.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Directory 'vol1' of content with id 42 yields 'vol1::42', so equal directory names under
     * different contents get distinct ids.
     */
    public static String generateId(Content content, String directory) {
        return String.format("%s::%s", directory, content.getId());
    }
}
