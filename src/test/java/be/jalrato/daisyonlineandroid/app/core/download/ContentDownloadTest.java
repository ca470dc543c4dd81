/*
 * Runs a download through DownloadService under Robolectric against a server started by StandIns.
 * That server is reached through a relay HttpServer, and the login goes through the relay too, so
 * every book file is fetched from it. The relay counts requests under the book's content path, can
 * answer one file's first request with 500, and can hold every file request on a latch. The first
 * test expects a file already present at the right size to be kept, a failed file to be fetched
 * again, and the zip to hold each file's exact bytes. The second test expects a cancel to stop all
 * further requests and leave no file behind.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;

/**
 * A user download through DownloadService: the book's resources come from the stand-in server
 * with the session cookie and are packed into the password-protected content.zip. The server is
 * reached through a relay that counts the file requests and can fail or hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    private static final String BOOK = "daisy-audio-1";
    /**
     * Path to the book's files on disk, relative to the working directory; the expected bytes and
     * the file list come from here.
     */
    private static final Path BOOK_FILES = Paths.get("stubs", "catalogue", BOOK);
    /**
     * Path prefix of file requests on the relay; the part after it is the file name each counter
     * is kept under.
     */
    private static final String FILES = "/content/" + BOOK + "/";

    /**
     * Relay threads write these counters and the test thread reads them, hence the concurrent map
     * and atomic counters.
     */
    private final Map<String, AtomicInteger> fileRequests = new ConcurrentHashMap<>();
    private final CompositeDisposable events = new CompositeDisposable();
    /**
     * A cached pool lets many exchanges wait on the hold latch at once without starving the rest.
     */
    private final ExecutorService relayThreads = Executors.newCachedThreadPool();
    private final OkHttpClient relayClient = new OkHttpClient();

    private Context context;
    private StandIns standIns;
    private HttpServer relay;
    /**
     * Set on the test thread and read on relay threads.
     */
    private volatile String failOnce;
    /**
     * A count of zero makes await return at once; the cancel test swaps in a latch of one to hold
     * every file request.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    private Content content;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        standIns = StandIns.start();
        // Port 0 lets the system pick a free port, which is read back when building the login URL.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(relayThreads);
        relay.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith(FILES)) {
                    // The request is counted before the hold, so a held request still shows in the
                    // count.
                    int call = fileRequests.computeIfAbsent(path.substring(FILES.length()), p -> new AtomicInteger()).incrementAndGet();
                    hold.await();
                    // Only the first request for the chosen file fails, so a retry succeeds: with
                    // failOnce set to s03.mp3, call one gets 500 and call two is relayed.
                    if (path.endsWith("/" + failOnce) && call == 1) {
                        // A length of -1 sends no body.
                        exchange.sendResponseHeaders(500, -1);
                        return;
                    }
                }
                relay(exchange);
            } catch (InterruptedException e) {
                // shutdownNow interrupts held threads, which then answer 503.
                exchange.sendResponseHeaders(503, -1);
            } finally {
                exchange.close();
            }
        });
        relay.start();

        // Logging in through the relay's port makes the resource URIs the server returns point at
        // the relay as well.
        content = StandInLogin.shelve(StandInLogin.logIn("http://127.0.0.1:" + relay.getAddress().getPort() + "/service/"), BOOK).get(0);
        // The app is in the foreground, as the service requires.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Releases any exchange still held before the relay and its threads are stopped.
        hold.countDown();
        events.dispose();
        relay.stop(0);
        relayThreads.shutdownNow();
        standIns.stop();
        StandInLogin.tearDown();
    }

    @Test
    public void downloadedBookLandsWholeInItsZip() throws Exception {
        // ncc.html is there already, as long as the server's: it is kept, not fetched again.
        File folder = new File(content.getZipPath(true)).getParentFile();
        folder.mkdirs();
        // Same length as the server's ncc.html but filled with x, so its bytes in the zip show it
        // was kept rather than fetched.
        byte[] kept = new byte[(int) Files.size(BOOK_FILES.resolve("ncc.html"))];
        Arrays.fill(kept, (byte) 'x');
        Files.write(new File(folder, "ncc.html").toPath(), kept);
        failOnce = "s03.mp3";

        AtomicReference<Content> succeeded = new AtomicReference<>();
        events.add(RxBus.getInstance().register(DownloadService.DownloadSucceededEvent.class, event -> succeeded.set(event.content)));
        start();
        StandInLogin.idleUntil(() -> succeeded.get() != null);

        assertEquals(content.getId(), succeeded.get().getId());
        assertTrue(content.is(Content.FULLY_AVAILABLE));
        // Only the zip is left; the loose ncc.html was packed into it.
        assertArrayEquals(new String[]{"content.zip"}, folder.list());

        ZippedFile2 zip = new ZippedFile2(new IoFile(content.getZipPath(true)), content.getPassword());
        for (String name : BOOK_FILES.toFile().list()) {
            // Expected requests per file: none for the kept ncc.html, two for s03.mp3 after its
            // one 500, and one for each other file.
            assertEquals(name, name.equals("ncc.html") ? 0 : name.equals("s03.mp3") ? 2 : 1, requestCount(name));
            byte[] expected = name.equals("ncc.html") ? kept : Files.readAllBytes(BOOK_FILES.resolve(name));
            try (InputStream in = zip.findFile(name).getInputStream(context)) {
                assertArrayEquals(name, expected, in.readAllBytes());
            }
        }
    }

    @Test
    public void cancelledDownloadStopsItsRequests() throws Exception {
        // Holds every file request at the relay until released.
        hold = new CountDownLatch(1);
        AtomicReference<Content> cancelled = new AtomicReference<>();
        events.add(RxBus.getInstance().register(DownloadService.DownloadCanceledEvent.class, event -> cancelled.set(event.content)));
        start();

        // Every worker is busy with a file the relay holds back; then the user cancels.
        StandInLogin.idleUntil(() -> !fileRequests.isEmpty());
        // Gives the other workers time to reach the relay and be held as well.
        Thread.sleep(500);
        // Requests made up to the cancel; none may follow it.
        int requested = requestCount(null);
        // The download's notification id, used both as the action's suffix and as the extra.
        int id = content.getDownloadId().hashCode();
        Intent cancel = new Intent(context, DownloadService.class)
                .setAction(DownloadService.ACTION_CANCEL + id)
                .putExtra(DownloadService.NOTIFICATION_ID_KEY, id);
        // Sent to the same service instance, with start id 2 after the start's 1.
        service.withIntent(cancel).startCommand(0, 2);
        StandInLogin.idleUntil(() -> cancelled.get() != null);

        hold.countDown();
        // Released requests, and any new ones, get a second to reach the relay before the count is
        // taken.
        Thread.sleep(1000);

        // The count is unchanged, so no request was sent after the cancel.
        assertEquals(requested, requestCount(null));
        assertNull(DownloadManager.getInstance().getDownload(id));
        // Nothing is left of the book but maybe its empty download folder.
        File folder = new File(content.getZipPath(true)).getParentFile();
        // The folder may be missing or empty, but it must hold no regular file at any depth.
        if (folder.exists()) {
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                assertFalse(files.anyMatch(Files::isRegularFile));
            }
        }
    }

    private void start() {
        Intent intent = new Intent(context, DownloadService.class)
                .setAction(DownloadService.ACTION_START)
                .putExtra(DownloadService.BOOK_ID_KEY, content.getId());
        // The controller is kept so the cancel test can send a second command to the same service.
        service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The requests for the file, or for all files when name is null.
     */
    private int requestCount(String name) {
        int count = 0;
        for (Map.Entry<String, AtomicInteger> calls : fileRequests.entrySet()) {
            // A null name sums the requests for all files.
            if (name == null || name.equals(calls.getKey())) {
                count += calls.getValue().get();
            }
        }
        return count;
    }

    /**
     * Passes the exchange on to the stand-in with its Host header, so the resource URIs the
     * stand-in gives point at the relay.
     */
    private void relay(HttpExchange exchange) throws IOException {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder()
                .url("http://" + URI.create(standIns.getServiceUrl()).getAuthority() + exchange.getRequestURI());
        exchange.getRequestHeaders().forEach((name, values) -> {
            // OkHttp sets Content-Length from the body it sends, so the incoming header is
            // dropped.
            if (!name.equalsIgnoreCase("Content-Length")) {
                values.forEach(value -> request.addHeader(name, value));
            }
        });
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Only POST carries a body; OkHttp refuses a body on GET.
        request.method(exchange.getRequestMethod(), exchange.getRequestMethod().equals("POST") ? RequestBody.create(null, body) : null);
        try (Response response = relayClient.newCall(request.build()).execute()) {
            for (String name : response.headers().names()) {
                // Framing headers are dropped because HttpServer writes its own from the length
                // passed to sendResponseHeaders.
                if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")) {
                    exchange.getResponseHeaders().put(name, response.headers(name));
                }
            }
            byte[] reply = response.body().bytes();
            // For HttpServer, 0 would mean chunked and -1 no body, so an empty reply maps to -1
            // and a 120-byte reply to 120.
            exchange.sendResponseHeaders(response.code(), reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
    }
}
