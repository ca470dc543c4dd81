/*
 * Builds the choices of the sort and filter dialog from the current session and passes each pick
 * on as an RxBus event. Only the UI handler is kept as state, so initialize reads the session, the
 * user settings and the cache afresh each time it runs. The select methods post at once and write
 * neither the user setting nor the cache.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookshelf_filter;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.CategoryFilter;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf's sort and filter dialog. The bookshelf puts its current filter in the cache
 * (FILTER_CATEGORY) before the dialog opens, and listens on the bus for the choices made.
 */
public class BookShelfSortController extends BaseController {

    /**
     * Bus event carrying the sort type picked in the dialog.
     */
    public static class SortMethodSelected {

        private final SortType sortType;

        public SortMethodSelected(SortType sortType) {
            this.sortType = sortType;
        }

        public SortType getSortType() {
            return sortType;
        }
    }

    /**
     * Bus event carrying the category filter picked in the dialog.
     */
    public static class CategoryFilterMethodSelected {

        private final CategoryFilter filter;

        public CategoryFilterMethodSelected(CategoryFilter filter) {
            this.filter = filter;
        }

        public CategoryFilter getFilter() {
            return filter;
        }
    }

    public interface UIHandler {

        void renderSortTypes(SortType[] sortTypes, SortType selected);

        void renderFilters(List<CategoryFilter> filters, CategoryFilter selected);
    }

    private final UIHandler uiHandler;

    public BookShelfSortController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Offers every sort type, and a filter for all content plus one per category on the user's
     * bookshelf.
     */
    public void initialize() {
        // initialize needs a current session that has a user and a server.
        Session session = SessionManager.getInstance().getCurrent();
        // The saved BOOKSHELF_SORT setting marks the selected type; when none is saved, the
        // server's default sort type is marked instead.
        SortType sortType = session.getUser().getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class, session.getServer().getDefaultSortType());
        uiHandler.renderSortTypes(SortType.values(), sortType);

        List<CategoryFilter> filters = new ArrayList<>();
        // DEFAULT goes in first, so the unfiltered option heads the list.
        filters.add(CategoryFilter.DEFAULT);
        // Null or empty categories are dropped and repeats merged before natural String sorting;
        // categories "Novel", "", "History", "Novel" give DEFAULT, History, Novel. Each filter
        // keeps content whose category equals its name.
        Stream.of(session.getUser().getContentList())
                .map(Content::getCategory)
                .filter(category -> !TextUtils.isEmpty(category))
                .distinct()
                .sorted()
                .forEach(category -> filters.add(new CategoryFilter(category, content -> category.equals(content.getCategory()))));

        // With no filter cached, DEFAULT is marked as selected.
        CategoryFilter filter = Cache.get(Key.FILTER_CATEGORY);
        uiHandler.renderFilters(filters, filter != null ? filter : CategoryFilter.DEFAULT);
    }

    public void selectSortType(SortType sortType) {
        RxBus.getInstance().post(new SortMethodSelected(sortType));
    }

    public void selectFilter(CategoryFilter filter) {
        RxBus.getInstance().post(new CategoryFilterMethodSelected(filter));
    }
}
