package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Optional parts of the DAISY Online service a server offers. A server keeps the features it
 * offers as one int, each feature setting its own bit.
 */
public enum Feature {
    ANNOUNCEMENTS(1),
    BROWSE(1 << 1),
    BROWSE_DEDICON(1 << 2),
    DYNAMIC_RETURN_CONTENT(1 << 3),
    EPUB_STREAMING(1 << 4),
    FEEDBACK(1 << 5),
    MOST_READ(1 << 6),
    RESERVATIONS(1 << 7),
    RETURN_CONTENT(1 << 8),
    SEARCH(1 << 9),
    SUBSCRIPTION(1 << 10),
    WISHLIST(1 << 11);

    /** The bit of this feature. Stored in the database, so a feature keeps its bit. */
    public final int flag;

    Feature(int flag) {
        this.flag = flag;
    }
}
