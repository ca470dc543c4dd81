/*
 * Opens a file through EpubReaderController with a UIHandler built as a dynamic proxy that records
 * the name of each method the controller calls. It then reports whether renderEpub or renderPdf
 * was among those calls. The cases expect the choice to follow the file's bytes: an EPUB named
 * .pdf still renders as EPUB, a PDF named .epub renders as PDF, and plain text renders as neither.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded book is opened by the reader as an EPUB or a PDF by what its bytes are, whatever
 * its name.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderControllerTest {

    /**
     * Each test gets a fresh folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private BasicUser user;

    @Before
    public void setUp() {
        // App has started (database, storage, configuration, WorkManager); a user logs in.
        context = RuntimeEnvironment.getApplication();
        // Gson fills the server from JSON without calling a constructor; only an id and a URL are
        // set.
        Server library = new Gson().fromJson("{\"id\":\"library\",\"url\":\"http://127.0.0.1/\"}", Server.class);
        user = new BasicUser(library, "reader");
        // The current session carries the user that the opened content belongs to.
        SessionManager.getInstance().setCurrent(new BasicSession(user, "secret"));
    }

    /**
     * Opens the file as the reader screen does and tells which publication it was rendered as.
     */
    private String open(byte[] bytes, String name) throws Exception {
        // newFile fails if the name already exists in the folder, so each call within a test needs
        // its own name.
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        // The readable is put in the cache before the controller is built, where its initialize is
        // expected to find it.
        Cache.put(Key.READABLE, new EpubReadable(new Content(name, "Book", user), new IoFile(file)));

        List<String> calls = new ArrayList<>();
        EpubReaderController.UIHandler uiHandler = (EpubReaderController.UIHandler) Proxy.newProxyInstance(
                EpubReaderController.UIHandler.class.getClassLoader(), new Class<?>[]{EpubReaderController.UIHandler.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        EpubReaderController controller = new EpubReaderController(context, uiHandler);
        controller.initialize();
        // The player is stopped after each open, before the next file is opened with a new
        // controller.
        controller.stopPlayer();

        // EPUB is checked first; a file that triggered neither render call maps to nothing.
        return calls.contains("renderEpub") ? "epub" : calls.contains("renderPdf") ? "pdf" : "nothing";
    }

    private byte[] resource(String name) throws Exception {
        // The resource must be on the test classpath; a missing one makes getResource return null.
        return Files.readAllBytes(Paths.get(getClass().getResource(name).toURI()));
    }

    @Test
    public void theBytesOfADownloadedBookTellEpubFromPdf() throws Exception {
        assertEquals("epub", open(resource("/reader/book.epub"), "book.epub"));
        assertEquals("pdf", open(resource("/reader/book.pdf"), "book.pdf"));

        assertEquals("epub", open(resource("/reader/book.epub"), "misnamed.pdf"));
        assertEquals("pdf", open(resource("/reader/book.pdf"), "misnamed.epub"));
        assertEquals("nothing", open("neither a zip nor a PDF".getBytes(StandardCharsets.UTF_8), "text.pdf"));
    }
}
