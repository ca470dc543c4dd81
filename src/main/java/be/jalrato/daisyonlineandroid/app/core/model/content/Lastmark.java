package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The position where reading stopped, one per content and volume. It is kept in the bookmark table
 * as a row marked as last mark.
 */
@DatabaseTable(tableName = "bookmark")
public class Lastmark extends Bookmark {

    /**
     * The title is part of the row id, which gives the one last mark row per content and volume.
     */
    private static final String TITLE = "lastmark";

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    Lastmark() {
    }

    public Lastmark(Content content, Volume volume, String ncxRef, String uri, float timeOffset, int charOffset) {
        super(content, volume, TITLE, null, uri, ncxRef);
        setIsLastMark(true);
        setTimeOffset(timeOffset);
        setCharOffset(charOffset);
    }
}
