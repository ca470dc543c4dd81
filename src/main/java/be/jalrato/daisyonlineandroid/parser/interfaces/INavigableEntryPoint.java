package be.jalrato.daisyonlineandroid.parser.interfaces;

/**
 * An entry of a navigation document (heading or page) filled in while its element is parsed.
 */
public interface INavigableEntryPoint {
    void setPage(int page);
    void setSmilReference(String smilReference);
    void setTitle(String title);
    String getTitle();
}
