/*
 * Supplies the actions a user can take on a content item and submits the chosen one. When the app
 * config supports issuing content, the item gets a single issue or return action based on whether
 * it is subscribed. Otherwise the server sends a multiple-choice question whose choices become the
 * actions, and its id is kept for the next submit. Each submit shows a pending state with the
 * action's label until the request answers, then clears it and shows a message or an error,
 * posting a BookActionSubmittedEvent on success.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.misc.DisposableHolder;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.IssueContentResponse;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public abstract class RequestActionsController extends LazyMetadataController implements IRequestActionsController {

    private final UIHandler uiHandler;
    /**
     * Holds the application context derived from the constructor's argument; it is used for string
     * resources.
     */
    private final Context context;

    /**
     * Built once in init; submit compares each incoming action against these two to decide whether
     * to issue, return or answer the question.
     */
    private Action issueContentAction;
    private Action returnContentAction;

    protected NetworkManager networkManager;

    /**
     * Id of the question from the last fetch that returned one; a fetch without a question leaves
     * it unchanged.
     */
    private String questionId;

    public RequestActionsController(Context context, UIHandler uiHandler) {
        super(uiHandler);
        // getApplicationContext keeps the controller from holding on to the caller's own context.
        this.context = context.getApplicationContext();
        this.uiHandler = uiHandler;
        this.init();
    }

    @Override
    public void requestActions(final Content content) {
        if (networkManager.online()) {
            // With issue support no request is needed: an unsubscribed item gets only the issue
            // action, and a subscribed one only the return action.
            if (Application.getInstance().getConfig().supportsIssueContent()) {
                if (!content.isSubscribed()) {
                    content.setActions(Stream.of(issueContentAction).toList());
                } else {
                    content.setActions(Stream.of(returnContentAction).toList());
                }
                this.renderContentUpdate(content);
            } else {
                // Without issue support, the actions come from the server as a multiple-choice
                // question.
                DisposableUtil.addToComposite(service.getBookActions(session, content.getContentId()), getCompositeDisposable()
                ).subscribe((response) -> {
                    GetQuestionsResponse.MultipleChoiceQuestion question = response.multipleChoiceQuestion;
                    if (question != null) {
                        this.questionId = question.id;
                        // Each choice becomes one Action, in the order the server sent them.
                        content.setActions(Stream.of(question.choices).map(Action::new).toList());
                    } else {
                        content.setActions(Collections.emptyList());
                    }
                    this.renderContentUpdate(content);
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure, render the content without any actions.
                    content.setActions(Collections.emptyList());
                    this.renderContentUpdate(content);
                });
            }
        } else {
            // No actions are available while offline.
            content.setActions(Collections.emptyList());
            this.renderContentUpdate(content);
        }
    }

    /**
     * Submit the given action for the given content. Issue and return actions are handled by
     * their own requests; any other action is sent as an answer to the last received question.
     */
    @Override
    public void submit(Content content, Action action) {
        // When offline, nothing is sent and no pending state is shown.
        if (!networkManager.online()) {
            uiHandler.renderActionRequestError(R.string.error_no_internet);
            return;
        }
        if (action.equals(issueContentAction)) {
            this.issueContent(content);
        } else if (action.equals(returnContentAction)) {
            this.returnContent(content);
        } else {
            // Removing the item the player currently holds stops playback first; the match is made
            // by ISBN against the readable in the cache.
            if (action.getId().contains("removeFromBookshelf")) {
                Readable current = Cache.get(Key.READABLE);
                if (current != null && current.content.getISBN().equals(content.getISBN())) {
                    DaisyPlayer.stop();
                }
            }

            // The answer is sent for the question id saved by the last requestActions call that
            // received a question.
            DisposableUtil.addToComposite(service.submitAction(session, questionId, action), getCompositeDisposable()
            ).subscribe(simpleResponse -> {
                uiHandler.renderInfo(simpleResponse.label.text);
                RxBus.getInstance().post(new DetailController.BookActionSubmittedEvent());
                // The pending state is cleared on both success and failure.
                uiHandler.renderPending(null, false, null);
            }, throwable -> {
                uiHandler.renderPending(null, false, null);
                uiHandler.renderActionRequestError(R.string.error_submit_failed);
                throwable.printStackTrace();
            });

            // The pending state is shown after the request has been subscribed, with this::dispose
            // handed to the view as its action.
            uiHandler.renderPending(action.getLabel(), true, this::dispose);
        }
    }

    private void init() {
        // Labels come from string resources through the application context.
        issueContentAction = new Action("issueContent", context.getString(R.string.issue_content));
        returnContentAction = new Action("returnContent", context.getString(R.string.popup_item_return_book));
        networkManager = NetworkManager.getInstance();
    }

    private void returnContent(Content content) {
        // This request goes through ServiceManager.getInstance() directly, is subscribed on the io
        // scheduler, and delivers its result on the main thread.
        DisposableUtil.addToComposite(ServiceManager.getInstance().returnContent(session, content.getContentId()), getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnContentResponse -> {
                    uiHandler.renderPending(null, false, null);
                    // A reply that reports the item as not returned shows an error; the
                    // subscription flag is set to false only on success.
                    if (returnContentResponse.isReturned()) {
                        content.setSubscribed(false);
                        RxBus.getInstance().post(new DetailController.BookActionSubmittedEvent());
                        uiHandler.renderInfo(context.getString(R.string.returned_content));
                    } else {
                        uiHandler.renderActionRequestError(R.string.error_submit_failed);
                    }
                }, throwable -> {
                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderActionRequestError(R.string.error_submit_failed);
                });
        uiHandler.renderPending(returnContentAction.getLabel(), true, this::dispose);
    }

    private void issueContent(Content content) {
        CompositeDisposable compositeDisposable = getCompositeDisposable();
        DisposableHolder holder = new DisposableHolder();
        // The holder lets the doAfterTerminate lambda reach the disposable, which exists only once
        // subscribe has returned. On termination it is removed from the composite so finished
        // requests do not pile up there.
        holder.disposable = service.requestIssueContent(session, content.getContentId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> compositeDisposable.remove(holder.disposable))
                .subscribe((IssueContentResponse issueContentResponse) -> {
                    // An issued reply marks the item as subscribed, so the next requestActions
                    // call offers the return action instead.
                    if (issueContentResponse.isIssued()) {
                        content.setSubscribed(true);
                        RxBus.getInstance().post(new DetailController.BookActionSubmittedEvent());
                        uiHandler.renderInfo(context.getString(R.string.issued_content));
                    } else {
                        uiHandler.renderActionRequestError(R.string.could_not_issue_content);
                    }
                    uiHandler.renderPending(null, false, null);
                }, throwable -> {
                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderActionRequestError(R.string.error_submit_failed);
                });

        // Added to the composite after subscribe returns, so disposing the composite also disposes
        // this request until it terminates.
        compositeDisposable.add(holder.disposable);
        uiHandler.renderPending(issueContentAction.getLabel(), true, this::dispose);
    }

    public interface UIHandler extends LazyMetadataController.UIHandler {

        /**
         * Callers pass true with the action's label and this::dispose to show the pending state,
         * and false with nulls to clear it.
         */
        void renderPending(String label, boolean switcher, be.jalrato.daisyonlineandroid.framework.core.general.Action action);

        void renderActionRequestError(int resId);

        void renderInfo(String message);
    }
}
