package be.jalrato.daisyonlineandroid.daisyparser;

/**
 * One page of the page spine. navSpineElement is the index of the heading the page lies in, or
 * -1 while unknown.
 */
public class NavigationPageElement {
    String elementID;
    String smilFile;
    String smilReference;
    String title = "";
    int playOrder;
    int navSpineElement = -1;
    private final boolean fromNcc;

    public NavigationPageElement() {
        this(false);
    }

    /**
     * @param fromNcc true for a page span of a DAISY 2 NCC, which is linked to the heading before
     *                it while parsing.
     */
    public NavigationPageElement(boolean fromNcc) {
        this.fromNcc = fromNcc;
    }

    public String getElementID() {
        return elementID;
    }

    public String getSmilReference() {
        return smilReference;
    }

    public String getTitle() {
        return title;
    }
}
