package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Orders for content lists. Servers name their default order in servers.json by these names.
 */
public enum SortType {
    SORT_BY_TITLE(R.string.sort_type_title),
    SORT_BY_AUTHOR(R.string.sort_type_author),
    SORT_BY_LAST_USED(R.string.sort_type_last_used),
    SORT_BY_ADDED_DATE(R.string.sort_type_added_date);

    /** Label id. */
    private final int labelRes;

    SortType(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
