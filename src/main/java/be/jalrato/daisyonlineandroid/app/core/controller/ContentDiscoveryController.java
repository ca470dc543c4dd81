/*
 * Gives BookListController its two server requests, both made with the inherited service and
 * session. requestBookLists fetches the book lists through getBookLists. requestBookList fetches
 * the content of the list with the given id through getBookListContent.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.base.BookListController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

import io.reactivex.Single;

/**
 * Content discovery: the book lists the server offers, and the content of each.
 */
public class ContentDiscoveryController extends BookListController implements IContentDiscoveryController {

    public ContentDiscoveryController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected Single<? extends GetQuestionsResponse> requestBookLists() {
        return service.getBookLists(session);
    }

    @Override
    protected Single<? extends GetQuestionsResponse> requestBookList(String id) {
        return service.getBookListContent(session, id);
    }
}
