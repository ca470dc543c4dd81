/*
 * Runs a search screen: it holds the current query, search type and advanced-search selections,
 * and sends each search to the service either as a plain query with a type or as a map of advanced
 * question ids to answers. Results are sorted by the user's sort setting and handed to the UI
 * handler. Recent searches are stored per user in the database and shown, at most five, newest
 * first, when predictions are unsupported or the query is empty. A query left in the cache is
 * searched on resume, and advanced choices arriving on the RxBus start a new search. The loading
 * flag gates refresh and metadata requests.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchPrediction;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetSearchSuggestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Controller for search
 */
public class SearchController extends RequestActionsController implements ISearchController {

    // region Constants

    private static final int MAX_HISTORY_SIZE = 5;

    // endregion

    // region Members

    private final UIHandler uiHandler;

    /**
     * Starts as "" and only changes through search, setQuery or a cached query on resume; search()
     * and refresh() do nothing with it while it is empty.
     */
    private String query;
    /**
     * Set in init to KEYWORD when advanced search is supported, otherwise SIMPLESEARCH; it is
     * passed to the plain search call and stored with each history entry.
     */
    private SearchType searchType;
    /**
     * Only assigned when advanced search is supported, so it stays null otherwise and the advanced
     * search menu receives null.
     */
    private List<SearchType> searchTypes;
    /**
     * Null until options are requested or a selection arrives on the bus; getAdvancedSearchMap
     * reads the selected choices from it.
     */
    private List<MultipleChoiceItem> multipleChoiceItems;
    /**
     * Id of the first input question in the options response, used as the map key for the typed
     * query; while it is empty no advanced map is built.
     */
    private String advancedSearchId;

    /**
     * Written only through renderLoading, so the field and the rendered spinner stay in step.
     */
    private boolean loading;
    private Config config;

    private int advancedSearchSelectionDisposable = 0;
    private int advancedSearchResetDisposable = 1;
    /**
     * Slot key under which the prediction subscription is registered with addSingleDisposable.
     */
    private int searchPredictionDisposable = 2;

    /**
     * Insertion order (title, then author) is the order the sort options are offered in.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new LinkedHashMap<>();

    // endregion

    // region Constructor

    public SearchController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.query = "";
        this.advancedSearchId = "";
        this.uiHandler = uiHandler;

        // init must run here because it sets config and searchType, which initialize, search and
        // every config check read.
        init();
    }

    // endregion

    // region Overridden public methods

    @Override
    protected void destroy() {
        super.destroy();

        // The cached query is dropped so it is not searched again on a later resume.
        Cache.remove(Key.SEARCH_QUERY);
    }

    @Override
    protected boolean allowMetadataRequest() {
        // Metadata requests are refused while a search or options request is in progress.
        return !loading;
    }

    @Override
    protected void stop() {
        super.stop();

        // Clears both the flag and the spinner, so a refresh after returning is not blocked by a
        // request that was stopped.
        renderLoading(false);
    }

    @Override
    protected void resume() {
        super.resume();

        // remove both reads and clears the entry, so a cached query triggers only one search.
        String cachedQuery = (String) Cache.remove(Key.SEARCH_QUERY);
        if (!TextUtils.isEmpty(cachedQuery)) {
            query = cachedQuery;
            uiHandler.renderQuery(query);
            search(query);
        }
    }

    public void initialize() {
        /* 1. Get recent searches */
        updateRecentSearches();

        /* 2. Render loading state */
        uiHandler.renderLoading(loading);

        /* 3. Render query and content list */
        uiHandler.renderQuery(query);
        // Re-sorts the inherited contentList with the current sort setting before rendering.
        renderContentList(contentList);

        /* 4. Render search type */
        if (config.supportsAdvancedSearch()) {
            uiHandler.renderSearchType(searchType);
        }

        /* 5. Render advanced search menu item */
        if (config.supportsExtendedAdvancedSearch()) {
            uiHandler.renderAdvancedSearchMenu();
        }
    }

    public void requestAdvancedSearchOptions() {
        if (!config.supportsExtendedAdvancedSearch()) {
            return;
        }

        renderLoading(true);
        dispose();

        /* Already requested advanced search options */
        if (multipleChoiceItems != null && !multipleChoiceItems.isEmpty()) {
            renderLoading(false);
            Cache.put(Key.ADVANCED_SEARCH_ITEMS, multipleChoiceItems);

            uiHandler.renderAdvancedSearch();
        } else {
            // A fresh list is made before the request; if the request fails it stays empty, so the
            // next call requests again.
            multipleChoiceItems = new ArrayList<>();

            DisposableUtil.addToComposite(service.getAdvancedSearchOptions(session),
                    getCompositeDisposable()).subscribe(advancedSearchResponse -> {
                // Only the first input question is used; with none, advancedSearchId keeps its
                // previous value.
                if (!advancedSearchResponse.inputQuestions.isEmpty()) {
                    advancedSearchId = advancedSearchResponse.inputQuestions.get(0).id;
                }
                for (AdvancedSearchResponse.MultipleChoiceQuestion response : advancedSearchResponse.multipleChoiceQuestions) {
                    multipleChoiceItems.add(new MultipleChoiceItem(response));
                }
                // We are done!
                renderLoading(false);
                Cache.put(Key.ADVANCED_SEARCH_ITEMS, multipleChoiceItems);
                uiHandler.renderAdvancedSearch();
            }, error -> {
                renderLoading(false);
                // Loading is cleared before the error is shown, so refresh works again afterwards.
                uiHandler.renderSearchError(R.string.advanced_search_options_error_message);
            });
        }
    }

    public void search() {
        // Used by setSearchType and by the bus selection listener, which must not search on an
        // empty query.
        if (!TextUtils.isEmpty(query)) {
            search(query);
        }
    }

    public void search(String query) {
        dispose();

        // The query is stored before the online check, so refresh can retry it later even when
        // offline.
        this.query = query;
        renderLoading(true);

        if (!networkManager.online()) {
            uiHandler.renderSearchError(R.string.error_no_internet);
            renderLoading(false);
            // Returning here also skips updateRecentSearches below, so an offline attempt adds no
            // history entry.
            return;
        } else {
            // Update search history
            SearchSuggestion suggestion = new SearchSuggestion(session.getUser(), "book_search", query, searchType);
            DatabaseManager.getInstance().createOrUpdate(suggestion);

            // Null means no usable advanced selection, which selects the plain searchContent call
            // below.
            Map<String, String> searchRequest = getAdvancedSearchMap(query);

            AnalyticsManager.getInstance().log("search query", query, "examplebrand");

            if (searchRequest != null) {
                AnalyticsManager.getInstance().log("search options", new Gson().toJson(searchRequest), "examplebrand");
            }

            // Perform search
            Single<Pair<List<ContentListResponse.ContentItem>, String>> searchRequest2 = searchRequest != null ?
                    service.searchContent(session, searchRequest) :
                    service.searchContent(session, query, searchType);

            DisposableUtil.addToComposite(searchRequest2, getCompositeDisposable()).subscribe(pair -> {
                // A server message takes precedence over the content list, which is not rendered
                // in that case.
                if (pair.second != null) {  // Render custom server message
                    uiHandler.renderServerMessage(pair.second);
                    renderLoading(false);
                } else if (pair.first != null) {  // Render book ids
                    // contentList is replaced only on success; an error leaves the previous
                    // results on screen.
                    contentList = Stream.of(pair.first).map(Content::new).toList();

                    renderContentList(contentList);
                    if (contentList.isEmpty()) {
                        renderNoContentFound();
                    }

                    renderLoading(false);
                }
            }, error -> {
                error.printStackTrace();
                renderLoading(false);
                uiHandler.renderSearchError(R.string.search_error_message);
            });
        }

        // Runs as soon as the request is started; with prediction support and a non-empty query it
        // returns without rendering.
        updateRecentSearches();
    }

    public void predictSearch(String query) {
        if (!config.supportsSearchPrediction()) {
            return;
        }

        // An empty query shows recent searches instead of predictions; offline with a query
        // nothing is rendered.
        if (!networkManager.online() || TextUtils.isEmpty(query)) {
            if (TextUtils.isEmpty(query)) {
                updateRecentSearches();
            }
        } else {
            Disposable disposable = ServiceManager.getInstance().getSearchPredictions(session, query)
                    .delaySubscription(300, TimeUnit.MILLISECONDS).subscribe(getSearchSuggestionsResponse -> {
                        if (getSearchSuggestionsResponse.multipleChoiceQuestion != null) {
                            List<SearchPrediction> searchPredictionList = Stream.of(getSearchSuggestionsResponse.multipleChoiceQuestion.choices)
                                    .map(SearchPrediction::new)
                                    .toList();
                            uiHandler.renderSearchPredictions(searchPredictionList, searchType);
                        }
                    }, Throwable::printStackTrace);

            addSingleDisposable(searchPredictionDisposable, disposable);
        }
    }

    public void refresh() {
        // Ignored while loading; with an empty query it just clears the loading state.
        if (!loading) {
            if (!TextUtils.isEmpty(query)) {
                search(query);
            } else {
                renderLoading(false);
            }
        }
    }

    public boolean processMenuOption(int id) {
        if (id == R.id.switch_layout) {
            // The rotated layout is persisted as a system setting, so it also applies outside this
            // screen.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);

            AnalyticsManager.getInstance().log("layout change", layout.name(), "examplebrand");

            renderContentList(contentList);
            if (contentList.isEmpty()) {
                renderNoContentFound();
            }

            return true;
        } else if (id == R.id.search_advanced) {
            // searchTypes is null when advanced search is unsupported.
            uiHandler.renderAdvancedSearchOptions(searchTypes, searchType);

            return true;
        } else if (id == R.id.search_advanced_extended) {
            requestAdvancedSearchOptions();

            return true;
        }

        if (id == R.id.sort_options) {

            // The current sort type is taken from the user's settings, with the server's default
            // as the fallback given to Comparators.getSortType.
            SortType sortType = Comparators
                    .getSortType(comparatorMap,
                            SessionManager.getInstance().getCurrent().getUser()
                                    .getSettings(),
                            session.getServer().getDefaultSortType());

            uiHandler.renderSortSettings(sortType, getSortTypes());
        }

        // The sort options branch also falls through to here.
        return false;
    }

    public void setSelectedSortingMethod(SortType sortType) {
        // renderContentList reads this setting back, so the re-render sorts with the new type.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);

        renderContentList(contentList);
    }

    @Override
    public void details(Content content) {
        renderDetails(content);
    }

    public void setSearchType(SearchType searchType) {
        // Changing the type re-renders the query and searches again only if the query is
        // non-empty.
        this.searchType = searchType;
        uiHandler.renderQuery(query);
        search();
    }

    public void processQueryFocused() {
        uiHandler.renderQuery(query);
    }

    public void setQuery(String query) {
        // Only stores the text; no search or rendering happens.
        this.query = query;
    }

    public void clearHistory() {
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("user", session.getUser().getId());
        queryParams.put("search_suggestion_type", "book_search");
        // Deletes only this user's book_search rows, then re-renders the now empty list.
        DatabaseManager.getInstance().deleteEquals(SearchSuggestion.class, queryParams);

        updateRecentSearches();
    }

    // endregion

    // region Private methods

    private void init() {
        /* Prepare sort type map */
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);

        /* Listen for selected advanced search options */
        Disposable disposable = RxBus.getInstance().register(AdvancedSearchSelection.class,
                advancedSearchSelection -> {
                    // The selection replaces the stored items and starts a new search with the
                    // current query.
                    multipleChoiceItems = advancedSearchSelection.multipleChoiceItems;
                    search();
                });
        addRxBusDisposable(disposable);

        /* Listen for reset advanced search options */
        disposable = RxBus.getInstance().register(AdvancedSearchReset.class, advancedSearchReset -> {});
        addRxBusDisposable(disposable);

        /* Init config and default search type */
        config = Application.getInstance().getConfig();
        if (config.supportsAdvancedSearch()) {
            searchType = SearchType.KEYWORD;
            // SIMPLESEARCH is left out because it is the type used only when advanced search is
            // unsupported.
            searchTypes = Stream.of(Arrays.asList(SearchType.values())).filter(x -> x != SearchType.SIMPLESEARCH).toList();
        } else {
            searchType = SearchType.SIMPLESEARCH;
        }
    }

    /**
     * Builds advancedSearchId -> query, plus one entry per question with selections, whose choice
     * ids are joined by ";". Example: id "q", query "cats", question "genre" with "a" and "b"
     * selected gives {q=cats, genre=a;b}. Choices with an empty id are skipped, and questions with
     * nothing selected add no entry.
     */
    private Map<String, String> getAdvancedSearchMap(String query) {
        Map<String, String> map = null;

        if (!config.supportsExtendedAdvancedSearch()) {
            return null;
        }

        if (!TextUtils.isEmpty(advancedSearchId) && multipleChoiceItems != null) {
            map = new LinkedHashMap<>();
            map.put(advancedSearchId, query);
            for (MultipleChoiceItem multipleChoiceItem : multipleChoiceItems) {
                String tag = multipleChoiceItem.getId();
                StringBuilder sb = new StringBuilder();
                for (Choice choice : multipleChoiceItem.getChoices()) {
                    if (choice.isSelected() && !choice.getId().equals("")) {
                        if (sb.length() > 0) {
                            sb.append(";");
                        }
                        sb.append(choice.getId());
                    }
                }
                if (sb.length() > 0) {
                    map.put(tag, sb.toString());
                }
            }

            // A map holding only the query has no advanced selection, so null is returned and the
            // plain search is used.
            if (map.size() <= 1) {
                map = null;
            }

        }

        return map;
    }

    /**
     * Order follows LinkedHashMap iteration of comparatorMap, the order of insertion in init().
     */
    private SortType[] getSortTypes() {
        SortType[] sortTypes = new SortType[comparatorMap.size()];

        int i = 0;
        for (SortType type : comparatorMap.keySet()) {
            sortTypes[i] = type;
            i++;
        }

        return sortTypes;

    }

    private void updateRecentSearches() {
        // With predictions supported and a query typed, the prediction list takes the place of
        // recent searches.
        if (config.supportsSearchPrediction() && !TextUtils.isEmpty(query)) {
            return;
        }
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("user", session.getUser().getId());
        queryParams.put("search_suggestion_type", "book_search");

        List<SearchSuggestion> searchSuggestionArrayList = DatabaseManager.getInstance().queryEquals(SearchSuggestion.class, queryParams);

        // Sorts by lastUsed, newest first; equal times keep their relative order, since
        // Collections.sort is stable.
        Collections.sort(searchSuggestionArrayList, new Comparator<SearchSuggestion>() {
            @Override
            public int compare(SearchSuggestion item1, SearchSuggestion item2) {

                if (item1.getLastUsed().before(item2.getLastUsed())) {
                    return 1;
                } else if (item1.getLastUsed().after(item2.getLastUsed())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Max X items
        while (searchSuggestionArrayList.size() > MAX_HISTORY_SIZE) {
            searchSuggestionArrayList.remove(searchSuggestionArrayList.size() - 1);
        }

        uiHandler.renderRecentSearches(searchSuggestionArrayList);
    }

    private void renderDetails(Content content) {
        // The details screen reads the selected content from the cache under this key.
        Cache.put(Key.DETAIL_CONTENT, content);

        uiHandler.renderDetails();
    }

    private void renderContentList(List<Content> contentList) {
        SortType sortType = Comparators.getSortType(comparatorMap,
                SessionManager.getInstance().getCurrent().getUser().getSettings(),
                session.getServer().getDefaultSortType());
        // The sorted list is kept, so a row update finds its row at the same index.
        this.contentList = Stream.of(contentList).sorted(comparatorMap.get(sortType)).toList();
        uiHandler.renderContentList(this.contentList, layout);

        // Uses the parameter's size, which equals the sorted list's size, since sorting drops
        // nothing.
        uiHandler.renderNrResults(contentList.size());
    }

    private void renderNoContentFound() {
        uiHandler.renderNoContentFound();
    }

    private void renderLoading(boolean loading) {
        // Set the field for usage in the checks above and below
        this.loading = loading;

        uiHandler.renderLoading(loading);
    }

    // endregion

    // region Nested classes

    public static class AdvancedSearchSelection {
        /**
         * Payload posted on the RxBus; the listener in init replaces the controller's items with
         * this list.
         */
        private final List<MultipleChoiceItem> multipleChoiceItems;

        public AdvancedSearchSelection(List<MultipleChoiceItem> multipleChoiceItems) {
            this.multipleChoiceItems = multipleChoiceItems;
        }
    }

    /**
     * Event type the controller listens for in init.
     */
    public static class AdvancedSearchReset {
    }

    // endregion

    // region Interfaces

    public interface UIHandler extends RequestActionsController.UIHandler {
        void renderSortSettings(SortType current, SortType[] sortTypes);

        void renderContentList(List<Content> contentList, Layout layout);

        void renderNoContentFound();

        void renderRecentSearches(List<SearchSuggestion> recentSearches);

        void renderSearchPredictions(List<SearchPrediction> searchPredictionList, SearchType type);

        void renderQuery(String query);

        void renderNrResults(int nrResults);

        void renderLoading(boolean loading);

        void renderDetails();

        void renderSearchType(SearchType searchType);

        void renderAdvancedSearchOptions(List<SearchType> searchTypes, SearchType selectedType);

        void renderAdvancedSearch();

        void renderAdvancedSearchMenu();

        /**
         * Takes a string resource id; it is used for offline, search and options errors.
         */
        void renderSearchError(int messageResId);

        void renderError(int messageResId);

        @Override
        void renderInfo(String message);

        @Override
        void renderPending(String message, boolean pending, Action action);

        /**
         * Receives the message the service returns in place of a content list.
         */
        void renderServerMessage(String serverMessage);

    }

    // endregion

}
