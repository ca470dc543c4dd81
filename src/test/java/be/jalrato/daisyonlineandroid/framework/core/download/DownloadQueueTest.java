/*
 * Tests the download queue on the plain JVM. RequestProvider is filled with requests and read with
 * getRequest, a DownloadWorker thread runs against a local HttpServer, and each Download gets a
 * fixed list of requests. request() puts each target file in a temporary folder, and download()
 * overrides getRequests so a Download needs no further setup. In the worker test the server thread
 * and the test thread share a call counter per path, hence the ConcurrentHashMap and the
 * synchronized list, and the test waits on a latch for the failure report.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * The download queue: RequestProvider hands out requests in priority order, DownloadWorker
 * retries a failing request before reporting it, and a failed or cancelled Download cancels its
 * requests.
 */
public class DownloadQueueTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so files written by
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Request request(String name, Request.Priority priority) {
        // No worker runs in the tests that use this helper, so the URL is never fetched. What
        // matters is the path, because two requests for the same path wait on each other.
        Request request = new Request("http://127.0.0.1/" + name, new File(folder.getRoot(), name).getPath());
        request.setPriority(priority);
        return request;
    }

    private static Download download(int id, Request... requests) {
        List<Request> list = Arrays.asList(requests);
        // getRequests returns the same list on every call, so the test can queue these requests
        // and later see them cancelled through the Download.
        return new Download(id, Request.Priority.LOW) {
            @Override protected List<Request> getRequests() {
                return list;
            }
        };
    }

    @Test
    public void highPriorityComesFirstAndEqualPrioritiesKeepTheirOrder() {
        RequestProvider provider = new RequestProvider();
        Request low1 = request("low1", Request.Priority.LOW);
        Request low2 = request("low2", Request.Priority.LOW);
        Request high1 = request("high1", Request.Priority.HIGH);
        Request high2 = request("high2", Request.Priority.HIGH);

        // The low requests are added first, so the order they come out in shows that priority
        // beats arrival, while arrival order is kept within one priority.
        provider.addRequests(Arrays.asList(low1, low2));
        provider.addRequests(Arrays.asList(high1, high2));

        assertSame(high1, provider.getRequest());
        assertSame(high2, provider.getRequest());
        assertSame(low1, provider.getRequest());
        assertSame(low2, provider.getRequest());
        // An empty queue gives null rather than blocking.
        assertNull(provider.getRequest());
    }

    @Test(timeout = 5000)
    public void requestsAddedBeforeAWorkerWaitsAreNotMissed() throws Exception {
        RequestProvider provider = new RequestProvider();
        assertNull(provider.getRequest());
        // Another thread adds a request after the worker found none, before the worker waits.
        provider.addRequests(Collections.singletonList(request("late", Request.Priority.LOW)));
        provider.await();
    }

    @Test
    public void failingRequestIsRetriedAndReportedAfterItsRetries() throws Exception {
        // /broken always fails; /flaky fails twice, then serves its file.
        Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The counter is per path and counts every call, so the retries can be checked after
            // the worker stops.
            int call = calls.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            if (path.equals("/flaky") && call > 2) {
                byte[] body = "audio".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // A length of -1 sends the 500 response with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Request flaky = new Request(base + "/flaky", new File(folder.getRoot(), "flaky.mp3").getPath());
            // The listener receives these group ids, so the distinct values show which request was
            // reported.
            flaky.setGroupId(1);
            Request broken = new Request(base + "/broken", new File(folder.getRoot(), "broken.mp3").getPath());
            broken.setGroupId(2);

            List<Integer> reported = Collections.synchronizedList(new ArrayList<>());
            CountDownLatch brokenReported = new CountDownLatch(1);
            IDownloadListener listener = new IDownloadListener() {
                @Override public void setActive(int id) {
                }

                @Override public void onError(int id, Exception exception) {
                    reported.add(id);
                    brokenReported.countDown();
                }
            };

            RequestProvider provider = new RequestProvider();
            provider.addRequests(Arrays.asList(flaky, broken));
            DownloadWorker worker = new DownloadWorker(new OkHttpClient(), provider, listener);
            // The thread is a daemon so that a worker still waiting on the provider does not keep
            // the JVM alive after the test.
            worker.setDaemon(true);
            worker.start();

            assertTrue(brokenReported.await(30, TimeUnit.SECONDS));
            // Only broken is reported; flaky's two failures stay inside its retries.
            assertEquals(Collections.singletonList(2), reported);

            // Three calls: two 500 responses, then the success.
            assertEquals(3, calls.get("/flaky").get());
            assertTrue(flaky.isComplete());
            assertEquals("audio", new String(Files.readAllBytes(new File(flaky.getFile()).toPath()), StandardCharsets.UTF_8));

            // One attempt plus five retries.
            assertEquals(6, calls.get("/broken").get());
            assertFalse(broken.isComplete());
            // After the failure neither the target file nor its .part file is left behind.
            assertFalse(new File(broken.getFile()).exists());
            assertFalse(new File(broken.getFile() + ".part").exists());

            // The file reported may be asked for again.
            Request again = new Request(base + "/flaky", broken.getFile());
            provider.addRequests(Collections.singletonList(again));
            for (int i = 0; i < 100 && !again.isComplete(); i++) {
                Thread.sleep(100);
            }
            assertTrue(again.isComplete());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failingOrCancellingADownloadCancelsItsRequests() {
        RequestProvider provider = new RequestProvider();
        Request failing = request("book.mp3", Request.Priority.LOW);
        Download failed = download(1, failing);
        provider.addRequests(failed.getRequests());
        assertSame(failing, provider.getRequest());

        // While the first request holds the path, a second request for the same file waits.
        Request again = request("book.mp3", Request.Priority.LOW);
        provider.addRequests(Collections.singletonList(again));
        // The result is null because the only queued request waits on the path that failing still
        // holds.
        assertNull(provider.getRequest());

        // Failing the Download cancels failing, which frees the path so that again is handed out.
        // The IOException is reported as NETWORK_ERROR.
        failed.setFailed(new IOException("500: Internal Server Error"));
        assertTrue(failing.isCanceled());
        assertEquals(State.FAILED, failed.getState());
        assertEquals(Download.Error.NETWORK_ERROR, failed.getError());
        assertSame(again, provider.getRequest());

        Request queued = request("other.mp3", Request.Priority.LOW);
        Download cancelled = download(2, queued);
        // The Download is cancelled without its request ever being queued in a provider.
        cancelled.setCancelled();
        assertTrue(queued.isCanceled());
        assertEquals(State.CANCELLED, cancelled.getState());
    }
}
