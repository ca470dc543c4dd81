/*
 * Runs the DAISY reader end to end under Robolectric, from a shelved book through playback,
 * navigation, bookmarks, settings and the sleep timer. shelve() gives each test a book free of
 * bookmarks and last marks from earlier tests, copying its files from the stubs/catalogue folder
 * when asked; open() caches a DaisyReadable, builds DaisyReaderActivity and a DaisyPlayer service,
 * registers the service's binder with the shadow application and waits until the book has a
 * current phrase. One reader is open at a time through the activity and service fields, released
 * by close() or tearDown, while screens holds activities started from the reader's menu. Waits
 * poll the main looper through StandInLogin.idleUntil or idle(); a Proxy listener records lit
 * phrases, reflection reaches private state, and RecordingWebView keeps the scripts sent to the
 * page.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReaderNavigationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SleepTimerActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.EditBookmarkDialogFragment;
import org.robolectric.shadows.ShadowTextToSpeech;
import android.content.ComponentName;
import android.content.DialogInterface;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchTextController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReadingSpeedDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.DaisyReaderFragment;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.daisyparser.Type;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/**
 * The DAISY reader as the app opens it: the bookshelf caches a DaisyReadable of the book's folder
 * and starts DaisyReaderActivity, whose controller binds the DaisyPlayer service.
 */
@RunWith(RobolectricTestRunner.class)
public class DaisyReaderJobsTest {

    /**
     * Servers for one test, started in setUp and stopped in tearDown.
     */
    private StandIns standIns;
    /**
     * The logged-in session, used to shelve books and ask the server for bookmarks.
     */
    private BasicSession session;
    /**
     * The open reader's controller, null before open() and after close().
     */
    private ActivityController<DaisyReaderActivity> activity;
    /**
     * The bound player service, set and cleared together with activity.
     */
    private ServiceController<DaisyPlayer> service;
    /**
     * Activities started from the reader's menu by menu(), destroyed in tearDown before the
     * reader.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (activity != null) activity.pause().stop().destroy();
        if (service != null) service.destroy();
        // The readable stays in the static cache otherwise, and the next open(null) would pick it
        // up.
        Cache.remove(Key.READABLE);
        // Disposes the current session kept by SessionManager before the login is undone.
        SessionManager.getInstance().disposeCurrent();
        StandInLogin.tearDown();
        standIns.stop();
    }

    /**
     * Shelves the book, its files downloaded when local is true, with no bookmarks or last mark
     * kept from an earlier test (the database lives as long as the JVM).
     */
    private Content shelve(String id, boolean local) throws Exception {
        // Shelving returns a list; the first entry is the book asked for.
        Content content = StandInLogin.shelve(session, id).get(0);
        // Bookmarks and the last mark are stored in the database, which outlives a test, so they
        // are removed before each test uses the book.
        DatabaseManager.getInstance().delete(Bookmark.class, content.getBookmarks());
        Lastmark mark = BookmarkManager.getInstance().getLastMark(content, content.getCurrentVolume());
        if (mark != null) DatabaseManager.getInstance().delete(mark);
        if (local) {
            File dir = new File(content.getDirectory().getPath());
            dir.mkdirs();
            // Copies each file of the book's folder under stubs/catalogue; Files.copy is given no
            // options, so it throws if a file of that name is already there.
            for (File f : new File("stubs/catalogue/" + id).listFiles()) {
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
            }
            // The availability matches the copied files; the streaming test sets
            // PARTIALLY_AVAILABLE and removes the audio instead.
            content.setAvailability("FULLY_AVAILABLE");
        }
        return content;
    }

    /**
     * Opens the reader on the content as BookshelfController.open does, with the player bound; on
     * the readable the app cached when content is null.
     */
    private DaisyPlayer open(Content content) throws Exception {
        // The reader's own work comes back on the main looper, as on a device.
        StandInLogin.tearDown();
        Context context = RuntimeEnvironment.getApplication();
        // With content null the readable already in the cache is opened, as the bookshelf leaves
        // it.
        if (content != null) Cache.put(Key.READABLE, new DaisyReadable(content, new AsyncDaisyBook(context, content.getDirectory())));
        // The activity is only created and started here; it is resumed and made visible once the
        // service's binder is registered.
        activity = Robolectric.buildActivity(DaisyReaderActivity.class).create().start();
        service = Robolectric.buildService(DaisyPlayer.class).create();
        // Makes any bindService call for the DaisyPlayer component get this service's binder, so
        // the activity and the test share one player.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DaisyPlayer.class), service.get().onBind(null));
        activity.resume().visible();
        DaisyPlayer player = service.get();
        // Open means the player has a book and its current phrase is no longer NULL_NODE.
        StandInLogin.idleUntil(() -> player.getBook() != null && !player.getBook().peekCurrentNode().equals(AsyncDaisyBook.NULL_NODE));
        return player;
    }

    private WebView webView() {
        return activity.get().findViewById(R.id.webview_player);
    }

    /** The par id of the current phrase (its node id is "#seqId#parId"). */
    private static String id(DaisyPlayer player) {
        // The current phrase's par id, taken from the part of its node id after the last '#'.
        return par(player.getBook().peekCurrentNode());
    }

    private static String par(Node node) {
        // For "#seq_s02#par_pg1" this gives "par_pg1"; an id without '#' is returned whole, as
        // lastIndexOf gives -1.
        return node.nodeID.substring(node.nodeID.lastIndexOf('#') + 1);
    }

    /**
     * Runs the main looper every 10 ms for the given wall-clock time, so work timed in real time,
     * such as playback, can move on.
     */
    private static void idle(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private DaisyReaderFragment fragment() {
        // The reader's fragment is the first in the fragment manager.
        return (DaisyReaderFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
    }

    private String js() {
        // The last script the page was given, null until any is given.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    private void close() {
        // Fields are cleared after release so tearDown does not destroy the same reader twice.
        activity.pause().stop().destroy();
        service.destroy();
        activity = null;
        service = null;
    }

    @Test
    public void aDownloadedBookShowsItsTextPlaysEachPhraseInTurnAndReopensWhereItStopped() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        DaisyPlayer player = open(content);

        // The NCC is shown as HTML; once the page says it is ready, the first phrase is lit.
        StandInLogin.idleUntil(() -> shadowOf(webView()).getLastLoadedUrl() != null);
        // The NCC is loaded as a converted HTML page, hence the doubled ".html".
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/ncc.html.html"));
        assertEquals("par_h1", id(player));
        // Tells the fragment the page is ready, which is what sends the first highlight.
        fragment().onJavascriptReady();
        StandInLogin.idleUntil(() -> js() != null);
        // Lights the first heading with the blue and yellow colours.
        assertEquals("highlight('h1', 'null', 'blue','yellow');", js());

        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        assertEquals("Play", play.getContentDescription());
        play.performClick();
        // The button's description flips to "Pause" once playback runs.
        StandInLogin.idleUntil(() -> "Pause".contentEquals(play.getContentDescription()));
        // The clips play one after another (s01.mp3, then s02.mp3 in two phrases), each lit in turn.
        StandInLogin.idleUntil(() -> id(player).equals("par_pg1"));
        // Moving to the next phrase removes the old highlight and lights the new one in one
        // script.
        StandInLogin.idleUntil(() -> "removeHighlight('h2', 'pg1', ';');highlight('pg1', 'null', 'blue','yellow');".equals(js()));
        // Playback runs on for half a second before the pause.
        idle(500);

        play.performClick();
        StandInLogin.idleUntil(() -> "Play".contentEquals(play.getContentDescription()));
        // Pausing stores a last mark for the current volume, pointing at heading h2.
        Lastmark mark = BookmarkManager.getInstance().getLastMark(content, content.getCurrentVolume());
        assertNotNull(mark);
        assertEquals("h2", mark.getNcxRef());

        close();
        // The mark names the SMIL seq and the time into it, so the book reopens on the phrase.
        assertEquals("s02.smil#seq_s02", mark.getUri());
        DaisyPlayer reopened = open(content);
        // Reopened, the book starts on par_pg1, the phrase where it stopped.
        StandInLogin.idleUntil(() -> id(reopened).equals("par_pg1"));
    }

    /** Records the phrases the player lights, as the reader is told of them. */
    private static List<String> highlights(DaisyPlayer player) {
        List<String> ids = new ArrayList<>();
        // The proxy implements the whole listener and answers every call with null, which suits
        // only methods that return void or an object; a primitive return would make it throw.
        player.addDaisyPlayerListener((DaisyPlayer.DaisyPlayerListener) Proxy.newProxyInstance(
                DaisyPlayer.DaisyPlayerListener.class.getClassLoader(), new Class<?>[]{DaisyPlayer.DaisyPlayerListener.class},
                (proxy, method, args) -> {
                    // Only onHighlightChanged is recorded, as the par id of the node it gets.
                    if (method.getName().equals("onHighlightChanged")) ids.add(par((Node) args[0]));
                    return null;
                }));
        return ids;
    }

    /** From a pause, runs the action and returns the first phrase lit after it. */
    private static String jump(DaisyPlayer player, List<String> ids, Runnable action) throws InterruptedException {
        // Pausing and idling 100 ms first lets highlights of the earlier playback arrive before
        // the list is cleared, so the first one kept comes from the action.
        player.pause();
        idle(100);
        ids.clear();
        action.run();
        StandInLogin.idleUntil(() -> !ids.isEmpty());
        // Only the first phrase lit counts; later ones from continued playback are ignored.
        return ids.get(0);
    }

    @Test
    public void playAndPauseComeFromTheButtonsTheTapZonesTheNotificationAndTheMediaButtons() throws Exception {
        DaisyPlayer player = open(shelve("daisy-audio-1", true));
        ImageButton button = activity.get().findViewById(R.id.imagebutton_play_pause);
        Context context = RuntimeEnvironment.getApplication();
        // Play and pause sources are paired by index: tap zone, broadcast, then media button.
        Runnable[] toggles = {
                () -> activity.get().findViewById(R.id.imagebutton_tap_play_pause).performClick(),
                () -> context.sendBroadcast(new Intent("be.jalrato.daisyonlineandroid.action.play").setPackage(context.getPackageName())),
                player::onMediaButtonPlay};
        Runnable[] pauses = {
                () -> activity.get().findViewById(R.id.imagebutton_tap_play_pause).performClick(),
                () -> context.sendBroadcast(new Intent("be.jalrato.daisyonlineandroid.action.pause").setPackage(context.getPackageName())),
                player::onMediaButtonPause};
        // From the first page's phrase, long enough (3.9 s) to toggle within it.
        RxBus.getInstance().post(new PageController.BookPageNavigatedEvent(0));
        StandInLogin.idleUntil(() -> "Pause".contentEquals(button.getContentDescription()));
        // Pausing here makes each loop pass start from a paused reader.
        button.performClick();
        StandInLogin.idleUntil(() -> "Play".contentEquals(button.getContentDescription()));
        for (int i = 0; i < toggles.length; i++) {
            toggles[i].run();
            StandInLogin.idleUntil(() -> "Pause".contentEquals(button.getContentDescription()));
            pauses[i].run();
            StandInLogin.idleUntil(() -> "Play".contentEquals(button.getContentDescription()));
        }
    }

    @Test
    public void theTableOfContentsSearchAndTapsOnTheTextPlayFromThere() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        DaisyPlayer player = open(content);
        // Parse info is needed for heading and page navigation, so the jumps wait for it.
        StandInLogin.idleUntil(() -> content.getParseInfo() != null);
        List<String> ids = highlights(player);
        RxBus bus = RxBus.getInstance();

        // Heading and page events take zero-based indexes: heading 3 is h4 and page 2 is pg3.
        assertEquals("par_h4", jump(player, ids, () -> bus.post(new HeadingController.BookHeadingNavigatedEvent(3))));
        assertEquals("par_pg3", jump(player, ids, () -> bus.post(new PageController.BookPageNavigatedEvent(2))));
        // The page reached is the current one: the previous page is the one before it.
        assertEquals("par_pg2", jump(player, ids, () -> player.previous(Navigation.PAGE)));
        // A search hit names the node id "h3", leading to par_h3.
        assertEquals("par_h3", jump(player, ids, () -> bus.post(new SearchTextController.NavigateByNodeIdEvent("h3"))));
        // A tap on the text gives "pg1[*]h2", which plays from par_pg1.
        assertEquals("par_pg1", jump(player, ids, () -> fragment().onNodeSelected("pg1[*]h2")));
        // A bookmark position in s02.smil at heading h2 and time 0 lands on par_h2.
        assertEquals("par_h2", jump(player, ids, () -> bus.post(new BookmarkController.BookmarkNavigatedEvent(new Position("s02.smil#", "h2", 0f, 0)))));
    }

    @Test
    public void theReaderSkipsByTheChosenUnitAndSeeksByTime() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        DaisyPlayer player = open(content);
        StandInLogin.idleUntil(() -> content.getParseInfo() != null);
        List<String> ids = highlights(player);
        // Each unit is tried from the same start, heading h1 in s01.smil at time 0.
        Position start = new Position("s01.smil#", "h1", 0f, 0);
        Navigation[] units = {Navigation.LEVEL_1, Navigation.LEVEL_2, Navigation.ANY, Navigation.SENTENCE, Navigation.PAGE, Navigation.SKIP_30_SECONDS};
        // Each row is next, next, previous from h1; as sentences that is h2, pg1, back to h2. The
        // book lasts 29 seconds, so a 30-second skip lands on par_pg3 both times and one skip back
        // returns to par_h1.
        String[][] expected = {
                {"par_h2", "par_h5", "par_h2"},
                {"par_h2", "par_h3", "par_h2"},
                {"par_h2", "par_h3", "par_h2"},
                {"par_h2", "par_pg1", "par_h2"},
                {"par_pg1", "par_pg2", "par_pg1"},
                {"par_pg3", "par_pg3", "par_h1"}};
        for (int i = 0; i < units.length; i++) {
            Navigation unit = units[i];
            // Playing from start resets the position before each unit's jumps.
            jump(player, ids, () -> player.play(start, false));
            String[] got = {jump(player, ids, () -> player.next(unit)), jump(player, ids, () -> player.next(unit)), jump(player, ids, () -> player.previous(unit))};
            // The unit's name is the failure message, telling which unit went wrong.
            assertArrayEquals(unit.name(), expected[i], got);
        }
        // The seek bar's jumpTo(seconds) finds the phrase at that time of the whole book.
        assertEquals("par_h3", jump(player, ids, () -> player.jumpTo(10)));
        assertEquals("par_h5", jump(player, ids, () -> player.jumpTo(20)));
    }

    @Test
    public void aBookNotDownloadedStreamsItsAudioWithTheSessionCookie() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        // As the bookshelf leaves it before opening: every resource but the audio downloaded, packed into the content's zip.
        for (File f : new File(content.getDirectory().getPath()).listFiles((d, name) -> name.endsWith(".mp3"))) f.delete();
        content.setAvailability("PARTIALLY_AVAILABLE");
        Cache.put(Key.READABLE, new DaisyReadable(content, new AsyncDaisyBook(RuntimeEnvironment.getApplication(), content.getZipFile())));
        DaisyPlayer player = open(null);

        activity.get().findViewById(R.id.imagebutton_play_pause).performClick();
        StandInLogin.idleUntil(() -> id(player).equals("par_h2"));
        // The stand-in serves the audio only to the session's cookie: the first two phrases' files.
        StandInLogin.idleUntil(() -> Stream.of(standIns.daisy.getContentServed()).filter(path -> path.endsWith(".mp3")).count() >= 2);
        assertTrue(standIns.daisy.getContentServed().contains("daisy-audio-1/s02.mp3"));
    }

    @Test
    public void aBookmarkIsAddedFromTheReaderRefusedTwiceUnderOneTitleAndSentToTheLibrary() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        open(content);
        List<Bookmark> stored = BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume());
        // A null list from the database counts as no bookmarks.
        int before = stored == null ? 0 : stored.size();

        // Adds a bookmark titled "Storm" twice; the first closes its dialog, the second is refused
        // and the dialog stays open.
        for (int i = 0; i < 2; i++) {
            activity.get().findViewById(R.id.bookmarks).performClick();
            StandInLogin.idleUntil(() -> dialog(AddBookmarkDialogFragment.class) != null);
            AddBookmarkDialogFragment dialog = dialog(AddBookmarkDialogFragment.class);
            ((EditText) find(dialog, R.id.editText_title)).setText("Storm");
            find(dialog, R.id.btn_add_bookmark).performClick();
            if (i == 0) StandInLogin.idleUntil(() -> dialog(AddBookmarkDialogFragment.class) == null);
        }
        // The refusal shows as an error on the title field, and only one bookmark is added.
        StandInLogin.idleUntil(() -> ((TextInputLayout) find(dialog(AddBookmarkDialogFragment.class), R.id.textinputlayout_title)).getError() != null);
        assertEquals(before + 1, BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume()).size());
        AtomicReference<String> library = new AtomicReference<>();
        // The server's bookmark set is turned into JSON with Gson so the title can be searched for
        // in it.
        ServiceManager.getInstance().getBookmarks(session, content.getContentId()).subscribe(r -> library.set(new Gson().toJson(r)));
        StandInLogin.idleUntil(() -> library.get() != null);
        assertTrue(library.get().contains("Storm"));
    }

    private static <V extends View> V find(DialogFragment fragment, int id) {
        // Looks in the fragment's own view when it has one, otherwise in its dialog's view.
        return fragment.getView() != null ? fragment.getView().findViewById(id) : fragment.getDialog().findViewById(id);
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        // The first fragment of the type in the reader, or null when none is there.
        for (Fragment f : activity.get().getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void theReadingSpeedAndTheSleepTimerAreSetFromTheReader() throws Exception {
        open(shelve("daisy-audio-1", true));
        TextView speed = activity.get().findViewById(R.id.playback_speed);
        // The speed starts at 100.0% with no stored reading speed.
        assertEquals("100.0%", speed.getText().toString());
        speed.performClick();
        StandInLogin.idleUntil(() -> dialog(ReadingSpeedDialogFragment.class) != null);
        NumberPicker picker = find(dialog(ReadingSpeedDialogFragment.class), R.id.numberpicker_reading_speed);
        // The listener is called directly with the picker going from 5 to 10, which the reader
        // shows as 150.0% and stores as 150.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 5, 10);
        StandInLogin.idleUntil(() -> speed.getText().toString().equals("150.0%"));
        assertEquals(150, (int) SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, 0));
        // The stored speed is removed so later tests start at 100.0%.
        SystemSettings.remove(SystemSetting.READING_SPEED);

        // The quick dialog's first choice, 15 minutes, sets the deadline and starts playback.
        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        activity.get().findViewById(R.id.sleeptimer).performClick();
        ShadowLooper.idleMainLooper();
        // The quick timer dialog is the latest dialog shown; its positive button is the 15-minute
        // choice.
        AlertDialog quick = (AlertDialog) ShadowDialog.getLatestDialog();
        quick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInLogin.idleUntil(() -> "Pause".contentEquals(play.getContentDescription()));
        long deadline = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        // The deadline is stored as an absolute time in milliseconds and must be 15 minutes ahead,
        // within 5 seconds.
        assertEquals(15 * 60_000, deadline - System.currentTimeMillis(), 5_000);

        // At the deadline the timer is cleared and playback fades out and pauses.
        SystemSettings.set(SystemSetting.SLEEP_TIME, System.currentTimeMillis());
        StandInLogin.idleUntil(() -> SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L) == 0L);
        StandInLogin.idleUntil(() -> "Play".contentEquals(play.getContentDescription()));
    }

    @Test
    public void aTextOnlyBookOpensOnItsTextAndHandsEachPhraseToTheSpeechEngine() throws Exception {
        DaisyPlayer player = open(shelve("daisy-text-1", true));
        StandInLogin.idleUntil(() -> shadowOf(webView()).getLastLoadedUrl() != null);
        // The DTBook is shown as HTML; the first phrase has no clip, so the player speaks its text.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/garden.xml.html"));
        assertEquals(Type.DAISY_3, player.getBook().getType());
        assertEquals("s_h_spring", id(player));
        // The first phrase has no audio file, which is why speech is used.
        assertNull(player.getBook().peekCurrentNode().getAudioFilename());

        activity.get().findViewById(R.id.imagebutton_play_pause).performClick();
        StandInLogin.idleUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init listener is called by hand with SUCCESS so the player can go on to
        // speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StandInLogin.idleUntil(() -> "Spring".equals(shadowOf(tts).getLastSynthesizeToFileText()));
        // The next phrase, the page number, is spoken from its own text.
        player.next(Navigation.SENTENCE);
        StandInLogin.idleUntil(() -> "1".equals(shadowOf(tts).getLastSynthesizeToFileText()));
    }

    /** Starts the activity the reader starts next from the menu item, as a user's tap does. */
    private <T extends android.app.Activity> ActivityController<T> menu(int item, Class<T> type) throws InterruptedException {
        // The click's intent is taken back, checked to target the expected class, then started
        // with setup and kept in screens for tearDown.
        shadowOf(activity.get()).clickMenuItem(item);
        Intent next = LibraryScreens.next(activity.get());
        assertEquals(type.getName(), next.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(type, next).setup());
        // The controller just added is returned, cast to the type asked for.
        return (ActivityController<T>) screens.get(screens.size() - 1);
    }

    /** Keeps every script the reader's page is given, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every reader instance; scripts() clears it before each
         * recording window.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            // Passing the script on keeps getLastEvaluatedJavascript working while this shadow is
            // in use.
            super.evaluateJavascript(script, callback);
        }
    }

    /** The scripts the page got in the time given. */
    private static List<String> scripts(int ms) throws InterruptedException {
        RecordingWebView.scripts.clear();
        idle(ms);
        // A copy is returned so later scripts do not change the list the caller checks.
        return new ArrayList<>(RecordingWebView.scripts);
    }

    /** The book's stored bookmarks that are not waiting to be deleted. */
    private static List<Bookmark> kept(Content content) {
        // Bookmarks marked deleted are left out.
        return com.annimon.stream.Stream.of(BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume()))
                .filter(b -> !b.isDeleted()).toList();
    }

    /** The book's bookmark set on the server, as JSON. */
    private String library() {
        AtomicReference<String> library = new AtomicReference<>();
        // Always asks for book "daisy-audio-1", the one the bookmark test uses.
        ServiceManager.getInstance().getBookmarks(session, "daisy-audio-1").subscribe(r -> library.set(new Gson().toJson(r)));
        // It is called inside idleUntil lambdas, which cannot throw checked exceptions, so an
        // interrupt is rethrown as an AssertionError.
        try {
            StandInLogin.idleUntil(() -> library.get() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return library.get();
    }

    @Test
    public void aBookmarkWithAnAudioNoteIsEditedAndDeletedFromTheContentsAndTheLastMarkGoesUpInTheBackground() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        open(content);
        // The record button needs RECORD_AUDIO, granted before the dialog is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.get().findViewById(R.id.bookmarks).performClick();
        StandInLogin.idleUntil(() -> dialog(AddBookmarkDialogFragment.class) != null);
        AddBookmarkDialogFragment add = dialog(AddBookmarkDialogFragment.class);
        // Recording then stopping leaves an audio note, saved with the bookmark.
        find(add, R.id.record_button).performClick();
        find(add, R.id.stop_button).performClick();
        ((EditText) find(add, R.id.editText_title)).setText("Storm");
        find(add, R.id.btn_add_bookmark).performClick();
        // Waits for the stored bookmark and for the add dialog to close, both after the add.
        StandInLogin.idleUntil(() -> kept(content).size() == 1 && dialog(AddBookmarkDialogFragment.class) == null);
        String note = kept(content).get(0).getAudioPath();
        assertTrue(new File(note).exists());

        // The contents' bookmark tab lists it; its edit button opens the edit dialog.
        ActivityController<ReaderNavigationActivity> toc = menu(R.id.nav_item_table_of_content, ReaderNavigationActivity.class);
        com.google.android.material.tabs.TabLayout tabs = toc.get().findViewById(R.id.tablayout);
        // The third tab, index 2, is the bookmark list.
        tabs.getTabAt(2).select();
        StandInLogin.idleUntil(() -> toc.get().findViewById(R.id.recyclerview_bookmarks) != null);
        RecyclerView list = toc.get().findViewById(R.id.recyclerview_bookmarks);
        LibraryScreens.row(list, "Storm").findViewById(R.id.imagebutton_edit).performClick();
        StandInLogin.idleUntil(() -> editDialog(toc) != null);
        ((EditText) find(editDialog(toc), R.id.editText_title)).setText("Gale");
        find(editDialog(toc), R.id.btn_edit_bookmark).performClick();
        StandInLogin.idleUntil(() -> kept(content).size() == 1 && kept(content).get(0).getTitle().equals("Gale"));
        // Editing the title keeps the same audio note.
        assertEquals(note, kept(content).get(0).getAudioPath());
        LibraryScreens.row(list, "Gale");
        // The server's copy is changed as well: the new title is there and the old one gone.
        StandInLogin.idleUntil(() -> library().contains("Gale") && !library().contains("Storm"));

        // Deleted after the confirmation, with its note; the tab says there are none.
        StandInLogin.idleUntil(() -> editDialog(toc) == null);
        LibraryScreens.row(list, "Gale").findViewById(R.id.imagebutton_edit).performClick();
        StandInLogin.idleUntil(() -> editDialog(toc) != null);
        find(editDialog(toc), R.id.btn_delete_bookmark).performClick();
        LibraryScreens.confirm();
        StandInLogin.idleUntil(() -> kept(content).isEmpty());
        // Deleting the bookmark removes its note file too.
        assertTrue(!new File(note).exists());
        StandInLogin.idleUntil(() -> toc.get().findViewById(R.id.textview_no_bookmarks).getVisibility() == View.VISIBLE);

        // Paused from the reader, the last mark is uploaded by the app's background worker.
        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        play.performClick();
        // Played to par_h2 and paused, which gives a last mark to upload.
        StandInLogin.idleUntil(() -> id(service.get()).equals("par_h2"));
        play.performClick();
        // The upload is unique work named "BOOKMARK_UPLOAD_JOB" followed by the book's bookmark
        // URI.
        String work = "BOOKMARK_UPLOAD_JOB" + BookmarkManager.getBookmarkURI(content, content.getCurrentVolume());
        StandInLogin.idleUntil(() -> upload(work) == WorkInfo.State.SUCCEEDED);
        // The uploaded last mark names the SMIL seq it stopped in.
        assertTrue(library().contains("s02.smil#seq_s02"));
    }

    /** The state of the last upload enqueued under the name, or null. */
    private static WorkInfo.State upload(String work) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(work).get();
            // The last WorkInfo in the list is the state reported; a failed get ends the test with
            // an AssertionError.
            return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static EditBookmarkDialogFragment editDialog(ActivityController<ReaderNavigationActivity> toc) {
        // Only an added dialog counts, so one that has been dismissed is not returned.
        for (Fragment f : toc.get().getSupportFragmentManager().getFragments()) if (f instanceof EditBookmarkDialogFragment && f.isAdded()) return (EditBookmarkDialogFragment) f;
        return null;
    }

    @Test
    public void theSleepTimerScreenStartsAndStopsTheTimerAndItsEndPausesTheReader() throws Exception {
        open(shelve("daisy-audio-1", true));
        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        play.performClick();
        StandInLogin.idleUntil(() -> "Pause".contentEquals(play.getContentDescription()));
        ActivityController<SleepTimerActivity> timer = menu(R.id.nav_item_sleep_timer, SleepTimerActivity.class);
        Button toggle = timer.get().findViewById(R.id.button_play_stop);
        // The screen's time field starts at 45.
        assertEquals("45", ((TextView) timer.get().findViewById(R.id.editText_time)).getText().toString());

        // A preset sets the time and starts the countdown; the toggle stops it.
        timer.get().findViewById(R.id.button_15_minutes).performClick();
        // The 15-minute preset stores a deadline 15 minutes ahead, within 5 seconds, and the
        // toggle now offers to stop.
        assertEquals(15 * 60_000, SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L) - System.currentTimeMillis(), 5_000);
        assertEquals(timer.get().getString(R.string.sleeptimer_action_stop), toggle.getText().toString());
        toggle.performClick();
        // Stopping stores 0 as the deadline.
        assertEquals(0L, (long) SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L));
        assertEquals(timer.get().getString(R.string.sleeptimer_action_start), toggle.getText().toString());

        // Started again and run out: the screen shows it stopped and the reader pauses.
        toggle.performClick();
        // Started again, the deadline is set to now so the timer runs out.
        SystemSettings.set(SystemSetting.SLEEP_TIME, System.currentTimeMillis());
        StandInLogin.idleUntil(() -> timer.get().getString(R.string.sleeptimer_action_start).contentEquals(toggle.getText()));
        StandInLogin.idleUntil(() -> "Play".contentEquals(play.getContentDescription()));
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void thePositionDialogTheDetailsAndTheReaderSettingsComeFromTheReader() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        DaisyPlayer player = open(content);
        // A known duration means the book is loaded before the position dialog reports its total
        // time.
        StandInLogin.idleUntil(() -> player.getDuration() > 0);
        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        // Page 0 starts playback, which is then paused so the position holds still.
        RxBus.getInstance().post(new PageController.BookPageNavigatedEvent(0));
        StandInLogin.idleUntil(() -> "Pause".contentEquals(play.getContentDescription()));
        play.performClick();
        shadowOf(activity.get()).clickMenuItem(R.id.nav_item_progression);
        String position = LibraryScreens.message();
        // The heading line is checked against the book's current navigation element title.
        String heading = player.getBook().getNavigationElement(player.getBook().getCurrentNavigationElementIndex()).getTitle();
        assertTrue(position, position.startsWith("Title: The Little Lighthouse\nHeading: " + heading + "\nPage: 1\nNavigation level: Any heading\n"));
        // The whole book lasts 29 seconds.
        assertTrue(position, position.contains("Total time: 00:00:29"));
        LibraryScreens.confirm();

        ActivityController<DetailActivity> details = menu(R.id.nav_item_open_details, DetailActivity.class);
        StandInLogin.idleUntil(() -> "The Little Lighthouse".contentEquals(((TextView) details.get().findViewById(R.id.textview_title)).getText()));
        // The details screen is released now and screens emptied, so tearDown does not destroy it
        // again.
        details.pause().stop().destroy();
        screens.clear();
        Cache.remove(Key.DETAIL_CONTENT);

        // The page gets the stored settings once it is ready, and again when the reader comes back.
        fragment().onJavascriptReady();
        // With no stored settings the layout script carries no styles.
        List<String> first = scripts(300);
        assertTrue(first.toString(), first.contains("setDocLayout(';');injectFontFace('','')"));
        UserSettings settings = session.getUser().getSettings();
        settings.set(UserSetting.FONT_SIZE, FontSize.LARGE);
        settings.set(UserSetting.LINE_SPACING, LineSpacing.LARGE);
        settings.set(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.BLACK_ON_GREEN);
        settings.set(UserSetting.THEME_COLOURS, ThemeColour.YELLOW_ON_BLACK);
        settings.set(UserSetting.NAVIGATION_MODE, NavigationMode.AUDIO_PLAYER);
        try {
            // Pausing and resuming the reader sends the page the settings again.
            activity.pause().resume();
            List<String> page = scripts(500);
            // Large font is 26px, large spacing 1.8, and yellow on black sets the background and
            // text colours.
            assertTrue(page.toString(), page.contains("setDocLayout(';font-size:26px !important;"
                    + "background:black !important;background-color:black !important;color:yellow !important;line-height:1.8 !important;');injectFontFace('','')"));
            // substring(4) drops the "par_" prefix, so par_pg1 is lit as "pg1" in black on green,
            // as the last script sent.
            assertEquals("highlight('" + id(player).substring(4) + "', 'null', 'black','green');", page.get(page.size() - 1));
            // The audio player navigation mode hides the text and shows the audio player.
            assertEquals(View.GONE, webView().getVisibility());
            assertEquals(View.VISIBLE, activity.get().findViewById(R.id.audio_player).getVisibility());
        } finally {
            // Each setting changed is set back to null whether or not the checks pass.
            for (UserSetting key : new UserSetting[]{UserSetting.FONT_SIZE, UserSetting.LINE_SPACING, UserSetting.HIGHLIGHT_COLOUR, UserSetting.THEME_COLOURS, UserSetting.NAVIGATION_MODE}) {
                settings.set(key, null);
            }
        }
    }

    @Test
    public void aPauseGivenWhileTheNextPhraseIsFetchedIsKept() throws Exception {
        DaisyPlayer player = open(shelve("daisy-audio-1", true));
        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        play.performClick();
        // The first clip ends and the player asks the book for the next phrase; the user's pause
        // comes before the answer.
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // The phrase playing when the wait for the next one begins.
        String ended = id(player);
        long end = System.currentTimeMillis() + 30_000;
        // Runs queued main-looper tasks one at a time until the player's private isPending flag
        // shows it is waiting for the next phrase; after 30 seconds the test fails.
        while (!(Boolean) ReflectionHelpers.getField(player, "isPending")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With nothing queued, the looper's clock is moved 5 ms so playback can reach the end
            // of the clip.
            if (looper.getNextScheduledTaskTime().isZero()) looper.idleFor(java.time.Duration.ofMillis(5));
            else looper.runOneTask();
        }
        // The pause comes while the next phrase is still being fetched.
        play.performClick();
        StandInLogin.idleUntil(() -> !id(player).equals(ended));
        // After the next phrase arrives and a second passes, the button must still say "Play".
        idle(1000);
        assertEquals("Play", play.getContentDescription().toString());
    }

    @Test
    public void aMultiVolumeBookOnTheShelfOpensOnTheVolumeChosen() throws Exception {
        // Borrows the book on the server before the app starts.
        ServiceManager.getInstance().requestIssueContent(session, "daisy-volumes-1").blockingGet();
        // From here on the app's work comes back on the main looper, as on a device.
        StandInLogin.tearDown();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        // The library's notices come first: the closure is taken note of, the statistics declined.
        for (int i = 0; i < 2; i++) {
            LibraryScreens.until(() -> LibraryScreens.currentMessage() != null);
            LibraryScreens.press(LibraryScreens.currentMessage().startsWith("The library is closed") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        LibraryScreens.tap(LibraryScreens.row(main.get().findViewById(R.id.recyclerview_bookshelf), "The Little Lighthouse (two volumes)"));

        AtomicReference<AlertDialog> shown = new AtomicReference<>();
        try {
            // Waits for a showing AlertDialog with a list, the volume choice, among every dialog
            // shown.
            LibraryScreens.until(() -> {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) shown.set((AlertDialog) d);
                }
                return shown.get() != null;
            });
        } catch (AssertionError e) {
            // On time-out, lists the dialogs that were shown.
            throw new AssertionError("no volume choice: " + LibraryScreens.dialogs());
        }
        AlertDialog volumes = shown.get();
        // Item 1 of the list is volume 2.
        assertEquals("The Little Lighthouse, volume 2", volumes.getListView().getAdapter().getItem(1).toString());
        volumes.getListView().setItemChecked(1, true);
        LibraryScreens.confirm();
        assertEquals(DaisyReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        DaisyReadable readable = Cache.get(Key.READABLE);
        // The cached readable is on the chosen volume, whose folder is "vol2".
        assertEquals("vol2", readable.content.getCurrentVolume().getDirectoryName());

        // The reader shows and plays the chosen volume.
        DaisyPlayer player = open(null);
        StandInLogin.idleUntil(() -> shadowOf(webView()).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/ncc.html.html"));
        // Volume 2 opens on its first phrase, par_h5.
        assertEquals("par_h5", id(player));
    }
}
