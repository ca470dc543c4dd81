package be.jalrato.daisyonlineandroid.app.core.controller.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.annimon.stream.Stream;

import io.reactivex.Single;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * A catalogue walked through the server's book lists: a book list leads to the book lists below
 * it or to its content. The levels opened are kept, so back goes up one level.
 */
public abstract class BookListController extends RequestActionsController {

    /**
     * A level of book lists. The top level has no name.
     */
    public static class BookListCategory {

        private final String name;
        private final List<BookList> bookLists;

        public BookListCategory(String name, List<BookList> bookLists) {
            this.name = name;
            this.bookLists = bookLists;
        }

        public String getName() {
            return name;
        }

        public List<BookList> getBookLists() {
            return bookLists;
        }
    }

    /**
     * The content of a book list.
     */
    public static class ContentCategory {

        private final String name;
        private final List<Content> contentList;

        public ContentCategory(String name, List<Content> contentList) {
            this.name = name;
            this.contentList = contentList;
        }

        public String getName() {
            return name;
        }

        public List<Content> getContentList() {
            return contentList;
        }
    }

    public interface UIHandler extends RequestActionsController.UIHandler {

        void renderLoading(boolean loading);

        void render(BookListCategory category);

        void render(ContentCategory category, Layout layout);

        void renderOffline();

        void renderError(int messageId);

        void renderEmptyList();

        void renderDetails();
    }

    private final UIHandler uiHandler;
    /**
     * The levels opened, each a BookListCategory or a ContentCategory; the one on screen is first.
     */
    private final Deque<Object> categories = new ArrayDeque<>();
    /**
     * False while a level is being opened or a message stands in its place.
     */
    private boolean levelShown;
    private boolean loading;

    public BookListController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
    }

    @Override
    protected void stop() {
        super.stop();
        // The requests went with the composite, so loading ends with them.
        renderLoading(false);
    }

    /**
     * Loads the top level until it has been shown once; after that the level on screen is shown
     * again.
     */
    public void initialize() {
        if (!categories.isEmpty()) {
            render(categories.peek());
        } else if (!loading) {
            request(null, requestBookLists());
        }
    }

    public boolean processMenuOption(int itemId) {
        if (itemId == R.id.switch_layout) {
            // The layout is saved as a system setting, so it applies to every list.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            if (levelShown) {
                render(categories.peek());
            }
            return true;
        }
        return false;
    }

    /**
     * Drops a level being opened, or a message, and shows the level before it; otherwise goes up
     * one level. Returns false at the top level, so the screen closes.
     */
    public boolean onBackButtonPressed() {
        dispose();
        renderLoading(false);
        if (!levelShown && !categories.isEmpty()) {
            render(categories.peek());
            return true;
        } else if (categories.size() > 1) {
            categories.pop();
            render(categories.peek());
            return true;
        }
        return false;
    }

    public void details(Content content) {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void open(BookList bookList) {
        request(bookList.getName(), requestBookList(bookList.getId()));
    }

    /**
     * The top level's book lists.
     */
    protected abstract Single<? extends GetQuestionsResponse> requestBookLists();

    /**
     * The book lists below the given one, or a reference to its content.
     */
    protected abstract Single<? extends GetQuestionsResponse> requestBookList(String id);

    private void request(String name, Single<? extends GetQuestionsResponse> request) {
        levelShown = false;
        if (!networkManager.online()) {
            uiHandler.renderOffline();
            return;
        }
        dispose();
        renderLoading(true);
        DisposableUtil.addToComposite(request, getCompositeDisposable())
                .subscribe(response -> {
                    if (response.multipleChoiceQuestion != null) {
                        show(new BookListCategory(name, Stream.of(response.multipleChoiceQuestion.choices)
                                .map(choice -> new BookList(choice.id, choice.label.text))
                                .toList()));
                    } else if (response.contentListRef != null) {
                        requestContent(name, response.contentListRef);
                    } else {
                        // A label only: the server has nothing to list.
                        show(new ContentCategory(name, Collections.emptyList()));
                    }
                }, this::renderError);
    }

    private void requestContent(String name, String contentListRef) {
        DisposableUtil.addToComposite(service.requestContentList(session, contentListRef), getCompositeDisposable())
                .subscribe(items -> show(new ContentCategory(name, Stream.of(items).map(Content::new).toList())),
                        this::renderError);
    }

    private void show(Object category) {
        renderLoading(false);
        categories.push(category);
        render(category);
    }

    /**
     * Metadata comes as rows show (processVisible), and row updates are found in contentList.
     */
    private void render(Object category) {
        levelShown = true;
        if (category instanceof BookListCategory && !((BookListCategory) category).getBookLists().isEmpty()) {
            uiHandler.render((BookListCategory) category);
        } else if (category instanceof ContentCategory && !((ContentCategory) category).getContentList().isEmpty()) {
            contentList = ((ContentCategory) category).getContentList();
            uiHandler.render((ContentCategory) category, layout);
        } else {
            uiHandler.renderEmptyList();
        }
    }

    private void renderError(Throwable throwable) {
        throwable.printStackTrace();
        renderLoading(false);
        uiHandler.renderError(R.string.content_discovery_error_content_failed);
    }

    private void renderLoading(boolean loading) {
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }
}
