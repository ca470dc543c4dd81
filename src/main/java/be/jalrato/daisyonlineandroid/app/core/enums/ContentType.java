package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Content lists a server can be asked for.
 */
public enum ContentType {
    /** Content the user may borrow. */
    NEW("new"),
    /** Content the user has borrowed. */
    ISSUED("issued"),
    MOSTREAD("mostread"),
    RESERVATIONS("reservations"),
    WISHES("wishes"),
    PERIODICALS("periodicals"),
    SUBSCRIPTIONS("subscriptions");

    /** Id of the list in the getContentList request. */
    private final String id;

    ContentType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
