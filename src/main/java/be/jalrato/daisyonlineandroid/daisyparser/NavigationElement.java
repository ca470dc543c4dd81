package be.jalrato.daisyonlineandroid.daisyparser;

/**
 * One heading of the navigation spine: its level, the page spine index before it and the SMIL
 * file and reference where its content starts.
 */
public class NavigationElement {
    int level;
    int playOrder;
    int page;
    String elementID;
    String smilFile;
    String smilReference;
    String title = "";
    private int duration;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getSmilFile() {
        return smilFile;
    }

    public String getElementID() {
        return elementID;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Seconds of audio of this heading and the headings below it.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
