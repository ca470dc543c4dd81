package be.jalrato.daisyonlineandroid.app.core.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A book streamed from the library server is read by HTTP range, with the session's cookie, from
 * a server on 127.0.0.1 that serves ranges only to that cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubStreamableRandomAccessDataSourceTest {

    private static final String COOKIE = "JSESSIONID=reader-session";

    private byte[] book;
    private HttpServer server;
    private BasicSession session;

    @Before
    public void setUp() throws Exception {
        book = Files.readAllBytes(Paths.get(getClass().getResource("/reader/book.epub").toURI()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/books/book.epub", exchange -> {
            // String.valueOf turns a missing Range header into the text null, which fails the
            // match instead of throwing.
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            // A wrong cookie, or a range not in the bytes=start-end form, gets 403.
            if (!COOKIE.equals(exchange.getRequestHeaders().getFirst("Cookie")) || !range.matches()) {
                exchange.sendResponseHeaders(403, -1);
            } else {
                int start = Integer.parseInt(range.group(1));
                // The end is inclusive and clamped to the last byte, so a range of 1000-1499 sends
                // 500 bytes.
                int end = Math.min(Integer.parseInt(range.group(2)), book.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + book.length);
                // 206 with the exact length, matching the Content-Range header.
                exchange.sendResponseHeaders(206, end - start + 1);
                exchange.getResponseBody().write(book, start, end - start + 1);
            }
            exchange.close();
        });
        server.start();

        // App has started; a user logs in.
        Server library = new Gson().fromJson("{\"id\":\"library\",\"url\":\"http://127.0.0.1/\"}", Server.class);
        session = new BasicSession(new BasicUser(library, "reader"), "secret");
        session.setCookie(COOKIE);
        SessionManager.getInstance().setCurrent(session);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private EpubStreamableRandomAccessDataSource source() {
        // The source is given the book's full length along with the URL.
        return new EpubStreamableRandomAccessDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/books/book.epub", book.length);
    }

    @Test
    public void readsRangesWithTheSessionCookieAndStopsAtTheEnd() throws IOException {
        EpubStreamableRandomAccessDataSource source = source();

        // A chunk's end is exclusive: 1000 to 1500 gives 500 bytes.
        assertArrayEquals(Arrays.copyOfRange(book, 1000, 1500), source.fetchChunk(1000, 1500));
        assertArrayEquals(Arrays.copyOfRange(book, 0, 30), source.fetchChunk(0, 30));
        // Asked for 100 bytes past the end, only the last 22 come back.
        assertArrayEquals(Arrays.copyOfRange(book, book.length - 22, book.length), source.fetchChunk(book.length - 22, book.length + 100));
    }

    @Test
    public void failsWhenTheServerRefusesTheRange() {
        // The server now answers 403, which the source reports as an IOException.
        session.setCookie("JSESSIONID=expired");

        assertThrows(IOException.class, () -> source().fetchChunk(0, 30));
    }
}
