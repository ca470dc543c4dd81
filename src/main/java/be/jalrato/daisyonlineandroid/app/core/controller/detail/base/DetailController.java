/*
 * Drives a book detail screen: it shows the cached content, plays its audio sample, and offers
 * actions such as issuing, returning or server-defined choices. The constructor reads the content
 * and current session and builds an ExoPlayer. The first initialize() creates the local issue and
 * return actions, fetches actions and prepares the sample; every call re-renders the stored state,
 * so a recreated view is brought up to date. Network calls are added to the controller's composite
 * disposable, and their results flow back through UIHandler callbacks and a
 * BookActionSubmittedEvent on RxBus. destroy() gives up audio focus and releases the player, so no
 * playback call should follow it.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail.base;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DetailController extends DisposableController implements AudioManager.OnAudioFocusChangeListener {

    private final Context mContext;
    private final UIHandler uiHandler;

    private ServiceManager serviceManager;
    private NetworkManager networkManager;
    private Content mContent;
    private Session mSession;

    /**
     * Id of the last received multiple-choice question, sent with every server action in submit();
     * null until such a question arrives.
     */
    private String questionId;
    /**
     * Guards the one-time setup in initialize(), so repeated calls only re-render.
     */
    private boolean initialized;
    /**
     * Mirrors the action progress indicator so that a later initialize() can restore it.
     */
    private boolean isLoadingActions;

    private SimpleExoPlayer player;
    /**
     * Tracks the sample player only as far as togglePlay() changes it; starts STOPPED.
     */
    private State state = State.STOPPED;
    private AudioManager audioManager;

    private List<Action> actions;
    private Action issueContentAction;
    private Action returnContentAction;

    public DetailController(Context mContext, UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        // Only the application context is kept, so the controller holds no reference to the
        // caller's own context.
        this.mContext = mContext.getApplicationContext();
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Gives up audio focus before releasing the player. After release the player cannot be
        // prepared or played again.
        audioManager.abandonAudioFocus(this);
        player.stop();
        player.release();
    }

    public void initialize() {
        if (!initialized) {
            // submit() compares actions against these two instances with equals, so they are
            // created before any actions are fetched.
            issueContentAction = createIssueContentAction();
            returnContentAction = createReturnContentAction();

            String contentId = mContent.getContentId();
            if (contentId != null) {
                // requestActions() returns false in this class, so no actions are fetched here
                // unless a subclass overrides it.
                if (requestActions()) {
                    requestBookActions(contentId);
                }
            }

            // The sample string is passed on as the id for a resource request, not played
            // directly.
            String sampleUrl = mContent.getSample();
            if (sampleUrl != null) {
                preparePlayer(sampleUrl);
            }
        }

        uiHandler.renderActionProgress(isLoadingActions);
        uiHandler.renderContent(mContent, mSession.getServer().supports(Feature.SEARCH), new AllowedInfoRecords());
        uiHandler.renderPlayerState(state);
        // A player that is still IDLE has had no source prepared, so the sample control stays
        // hidden.
        uiHandler.renderSample(player.getPlaybackState() != SimpleExoPlayer.STATE_IDLE);
        uiHandler.renderActions(actions);

        initialized = true;
    }

    public void togglePlay() {
        switch (state) {
            case PLAYING:
                player.setPlayWhenReady(false);
                state = State.STOPPED;
                break;
            case STOPPED:
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // Every start seeks to 0, so playback restarts the sample from the beginning
                // rather than resuming.
                player.seekTo(0);
                player.setPlayWhenReady(true);
                state = State.PLAYING;
                break;
        }
        uiHandler.renderPlayerState(state);
    }

    public void submit(Action action) {
        if (networkManager.online()) {
            if (action.isServerAction()) {
                // If the book being removed is the one loaded in the player, matched by ISBN
                // against the cached Readable, playback is stopped first.
                if (action.getId().contains("removeFromBookshelf")) {
                    Readable readable = Cache.get(Key.READABLE);
                    if (readable != null) {
                        if (readable.content.getISBN().equals(mContent.getISBN())) {
                            DaisyPlayer.stop();
                        }
                    }
                }
                DisposableUtil.addToComposite(serviceManager.submitAction(mSession, questionId, action), getCompositeDisposable())
                        .subscribe(
                                postActionResponse -> {
                                    // The actions are cleared and fetched again only once the info
                                    // message closes, so the list then reflects the server's state
                                    // after the action.
                                    uiHandler.renderInfo(postActionResponse.label.text, () -> {
                                        actions.clear();
                                        uiHandler.renderActions(actions);
                                        requestBookActions(mContent.getContentId());
                                    });
                                    RxBus.getInstance().post(new BookActionSubmittedEvent());
                                    uiHandler.renderPending(null, false, null);
                                },
                                e -> {
                                    uiHandler.renderPending(null, false, null);
                                    uiHandler.renderError(R.string.error_submit_failed);
                                    e.printStackTrace();
                                }
                        );
                // The pending indicator is shown after subscribing; its cancel callback calls
                // dispose().
                uiHandler.renderPending(action.getLabel(), true, () -> dispose());
            } else {
                // Local actions are told apart by equals against the two instances created in
                // initialize(); any other local action does nothing.
                if (action.equals(issueContentAction)) {
                    issueContent();
                } else if (action.equals(returnContentAction)) {
                    returnContent();
                }
            }
        } else {
            uiHandler.renderError(R.string.error_no_internet);
        }
    }

    public void search(String query) {
        // The query travels through Cache rather than as an argument, to be read by whichever
        // screen renderSearch() opens.
        Cache.put(Key.SEARCH_QUERY, query);
        uiHandler.renderSearch();
    }

    /**
     * These protected hooks let subclasses change the messages, whether actions are fetched, and
     * the labels of the local actions.
     */
    protected void renderBookIssued() {
        uiHandler.renderInfo(mContext.getString(R.string.issued_content), null);
    }

    protected void renderBookReturned() {
        uiHandler.renderInfo(mContext.getString(R.string.returned_content), null);
    }

    protected boolean requestActions() {
        return false;
    }

    protected Action createIssueContentAction() {
        return new Action("issueContent", mContext.getString(R.string.issue_content));
    }

    protected Action createReturnContentAction() {
        return new Action("returnContent", mContext.getString(R.string.popup_item_return_book));
    }

    private void init() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        serviceManager = ServiceManager.getInstance();
        networkManager = NetworkManager.getInstance();

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(mContext);
        playerBuilder.setTrackSelector(new DefaultTrackSelector(mContext));
        player = playerBuilder.build();

        // init() runs in the constructor, so the content must already be in Cache under
        // DETAIL_CONTENT; it is dereferenced right below.
        mContent = Cache.get(Key.DETAIL_CONTENT);

        AnalyticsManager.getInstance().log("Show book info", mContent.getContentId(), "lydhor");

        mSession = SessionManager.getInstance().getCurrent();
        actions = new ArrayList<>();
    }

    private void preparePlayer(String contentId) {
        DisposableUtil.addToComposite(ServiceManager.getInstance().requestResources(mSession, contentId), getCompositeDisposable())
                .subscribe(
                        resources -> {
                            if (resources != null && !resources.isEmpty()) {
                                // Only the first resource is used. A null or empty list leaves the
                                // player idle and sends no renderSample call.
                                Uri sampleUri = Uri.parse(((ContentResourcesResponse.Resource) resources.get(0)).uri);
                                setPlayerSource(sampleUri);
                                uiHandler.renderSample(true);
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            uiHandler.renderSample(false);
                        }
                );
    }

    private void setPlayerSource(Uri sampleUri) {
        // Cross-protocol redirects let the sample URL redirect between http and https; connecting
        // and reading each time out after 8000 ms.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(mContext, mContext.getPackageName()))
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000);

        ProgressiveMediaSource.Factory source = new ProgressiveMediaSource.Factory(dataSourceFactory);
        MediaItem mediaItem = new MediaItem.Builder().setUri(sampleUri).build();
        MediaSource mediaSource = source.createMediaSource(mediaItem);
        // Preparing only loads the source; playback starts in togglePlay().
        player.prepare(mediaSource);
    }

    private void requestBookActions(String contentId) {
        // Offline, nothing is fetched and the current actions stay as they are.
        if (networkManager.online()) {
            // When the config supports issuing, one local action is chosen from the subscription
            // flag: issue if not subscribed, return if subscribed.
            if (Application.getInstance().getConfig().supportsIssueContent()) {
                if (!mContent.isSubscribed()) {
                    actions = Stream.of(new Action[]{issueContentAction}).toList();
                } else {
                    actions = Stream.of(new Action[]{returnContentAction}).toList();
                }
                uiHandler.renderActions(actions);
            } else {
                renderActionProgress(true);

                DisposableUtil.addToComposite(serviceManager.getBookActions(mSession, contentId), getCompositeDisposable())
                        .subscribe(
                                response -> {
                                    renderActionProgress(false);
                                    // Stores questionId for submit() and turns each choice into
                                    // one Action. A response without a question leaves the
                                    // previous actions in place.
                                    GetQuestionsResponse.MultipleChoiceQuestion question = response.multipleChoiceQuestion;
                                    if (question != null) {
                                        questionId = question.id;
                                        actions = Stream.of(question.choices).map(Action::new).toList();
                                        uiHandler.renderActions(actions);
                                    }
                                },
                                e -> {
                                    renderActionProgress(false);
                                    e.printStackTrace();
                                }
                        );
            }
        }
    }

    private void renderActionProgress(boolean renderProgress) {
        isLoadingActions = renderProgress;
        uiHandler.renderActionProgress(renderProgress);
    }

    private void returnContent() {
        // The request runs on the io scheduler, and its results arrive on the main thread, where
        // the UIHandler is called.
        DisposableUtil.addToComposite(serviceManager.returnContent(mSession, mContent.getContentId()), getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        returnContentResponse -> {
                            if (returnContentResponse.isReturned()) {
                                AnalyticsManager.getInstance().log("return content", mContent.getContentId(), "lydhor");
                                renderBookReturned();
                                // The flag is flipped before actions are requested again, so when
                                // issuing is supported the refreshed list offers the issue action.
                                mContent.setSubscribed(false);
                                requestBookActions(mContent.getContentId());
                            } else {
                                uiHandler.renderError(R.string.error_submit_failed);
                            }
                            // Posted for any response, including one reporting that the return did
                            // not happen, but not on an error.
                            RxBus.getInstance().post(new BookActionSubmittedEvent());
                            uiHandler.renderPending(null, false, null);
                        },
                        e -> {
                            uiHandler.renderPending(null, false, null);
                            uiHandler.renderError(R.string.error_submit_failed);
                        }
                );
        uiHandler.renderPending(returnContentAction.getLabel(), true, () -> dispose());
    }

    private void issueContent() {
        DisposableUtil.addToComposite(serviceManager.requestIssueContent(mSession, mContent.getContentId()), getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        issueContentResponse -> {
                            if (issueContentResponse.isIssued()) {
                                AnalyticsManager.getInstance().log("issue content", mContent.getContentId(), "lydhor");
                                renderBookIssued();
                                // Follows the same flow as returnContent(); setting the flag makes
                                // the refreshed actions offer returning.
                                mContent.setSubscribed(true);
                                requestBookActions(mContent.getContentId());
                            } else {
                                uiHandler.renderError(R.string.could_not_issue_content);
                            }
                            RxBus.getInstance().post(new BookActionSubmittedEvent());
                            uiHandler.renderPending(null, false, null);
                        },
                        e -> {
                            uiHandler.renderPending(null, false, null);
                            uiHandler.renderError(R.string.error_submit_failed);
                        }
                );
        uiHandler.renderPending(issueContentAction.getLabel(), true, () -> dispose());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Android's audio focus loss codes are negative and gains are positive, so any loss pauses
        // playback. Regaining focus does not resume it.
        if (focusChange <= 0 && state == State.PLAYING) {
            togglePlay();
        }
    }

    public enum State {
        PLAYING,
        STOPPED
    }

    public interface UIHandler {
        void renderContent(Content content, boolean searchButtonVisible, AllowedInfoRecords allowedInfoRecords);
        void renderActions(List<Action> actions);
        void renderActionProgress(boolean visible);
        void renderPlayerState(State state);
        void renderError(int message);
        void renderSample(boolean visible);
        void renderInfo(String message, be.jalrato.daisyonlineandroid.framework.core.general.Action actionOnSnackBarClose);
        void renderActionSubmitted();
        void renderPending(String message, boolean visible, be.jalrato.daisyonlineandroid.framework.core.general.Action cancelAction);
        void renderSearch();
    }

    public static class AllowedInfoRecords {

        private final List<Integer> allowedList = new ArrayList<>();

        /**
         * Decides whether a detail record is shown. An empty value never is; with no allowed ids,
         * every non-empty value is. Otherwise a narrator of "N.B." is hidden, and only ids in the
         * list pass.
         */
        public boolean renderRecord(int resId, String value) {
            if (TextUtils.isEmpty(value)) {
                return false;
            } else if (allowedList.isEmpty()) { // No list = render all records
                return true;
            } else {
                if (resId == R.string.label_narrator && value.equals("N.B.")) {
                    return false;
                } else {
                    return allowedList.contains(resId);
                }
            }
        }
    }

    /**
     * Empty marker posted on RxBus after a response to a submitted server action, an issue request
     * or a return request.
     */
    public static class BookActionSubmittedEvent {}

}
