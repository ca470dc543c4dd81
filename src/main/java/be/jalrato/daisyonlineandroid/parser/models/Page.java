package be.jalrato.daisyonlineandroid.parser.models;

/**
 * A page of a navigation document; page is its number counted from 1.
 */
public class Page extends NavigableEntry {
    public final String cls;

    public Page(String id, String cls, int page) {
        super(id);
        this.cls = cls;
        setPage(page);
    }
}
