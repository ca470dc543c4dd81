/*
 * Holds comparators that order Content for sorting, plus a helper that picks a sort from the
 * user's saved bookshelf setting. The comparators are stateless lambdas. getSortType only chooses
 * a SortType key of the map it receives, and that map pairs each key with a comparator.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import java.util.Comparator;
import java.util.Map;

public class Comparators {

    /**
     * A null title on either side counts as equal, so such items are not ordered against any
     * others. The case is ignored, so "apple" sorts before "Banana".
     */
    public static final Comparator<Content> TITLE_COMPARATOR = (content1, content2) -> {
        if ((content1.getTitle() != null) && (content2.getTitle() != null))
            return content1.getTitle().compareToIgnoreCase(content2.getTitle());
        else return 0;
    };

    public static final Comparator<Content> AUTHOR_COMPARATOR = (content1, content2) -> {
        if ((content1.getCreator() != null) && (content2.getCreator() != null))
            return content1.getCreator().compareToIgnoreCase(content2.getCreator());
        else return 0;
    };

    /**
     * Sorts newest first, because a later lastUsed time returns -1. There is no null check, so
     * every item needs a lastUsed value.
     */
    public static final Comparator<Content> LAST_USED_COMPARATOR = (content1, content2) -> {
        if (content1.getLastUsed().getTime() == content2.getLastUsed().getTime()) {
            return 0;
        } else return content1.getLastUsed().getTime() > content2.getLastUsed().getTime() ? -1 : 1;
    };

    /**
     * Sorts newer dates first; equal times fall back to a case-sensitive title comparison.
     */
    public static final Comparator<Content> DATE_COMPARATOR = (content1, content2) -> {
        if ((content1.getDate() != null) && (content2.getDate() != null)) {
            if (content1.getDate().getTime() == content2.getDate().getTime()) {
                return content1.getTitle().compareTo(content2.getTitle());
            } else
                return content1.getDate().getTime() > content2.getDate().getTime() ? -1 : 1;
        } else return 0;
    };

    /**
     * Tries the saved BOOKSHELF_SORT value if the map has it, then the default, then the first key
     * the map's iterator yields. An empty map returns the default without reading the settings.
     * For example, if TITLE is saved, the map holds only DATE and the default is AUTHOR, the
     * result is DATE.
     */
    public static final SortType getSortType(final Map<SortType, Comparator<Content>> sortComparators, final UserSettings userSettings, final SortType defaultSortType) {
        if (sortComparators.isEmpty()) {
            return defaultSortType;
        }
        SortType sortType = userSettings.get(UserSetting.BOOKSHELF_SORT, SortType.class, defaultSortType);
        if (sortComparators.containsKey(sortType)) {
            return sortType;
        }
        if (sortComparators.containsKey(defaultSortType)) {
            return defaultSortType;
        }

        return sortComparators.keySet().iterator().next();
    }

}
