/*
 * Robolectric tests that open EpubReaderActivity on real EPUB and PDF files and check what a
 * reader sees and keeps: the position, the seek bar, bookmarks, search hits, speech, recordings
 * and settings. setUp starts StandIns, logs in and shelves two contents, and tearDown undoes this
 * in reverse. Each test puts a Readable in the Cache under READABLE and starts the reader, then
 * drives it by menu items, taps and looper time through the helpers. The tests read results back
 * from BookmarkManager, whose last mark holds the reader's current position. Settings written to
 * SystemSettings or the user's settings are reset in finally blocks so that no later test inherits
 * them.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.ui.activity.ColibrioNavigationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchEpubTextActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SettingsActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import com.annimon.stream.Stream;
import com.colibrio.readingsystem.base.ColibrioReadingSystemView;

import io.reactivex.android.plugins.RxAndroidPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

/**
 * The EPUB and PDF reader as the bookshelf opens it (the readable cached under READABLE, then
 * EpubReaderActivity), against the stand-in library with reader1 logged in, and the screens it
 * opens: table of contents, bookmarks, search, settings, reading speed. Speech is made by the
 * device's speech service, which the tests play (speakUntil).
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderJobsTest {

    /**
     * Classpath path of the local EPUB that most tests open; resource() copies it into the
     * temporary folder. Its positions run OEBPS/text/chapter1.xhtml to chapter3.xhtml, as the
     * assertions show.
     */
    private static final String BOOK = "/reader/book.epub";

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so copied books never
     * carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandIns standIns;
    private BasicSession session;
    private List<Content> contents;
    private ContentResourcesResponse.Resource epub;
    /**
     * Every controller made by start(), in start order, so that screens.get(0) is the first reader
     * opened. tearDown destroys whatever is left, and a test may remove a screen it has already
     * closed itself.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must run before logIn, which needs its service URL.
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        // The list follows the ids as given, so index 0 is "epub-1" and index 1 is "pdf-1"; the
        // tests index it that way.
        contents = StandInLogin.shelve(session, "epub-1", "pdf-1");
        // Picks the first resource of "epub-1" whose MIME type contains "epub"; get() throws when
        // none does, failing every test in setup. Only the streaming test uses its uri and size.
        epub = Stream.of(ServiceManager.getInstance().requestResources(session, "epub-1").blockingGet())
                .filter(r -> r.mimeType.contains("epub")).findFirst().get();
        // The screens' results come back on the main thread, as on a device.
        RxAndroidPlugins.reset();
    }

    @After
    public void tearDown() {
        // Newest first, so screens opened from a reader (contents, search, settings) are torn down
        // before the reader that launched them. Each goes through pause, stop and destroy, as on a
        // device.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // open() leaves the readable in the cache; removing it keeps it from outliving the test.
        Cache.remove(Key.READABLE);
        standIns.stop();
        StandInLogin.tearDown();
    }

    // ---- driving the screens as a user would

    private EpubReaderActivity open(Readable readable) throws Exception {
        // The reader takes its book from the cache, not from the intent, which is null here, so
        // the put must come before start().
        Cache.put(Key.READABLE, readable);
        EpubReaderActivity activity = start(EpubReaderActivity.class, null);
        ColibrioReadingSystemView view = activity.findViewById(R.id.colibrioReadingSystemView);
        // Waits until the reading system holds at least one reader document, meaning the book is
        // loaded before any button is pressed or any position read.
        StandInLogin.idleUntil(() -> !view.getReadingSystemEngine().getReaderView().getReaderDocuments().isEmpty());
        return activity;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible, so views
        // can be found and clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Taps a menu item of the screen and starts the activity it launches, if any.
     */
    private Activity menu(Activity activity, int item) throws Exception {
        // Robolectric records started activities instead of running them. getNextStartedActivity
        // takes that intent, and start() builds the named class with it so its extras arrive. The
        // result is null when the item opened only a dialog or toggled something.
        shadowOf(activity).clickMenuItem(item);
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of 20 ms looper time and 20 ms real sleep, about 200 ms of each. The sleep
        // lets background threads post their results, and the next idle runs them on the main
        // thread.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static View find(View view, String text) {
        // Depth first, returns the first shown TextView whose text equals the string exactly;
        // contentEquals also compares styled text. isShown skips views in hidden tabs or dialogs.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Depth first and including the root itself; unlike the text search, visibility is not
        // checked, so a hidden view of the type can be returned.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the row or button showing the text.
     */
    private static void tap(Activity activity, String text) throws InterruptedException {
        // The text must be on screen, or the assertion fails with the text as its message.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !view.isClickable()) view = (View) view.getParent();
        // Clicks the first view up from the label that has a click listener or is clickable; in a
        // list the label is often a plain TextView and its row takes the click.
        view.performClick();
        settle();
    }

    /**
     * The list row showing the text.
     */
    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // The first DialogFragment held by the support fragment manager, or null when no dialog
        // fragment is attached.
        return (DialogFragment) Stream.of(activity.getSupportFragmentManager().getFragments())
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null);
    }

    private String position(Content book) {
        // The reader's current position as saved in the book's last mark. Depending on how the
        // reader moved, the assertions find a file path, a fragment such as "#s1-2" or a CSS
        // selector such as "html > body > p" here.
        return BookmarkManager.getInstance().getLastMark(book, null).getNcxRef();
    }

    private IoFile file(Path path) throws Exception {
        // The file name is kept so the extension still tells EPUB from PDF. REPLACE_EXISTING
        // matters when a test copies the same book twice, as the settings test does when it opens
        // BOOK again.
        File file = new File(folder.getRoot(), path.getFileName().toString());
        Files.copy(path, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new IoFile(file);
    }

    private IoFile resource(String name) throws Exception {
        // The leading "/" in BOOK makes getResource look from the classpath root rather than this
        // class's package.
        return file(Paths.get(getClass().getResource(name).toURI()));
    }

    /**
     * Does for the app's synthesizer what the device's speech service does, until the reading
     * position is there: it starts, writes each text asked for as a short WAV file and reports it
     * done.
     */
    private void speakUntil(Content book, String expected) throws Exception {
        // The instance already sent onInit; a new instance, for example after the reader rebuilds
        // its synthesizer, is initialised once in turn.
        TextToSpeech started = null;
        // A 30 s real-time limit; the failure message shows where reading stopped.
        long end = System.currentTimeMillis() + 30_000;
        while (!expected.equals(position(book))) {
            assertTrue("reading stopped at " + position(book), System.currentTimeMillis() < end);
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != started) {
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                started = tts;
            }
            for (File file : Storage.getInstance().getTtsTempFile().listFiles()) {
                // A file is handled once: it must be non-empty and not already start with "RIFF".
                // ISO-8859-1 maps each byte to one char, so the check is on raw bytes. Once
                // rewritten, the file starts with "RIFF" and later passes skip it.
                if (file.isFile() && file.length() > 0 && !new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("RIFF")) {
                    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                        // 0.2 s of silence, 16-bit mono at 22050 Hz
                        out.writeBytes("RIFF");
                        // WAV fields are little-endian while DataOutputStream writes big-endian,
                        // hence reverseBytes. The RIFF size counts everything after this field: 36
                        // header bytes plus 8820 data bytes, where 8820 = 0.2 s × 22050 samples ×
                        // 2 bytes. The whole file is 44 + 8820 = 8864 bytes.
                        out.writeInt(Integer.reverseBytes(36 + 8820));
                        out.writeBytes("WAVEfmt ");
                        out.write(new byte[]{16, 0, 0, 0, 1, 0, 1, 0, 0x22, 0x56, 0, 0, 0x44, (byte) 0xac, 0, 0, 2, 0, 16, 0});
                        out.writeBytes("data");
                        out.writeInt(Integer.reverseBytes(8820));
                        // Zero bytes are silence in 16-bit PCM.
                        out.write(new byte[8820]);
                    }
                    // Reported done only after the try block has closed the file, so the player
                    // finds it complete. The file's name is passed as the utterance id.
                    shadowOf(tts).getUtteranceProgressListener().onDone(file.getName());
                }
            }
            // 100 ms of looper time per round lets the player run through each 0.2 s clip and move
            // the position on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The book is open with its player. */
    private static ColibrioReadingSystemView ready(Activity activity) throws Exception {
        ColibrioReadingSystemView view = activity.findViewById(R.id.colibrioReadingSystemView);
        // Waits for the reading system's sync media player, which play and next/previous need.
        StandInLogin.idleUntil(() -> view.getReadingSystemEngine().getReaderView().getSyncMediaPlayer() != null);
        return view;
    }

    /**
     * The catalogue's tiny EPUB whose chapter is read by a recording (a media overlay), opened
     * from the local bookshelf.
     */
    private EpubReadable recordedBook() throws Exception {
        // Copied into the temporary folder, so the reader works on a copy and not on the
        // catalogue's own file.
        IoFile file = file(StandIns.DEFAULT_CATALOGUE.resolve("epub-2/the-harbour-read-aloud.epub"));
        // Built from the file alone with a given title; no library resource is asked for.
        return new EpubReadable(new Content(file, file.getUri(), "The Harbour, Read Aloud"), file);
    }

    /** Picks the level in the navigation list. */
    private static void select(NavigationSpinner spinner, Navigation level) throws InterruptedException {
        // The level's label is the displayed string, so it is matched against the spinner's items.
        // If no item matches, nothing is selected and the level stays unchanged.
        String label = spinner.getContext().getString(NavigationSpinner.RESOURCE_MAP.get(level));
        for (int i = 0; i < spinner.getCount(); i++) {
            // setSelection fires the spinner's listener; settle() lets the reader act on it.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        settle();
    }

    /** Picks the choice of the setting labelled so on the settings screen. */
    private static void choose(Activity settings, int label, int choice) throws InterruptedException {
        // Done on the settings list before tap(), which matches only shown views.
        LibraryScreens.layOut(settings.findViewById(R.id.recyclerview_settings));
        tap(settings, settings.getString(label));
        ((AlertDialog) LibraryScreens.dialog()).getListView().setItemChecked(choice, true);
        LibraryScreens.confirm();
        settle();
    }

    // ---- the jobs

    @Test
    public void aDownloadedEpubOpensAtItsLastPositionTurnsPagesAndKeepsProgress() throws Exception {
        Content book = contents.get(0);
        // The last mark is saved before opening, so the reader must start at chapter 2 rather than
        // at the beginning.
        BookmarkManager.getInstance().setLastMark(new Lastmark(book, null, "OEBPS/text/chapter2.xhtml", "OEBPS/text/chapter2.xhtml", 0, 0));
        EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Here the seek bar goes by chapter: chapter2 gives 1 and chapter3 gives 2, out of a
        // maximum of 3.
        assertEquals(1, seekBar.getProgress());
        assertEquals(3, seekBar.getMax());

        // Only the direction of the book's progress is checked, never an exact value.
        int atChapter2 = book.getProgress();
        activity.findViewById(R.id.imagebutton_next_page).performClick();
        assertEquals("OEBPS/text/chapter3.xhtml", position(book));
        assertEquals(2, seekBar.getProgress());
        assertTrue(book.getProgress() > atChapter2);

        // No page after the last one; back to the first.
        activity.findViewById(R.id.imagebutton_next_page).performClick();
        // Next on the last page leaves the position unchanged.
        assertEquals("OEBPS/text/chapter3.xhtml", position(book));
        activity.findViewById(R.id.imagebutton_previous_page).performClick();
        activity.findViewById(R.id.imagebutton_previous_page).performClick();
        // Two presses back from chapter 3 land on chapter 1.
        assertEquals("OEBPS/text/chapter1.xhtml", position(book));
        assertTrue(book.getProgress() < atChapter2);
    }

    @Test
    public void aStreamedEpubIsReadFromTheLibraryWithTheSessionCookie() throws Exception {
        Content book = contents.get(0);
        // Streamed from the library with the uri and size found in setUp, rather than from a local
        // file; this book's files lie under OEBPS/, so positions read like "OEBPS/ch2.xhtml".
        EpubReaderActivity activity = open(new EpubStreamReadable(book, new EpubStreamReadable.EpubStreamableSource(epub.uri, epub.size)));

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(0, seekBar.getProgress());
        activity.findViewById(R.id.imagebutton_next_page).performClick();
        assertEquals(1, seekBar.getProgress());
        // Here the position is checked through the last mark's URI rather than its NCX reference.
        assertEquals("OEBPS/ch2.xhtml", BookmarkManager.getInstance().getLastMark(book, null).getUri());
    }

    @Test
    public void aPdfOpensWithPagesButNoSearch() throws Exception {
        Content leaflet = contents.get(1);
        EpubReaderActivity activity = open(new EpubReadable(leaflet, file(StandIns.DEFAULT_CATALOGUE.resolve("pdf-1/plain-leaflet.pdf"))));

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Any PDF page count of at least one is accepted; the exact count is not asserted.
        assertTrue(seekBar.getMax() >= 1);
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        // The search item exists in the menu but is hidden for a PDF.
        assertFalse(toolbar.getMenu().findItem(R.id.nav_item_search_text).isVisible());

        // The table of contents of a PDF has its bookmarks only.
        Activity toc = menu(activity, R.id.nav_item_table_of_content);
        assertNotNull(find(toc.getWindow().getDecorView(), "Bookmarks"));
        assertNull(find(toc.getWindow().getDecorView(), "Headings"));
    }

    @Test
    public void theTableOfContentsGoesToAHeadingAndAPage() throws Exception {
        Content book = contents.get(0);
        EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));

        Activity toc = menu(activity, R.id.nav_item_table_of_content);
        assertTrue(toc instanceof ColibrioNavigationActivity);
        // Tapping a heading moves the reader to its fragment and closes the contents screen.
        tap(toc, "Section 1.2");
        assertEquals("#s1-2", position(book));
        assertTrue(toc.isFinishing());

        toc = menu(activity, R.id.nav_item_table_of_content);
        // The "Pages" tab, then the page labelled "3"; tap() takes the first shown view with that
        // exact text.
        tap(toc, "Pages");
        tap(toc, "3");
        assertEquals("#page3", position(book));
    }

    @Test
    public void bookmarksAreAddedEditedAndDeleted() throws Exception {
        Content book = contents.get(0);
        EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));
        // Moving to chapter 2 first is what gives the new bookmark that URI.
        activity.findViewById(R.id.imagebutton_next_page).performClick();

        // Adding a bookmark opens a dialog fragment, not an activity, so menu() returns null here.
        menu(activity, R.id.nav_item_add_bookmark);
        DialogFragment add = dialog(activity);
        assertNotNull(add);
        ((EditText) add.getDialog().findViewById(R.id.editText_title)).setText("Pears");
        add.getDialog().findViewById(R.id.btn_add_bookmark).performClick();
        settle();
        List<Bookmark> bookmarks = BookmarkManager.getInstance().getBookmarksFromDatabase(book, null);
        assertEquals(1, bookmarks.size());
        assertEquals("Pears", bookmarks.get(0).getTitle());
        assertEquals("OEBPS/text/chapter2.xhtml", bookmarks.get(0).getUri());

        // A second one with the same title is refused.
        menu(activity, R.id.nav_item_add_bookmark);
        add = dialog(activity);
        ((EditText) add.getDialog().findViewById(R.id.editText_title)).setText("Pears");
        add.getDialog().findViewById(R.id.btn_add_bookmark).performClick();
        settle();
        // Still one bookmark, so the duplicate title was not saved.
        assertEquals(1, BookmarkManager.getInstance().getBookmarksFromDatabase(book, null).size());
        // The refused dialog stays open, so it is dismissed before the contents screen is opened.
        add.dismiss();

        // Edited, then deleted, from the bookmarks of the table of contents.
        FragmentActivity toc = (FragmentActivity) menu(activity, R.id.nav_item_table_of_content);
        tap(toc, "Bookmarks");
        // The edit button of the row showing the title opens the edit dialog in the contents
        // screen.
        row(toc, "Pears").findViewById(R.id.imagebutton_edit).performClick();
        settle();
        DialogFragment edit = dialog(toc);
        ((EditText) edit.getDialog().findViewById(R.id.editText_title)).setText("Pears again");
        edit.getDialog().findViewById(R.id.btn_edit_bookmark).performClick();
        settle();
        assertEquals("Pears again", BookmarkManager.getInstance().getBookmarksFromDatabase(book, null).get(0).getTitle());

        row(toc, "Pears again").findViewById(R.id.imagebutton_edit).performClick();
        settle();
        dialog(toc).getDialog().findViewById(R.id.btn_delete_bookmark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Deleted bookmarks stay in the database flagged as deleted, so every stored one must
        // carry the flag; allMatch is also true for an empty list.
        assertTrue(Stream.of(BookmarkManager.getInstance().getBookmarksFromDatabase(book, null)).allMatch(Bookmark::isDeleted));
    }

    @Test
    public void nextAndPreviousGoBySentenceHeadingAndPage() throws Exception {
        Content book = contents.get(0);
        // Sentence level is stored before opening so the reader starts with it; finally removes it
        // so other tests get the default.
        SystemSettings.set(SystemSetting.NAVIGATION_LEVEL, Navigation.SENTENCE);
        try {
            EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));
            ColibrioReadingSystemView view = activity.findViewById(R.id.colibrioReadingSystemView);
            // Next and previous go through the sync media player, so the test waits for it.
            StandInLogin.idleUntil(() -> view.getReadingSystemEngine().getReaderView().getSyncMediaPlayer() != null);
            View next = activity.findViewById(R.id.imagebutton_next);
            View previous = activity.findViewById(R.id.imagebutton_previous);

            // From the page number before the first heading, sentence by sentence.
            next.performClick();
            // Sentence moves give CSS-selector positions and take effect without settle().
            assertEquals("html > body > h1", position(book));
            next.performClick();
            assertEquals("html > body > p", position(book));
            previous.performClick();
            assertEquals("html > body > h1", position(book));

            // By heading of the second level, as chosen in the navigation list.
            NavigationSpinner spinner = activity.findViewById(R.id.spinner_audio_player_navigation);
            select(spinner, Navigation.LEVEL_2);
            // Picking an item in the navigation list also stores the level in SystemSettings.
            assertEquals(Navigation.LEVEL_2, SystemSettings.get(SystemSetting.NAVIGATION_LEVEL, Navigation.class));
            next.performClick();
            // Heading moves finish later, so each is followed by settle() before the position is
            // read.
            settle();
            assertEquals("#s1-1", position(book));
            next.performClick();
            settle();
            assertEquals("#s1-2", position(book));
            previous.performClick();
            settle();
            assertEquals("#s1-1", position(book));

            // By page.
            select(spinner, Navigation.PAGE);
            next.performClick();
            // By page the position is the chapter file itself.
            assertEquals("OEBPS/text/chapter2.xhtml", position(book));
            previous.performClick();
            assertEquals("OEBPS/text/chapter1.xhtml", position(book));
        } finally {
            SystemSettings.remove(SystemSetting.NAVIGATION_LEVEL);
        }
    }

    @Test
    public void theTextIsSearchedAndAHitOpened() throws Exception {
        Content book = contents.get(0);
        EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));

        Activity search = menu(activity, R.id.nav_item_search_text);
        assertTrue(search instanceof SearchEpubTextActivity);
        SearchView field = find(search.getWindow().getDecorView(), SearchView.class);
        // The second argument submits the query, as pressing search would.
        field.setQuery("apples", true);
        // Hits arrive later, so the test waits until the row with the sentence is shown before
        // tapping it.
        StandInLogin.idleUntil(() -> find(search.getWindow().getDecorView(), "The second chapter talks about apples again.") != null);
        tap(search, "The second chapter talks about apples again.");
        // Opening a hit closes search with the reader moved to the hit's chapter.
        assertEquals("OEBPS/text/chapter2.xhtml", BookmarkManager.getInstance().getLastMark(book, null).getUri());
    }

    @Test
    public void playsWithTheAppsSynthesizerFollowingTheTextMutesAndTheSleepTimerPauses() throws Exception {
        Content book = contents.get(0);
        EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));
        ready(activity);
        View play = activity.findViewById(R.id.play);

        // The page number is skipped; the heading is read, then the paragraph after it.
        play.performClick();
        settle();
        // The play button's content description switches to the pause text while reading; the
        // tests read the playing state that way.
        assertEquals(activity.getString(R.string.pause_description), play.getContentDescription());
        // The first position is the heading, so the page number before it was skipped.
        assertEquals("html > body > h1", position(book));
        // Clips are played until the reader reaches the paragraph after the heading.
        speakUntil(book, "html > body > p");

        // Muted, the menu offers to speak again; unmuted, to be silent.
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        menu(activity, R.id.nav_item_mute);
        // The mute item toggles, and its title names the next action: enable speech while muted,
        // disable it while speaking.
        assertEquals(activity.getString(R.string.colibrio_enable_tts_text), toolbar.getMenu().findItem(R.id.nav_item_mute).getTitle());
        menu(activity, R.id.nav_item_mute);
        assertEquals(activity.getString(R.string.colibrio_disable_tts_text), toolbar.getMenu().findItem(R.id.nav_item_mute).getTitle());

        // The sleep timer runs out while the book is read: the voice fades and the book pauses.
        play.performClick();
        assertEquals(activity.getString(R.string.pause_description), play.getContentDescription());
        // A sleep time of 1 is set while reading; LibraryScreens.until waits for the play text to
        // come back, and the setting is then expected to be cleared.
        SystemSettings.set(SystemSetting.SLEEP_TIME, 1L);
        LibraryScreens.until(() -> activity.getString(R.string.play_description).contentEquals(play.getContentDescription()));
        assertNull(SystemSettings.get(SystemSetting.SLEEP_TIME));
    }

    @Test
    public void theBookIsShownInTheChosenSizeAndTheme() throws Exception {
        Content book = contents.get(0);
        // The user settings are set before opening because the page's CSS is built when the book
        // loads; finally puts back NORMAL and DEFAULT.
        session.getUser().getSettings().set(UserSetting.EPUB_FONT_SIZE, EpubFontSize.LARGE);
        session.getUser().getSettings().set(UserSetting.THEME_COLOURS, ThemeColour.YELLOW_ON_BLACK);
        try {
            EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));
            ColibrioReadingSystemView view = activity.findViewById(R.id.colibrioReadingSystemView);
            // The last HTML the reader loaded into its WebView, searched for the CSS the settings
            // produce.
            String page = shadowOf(view.getWebView()).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("font-size:140"));
            assertTrue(page, page.contains("html,body{background:"));
        } finally {
            session.getUser().getSettings().set(UserSetting.EPUB_FONT_SIZE, EpubFontSize.NORMAL);
            session.getUser().getSettings().set(UserSetting.THEME_COLOURS, ThemeColour.DEFAULT);
        }
    }

    @Test
    public void pageNumbersAreReadWhenChosenAndSpeechThatCannotBePlayedPauses() throws Exception {
        Content book = contents.get(0);
        // PLAY_ALL makes page numbers readable; finally restores SKIP_SKIPPABLE_PAGE_NUMBERS.
        session.getUser().getSettings().set(UserSetting.EPUB_AUDIO_SKIP_SETTING, EpubAudioSkip.PLAY_ALL);
        try {
            EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));
            ready(activity);
            View play = activity.findViewById(R.id.play);
            play.performClick();
            settle();
            // With page numbers read, reading starts at "#page1" rather than at the heading.
            assertEquals("#page1", position(book));
            speakUntil(book, "html > body > h1");

            // The speech service hands back a file that is no sound: the book pauses there.
            File[] text = new File[1];
            // A non-empty file shorter than 100 bytes cannot be one of the 8864-byte WAV files
            // speakUntil writes, so it still holds what the app wrote.
            StandInLogin.idleUntil(() -> (text[0] = Stream.of(Storage.getInstance().getTtsTempFile().listFiles())
                    .filter(f -> f.length() > 0 && f.length() < 100).findFirst().orElse(null)) != null);
            // Reported done without a WAV written into it, so the player gets a file with no sound
            // and must pause with the position left on the heading.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone(text[0].getName());
            LibraryScreens.until(() -> activity.getString(R.string.play_description).contentEquals(play.getContentDescription()));
            assertEquals("html > body > h1", position(book));
        } finally {
            session.getUser().getSettings().set(UserSetting.EPUB_AUDIO_SKIP_SETTING, EpubAudioSkip.SKIP_SKIPPABLE_PAGE_NUMBERS);
        }
    }

    @Test
    public void aBookWithMediaOverlaysIsReadByItsRecording() throws Exception {
        // content is the Content the readable was built with in recordedBook().
        EpubReadable readable = recordedBook();
        Content book = readable.content;
        EpubReaderActivity activity = open(readable);
        ready(activity);
        // A recorded book uses the player's own play/pause button, not the play button of the
        // speech tests.
        View play = activity.findViewById(R.id.imagebutton_play_pause);

        play.performClick();
        assertEquals(activity.getString(R.string.pause_description), play.getContentDescription());
        assertEquals("#heading", position(book));
        // The heading's clip lasts 2.233 s, then the paragraph's to the end of the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        // 2200 ms is still short of the 2233 ms clip, so the position stays on the heading.
        assertEquals("#heading", position(book));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 2300 ms in total passes the clip's end, so the paragraph is now active.
        assertEquals("#text", position(book));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four more seconds run past the end of the recording, so playing has stopped by itself.
        assertEquals(activity.getString(R.string.play_description), play.getContentDescription());
        // No speech was made.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The speech temporary folder must hold no files, since no text went to the synthesizer.
        assertTrue(Stream.of(Storage.getInstance().getTtsTempFile().listFiles()).noneMatch(File::isFile));
    }

    @Test
    public void fontLineSpacingHighlightAndNavigationModeChosenInTheReadersSettingsAreApplied() throws Exception {
        Content book = contents.get(0);
        EpubReaderActivity activity = open(new EpubReadable(book, resource(BOOK)));
        ColibrioReadingSystemView view = ready(activity);
        // The easy navigation mode: the reader bar with the page buttons, no audio player.
        assertTrue(activity.findViewById(R.id.imagebutton_next_page).isShown());
        assertFalse(activity.findViewById(R.id.audio_player).isShown());
        try {
            // The reader is paused while the settings screen is open, as on a device;
            // screens.get(0) is the reader because it was started first.
            screens.get(0).pause();
            Activity settings = menu(activity, R.id.nav_item_settings);
            assertTrue(settings instanceof SettingsActivity);
            // Each choice is an enum ordinal and is saved through the settings screen's dialogs.
            choose(settings, R.string.setting_font_style, FontStyle.SANS.ordinal());
            choose(settings, R.string.setting_line_spacing, LineSpacing.LARGE.ordinal());
            choose(settings, R.string.setting_highlight_colour, HighlightColour.BLACK_ON_GREEN.ordinal());
            choose(settings, R.string.setting_navigation_mode, EpubNavigationMode.AUDIO_PLAYER.ordinal());
            // The settings screen is index 1; it is removed before being destroyed so tearDown
            // does not destroy it twice. Resuming the reader then reapplies the settings and
            // reloads the page.
            screens.remove(1).pause().stop().destroy();
            screens.get(0).resume();

            String page = shadowOf(view.getWebView()).getLastLoadDataWithBaseURL().data;
            Matcher lineHeight = Pattern.compile("line-height:([0-9.]+)").matcher(page);
            assertTrue(page, lineHeight.find());
            // LARGE line spacing must come out as 1.8, within 0.01.
            assertEquals(1.8, Double.parseDouble(lineHeight.group(1)), 0.01);
            assertTrue(page, page.contains("[data-colibrio-active]{mix-blend-mode:multiply;background-color:green;}"));
            // The chosen font is embedded in the page as a base64 data URL, and the CSS rule after
            // it applies it to text and headings.
            assertTrue(page.contains("@font-face{font-family:'DejaVu Sans';src:url(data:font/ttf;base64,AAEAAA"));
            assertTrue(page.contains("p, title, h1, h2, h3, h4, h5, h6{font-family:'DejaVu Sans'}"));
            // The audio player once the book is opened again: the reading speed is its button, not the menu's.
            EpubReaderActivity again = open(new EpubReadable(book, resource(BOOK)));
            assertTrue(again.findViewById(R.id.audio_player).isShown());
            assertFalse(find(again.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.nav_item_set_reading_speed).isVisible());
        } finally {
            // Clears the cached settings type and puts back the default font, spacing, navigation
            // mode and highlight, whatever the test got through.
            Cache.remove(Key.SETTINGS_TYPE);
            session.getUser().getSettings().set(UserSetting.LINE_SPACING, LineSpacing.DEFAULT);
            session.getUser().getSettings().set(UserSetting.FONT_STYLE, FontStyle.DEFAULT);
            session.getUser().getSettings().set(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.EASY_NAVIGATION_MODE);
            session.getUser().getSettings().set(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.BLUE_ON_YELLOW);
        }
    }

    @Test
    public void aRecordedBookIsReadAtTheSpeedChosenAndItsProgressShown() throws Exception {
        EpubReadable readable = recordedBook();
        Content book = readable.content;
        EpubReaderActivity activity = open(readable);
        ready(activity);
        View play = activity.findViewById(R.id.imagebutton_play_pause);
        try {
            menu(activity, R.id.nav_item_set_reading_speed);
            DialogFragment speed = dialog(activity);
            // The picker's values are displayed labels, so "200%" is looked up by its index.
            NumberPicker picker = speed.getDialog().findViewById(R.id.numberpicker_reading_speed);
            int doubled = Arrays.asList(picker.getDisplayedValues()).indexOf("200%");
            // setValue does not fire NumberPicker's change listener, so the listener is called
            // directly with the old and new index.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, picker.getValue(), doubled);
            ((AlertDialog) speed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();

            // At double speed the heading's clip of 2.233 s is read in 1.12 s.
            play.performClick();
            // 1200 ms is past the 1.12 s the heading's clip takes at double speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            assertEquals("#text", position(book));
            // A second press pauses the player before the progress dialog is opened.
            play.performClick();

            menu(activity, R.id.nav_item_progression);
            // The progress dialog is a plain AlertDialog, so its text is read from the standard
            // message view.
            String progress = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
            assertTrue(progress, progress.contains("Heading: Chapter One: The Harbour"));
            assertTrue(progress, progress.contains("Progress: 37%"));
            // Times are of the recording, not the clock: 1.2 s at double speed covers about 2.4 s
            // of it, shown as 00:00:02.
            assertTrue(progress, progress.contains("Elapsed time: 00:00:02"));
            assertTrue(progress, progress.contains("Total time: 00:00:06"));
        } finally {
            // The reading speed is stored in SystemSettings, so it is removed even when an
            // assertion fails.
            SystemSettings.remove(SystemSetting.READING_SPEED);
        }
    }
}
