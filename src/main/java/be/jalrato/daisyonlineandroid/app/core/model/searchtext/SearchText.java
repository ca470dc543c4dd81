package be.jalrato.daisyonlineandroid.app.core.model.searchtext;

/**
 * A hit of a text search in a DAISY book: the text found and the id of the node that holds it.
 */
public class SearchText {

    private final String id;
    private final String text;

    public SearchText(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
