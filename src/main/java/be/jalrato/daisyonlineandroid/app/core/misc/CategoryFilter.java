/*
 * Pairs a display name with a predicate over Content. The name is given either as a literal string
 * or as a string resource id. Equality and hashing look only at the name and the resource id,
 * never at the predicate.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.res.Resources;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.framework.core.general.Predicate;

import java.util.Objects;

public class CategoryFilter {

    /**
     * Accepts every item and is labelled with the all-categories string resource.
     */
    public static CategoryFilter DEFAULT = new CategoryFilter(R.string.filter_all_categories, content -> true);

    private final Predicate<Content> predicate;
    private String name;
    private int nameRes;

    public CategoryFilter(String name, Predicate<Content> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    public CategoryFilter(final int nameRes, Predicate<Content> predicate) {
        this.nameRes = nameRes;
        this.predicate = predicate;
    }

    public Predicate<Content> getPredicate() {
        return this.predicate;
    }

    /**
     * Returns null for a filter built from a resource id; getName(Resources) gives a label for
     * both kinds of filter.
     */
    public String getName() {
        return this.name;
    }

    public String getName(Resources resources) {
        if (this.name == null) {
            return resources.getString(this.nameRes);
        }
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryFilter that = (CategoryFilter) o;
        // A filter built from a string has nameRes 0, and one built from a resource has a null
        // name. Two filters with the same label but different predicates therefore compare equal.
        return this.nameRes == that.nameRes &&
                Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.nameRes);
    }

}
