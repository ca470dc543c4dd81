/*
 * Wraps every network call the app makes, to the DaisyService server and to an OpenID Connect
 * provider, in RxJava streams built on two Retrofit interfaces that share one OkHttp client and
 * one worker scheduler, all created once by the eager singleton's constructor. Login runs in three
 * stages: get a cookie (form logon, or bearer logon after fetching tokens and checking them
 * against the provider's key set), then read service attributes, then send reading-system
 * attributes; the cookie is emitted only when the last reply is ok. Session calls read the
 * session's server URL and cookie for each request, and most run through the project's retry
 * helper after SoapFaultException.tryParse, with NoActiveSessionRecovery handed the session. Most
 * public methods subscribe on the shared pool and deliver on the Android main thread, while
 * requestCookie, requestTokens and requestIssueContent leave threading to the caller.
 */
package be.jalrato.daisyonlineandroid.app.core.service;

import android.util.Log;
import android.util.Pair;

import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.rx.Single;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.AuthUtil;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.AuthenticationService;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ForbiddenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidAccessTokenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidIDTokenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ServiceUnavailableException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWK;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWKS;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.recovery.InvalidAccessTokenRecovery;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.DaisyService;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.AdvancedSearchRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.AnnouncementsMarkAsReadRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.BookListsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.BrowseListRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentActionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentListRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentMetadataRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentResourcesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.DynamicReturnContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.EditionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.GetBookListContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.GetBookmarksRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.IssueContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.LoginRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.LogoutRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ReadingSystemAttributesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ReturnContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SearchContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SearchPredictionRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ServiceAnnouncementsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ServiceAttributesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SetBookmarksRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubmitActionRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubmitFeedbackRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubscriptionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AnnouncementsMarkAsReadResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookListContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookmarksResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetSearchSuggestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.IssueContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.LoginResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReturnContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.SetBookmarksResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery.NoActiveSessionRecovery;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery.NoResourcesRecovery;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;

import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Keeps no per-user state: sessions, cookies and tokens arrive as arguments, and the instance
 * fields are only the shared scheduler and the two Retrofit services, so one instance can serve
 * every session.
 */
public class ServiceManager {

    /**
     * Created eagerly when the class is loaded, so the OkHttp client, both Retrofit services and
     * the thread pool exist before any caller asks for them; Application.getInstance() is not
     * touched during construction, only later inside the User-Agent interceptor on each request.
     */
    private static ServiceManager ourInstance = new ServiceManager();

    public static ServiceManager getInstance() {
        return ourInstance;
    }

    /**
     * Pool-backed scheduler built in init and used by subscribeOn in most public methods so that
     * network work runs off the main thread; nothing in this class shuts the pool down.
     */
    private Scheduler scheduler;

    /**
     * Gson-backed Retrofit service for the provider's token and key-set endpoints; each call
     * passes the URL taken from the server's Auth settings.
     */
    private AuthenticationService authenticationService;

    /**
     * XML-backed Retrofit service for every DAISY operation: logon, logoff, the attribute exchange
     * and all session requests.
     */
    private DaisyService daisyService;

    private static String TAG = "ServiceManager";

    private ServiceManager() {
        init();
    }

    /**
     * Form login for UI code: the same pipeline as requestCookie(String, String, String), with
     * subscribeOn the shared pool and results delivered on the main thread. Emits the cookie,
     * completes empty if the reading-system reply is not ok, or fails with whatever getCookie or
     * either attribute call throws.
     */
    public Maybe<String> requestBasicLogin(Server server, String email, String password) {
        return requestCookie(server.getUrl(), email, password)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs logOn, turns the Result into a cookie with getCookie, then runs resolveAttributes.
     * getCookie either returns a string or throws, so the notNull filter keeps every value and
     * mostly serves to turn the Single into a Maybe for the flatMap. No scheduler is set, so the
     * work runs on whichever thread subscribes.
     */
    public Maybe<String> requestCookie(String serverUrl, String email, String password) {
        return daisyService.logOn(serverUrl, new LoginRequest(email, password))
                .map(this::getCookie)
                .filter(CommonUtil::notNull)
                .flatMap(cookie -> resolveAttributes(serverUrl, cookie));
    }

    /**
     * Makes two calls in a fixed order with the same cookie: service attributes first, then
     * reading-system attributes. ignoreElement discards the first reply but still passes on its
     * error, so a failed first call stops the chain before the second request is sent. The result
     * is the input cookie when the second reply is ok, and an empty Maybe when it is not.
     */
    private Maybe<String> resolveAttributes(String serverUrl, String cookie) {
        return daisyService.getServiceAttributes(serverUrl, cookie, new ServiceAttributesRequest())
                .map(response -> {
                    // Posts the server's bookmark interval on RxBus only when a configuration is
                    // present and its interval is non-zero: an interval of 30 posts
                    // PeriodBookmark(30), while 0 or a missing configuration posts nothing.
                    if (response.body.configuration != null && response.body.configuration.setBookmarksInterval != 0) {
                        RxBus.getInstance().post(new App.PeriodBookmark(response.body.configuration.setBookmarksInterval));
                    }
                    // Returned unchanged only because map needs a value; ignoreElement drops it
                    // right after.
                    return response;
                })
                .ignoreElement()
                .andThen(daisyService.setReadingSystemAttributes(serverUrl, cookie, new ReadingSystemAttributesRequest()))
                .filter(response -> response.ok)
                .map(response -> cookie);
    }

    /**
     * Exchanges the authorization code for tokens, combines them with the key set from a second
     * request, checks the ID token with validate, hands the tokens to the callback, then logs on
     * to the server with the bearer and runs resolveAttributes. Since the callback runs before
     * logon, it receives the tokens even if the logon or attribute calls fail later. A failure in
     * the token, key-set or validation step ends the stream with that error, and the callback is
     * never invoked.
     */
    public Maybe<String> requestOpenIDConnectLogin(Server server, String code, Callback<Tokens> callback) {
        Server.Auth auth = server.getAuth();
        return authenticationService.requestTokens(
                auth.getTokenUrl(),
                AuthUtil.tokensRequestParams(code, auth)
        )
                .zipWith(
                        authenticationService.requestJWKS(auth.getKeysUrl()),
                        (tokens, jwks) -> validate(tokens, jwks, auth))
                .doOnSuccess(callback::invoke)
                .flatMap(tokens -> requestOAuthLogin(server.getUrl(), tokens.getBearer()))
                .filter(CommonUtil::notNull)
                .flatMap(cookie -> resolveAttributes(server.getUrl(), cookie))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs on again with the session's stored bearer. requestOAuthLogin is passed as a lambda, so
     * session.getServerUrl() and session.getBearer() are read each time the retry helper invokes
     * it, and a bearer replaced on the session between attempts would be used.
     * InvalidAccessTokenRecovery, built from the same session, is handed to the helper.
     */
    public Maybe<String> requestCookie(OpenIDConnectSession session) {
        return Single.retry(() -> requestOAuthLogin(session.getServerUrl(), session.getBearer()))
                .with(new InvalidAccessTokenRecovery(session))
                .filter(CommonUtil::notNull)
                .flatMap(cookie -> resolveAttributes(session.getServerUrl(), cookie));
    }

    /**
     * Refresh-token grant: the same token and key-set check as requestOpenIDConnectLogin, but
     * built from the session's refresh token and without logon, callback or thread switching. The
     * caller decides what to do with the returned Tokens and which scheduler to use.
     */
    public io.reactivex.Single<Tokens> requestTokens(OpenIDConnectSession session) {
        Server.Auth auth = session.getServer().getAuth();
        return authenticationService.requestTokens(
                auth.getTokenUrl(),
                AuthUtil.refreshTokensRequestParams(session.getRefreshToken(), auth))
                .zipWith(
                        authenticationService.requestJWKS(auth.getKeysUrl()),
                        (tokens, jwks) -> validate(tokens, jwks, auth));
    }

    /**
     * Bearer logon against the URL that AuthUtil.loginUrl derives from the server URL. The reply
     * goes through the same getCookie as form logon, so invalid-token, forbidden, 500 and 503
     * replies become the matching exceptions. The debug line is written on each subscription, so
     * every retry attempt logs once.
     */
    private io.reactivex.Single<String> requestOAuthLogin(String serverUrl, String bearer) {
        return daisyService.logOn(AuthUtil.loginUrl(serverUrl), bearer)
                .map(this::getCookie)
                .doOnSubscribe(disposable -> Log.d(TAG,"[Log] requestOAuthLogin"));
    }

    /**
     * Runs two checks in order: the claims against the client id and provider URL, then the
     * signature against the key set. Keys are tried in list order and the first one that verifies
     * returns the tokens; an empty key list or no matching key throws the same
     * InvalidIDTokenException as a claim failure. Because this runs as the zipWith combiner, a
     * throw here becomes the stream's error.
     */
    private Tokens validate(Tokens tokens, JWKS jwks, Server.Auth auth) throws Exception {
        IDToken idToken = tokens.getIDToken();
        if (!idToken.validateClaims(auth.getClientId(), auth.getUrl())) {
            Log.d(TAG,"[Log] Invalid IDToken");
            throw new InvalidIDTokenException();
        }
        for (JWK key : jwks.getKeys()) {
            if (idToken.signedBy(key)) {
                return tokens;
            }
        }
        Log.d(TAG,"[Log] Invalid IDToken");
        throw new InvalidIDTokenException();
    }

    /**
     * Turns a logon reply into a cookie string or an error. When the Result holds no response, its
     * transport error (an unreachable service) is passed on.
     */
    private String getCookie(retrofit2.adapter.rxjava2.Result result) throws Exception {
        // A non-IO error that arrives with no response skips every branch below and ends in the
        // plain Exception at the end of the method.
        if (result.error() instanceof IOException) {
            throw (IOException) result.error();
        }
        Response response = result.response();
        if (response != null) {
            if (response.isSuccessful()) {
                Object responseBody = response.body();
                // Only a body parsed as LoginResponse is checked for signedIn; a null body or a
                // body of another type, as a bearer logon may return, goes straight to the cookie
                // step.
                if (responseBody instanceof LoginResponse) {
                    if (!((LoginResponse) responseBody).signedIn) {
                        throw new Exception();
                    }
                }
                // Whole header values are joined with "; ", attributes included: the headers "A=1;
                // Path=/" and "B=2" give "A=1; Path=/; B=2".
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.isEmpty()) {
                    // This is a non-null string, so the notNull filters in the callers let it
                    // through and it is used as the cookie like any other.
                    return "INVALID COOKIE";
                }
                StringBuilder cookieBuilder = new StringBuilder();
                for (int i = 0; i < cookies.size(); i++) {
                    if (i != 0) {
                        cookieBuilder.append("; ");
                    }
                    cookieBuilder.append(cookies.get(i));
                }
                return cookieBuilder.toString();
            } else {
                // Token errors are read from the WWW-Authenticate header before any status code is
                // looked at. The invalid-token check runs first, so a header carrying both markers
                // yields InvalidAccessTokenException; a header with neither marker falls through
                // to the plain Exception.
                String wwwAuthenticateHeaderValue = response.headers().get("WWW-Authenticate");
                if (wwwAuthenticateHeaderValue != null) {
                    if (wwwAuthenticateHeaderValue.contains(AuthUtil.INVALID_TOKEN_ERROR)) {
                        throw new InvalidAccessTokenException();
                    } else if (wwwAuthenticateHeaderValue.contains(AuthUtil.FORBIDDEN_ERROR)) {
                        throw new ForbiddenException();
                    }
                } else {
                    // Status codes are checked only when there is no WWW-Authenticate header, and
                    // try-with-resources closes the raw response whichever branch throws. A 500
                    // uses the error body text as the message, a 503 uses the HTTP reason phrase,
                    // and any other code, for example 404, reaches the plain Exception.
                    try (okhttp3.Response rawResponse = response.raw()) {
                        if (rawResponse.code() == 500) {
                            try (ResponseBody errorBody = result.response().errorBody()) {
                                throw new Exception(errorBody.string());
                            }
                        } else if (rawResponse.code() == 503) {
                            throw new ServiceUnavailableException(rawResponse.message());
                        }
                    }
                }
            }
        }
        // Reached by every case not handled above; the exception carries no message, so callers
        // can tell these cases apart only by type.
        throw new Exception();
    }

    /**
     * ignoreElement discards the logoff reply but keeps its error. Unlike the session requests
     * below, this call does not go through the retry helper or any recovery.
     */
    public Completable requestLogout(Session session) {
        return daisyService.logOff(session.getServerUrl(), session.getCookie(), new LogoutRequest())
                .ignoreElement()
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pattern used by most session calls below: the retry lambda builds a fresh request from the
     * session's current URL and cookie on each invocation, the reply passes through
     * SoapFaultException.tryParse, and NoActiveSessionRecovery, built from the same session, is
     * handed to the helper. The last map unwraps the content items.
     */
    public io.reactivex.Single<List<ContentListResponse.ContentItem>> requestContent(Session session, ContentType contentType) {
        return Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentType)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .map(response -> response.body.contentItems)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as the type-based overload, but the list is named by a reference string, such as the
     * contentListRef that a search returns.
     */
    public io.reactivex.Single<List<ContentListResponse.ContentItem>> requestContentList(Session session, String contentListRef) {
        return Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentListRef)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .map(response -> response.body.contentItems)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches two lists and concatenates them with the items of the first type first: 2 items of
     * contentType1 and 3 of contentType2 give a 5-item list in that order. Only the first request
     * goes through the retry helper, tryParse and recovery. The second is wrapped in defer, so its
     * request and the cookie it reads are built at subscription rather than at assembly, and an
     * error in either request fails the whole Single.
     */
    public io.reactivex.Single<List<ContentListResponse.ContentItem>> requestContent(Session session,
                                                                             ContentType contentType1,
                                                                             ContentType contentType2) {
        return Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentType1)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .zipWith(
                        io.reactivex.Single.defer(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentType2))),
                        (response1, response2) -> {
                            // The annimon Stream is closed by try-with-resources after toList has
                            // collected the items into a new list.
                            try (Stream<ContentListResponse.ContentItem> concat = Stream.concat(
                                    response1.body.contentItems.iterator(),
                                    response2.body.contentItems.iterator())) {
                                return concat.toList();
                            }
                        })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds a second zipWith to the two-list result, so the order is type 1, then type 2, then type
     * 3: 1, 0 and 4 items give a 5-item list. As in the two-type overload, only the first request
     * has retry, tryParse and recovery.
     */
    public io.reactivex.Single<List<ContentListResponse.ContentItem>> requestContent(Session session,
                                                                                    ContentType contentType1,
                                                                                    ContentType contentType2,
                                                                                    ContentType contentType3) {
        return Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentType1)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .zipWith(
                        io.reactivex.Single.defer(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentType2))),
                        (response1, response2) -> {
                            try (Stream<ContentListResponse.ContentItem> concat = Stream.concat(
                                    response1.body.contentItems.iterator(),
                                    response2.body.contentItems.iterator())) {
                                return concat.toList();
                            }
                        })
                .zipWith(
                        io.reactivex.Single.defer(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentType3))),
                        (response1, response2) -> {
                            // Here response1 is already the merged list from the previous zip, so
                            // its own iterator is used instead of a response body's items.
                            try (Stream<ContentListResponse.ContentItem> concat = Stream.concat(
                                    response1.iterator(),
                                    response2.body.contentItems.iterator())) {
                                return concat.toList();
                            }
                        })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the reply to its body, so callers receive the metadata without the response wrapper.
     */
    public io.reactivex.Single<ContentMetadataResponse.Body> requestMetadata(Session session, String contentId) {
        return Single.retry(() -> daisyService.getContentMetadata(session.getServerUrl(), session.getCookie(), new ContentMetadataRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .map(response -> response.body)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Two recoveries go to the helper together: NoActiveSessionRecovery with the session, and
     * NoResourcesRecovery, which also receives the content id. The result is the resources list
     * from the reply.
     */
    public io.reactivex.Single<List<ContentResourcesResponse.Resource>> requestResources(Session session, String contentId) {
        return Single.retry(() -> daisyService.getContentResources(session.getServerUrl(), session.getCookie(), new ContentResourcesRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session), new NoResourcesRecovery(session, contentId))
                .map(response -> response.resources)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other session calls, this returns the DaisyService call as it is, with no retry
     * helper, tryParse, recovery or scheduler; with the synchronous RxJava2 call adapter the
     * request runs on the thread that subscribes.
     */
    public io.reactivex.Single<IssueContentResponse> requestIssueContent(Session session, String contentId) {
        return daisyService.issueContent(session.getServerUrl(), session.getCookie(), new IssueContentRequest(contentId));
    }

    public io.reactivex.Single<ReturnContentResponse> returnContent(Session session, String contentId) {
        return Single.retry(() -> daisyService.returnContent(session.getServerUrl(), session.getCookie(), new ReturnContentRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetQuestionsResponse> dynamicReturnContent(Session session, String contentId) {
        return Single.retry(() -> daisyService.dynamicReturnContent(session.getServerUrl(), session.getCookie(), new DynamicReturnContentRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the reply to its announcements list.
     */
    public io.reactivex.Single<List<ServiceAnnouncementsResponse.Announcement>> requestServiceAnnouncements(Session session) {
        return Single.retry(() -> daisyService.getServiceAnnouncements(session.getServerUrl(), session.getCookie(), new ServiceAnnouncementsRequest()))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .map(response -> response.announcements)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The request object is built once, outside the lambda, so every attempt by the retry helper
     * sends the same ids; calling with no ids passes an empty array to the request.
     */
    public io.reactivex.Single<AnnouncementsMarkAsReadResponse> markAnnouncementsAsRead(Session session, String... ids) {
        AnnouncementsMarkAsReadRequest request = new AnnouncementsMarkAsReadRequest(ids);
        return Single.retry(() -> daisyService.markAnnouncementsAsRead(session.getServerUrl(), session.getCookie(), request))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Two-step search: the search reply carries a content-list reference and an optional label,
     * and requestSearchedContent then either returns the label alone or fetches that list. Only
     * the label's text is passed on, or null when the reply has no label.
     */
    public io.reactivex.Single<Pair<List<ContentListResponse.ContentItem>, String>> searchContent(Session session, Map<String, String> contentSearch) {
        return Single.retry(() -> daisyService.searchContent(session.getServerUrl(), session.getCookie(), new SearchContentRequest(contentSearch)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .flatMap(response -> requestSearchedContent(session, response.contentListRef, response.label != null ? response.label.text : null))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same two steps as the map overload, with the query given as one string plus a SearchType.
     */
    public io.reactivex.Single<Pair<List<ContentListResponse.ContentItem>, String>> searchContent(Session session, String searchString, SearchType searchType) {
        return Single.retry(() -> daisyService.searchContent(session.getServerUrl(), session.getCookie(), new SearchContentRequest(searchString, searchType)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .flatMap(response -> requestSearchedContent(session, response.contentListRef, response.label != null ? response.label.text : null))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Chooses by label. A non-null label returns at once as Pair(null, label) with no network
     * call, so the list is null; a null label fetches the list and returns Pair(items, null). For
     * example, label "L" gives (null, "L"), and a null label with reference "r1" gives the items
     * of list r1 with a null second value.
     */
    public io.reactivex.Single<Pair<List<ContentListResponse.ContentItem>, String>> requestSearchedContent(Session session, String contentListId, String label) {
        if (label != null) {
            return io.reactivex.Single.just(new Pair<>(null, label));
        } else {
            // When reached from searchContent's flatMap, this branch sets its own scheduler too;
            // the outer observeOn still delivers the final value on the main thread.
            return Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(contentListId)))
                    .map(SoapFaultException::tryParse)
                    .with(new NoActiveSessionRecovery(session))
                    .map(contentList -> new Pair<>(contentList.body.contentItems, label))
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public io.reactivex.Single<GetQuestionsResponse> getBookActions(Session session, String contentId) {
        return Single.retry(() -> daisyService.getActions(session.getServerUrl(), session.getCookie(), new ContentActionsRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetQuestionsResponse> submitAction(Session session, String contentId, Action action) {
        return Single.retry(() -> daisyService.submitAction(session.getServerUrl(), session.getCookie(), new SubmitActionRequest(contentId, action)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetQuestionsResponse> submitFeedback(Session session, String contentId) {
        return Single.retry(() -> daisyService.submitFeedback(session.getServerUrl(), session.getCookie(), new SubmitFeedbackRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the bookmarks stored on the server for one content id, using the same retry,
     * tryParse and recovery steps as the other session calls.
     */
    public io.reactivex.Single<GetBookmarksResponse> getBookmarks(Session session, String contentId) {
        return Single.retry(() -> daisyService.getBookmarks(session.getServerUrl(), session.getCookie(), new GetBookmarksRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the whole BookmarkSet together with the content id in a single request; the reply
     * comes back unchanged as SetBookmarksResponse.
     */
    public io.reactivex.Single<SetBookmarksResponse> setBookmarks(Session session, String contentId, BookmarkSet bookmarkSet) {
        return Single.retry(() -> daisyService.setBookmarks(session.getServerUrl(), session.getCookie(), new SetBookmarksRequest(contentId, bookmarkSet)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<AdvancedSearchResponse> getAdvancedSearchOptions(Session session) {
        return Single.retry(() -> daisyService.getAdvancedSearchOptions(session.getServerUrl(), session.getCookie(), new AdvancedSearchRequest()))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds BrowseListRequest without an id; the overload below passes a uuid to name a specific
     * list.
     */
    public io.reactivex.Single<GetBookListResponse> getBrowseList(Session session) {
        return Single.retry(() -> daisyService.getBrowseList(session.getServerUrl(), session.getCookie(), new BrowseListRequest()))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetBookListResponse> getBrowseList(Session session, String uuid) {
        return Single.retry(() -> daisyService.getBrowseList(session.getServerUrl(), session.getCookie(), new BrowseListRequest(uuid)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetBookListResponse> getBookLists(Session session) {
        return Single.retry(() -> daisyService.getBookLists(session.getServerUrl(), session.getCookie(), new BookListsRequest()))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The uuid picks the book list whose content is fetched, for example one returned by
     * getBookLists or getBrowseList.
     */
    public io.reactivex.Single<GetBookListContentResponse> getBookListContent(Session session, String uuid) {
        return Single.retry(() -> daisyService.getBookListContent(session.getServerUrl(), session.getCookie(), new GetBookListContentRequest(uuid)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A new request is built for each query string; the reply comes back unchanged as
     * GetSearchSuggestionsResponse.
     */
    public io.reactivex.Single<GetSearchSuggestionsResponse> getSearchPredictions(Session session, String query) {
        return Single.retry(() -> daisyService.getSearchPredictions(session.getServerUrl(), session.getCookie(), new SearchPredictionRequest(query)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetQuestionsResponse> getSubscriptions(Session session) {
        return Single.retry(() -> daisyService.getSubscriptions(session.getServerUrl(), session.getCookie(), new SubscriptionsRequest()))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<GetQuestionsResponse> getEditions(Session session, String contentId) {
        return Single.retry(() -> daisyService.getEditions(session.getServerUrl(), session.getCookie(), new EditionsRequest(contentId)))
                .map(SoapFaultException::tryParse)
                .with(new NoActiveSessionRecovery(session))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds one OkHttp client shared by both Retrofit services, so they share its 60-second
     * connect and read timeouts, its interceptors and its connection pool.
     */
    private void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Only request/response lines are logged, so credentials, tokens and cookies stay out of the log.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The User-Agent interceptor is added before the logging one, so the logged request
        // already carries the header; the agent string is read from Application on every request,
        // not once when the client is built.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", Application.getInstance().getUserAgent().toString()).build()))
                .addInterceptor(logging);
        // MODERN_TLS together with CLEARTEXT lets both https and plain http server URLs connect,
        // plain http only where the manifest's network security config allows it: this machine.
        List<ConnectionSpec> connectionSpecs = Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
        okHttpClientBuilder.connectionSpecs(connectionSpecs);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // Retrofit's builder requires a base URL, and every call in this class passes a URL from
        // the server, session or Auth settings as its first argument.
        authenticationService = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .baseUrl("http://localhost/")
                .build()
                .create(AuthenticationService.class);
        // Simple XML with AnnotationStrategy, which applies converters declared by annotations on
        // the model classes, reads and writes the DAISY request and response bodies.
        daisyService = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create(new Persister(new AnnotationStrategy())))
                .client(okHttpClient)
                .baseUrl("http://localhost/")
                .build()
                .create(DaisyService.class);
        // A fixed pool with one thread more than the reported processor count: 4 processors give 5
        // threads. Further tasks wait in the pool's queue instead of starting more threads.
        scheduler = Schedulers.from(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1));
    }
}
