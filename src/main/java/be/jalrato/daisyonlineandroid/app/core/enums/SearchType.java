/*
 * Maps each search mode to the request parameter it is sent under and the string resource used as
 * its label. The constructor stores both values and the two getters return them unchanged.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Search type.
 */
@SuppressWarnings("ALL")
public enum SearchType {

    /**
     * The first constant is labelled with the general search string, while the other three use
     * filter labels.
     */
    SIMPLESEARCH("simplesearch", R.string.search),
    KEYWORD("q3", R.string.search_filter_keyword),
    TITLE("q4", R.string.search_filter_title),
    AUTHOR("q5", R.string.search_filter_author);

    /** Name of the request parameter. */
    private final String requestParameter;

    /** Label id. */
    private final int labelRes;

    SearchType(final String requestParameter, final int labelRes) {
        this.requestParameter = requestParameter;
        this.labelRes = labelRes;
    }

    public String getRequestParameter() {
        return this.requestParameter;
    }

    public int getLabel() {
        return this.labelRes;
    }

}
