package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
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

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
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

    private StandIns standIns;
    private BasicSession session;
    private ActivityController<DaisyReaderActivity> activity;
    private ServiceController<DaisyPlayer> service;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
    }

    @After
    public void tearDown() {
        if (activity != null) activity.pause().stop().destroy();
        if (service != null) service.destroy();
        Cache.remove(Key.READABLE);
        SessionManager.getInstance().disposeCurrent();
        StandInLogin.tearDown();
        standIns.stop();
    }

    /** Shelves the book, its files downloaded when local is true. */
    private Content shelve(String id, boolean local) throws Exception {
        Content content = StandInLogin.shelve(session, id).get(0);
        if (local) {
            File dir = new File(content.getDirectory().getPath());
            dir.mkdirs();
            for (File f : new File("stubs/catalogue/" + id).listFiles()) {
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
            }
            content.setAvailability("FULLY_AVAILABLE");
        }
        return content;
    }

    /** Opens the reader on the content as BookshelfController.open does, with the player bound. */
    private DaisyPlayer open(Content content) throws Exception {
        // The reader's own work comes back on the main looper, as on a device.
        StandInLogin.tearDown();
        Context context = RuntimeEnvironment.getApplication();
        Cache.put(Key.READABLE, new DaisyReadable(content, new AsyncDaisyBook(context, content.getDirectory())));
        activity = Robolectric.buildActivity(DaisyReaderActivity.class).create().start();
        service = Robolectric.buildService(DaisyPlayer.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DaisyPlayer.class), service.get().onBind(null));
        activity.resume().visible();
        DaisyPlayer player = service.get();
        StandInLogin.idleUntil(() -> player.getBook() != null && !player.getBook().peekCurrentNode().equals(AsyncDaisyBook.NULL_NODE));
        return player;
    }

    private WebView webView() {
        return activity.get().findViewById(R.id.webview_player);
    }

    private static String id(DaisyPlayer player) {
        return player.getBook().peekCurrentNode().nodeID;
    }

    private static void idle(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private DaisyReaderFragment fragment() {
        return (DaisyReaderFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
    }

    private String js() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    private void close() {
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
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/ncc.html.html"));
        assertEquals("##par_h1", id(player));
        fragment().onJavascriptReady();
        StandInLogin.idleUntil(() -> js() != null);
        assertEquals("highlight('h1', 'null', 'blue','yellow');", js());

        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        assertEquals("Play", play.getContentDescription());
        play.performClick();
        StandInLogin.idleUntil(() -> "Pause".contentEquals(play.getContentDescription()));
        // The clips play one after another (s01.mp3, then s02.mp3 in two phrases), each lit in turn.
        StandInLogin.idleUntil(() -> id(player).equals("##par_pg1"));
        StandInLogin.idleUntil(() -> "removeHighlight('h2', 'pg1', ';');highlight('pg1', 'null', 'blue','yellow');".equals(js()));
        idle(500);

        play.performClick();
        StandInLogin.idleUntil(() -> "Play".contentEquals(play.getContentDescription()));
        Lastmark mark = BookmarkManager.getInstance().getLastMark(content, content.getCurrentVolume());
        assertNotNull(mark);
        assertEquals("h2", mark.getNcxRef());

        close();
        // The mark names the section (its SMIL file has no seq id to name the phrase by).
        DaisyPlayer reopened = open(content);
        StandInLogin.idleUntil(() -> id(reopened).equals("##par_h2"));
    }

    /** Records the phrases the player lights, as the reader is told of them. */
    private static List<String> highlights(DaisyPlayer player) {
        List<String> ids = new ArrayList<>();
        player.addDaisyPlayerListener((DaisyPlayer.DaisyPlayerListener) Proxy.newProxyInstance(
                DaisyPlayer.DaisyPlayerListener.class.getClassLoader(), new Class<?>[]{DaisyPlayer.DaisyPlayerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onHighlightChanged")) ids.add(((Node) args[0]).nodeID);
                    return null;
                }));
        return ids;
    }

    /** From a pause, runs the action and returns the first phrase lit after it. */
    private static String jump(DaisyPlayer player, List<String> ids, Runnable action) throws InterruptedException {
        player.pause();
        idle(100);
        ids.clear();
        action.run();
        StandInLogin.idleUntil(() -> !ids.isEmpty());
        return ids.get(0);
    }

    @Test
    public void playAndPauseComeFromTheButtonsTheTapZonesTheNotificationAndTheMediaButtons() throws Exception {
        DaisyPlayer player = open(shelve("daisy-audio-1", true));
        ImageButton button = activity.get().findViewById(R.id.imagebutton_play_pause);
        Context context = RuntimeEnvironment.getApplication();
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
        StandInLogin.idleUntil(() -> content.getParseInfo() != null);
        List<String> ids = highlights(player);
        RxBus bus = RxBus.getInstance();

        assertEquals("##par_h4", jump(player, ids, () -> bus.post(new HeadingController.BookHeadingNavigatedEvent(3))));
        assertEquals("##par_pg3", jump(player, ids, () -> bus.post(new PageController.BookPageNavigatedEvent(2))));
        assertEquals("##par_h3", jump(player, ids, () -> bus.post(new SearchTextController.NavigateByNodeIdEvent("h3"))));
        assertEquals("##par_pg1", jump(player, ids, () -> fragment().onNodeSelected("pg1[*]h2")));
        assertEquals("##par_h2", jump(player, ids, () -> bus.post(new BookmarkController.BookmarkNavigatedEvent(new Position("s02.smil#", "h2", 0f, 0)))));
    }

    @Test
    public void theReaderSkipsByTheChosenUnitAndSeeksByTime() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        DaisyPlayer player = open(content);
        StandInLogin.idleUntil(() -> content.getParseInfo() != null);
        List<String> ids = highlights(player);
        Position start = new Position("s01.smil#", "h1", 0f, 0);
        Navigation[] units = {Navigation.LEVEL_1, Navigation.LEVEL_2, Navigation.ANY, Navigation.SENTENCE, Navigation.PAGE, Navigation.SKIP_30_SECONDS};
        String[][] expected = {
                {"##par_h2", "##par_h5", "##par_h2"},
                {"##par_h2", "##par_h3", "##par_h2"},
                {"##par_h2", "##par_h3", "##par_h2"},
                {"##par_h2", "##par_pg1", "##par_h2"},
                {"##par_pg1", "##par_pg2", "##par_pg1"},
                {"##par_pg3", "##par_pg3", "##par_h1"}};
        for (int i = 0; i < units.length; i++) {
            Navigation unit = units[i];
            jump(player, ids, () -> player.play(start, false));
            String[] got = {jump(player, ids, () -> player.next(unit)), jump(player, ids, () -> player.next(unit)), jump(player, ids, () -> player.previous(unit))};
            assertArrayEquals(unit.name(), expected[i], got);
        }
        // The seek bar's jumpTo(seconds) finds the phrase at that time of the whole book.
        assertEquals("##par_h3", jump(player, ids, () -> player.jumpTo(10)));
        assertEquals("##par_h5", jump(player, ids, () -> player.jumpTo(20)));
    }

    @Test
    public void aBookNotDownloadedStreamsItsAudioWithTheSessionCookie() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        // As the bookshelf leaves it before opening: every resource but the audio downloaded.
        for (File f : new File(content.getDirectory().getPath()).listFiles((d, name) -> name.endsWith(".mp3"))) f.delete();
        content.setAvailability("PARTIALLY_AVAILABLE");
        DaisyPlayer player = open(content);

        activity.get().findViewById(R.id.imagebutton_play_pause).performClick();
        StandInLogin.idleUntil(() -> id(player).equals("##par_h2"));
        assertTrue(content.getResources().size() > 0);
    }

    @Test
    public void aBookmarkIsAddedFromTheReaderRefusedTwiceUnderOneTitleAndSentToTheLibrary() throws Exception {
        Content content = shelve("daisy-audio-1", true);
        open(content);
        List<Bookmark> stored = BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume());
        int before = stored == null ? 0 : stored.size();

        for (int i = 0; i < 2; i++) {
            activity.get().findViewById(R.id.bookmarks).performClick();
            StandInLogin.idleUntil(() -> dialog(AddBookmarkDialogFragment.class) != null);
            AddBookmarkDialogFragment dialog = dialog(AddBookmarkDialogFragment.class);
            ((EditText) find(dialog, R.id.editText_title)).setText("Storm");
            find(dialog, R.id.btn_add_bookmark).performClick();
            if (i == 0) StandInLogin.idleUntil(() -> dialog(AddBookmarkDialogFragment.class) == null);
        }
        StandInLogin.idleUntil(() -> ((TextInputLayout) find(dialog(AddBookmarkDialogFragment.class), R.id.textinputlayout_title)).getError() != null);
        assertEquals(before + 1, BookmarkManager.getInstance().getBookmarksFromDatabase(content, content.getCurrentVolume()).size());
        AtomicReference<String> library = new AtomicReference<>();
        ServiceManager.getInstance().getBookmarks(session, content.getContentId()).subscribe(r -> library.set(new Gson().toJson(r)));
        StandInLogin.idleUntil(() -> library.get() != null);
        assertTrue(library.get().contains("Storm"));
    }

    private static <V extends View> V find(DialogFragment fragment, int id) {
        return fragment.getView() != null ? fragment.getView().findViewById(id) : fragment.getDialog().findViewById(id);
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : activity.get().getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void theReadingSpeedAndTheSleepTimerAreSetFromTheReader() throws Exception {
        open(shelve("daisy-audio-1", true));
        TextView speed = activity.get().findViewById(R.id.playback_speed);
        assertEquals("100.0%", speed.getText().toString());
        speed.performClick();
        StandInLogin.idleUntil(() -> dialog(ReadingSpeedDialogFragment.class) != null);
        NumberPicker picker = find(dialog(ReadingSpeedDialogFragment.class), R.id.numberpicker_reading_speed);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 5, 10);
        StandInLogin.idleUntil(() -> speed.getText().toString().equals("150.0%"));
        assertEquals(150, (int) SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, 0));
        SystemSettings.remove(SystemSetting.READING_SPEED);

        // The quick dialog's first choice, 15 minutes, sets the deadline and starts playback.
        ImageButton play = activity.get().findViewById(R.id.imagebutton_play_pause);
        activity.get().findViewById(R.id.sleeptimer).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog quick = (AlertDialog) ShadowDialog.getLatestDialog();
        quick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInLogin.idleUntil(() -> "Pause".contentEquals(play.getContentDescription()));
        long deadline = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        assertEquals(15 * 60_000, deadline - System.currentTimeMillis(), 5_000);

        // At the deadline the timer is cleared and playback fades out and pauses.
        SystemSettings.set(SystemSetting.SLEEP_TIME, System.currentTimeMillis());
        StandInLogin.idleUntil(() -> SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L) == 0L);
        StandInLogin.idleUntil(() -> "Play".contentEquals(play.getContentDescription()));
    }

    @Test
    public void aTextOnlyBookOpensOnItsTextWithPhrasesLeftToTheSpeechEngine() throws Exception {
        DaisyPlayer player = open(shelve("daisy-text-1", true));
        StandInLogin.idleUntil(() -> shadowOf(webView()).getLastLoadedUrl() != null);
        // The DTBook is shown as HTML; the first phrase has no clip, so the player speaks its text.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/garden.xml.html"));
        assertEquals(Type.DAISY_3, player.getBook().getType());
        assertEquals("#mseq#s_h_spring", id(player));
        assertNull(player.getBook().peekCurrentNode().getAudioFilename());
    }
}
