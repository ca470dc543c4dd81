/*
 * Holds the fields headings and pages share: id is fixed at construction, while title, SMIL
 * reference and page are set later through INavigableEntryPoint.
 */
package be.jalrato.daisyonlineandroid.parser.models;

import be.jalrato.daisyonlineandroid.parser.interfaces.INavigableEntryPoint;

/**
 * Common part of headings and pages: id, title, the SMIL reference it points to and its page
 * number.
 */
public abstract class NavigableEntry implements INavigableEntryPoint {
    public final String id;
    /**
     * Starts empty rather than null, so getTitle returns a string even when no title was set.
     */
    private String title = "";
    /**
     * Stays null until set, as page stays 0.
     */
    private String smilReference;
    private int page;

    protected NavigableEntry(String id) {
        this.id = id;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    @Override
    public void setSmilReference(String smilReference) {
        this.smilReference = smilReference;
    }

    public String getSmilReference() {
        return smilReference;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
