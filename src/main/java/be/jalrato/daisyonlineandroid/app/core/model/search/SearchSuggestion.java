package be.jalrato.daisyonlineandroid.app.core.model.search;

import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A query from a user's search history. The type tells the histories apart, e.g. "book_search".
 * Searching the same query again stores the same row with a new search type and last use.
 */
@DatabaseTable(tableName = "search_suggestion")
public class SearchSuggestion {

    public static final String USER = "user";
    public static final String TYPE = "search_suggestion_type";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = USER, index = true)
    private String userId;

    @DatabaseField(columnName = TYPE)
    private String type;

    @DatabaseField
    private String query;

    @DatabaseField(columnName = "search_type")
    private SearchType searchType;

    @DatabaseField(columnName = "last_used", dataType = DataType.DATE)
    private Date lastUsed;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    SearchSuggestion() {
    }

    public SearchSuggestion(User user, String type, String query, SearchType searchType) {
        // One row per user, history and query, e.g. "book_search::cats::u7".
        this.id = String.format("%s::%s::%s", type, query, user.getId());
        this.userId = user.getId();
        this.type = type;
        this.query = query;
        this.searchType = searchType;
        this.lastUsed = new Date();
    }

    public String getQuery() {
        return query;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public Date getLastUsed() {
        return lastUsed;
    }
}
