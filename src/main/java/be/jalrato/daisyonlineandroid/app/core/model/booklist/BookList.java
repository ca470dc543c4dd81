package be.jalrato.daisyonlineandroid.app.core.model.booklist;

/**
 * A named list of books offered by the server for browsing. The id asks the server for its
 * content.
 */
public class BookList {

    private final String id;
    private final String name;

    public BookList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
