/*
 * Exercises ServiceManager end to end against the DAISY Online service and OpenID Connect provider
 * that StandIns.start() brings up for each test and stop() shuts down. Most tests log in through
 * login(), which stores the cookie from requestBasicLogin on a BasicSession. They then chain calls
 * whose server-side effects later calls observe: returned content leaves the issued list, a stored
 * bookmark set is read back, a read announcement drops out. The last test puts an HTTP proxy in
 * front of the provider so the key set comes from another provider.
 */
package be.jalrato.daisyonlineandroid.app.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidIDTokenException;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import android.util.Pair;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * ServiceManager, the app's one door to its servers, against the stand-in DAISY Online server and
 * OpenID Connect provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    private static final String CLIENT = "daisyonline-android";
    private static final String REDIRECT = "daisyonline://login";

    /**
     * ServiceManager is a shared singleton; only the Server built in setUp changes between tests.
     */
    private final ServiceManager service = ServiceManager.getInstance();
    private StandIns standIns;
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs work scheduled on the Android main thread at once on the calling thread,
        // letting blockingGet return.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        standIns = StandIns.start();
        // The Server points at the service and provider URLs of this run's instances.
        server = server(standIns.getServiceUrl(), standIns.getAuthUrl());
    }

    @After
    public void tearDown() {
        standIns.stop();
        RxAndroidPlugins.reset();
    }

    @Test
    public void basicLogin() {
        String cookie = service.requestBasicLogin(server, "reader1", "secret1").blockingGet();
        // The login result is the session cookie value.
        assertTrue(cookie.startsWith("dodp_session="));

        assertFails(() -> service.requestBasicLogin(server, "reader1", "wrong").blockingGet());

        // Once stopped, the server cannot be reached, so the same good credentials now fail too.
        standIns.stop();
        assertFails(() -> service.requestBasicLogin(server, "reader1", "secret1").blockingGet());
    }

    @Test
    public void contentMetadataResourcesIssueAndReturn() {
        BasicSession session = login();

        // requestContent takes several list types and returns their items together in one list.
        List<ContentListResponse.ContentItem> shelf = service.requestContent(session, ContentType.NEW, ContentType.ISSUED).blockingGet();
        List<String> ids = Stream.of(shelf).map(item -> item.id).toList();
        assertTrue(ids.containsAll(java.util.Arrays.asList("daisy-audio-1", "epub-1")));
        assertEquals("The Little Lighthouse", service.requestMetadata(session, "daisy-audio-1").blockingGet().title);

        List<ContentResourcesResponse.Resource> resources = service.requestResources(session, "daisy-audio-1").blockingGet();
        // Each resource carries a uri and a size; the NCC file of the DAISY 2.02 book must be
        // present and non-empty.
        assertTrue(Stream.of(resources).anyMatch(resource -> resource.uri.endsWith("ncc.html") && resource.size > 0));

        // Return and issue are both checked through the issued list, so the order matters:
        // returned first, then issued again.
        assertTrue(service.returnContent(session, "epub-1").blockingGet().isReturned());
        assertFalse(Stream.of(service.requestContent(session, ContentType.ISSUED).blockingGet()).anyMatch(item -> "epub-1".equals(item.id)));
        assertTrue(service.requestIssueContent(session, "epub-1").blockingGet().isIssued());
        assertTrue(Stream.of(service.requestContent(session, ContentType.ISSUED).blockingGet()).anyMatch(item -> "epub-1".equals(item.id)));
    }

    @Test
    public void resourcesOfContentNotIssuedAreIssuedFirst() {
        // A new title is not issued yet: the server refuses its resources until NoResourcesRecovery issues it.
        BasicSession session = login();
        // A non-empty result means the call got resources. The issued list then shows the title,
        // so it was issued on the way.
        assertFalse(service.requestResources(session, "daisy-text-1").blockingGet().isEmpty());
        assertTrue(Stream.of(service.requestContent(session, ContentType.ISSUED).blockingGet()).anyMatch(item -> "daisy-text-1".equals(item.id)));
    }

    @Test
    public void bookmarksAnnouncementsAndSearch() {
        BasicSession session = login();

        // A one-entry bookmark set with title, NCX reference and URI is sent, then read back and
        // compared field by field.
        BookmarkSet set = new BookmarkSet();
        set.title = "The Little Lighthouse";
        set.uid = "daisy-audio-1";
        be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark mark = new be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark();
        mark.title = "Chapter two";
        mark.ncxRef = "h2";
        mark.uri = "ncc.html#h2";
        set.bookmarks.add(mark);
        service.setBookmarks(session, "daisy-audio-1", set).blockingGet();
        BookmarkSet back = service.getBookmarks(session, "daisy-audio-1").blockingGet().bookmarkSet;
        assertEquals("Chapter two", back.bookmarks.get(0).title);
        assertEquals("ncc.html#h2", back.bookmarks.get(0).uri);

        List<ServiceAnnouncementsResponse.Announcement> announcements = service.requestServiceAnnouncements(session).blockingGet();
        assertFalse(announcements.isEmpty());
        // Marking the first announcement read must shrink the list by exactly one.
        service.markAnnouncementsAsRead(session, announcements.get(0).id).blockingGet();
        assertEquals(announcements.size() - 1, service.requestServiceAnnouncements(session).blockingGet().size());

        // The pair's first member is the list of matching items.
        Pair<List<ContentListResponse.ContentItem>, String> found = service.searchContent(session, "Lighthouse", SearchType.TITLE).blockingGet();
        assertEquals("daisy-audio-1", found.first.get(0).id);

        AdvancedSearchResponse options = service.getAdvancedSearchOptions(session).blockingGet();
        // The advanced query maps question ids to answers, and LinkedHashMap keeps them in
        // insertion order. Answering the first input question must find the EPUB title.
        Map<String, String> query = new LinkedHashMap<>();
        query.put(options.inputQuestions.get(0).id, "Walks");
        found = service.searchContent(session, query).blockingGet();
        assertEquals("epub-1", found.first.get(0).id);
    }

    @Test
    public void actionSubmitted() {
        BasicSession session = login();
        GetQuestionsResponse actions = service.getBookActions(session, "daisy-text-1").blockingGet();
        // get() throws if the server's action question has no such choice.
        GetQuestionsResponse.Choice choice = Stream.of(actions.multipleChoiceQuestion.choices)
                .filter(c -> c.id.equals("removeFromWishlist")).findFirst().get();

        GetQuestionsResponse reply = service.submitAction(session, actions.multipleChoiceQuestion.id, new Action(choice)).blockingGet();
        assertNotNull(reply.label.text);
        // An empty wish list after the action means the removed title was the only wish.
        assertTrue(service.requestContent(session, ContentType.WISHES).blockingGet().isEmpty());
    }

    @Test
    public void forgottenSessionIsRecoveredByANewLogin() {
        BasicSession session = login();
        // A cookie the server does not know makes the next call's session invalid.
        session.setCookie("dodp_session=forgotten");

        // The call still returns items and the session now holds a different cookie, so
        // ServiceManager logged in again with the session's password and repeated the request.
        assertFalse(service.requestContent(session, ContentType.NEW).blockingGet().isEmpty());
        assertFalse("dodp_session=forgotten".equals(session.getCookie()));
    }

    @Test
    public void openIDConnectLogin() throws Exception {
        AtomicReference<Tokens> tokens = new AtomicReference<>();
        // authorize() plays the browser's part to get a code, and tokens::set receives the tokens
        // obtained along with the session cookie.
        String cookie = service.requestOpenIDConnectLogin(server, authorize(standIns.getAuthUrl()), tokens::set).blockingGet();
        assertTrue(cookie.startsWith("dodp_session="));
        assertEquals("reader1", tokens.get().getIDToken().getSubject());

        // The same provider, but its key set replaced by another provider's: the ID token is refused.
        StandIns other = StandIns.start();
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // Only paths starting with /v2/keys go to the other provider; everything else,
            // including the token exchange, reaches the first one. The ID token is therefore
            // correct in every way except its signing key.
            String base = path.startsWith("/v2/keys") ? other.getAuthUrl() : standIns.getAuthUrl();
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setRequestMethod(exchange.getRequestMethod());
            // Redirects are not followed, so the provider's own status code is relayed.
            connection.setInstanceFollowRedirects(false);
            if ("POST".equals(exchange.getRequestMethod())) {
                connection.setDoOutput(true);
                // POST bodies are copied across together with their content type.
                connection.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                try (InputStream in = exchange.getRequestBody(); OutputStream out = connection.getOutputStream()) {
                    in.transferTo(out);
                }
            }
            byte[] body;
            // HttpURLConnection throws from getInputStream for status 400 and above, so the body
            // is read from getErrorStream instead.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in.readAllBytes();
            }
            // Only the status and body are relayed; response headers are not copied.
            exchange.sendResponseHeaders(connection.getResponseCode(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        try {
            String proxyUrl = "http://127.0.0.1:" + proxy.getAddress().getPort();
            Server wrongKeys = server(standIns.getServiceUrl(), proxyUrl);
            // The code comes straight from the first provider, since authorize only needs its
            // redirect.
            String code = authorize(standIns.getAuthUrl());
            try {
                service.requestOpenIDConnectLogin(wrongKeys, code, t -> {}).blockingGet();
                fail("accepted an ID token signed by a key the provider does not publish");
            } catch (RuntimeException e) {
                // The refusal reaches the caller wrapped, with InvalidIDTokenException as its
                // cause.
                assertTrue(e.getCause() instanceof InvalidIDTokenException);
            }
        } finally {
            // Stopping in finally frees the proxy's port and the other provider even when an
            // assertion fails.
            proxy.stop(0);
            other.stop();
        }
    }

    private BasicSession login() {
        // The BasicSession keeps the password, which the session-recovery test needs to log in
        // again.
        BasicUser user = new BasicUser(server, "reader1");
        user.setPassword("secret1");
        BasicSession session = new BasicSession(user, "secret1");
        session.setCookie(service.requestBasicLogin(server, "reader1", "secret1").blockingGet());
        return session;
    }

    /** The browser's part: the authorize page redirects to the redirect URI with a code. */
    private static String authorize(String authUrl) throws Exception {
        // login_hint names the account to sign in. Redirects are not followed so that the Location
        // header holding the code can be read.
        HttpURLConnection connection = (HttpURLConnection) new URL(authUrl + "/authorize?response_type=code&client_id=" + CLIENT
                + "&scope=openid%20profile&redirect_uri=" + REDIRECT + "&login_hint=reader1").openConnection();
        connection.setInstanceFollowRedirects(false);
        // getHeaderField makes the request; the code is taken from the redirect URI's query.
        return android.net.Uri.parse(connection.getHeaderField("Location")).getQueryParameter("code");
    }

    private static Server server(String url, String authUrl) {
        // Gson fills a Server from JSON with the service URL and the provider's URL, client id,
        // secret and redirect URI.
        return new Gson().fromJson("{\"id\":\"standin\",\"url\":\"" + url + "\",\"auth\":{\"url\":\"" + authUrl
                + "\",\"client_id\":\"" + CLIENT + "\",\"client_secret\":\"s\",\"redirect_uri\":\"" + REDIRECT + "\"}}", Server.class);
    }

    /**
     * Any RuntimeException passes. fail() throws an AssertionError, which is not caught, so a call
     * that succeeds fails the test.
     */
    private static void assertFails(Runnable call) {
        try {
            call.run();
            fail("expected the call to fail");
        } catch (RuntimeException expected) {
            // the login's error reaches the caller
        }
    }
}
