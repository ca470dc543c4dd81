package be.jalrato.daisyonlineandroid.app.core.player.misc;

import static org.junit.Assert.assertEquals;

import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The player's clock over the 40-second DAISY 2.02 test book (sections of 12, 10, 10 and 8
 * seconds), read through AsyncDaisyBook as the player does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElapsedTimeCalculatorTest {

    private AsyncDaisyBook book;
    private ParseInfo parseInfo;

    @Before
    public void openBook() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        File directory = new File(getClass().getResource("/daisy/daisy202").toURI());
        book = new AsyncDaisyBook(RuntimeEnvironment.getApplication(), new IoFile(directory));
        book.openAsync().blockingAwait();
        parseInfo = book.getBookParseInfo();
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private double elapsed(long playbackPosition) {
        return ElapsedTimeCalculator.calculateElapsedTime(parseInfo, book, playbackPosition).blockingGet();
    }

    @Test
    public void countsFromTheStartOfTheBook() {
        assertEquals(40d, new DurationCalculator(parseInfo).getDuration(), 0.001);

        // p5 is the second node of the second section: 12 s before it, 5 s of p4, 1 s into p5
        Node node = book.getNode(1, 1).blockingGet();
        assertEquals(18d, elapsed(node.getClipBegin() + 1000), 0.001);

        assertEquals(0d, ElapsedTimeCalculator.calculateElapsedTime(null, book, 1000).blockingGet(), 0);
    }

    @Test
    public void agreesWithAJumpByTime() {
        book.getNode(0, 2).blockingGet();

        // the player plays the node it jumped to from the node's (moved) clip begin
        Node node = book.getNodeFromTime(15, parseInfo).blockingGet();
        assertEquals(15d, elapsed(node.getClipBegin()), 0.001);
        assertEquals(17d, elapsed(node.getClipBegin() + 2000), 0.001);
    }
}
