package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.base.BookListController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

import io.reactivex.Single;

/**
 * Browses the catalogue: the browse tree's book lists, the lists below each one, and the content
 * of a list that has none below it.
 */
public class BrowseController extends BookListController implements IBrowseController {

    public BrowseController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected Single<? extends GetQuestionsResponse> requestBookLists() {
        return service.getBrowseList(session);
    }

    @Override
    protected Single<? extends GetQuestionsResponse> requestBookList(String id) {
        return service.getBrowseList(session, id);
    }
}
