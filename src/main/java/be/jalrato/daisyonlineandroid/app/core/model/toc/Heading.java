package be.jalrato.daisyonlineandroid.app.core.model.toc;

import com.colibrio.core.locator.SimpleLocatorData;

/**
 * A heading of a table of contents, at a 1-based level. EPUB headings carry the locator to jump to;
 * DAISY headings have none and are found by position.
 */
public class Heading {

    private final int position;
    private final String title;
    private final int playOrder;
    private final int level;
    private final SimpleLocatorData locator;
    private boolean currentlyPlaying;

    public Heading(int position, String title, int playOrder, int level, SimpleLocatorData locator) {
        this.position = position;
        this.title = title;
        this.playOrder = playOrder;
        this.level = level;
        this.locator = locator;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public int getLevel() {
        return level;
    }

    public SimpleLocatorData getLocator() {
        return locator;
    }

    public boolean isCurrentlyPlaying() {
        return currentlyPlaying;
    }

    public void setCurrentlyPlaying(boolean currentlyPlaying) {
        this.currentlyPlaying = currentlyPlaying;
    }
}
