/*
 * Checks BookmarkManager against a server started by StandIns, on which a session is logged in and
 * the book is shelved before each test. The first test makes bookmarks on both sides, one of them
 * while offline. It expects a sync to leave the server and the database holding the same set, with
 * renames and deletions carried over. The second test keeps last marks per volume in the database
 * and checks that the server's copy has the volume's folder in front of its URI. It expects a sync
 * to restore a lost mark only for the volume it belongs to.
 */
package be.jalrato.daisyonlineandroid.app.core.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Bookmarks and last marks kept in the database and synced with the stand-in server's bookmark
 * set of the book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

    /**
     * The book's id on the server; the service calls and the shelving both use it.
     */
    private static final String BOOK = "daisy-audio-1";

    private final BookmarkManager manager = BookmarkManager.getInstance();
    private final ServiceManager service = ServiceManager.getInstance();
    private StandIns standIns;
    private BasicSession session;
    private Content content;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        content = StandInLogin.shelve(session, BOOK).get(0);
    }

    @After
    public void tearDown() {
        // Stops the server before StandInLogin clears the login state it set up.
        standIns.stop();
        StandInLogin.tearDown();
    }

    @Test
    public void bookmarksMadeOfflineReachTheServerAndTheServersComeBack() {
        // Another device left a bookmark on the server.
        BookmarkSet set = new BookmarkSet();
        // Fully qualified because the toc Bookmark imported above has the same simple name; this
        // one is the service model's bookmark.
        be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark fromTablet = new be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark();
        fromTablet.title = "From the tablet";
        fromTablet.ncxRef = "h3";
        fromTablet.uri = "s03.smil#p1";
        set.bookmarks.add(fromTablet);
        // Saving the set directly puts the bookmark on the server as if another device had made
        // it.
        assertTrue(service.setBookmarks(session, BOOK, set).blockingGet().isSaved());

        StandInLogin.setOnline(false);
        // The arguments are content, no volume, title, description, URI and NCX reference, as the
        // assertions on description and URI below bear out.
        Bookmark made = new Bookmark(content, null, "Chapter two", "the storm", "s02.smil#p4", "h2");
        // Offline, the add emits false, yet the bookmark is kept in the database marked as
        // created, waiting for a sync.
        assertFalse(manager.addNewBookmark(content, null, made).blockingGet());
        assertTrue(local("Chapter two").isCreated());

        StandInLogin.setOnline(true);
        // Once online, a single sync uploads the local bookmark and downloads the server's, and
        // both end up marked as synced.
        assertTrue(manager.syncBookmarks(content, null).blockingGet());
        assertEquals(titles("Chapter two", "From the tablet"), serverTitles());
        assertEquals("the storm", serverBookmark("Chapter two").getDescription());
        assertTrue(local("Chapter two").isSynced());
        assertEquals("s03.smil#p1", local("From the tablet").getUri());
        assertTrue(local("From the tablet").isSynced());

        // Renamed here, the bookmark replaces the old one on the server; deleted here, it leaves
        // the server and then the database.
        assertTrue(manager.updateBookmark(content, null, local("Chapter two"), "The storm", "the storm").blockingGet());
        // Deleting locally returns nothing to wait on; the bookmark only leaves the server on the
        // next sync.
        manager.deleteBookmark(local("From the tablet"));
        assertTrue(manager.syncBookmarks(content, null).blockingGet());
        assertEquals(titles("The storm"), serverTitles());
        // Titles are compared as sets, so neither side's order matters.
        assertEquals(titles("The storm"), new HashSet<>(Stream.of(manager.getBookmarksFromDatabase(content, null)).map(Bookmark::getTitle).toList()));
    }

    @Test
    public void lastMarkIsKeptPerVolume() {
        Volume one = new Volume(content, "Part one", "vol1");
        Volume two = new Volume(content, "Part two", "vol2");
        // Each Lastmark names its content and volume; the calls that follow show that setting a
        // mark again for the same volume updates it instead of adding a second one.
        manager.setLastMark(new Lastmark(content, one, "h1", "s01.smil#p2", 12.5f, 0));
        manager.setLastMark(new Lastmark(content, two, "h4", "s04.smil#p1", 3f, 0));
        Lastmark moved = manager.getLastMark(content, one);
        moved.setUri("s01.smil#p9");
        manager.setLastMark(moved);

        assertEquals("s01.smil#p9", manager.getLastMark(content, one).getUri());
        // The offset set at creation survives the update of the URI.
        assertEquals(12.5f, manager.getLastMark(content, one).getTimeOffset(), 0);
        assertEquals("s04.smil#p1", manager.getLastMark(content, two).getUri());
        // No mark was set for the book without a volume, and last marks are not listed among the
        // bookmarks.
        assertNull(manager.getLastMark(content, null));
        assertTrue(manager.getBookmarksFromDatabase(content, one).isEmpty());

        // On the server the position is the book's, with the volume's folder in front; another
        // device (here: the marks forgotten) takes it back for that volume only.
        assertTrue(manager.syncBookmarks(content, two).blockingGet());
        // Volume two's folder, vol2, is put in front of its URI on the server.
        assertEquals("vol2/s04.smil#p1", service.getBookmarks(session, BOOK).blockingGet().bookmarkSet.lastmark.uri);
        DatabaseManager.getInstance().delete(manager.getLastMark(content, one));
        DatabaseManager.getInstance().delete(manager.getLastMark(content, two));
        // With both local marks deleted, syncing volume one finds that the server's mark belongs
        // to vol2 and leaves it alone, while volume two gets it back with the prefix stripped and
        // its offset intact.
        assertTrue(manager.syncBookmarks(content, one).blockingGet());
        assertTrue(manager.syncBookmarks(content, two).blockingGet());
        assertNull(manager.getLastMark(content, one));
        assertEquals("s04.smil#p1", manager.getLastMark(content, two).getUri());
        assertEquals(3f, manager.getLastMark(content, two).getTimeOffset(), 0);
    }

    private Bookmark local(String title) {
        // Fails the test if no local bookmark has the title; if several do, the first match is
        // taken.
        return Stream.of(manager.getBookmarksFromDatabase(content, null)).filter(b -> b.getTitle().equals(title)).findFirst().get();
    }

    private be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark serverBookmark(String title) {
        return Stream.of(service.getBookmarks(session, BOOK).blockingGet().bookmarkSet.bookmarks).filter(b -> b.title.equals(title)).findFirst().get();
    }

    /**
     * Reads the server's current set on each call, so it reflects every sync made before it.
     */
    private Set<String> serverTitles() {
        return new HashSet<>(Stream.of(service.getBookmarks(session, BOOK).blockingGet().bookmarkSet.bookmarks).map(b -> b.title).toList());
    }

    private static Set<String> titles(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }
}
