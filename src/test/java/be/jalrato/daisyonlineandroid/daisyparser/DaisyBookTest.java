/*
 * Checks DaisyBook against small books from the test resources. The helper open() builds a
 * DaisyBook on the Robolectric application context and calls open() before any query. Most tests
 * then move a reader position with getNode, getNextNode and getPreviousNode, and each move starts
 * from where the previous call left the book, so the order of calls inside a test matters.
 * ParseInfo from getBookParseInfo carries the per-heading times and the lookups by text id that
 * the time and position tests rely on. Nodes are compared through id(), which turns a null node
 * into null.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import com.annimon.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the small books under src/test/resources/daisy and walks through them as the player
 * does. The DAISY 2.02 book has four headings (levels 1, 1, 2, 1) over three SMIL files, two
 * pages and 40 seconds of audio:
 * h1 p1-p3 (s1, 0-12 s), h2 p4-p5 and h3 p6 (s2, 0-10 s and 10-20 s), h4 p7-p8 (s3, 0-8 s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaisyBookTest {

    /**
     * Resolves the folder through the class loader, so the book must be on the test classpath
     * under /daisy/; for a missing folder getResource returns null and toURI then throws
     * NullPointerException.
     */
    static File bookDirectory(String name) throws Exception {
        return new File(DaisyBookTest.class.getResource("/daisy/" + name).toURI());
    }

    /**
     * The multi-volume test does not use this helper, because its volume must be chosen before
     * open() is called.
     */
    private static DaisyBook open(String name) throws Exception {
        DaisyBook book = new DaisyBook(RuntimeEnvironment.getApplication(), new IoFile(bookDirectory(name)));
        book.open();
        return book;
    }

    private static String id(Node node) {
        return node == null ? null : node.nodeID;
    }

    @Test
    public void readsTheNccOfADaisy202Book() throws Exception {
        DaisyBook book = open("daisy202");

        assertEquals(Type.DAISY_2, book.getType());
        assertEquals("Tiny Book", book.getTitle());
        assertEquals("Ann Writer", book.getAuthor());
        assertEquals("en-GB", book.getLanguage());
        List<NavigationElement> headings = book.getNavigationElements();
        assertEquals(Arrays.asList("Tiny Book", "Chapter One", "Section One", "Chapter Two"),
                Stream.of(headings).map(NavigationElement::getTitle).toList());
        // Levels come from the heading tags: h1, h1, h2, h1.
        assertEquals(Arrays.asList(1, 1, 2, 1), Stream.of(headings).map(NavigationElement::getLevel).toList());
        assertEquals(Arrays.asList("1", "2"),
                Stream.of(book.getNavigationPageElements()).map(NavigationPageElement::getTitle).toList());
        // The text-only book's list lacks SKIP_30_SECONDS, so the list depends on the book having
        // audio.
        assertEquals(Arrays.asList(Navigation.ANY, Navigation.LEVEL_1, Navigation.LEVEL_2, Navigation.SENTENCE,
                Navigation.PAGE, Navigation.SKIP_30_SECONDS, Navigation.SKIP_2_MINUTES), book.getNavigationList());
    }

    @Test
    public void buildsTheNodesOfASectionFromItsSmilFile() throws Exception {
        DaisyBook book = open("daisy202");

        // The first index is the heading and the second is the node within it: heading 1 is h2,
        // whose SMIL file s2 starts with par p4, running from 0 to 5 s.
        Node node = book.getNode(1, 0);
        assertEquals("#s2#p4", node.nodeID);
        assertEquals(0f, node.clipBegin, 0.001f);
        assertEquals(5f, node.clipEnd, 0.001f);
        assertEquals("a2.mp3", node.getAudioFilename());
        assertEquals("t.html", node.getTextFilename());
        assertEquals("t4", node.getTextReference());
        // t5 is the text id of the node that follows, p5.
        assertEquals("t5", node.getNextTextReference());
        assertEquals("t.html", book.getTextFile(node).getName());
        // h2 ends where h3 starts, in the same SMIL file
        assertEquals("#s2#p5", id(book.getNode(1, 1)));
        // h2 holds only p4 and p5, so index 2 is past its end and gives null rather than running
        // on into h3.
        assertNull(book.getNode(1, 2));
        assertEquals("#s2#p6", id(book.getNode(2, 0)));
    }

    @Test
    public void timesEachHeadingFromTheSmilFiles() throws Exception {
        DaisyBook book = open("daisy202");

        ParseInfo parseInfo = book.getBookParseInfo();
        List<ParseTime> times = parseInfo.getParseTimes();
        // Start times are running sums of the durations: 0, 0+12, 12+10, 22+10.
        assertEquals(Arrays.asList(0d, 12d, 22d, 32d), Stream.of(times).map(ParseTime::getStartTime).toList());
        assertEquals(Arrays.asList(12d, 10d, 10d, 8d), Stream.of(times).map(ParseTime::getDuration).toList());
        // a heading lasts as long as its own audio and that of the headings below it; the last too
        assertEquals(Arrays.asList(12, 20, 10, 8),
                Stream.of(book.getNavigationElements(parseInfo)).map(NavigationElement::getDuration).toList());
        // Lookups are keyed by text id: t5 belongs to heading 1 (h2) as its node 1 (p5).
        SmilLookup lookup = parseInfo.getSmilLookups().get("t5");
        assertEquals(1, lookup.getNavigationElementOffset());
        assertEquals(1, lookup.getNodeOffset());
        assertEquals("#s2#p5", id(book.getNodeById("t5", parseInfo)));
    }

    @Test
    public void movesByHeadingLevel() throws Exception {
        DaisyBook book = open("daisy202");

        // From p1 the next level-1 heading is h2 (p4), then h4 (p7), since h3 is level 2. ANY
        // going back from h4 lands on h3 (p6), LEVEL_1 going back skips h3 to reach h2, and
        // LEVEL_2 going forward from h2 finds h3.
        assertEquals("#s2#p4", id(book.getNextNode(Navigation.LEVEL_1, 0)));
        assertEquals("#s3#p7", id(book.getNextNode(Navigation.LEVEL_1, 0)));
        assertEquals("#s2#p6", id(book.getPreviousNode(Navigation.ANY, 0)));
        assertEquals("#s2#p4", id(book.getPreviousNode(Navigation.LEVEL_1, 0)));
        assertEquals("#s2#p6", id(book.getNextNode(Navigation.LEVEL_2, 0)));

        // past the last heading the reader stays where it is
        book.getNode(3, 1);
        assertEquals("#s3#p8", id(book.getNextNode(Navigation.LEVEL_1, 0)));
        // The heading index stays 3, on h4.
        assertEquals(3, book.getCurrentNavigationElementIndex());
    }

    @Test
    public void movesByPageAndSentence() throws Exception {
        DaisyBook book = open("daisy202");

        // Page 1 is at p2 and page 2 at p6. After the last page the result is null, and the
        // previous page from there is page 1 at p2.
        assertEquals("#s1#p2", id(book.getNextNode(Navigation.PAGE, 0)));
        assertEquals("#s2#p6", id(book.getNextNode(Navigation.PAGE, 0)));
        assertEquals(1, book.getCurrentPage());
        assertNull(book.getNextNode(Navigation.PAGE, 0));
        assertEquals("#s1#p2", id(book.getPreviousNode(Navigation.PAGE, 0)));

        book.getNode(1, 1);
        // SENTENCE steps node by node across heading boundaries: from p5 the next node is p6 in
        // h3, and from p4 the previous one is p3, the last node of s1.
        assertEquals("#s2#p6", id(book.getNextNode(Navigation.SENTENCE, 0)));
        assertEquals("#s2#p5", id(book.getPreviousNode(Navigation.SENTENCE, 0)));
        book.getNode(1, 0);
        assertEquals("#s1#p3", id(book.getPreviousNode(Navigation.SENTENCE, 0)));
        book.getNode(3, 1);
        assertTrue(book.isLastNode());
    }

    @Test
    public void skipsBySecondsAcrossSections() throws Exception {
        DaisyBook book = open("daisy202");
        book.getNode(0, 0);

        // 1 s into p1, 15 s on: the rest of s1 takes 11 s, so 4 s into p4
        Node forward = book.getNextNode(Navigation.SKIP_15_SECONDS, 1000);
        assertEquals("#s2#p4", forward.nodeID);
        assertEquals(4f, forward.clipBegin, 0.001f);

        // Going back 15 s from 4 s into p4 uses those 4 s in s2, which leaves 11 s to take from
        // the end of s1 at 12 s: 12 - 11 = 1 s, inside p1.
        Node back = book.getPreviousNode(Navigation.SKIP_15_SECONDS, 4000);
        assertEquals("#s1#p1", back.nodeID);
        assertEquals(1f, back.clipBegin, 0.001f);
    }

    @Test
    public void turnsTimeIntoAPositionAndBack() throws Exception {
        DaisyBook book = open("daisy202");
        ParseInfo parseInfo = book.getBookParseInfo();

        // 25 s into the book is 3 s into h3, which starts at 22 s: p6 at 13 s of a2.mp3
        Node node = book.getNodeFromTime(25, parseInfo);
        assertEquals("#s2#p6", node.nodeID);
        assertEquals(13f, node.clipBegin, 0.001f);

        // The argument is the offset in milliseconds within a2.mp3 at the current node, p6. 13000
        // ms is 3 s after h3 starts at 10 s of that file, so the time offset is 3.
        Position position = book.getPosition(13000);
        assertEquals("s2.smil#s2", position.getUri());
        assertEquals("h3", position.getReference());
        assertEquals(3f, position.getTimeOffset(), 0.001f);

        // The reader is moved away first, so the assertions show that getNodeFromPosition also
        // sets the current heading index back to 2.
        book.getNode(0, 0);
        Node back = book.getNodeFromPosition(position);
        assertEquals("#s2#p6", back.nodeID);
        assertEquals(13f, back.clipBegin, 0.001f);
        assertEquals(2, book.getCurrentNavigationElementIndex());

        // a position that matches no node of its (one-node) section gives the section's start
        assertEquals("#s2#p6", id(book.getNodeFromPosition(new Position("s2.smil#gone", "h3", 0f, 0))));

        // after a jump by time, playback goes on from the node jumped to
        book.getNode(0, 2);
        // 13 s into the book is 1 s into h2, which starts at 12 s; that falls inside p4 (0 to 5
        // s).
        assertEquals("#s2#p4", id(book.getNodeFromTime(13, parseInfo)));
        assertEquals("#s2#p5", id(book.getNextNode()));
    }

    @Test
    public void opensTheChosenVolumeOfAMultiVolumeBook() throws Exception {
        // The book is not opened yet: the type and the volume list are read from the top folder.
        // After setVolume and open() the type becomes DAISY_2.
        DaisyBook book = new DaisyBook(RuntimeEnvironment.getApplication(), new IoFile(bookDirectory("multivolume")));

        assertEquals(Type.MULTI_VOLUME_DAISY_2, book.getType());
        List<Volume> volumes = book.getVolumes();
        assertEquals(Arrays.asList("Big Book, volume 1", "Big Book, volume 2"), Stream.of(volumes).map(Volume::getTitle).toList());
        assertEquals(Arrays.asList("vol1", "vol2"), Stream.of(volumes).map(Volume::getDirectoryName).toList());

        book.setVolume(volumes.get(1));
        book.open();
        assertEquals(Type.DAISY_2, book.getType());
        assertEquals("Big Book, part 2", book.getTitle());
        // Audio paths keep the volume's folder name as a prefix.
        assertEquals("vol2/b.mp3", book.getNode(0, 0).getRelativeAudioFilePath());
    }

    @Test
    public void givesTheTextOfATextOnlyBookForSpeech() throws Exception {
        DaisyBook book = open("textonly");

        // This node has no audio file and gives its text for speech instead; node 0 speaks "Quiet
        // Book".
        Node node = book.getNode(0, 1);
        assertNull(node.getAudioFilename());
        assertEquals("Hello there. How are you?", node.getTtsText());
        assertEquals("Quiet Book", book.getNode(0, 0).getTtsText());
        assertFalse(book.getNavigationList().contains(Navigation.SKIP_30_SECONDS));
    }

    @Test
    public void keepsThePagesAfterTheLastNavPointOfADaisy3Book() throws Exception {
        DaisyBook book = open("daisy3");

        assertEquals(Type.DAISY_3, book.getType());
        assertEquals(Arrays.asList("Opening", "Closing"),
                Stream.of(book.getNavigationElements()).map(NavigationElement::getTitle).toList());
        assertEquals(Arrays.asList("1", "2"),
                Stream.of(book.getNavigationPageElements()).map(NavigationPageElement::getTitle).toList());

        // SMIL clock values
        Node node = book.getNodeFromPage(1);
        assertEquals("#seq1#par4", node.nodeID);
        assertArrayEquals(new float[]{4.5f, 66f}, new float[]{node.clipBegin, node.clipEnd}, 0.001f);
        assertEquals(1, book.getCurrentNavigationElementIndex());
    }
}
