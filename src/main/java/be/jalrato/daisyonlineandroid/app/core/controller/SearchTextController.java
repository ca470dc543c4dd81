/*
 * Searches the open DAISY book's text for a query and keeps a per-user history of the queries.
 * search first stores the query and redraws the history, then runs find on an io thread and hands
 * the hits to the UI handler on the main thread. find reads the book's text files with Jsoup,
 * keeps the matching elements and sorts them by their SMIL lookup. select posts the chosen hit's
 * id on the RxBus and returns to the reader. The book and the user are read once, in the
 * constructor, from the cache and the current session.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.SmilLookup;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import com.j256.ormlite.stmt.SelectArg;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the text of the open DAISY book. The hits are the elements of the book's text files
 * whose id the parse info knows as a played text reference, so each hit can be played; they are
 * listed in reading order. Queries are kept in the user's text search history.
 */
public class SearchTextController extends BaseController implements ISearchTextController {

    /**
     * Limits only what renderRecentSearches shows; older suggestions stay stored until
     * clearHistory removes them.
     */
    private static final int MAX_HISTORY_SIZE = 5;
    /**
     * Stored with each suggestion and matched in getHistoryQuery, so suggestions of other types
     * for the same user never appear in this history.
     */
    private static final String SUGGESTION_TYPE = "text_search";
    /**
     * Compared with a leading dot against the lower-cased file name, so "Chapter.XHTML" is
     * searched but "notes.xhtml.bak" is not.
     */
    private static final String[] TEXT_EXTENSIONS = {"html", "htm", "xhtml", "xml"};

    private final Context context;
    private final UIHandler uiHandler;
    private final DaisyReadable readable;
    private final User user;

    public SearchTextController(Context context, UIHandler uiHandler) {
        // Only the application context is kept, so a search still running on the io thread does
        // not hold on to the caller's context; it is used just to open the book's files.
        this.context = context.getApplicationContext();
        this.uiHandler = uiHandler;
        // Read once: a different book cached after construction is not seen by this controller.
        readable = Cache.get(Key.READABLE);
        user = SessionManager.getInstance().getCurrent().getUser();
    }

    public void initialize() {
        uiHandler.renderSearchActionView();
        // The history is shown right away, before any query is typed.
        renderRecentSearches();
    }

    public void search(String query) {
        // The query is stored before the search starts, so it appears in the history even when the
        // search fails or finds nothing.
        DatabaseManager.getInstance().createOrUpdate(new SearchSuggestion(user, SUGGESTION_TYPE, query, null));
        renderRecentSearches();

        // Each call adds an independent subscription, so if two searches overlap, whichever
        // finishes last is rendered last. Errors are only printed and render is not called,
        // leaving the previous results on screen.
        addDisposable(Single.fromCallable(() -> find(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uiHandler::render, Throwable::printStackTrace));
    }

    public void clearHistory() {
        // Uses the same criteria as the history query, so every text search suggestion of this
        // user is removed, not only the five shown; the redraw then gets an empty list.
        DatabaseManager.getInstance().deleteEquals(SearchSuggestion.class, getHistoryQuery());
        renderRecentSearches();
    }

    @Override
    public void select(SearchText searchText) {
        // The id is an element id that is also a key of the SMIL lookups, as find guarantees for
        // every hit.
        RxBus.getInstance().post(new NavigateByNodeIdEvent(searchText.getId()));
        uiHandler.renderReader();
    }

    private List<SearchText> find(String query) throws Exception {
        ParseInfo parseInfo = readable.content.getParseInfo();
        List<SearchText> hits = new ArrayList<>();
        // Without parse info no file is read and the UI gets an empty list.
        if (parseInfo == null) {
            return hits;
        }
        Map<String, SmilLookup> lookups = parseInfo.getSmilLookups();
        // Both the query and each element's text are lower-cased with the same locale, so case is
        // ignored the same way on both sides. An empty query matches every element that has a
        // lookup, since any string contains "".
        String needle = query.toLowerCase(Locale.getDefault());

        // Directories fail isTextFile and are skipped, so only files listed directly in this
        // directory are searched.
        for (IFile file : readable.source.getDirectory().listFiles()) {
            if (!isTextFile(file)) {
                continue;
            }
            // A file that cannot be opened or parsed is logged and skipped; the hits already found
            // and the remaining files are kept.
            try (InputStream inputStream = file.getInputStream(context)) {
                // A null charset lets Jsoup detect the encoding from the content, falling back to
                // UTF-8. Nested elements that both carry ids can both match, because text()
                // includes the text of descendants.
                for (Element element : Jsoup.parse(inputStream, null, "").select("[id]")) {
                    String text = element.text();
                    // Checking containsKey here ensures the comparator below finds a lookup for
                    // every hit.
                    if (lookups.containsKey(element.id()) && text.toLowerCase(Locale.getDefault()).contains(needle)) {
                        hits.add(new SearchText(element.id(), text));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reading order is the order of play: section first, then the node within it.
        Collections.sort(hits, (a, b) -> {
            SmilLookup first = lookups.get(a.getId());
            SmilLookup second = lookups.get(b.getId());
            // Example: hits with (navigation, node) offsets (2, 5) and (1, 9) sort as (1, 9) then
            // (2, 5). Equal pairs, such as the same id found in two files, keep their file order,
            // because Collections.sort is stable.
            int order = Integer.compare(first.getNavigationElementOffset(), second.getNavigationElementOffset());
            return order != 0 ? order : Integer.compare(first.getNodeOffset(), second.getNodeOffset());
        });
        return hits;
    }

    private boolean isTextFile(IFile file) {
        if (!file.isFile()) {
            return false;
        }
        // Locale.ROOT keeps the extension match independent of the device language.
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : TEXT_EXTENSIONS) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Newest first, at most MAX_HISTORY_SIZE.
     */
    private void renderRecentSearches() {
        List<SearchSuggestion> suggestions = DatabaseManager.getInstance().queryEquals(SearchSuggestion.class, getHistoryQuery());
        // Sorted newest lastUsed first, so the subList below keeps the most recent entries.
        Collections.sort(suggestions, (a, b) -> b.getLastUsed().compareTo(a.getLastUsed()));
        // Math.min keeps subList in range when fewer than five are stored; with none, an empty
        // list is rendered.
        uiHandler.renderRecentSearches(suggestions.subList(0, Math.min(MAX_HISTORY_SIZE, suggestions.size())));
    }

    /**
     * The values go to the query as parameters.
     */
    private Map<String, Object> getHistoryQuery() {
        // Shared by renderRecentSearches and clearHistory, so a clear removes exactly the rows the
        // history reads.
        Map<String, Object> query = new HashMap<>();
        query.put(SearchSuggestion.USER, new SelectArg(user.getId()));
        query.put(SearchSuggestion.TYPE, new SelectArg(SUGGESTION_TYPE));
        return query;
    }

    /**
     * render and renderRecentSearches are called on the main thread. renderRecentSearches runs
     * after initialize, after every search and after every clear.
     */
    public interface UIHandler {
        void render(List<SearchText> content);
        void renderSearchActionView();
        void renderReader();
        void renderRecentSearches(List<SearchSuggestion> searches);
    }

    /**
     * Asks the player to play the node of the text reference id.
     */
    public static class NavigateByNodeIdEvent {

        /**
         * An element id from the book's text files, usable as a key of the parse info's SMIL
         * lookups.
         */
        public final String id;

        public NavigateByNodeIdEvent(String id) {
            this.id = id;
        }
    }
}
