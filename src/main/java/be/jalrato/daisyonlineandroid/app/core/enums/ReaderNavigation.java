package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Tabs of the reader's navigation screen.
 */
public enum ReaderNavigation {
    /** Table of contents. */
    HEADING,
    /** Page list. */
    PAGE,
    /** Bookmarks. */
    BOOKMARK
}
