package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Row kinds of the advanced search list. The value is the adapter's view type.
 */
public enum AdvancedSearchViewType {
    /** A question with its choices. */
    MULTIPLE_CHOICE_ITEM(0),
    /** One choice of a question. */
    CHOICE(1);

    private final int value;

    AdvancedSearchViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
