package be.jalrato.daisyonlineandroid.parser.models;

/**
 * A heading of a navigation document, with its level (1 to 6).
 */
public class Heading extends NavigableEntry {
    public final int level;
    public final String cls;
    public final String playOrder;

    public Heading(String id, int level, String cls, String playOrder) {
        super(id);
        this.level = level;
        this.cls = cls;
        this.playOrder = playOrder;
    }
}
