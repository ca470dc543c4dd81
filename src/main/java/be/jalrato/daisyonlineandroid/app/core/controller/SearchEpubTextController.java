package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchEpubTextController;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.colibrio.readingsystem.base.ReaderDocument;
import com.colibrio.readingsystem.base.ReaderDocumentSearch;
import com.colibrio.readingsystem.base.SearchResultItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Searches the text of the open EPUB with the document search and the documents the reader put in
 * the cache, and sends a chosen hit back to the reader.
 */
public class SearchEpubTextController extends BaseController implements ISearchEpubTextController {

    private final UIHandler uiHandler;
    private final ReaderDocumentSearch documentSearch;
    private final List<ReaderDocument> documents;

    public SearchEpubTextController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        documentSearch = Cache.get(Key.COLIBRIO_DOCUMENT_SEARCH);
        documents = Cache.get(Key.COLIBRIO_DOCUMENTS);
    }

    public void initialize() {
        uiHandler.renderSearchActionView();
    }

    /**
     * The search runs off the main thread, as it goes through every document of the book.
     */
    public void search(String text) {
        addDisposable(Single.fromCallable(() -> documentSearch.search(text, documents))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uiHandler::render, Throwable::printStackTrace));
    }

    @Override
    public void select(SearchResultItem item) {
        RxBus.getInstance().post(new ColibrioNavigateEvent(item));
        uiHandler.renderReader();
    }

    public interface UIHandler {
        void render(List<SearchResultItem> results);

        void renderSearchActionView();

        void renderReader();
    }

    /**
     * Tells the reader to go to the hit.
     */
    public static class ColibrioNavigateEvent {

        public final SearchResultItem item;

        public ColibrioNavigateEvent(SearchResultItem item) {
            this.item = item;
        }
    }
}
