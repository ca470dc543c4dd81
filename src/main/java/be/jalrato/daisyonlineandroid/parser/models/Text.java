package be.jalrato.daisyonlineandroid.parser.models;

/**
 * The text part of a SMIL par: src is "file#fragment".
 */
public class Text {
    public final String id;
    public final String src;

    public Text(String id, String src) {
        this.id = id;
        this.src = src;
    }
}
