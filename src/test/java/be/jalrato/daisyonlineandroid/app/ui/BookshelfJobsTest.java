/*
 * Drives the app's bookshelf screens end to end under Robolectric against the server that StandIns
 * starts. Each test logs a session in through StandInLogin, builds MainActivity,
 * LocalBookshelfActivity or SettingsActivity, and acts on their views, menus and dialogs through
 * LibraryScreens. It then checks the rows shown, the activity started next, what Cache holds under
 * Key.READABLE, the stored user settings and the server's own content lists. setUp and tearDown
 * bracket every test around shared state (the controller in main, RxBus subscriptions, static
 * Cache entries and the online flag), and tearDown restores all of it so a test that goes offline
 * cannot affect the next. On the main shelf, shelf() must run first, because it also clears the
 * dialogs shown at startup.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.LocalBookshelfActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SettingsActivity;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * The bookshelf as reader1 sees it on MainActivity against the stand-in server: the shelf online
 * and offline, its layout, opening books, downloading, removing and returning them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    /**
     * The high-priority announcement text; shelf() confirms the dialog showing exactly this text
     * and declines every other startup dialog.
     */
    private static final String MAINTENANCE = "The library is closed for maintenance on Sunday.";

    private StandIns standIns;
    private BasicSession session;
    /**
     * Set by shelf() and reassigned when a test rebuilds the activity; tearDown destroys whichever
     * controller it holds last.
     */
    private ActivityController<MainActivity> main;
    /**
     * Collects RxBus registrations made inside tests so tearDown can clear them; otherwise a
     * listener from one test could keep counting events during the next.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        // The server has to be running before login, because login uses its service URL.
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        // Results come back on the main looper, as on a device.
        RxAndroidPlugins.reset();
        // Granted before any activity or service runs, so posting the download notifications that
        // the Wi-Fi test counts is not held back by a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // Null when a test never built MainActivity, as in the local bookshelf and settings tests.
        if (main != null) {
            main.pause().stop().destroy();
        }
        disposables.clear();
        // Cache is static, so a readable left here by one test would otherwise satisfy the
        // instanceof checks of another.
        Cache.remove(Key.READABLE);
        Cache.remove(Key.DETAIL_CONTENT);
        // Several tests end offline, so the network is switched back on before the server is
        // stopped and the login torn down.
        StandInLogin.setOnline(true);
        standIns.stop();
        StandInLogin.tearDown();
    }

    /**
     * The bookshelf as MainActivity opens it. Online, the high-priority announcement shows at
     * once, and confirming it marks it read; the first time the app asks whether it may send
     * usage statistics too (declined here).
     */
    private RecyclerView shelf() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the shelf view can be
        // looked up and its dialogs shown.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The announcement only arrives online; offline this wait would only time out.
        if (NetworkManager.getInstance().online()) {
            LibraryScreens.until(() -> LibraryScreens.dialogs().contains("true:" + MAINTENANCE));
        }
        // Handles at most five startup dialogs, and stops early when the network is off or when no
        // further message appears within 3000 ms.
        for (int i = 0; i < 5 && NetworkManager.getInstance().online(); i++) {
            try {
                LibraryScreens.until(() -> LibraryScreens.currentMessage() != null, 3000);
            } catch (AssertionError none) {
                break;
            }
            // Positive on the announcement marks it read; negative on anything else, such as the
            // usage statistics question, declines it.
            LibraryScreens.press(MAINTENANCE.equals(LibraryScreens.currentMessage()) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        return main.get().findViewById(R.id.recyclerview_bookshelf);
    }

    @Test
    public void shelfShowsNewAndIssuedBooksThenTheStoredListOffline() throws Exception {
        RecyclerView shelf = shelf();
        LibraryScreens.row(shelf, "A Plain Leaflet");
        // titles joins the row titles with ";", so "A;B;C;D" splits into 4 entries, one per book
        // on the shelf.
        LibraryScreens.until(() -> LibraryScreens.titles(shelf).split(";").length == 4);
        assertTrue(shelf.getLayoutManager() instanceof GridLayoutManager);
        // Two announcements were unread: the badge counts them.
        BottomNavigationView navigation = main.get().findViewById(R.id.bottom_navigation);
        assertEquals(2, navigation.getBadge(R.id.nav_item_announcements).getNumber());
        // Metadata came in per book: the authors and covers.
        LibraryScreens.until(() -> Stream.of(session.getUser().getContentList()).allMatch(c -> c.getCover() != null));
        assertEquals("Dana Filler", Stream.of(session.getUser().getContentList()).filter(c -> "pdf-1".equals(c.getContentId())).findFirst().get().getCreator());

        // Grid to list, kept for the next start.
        shadowOf(main.get()).clickMenuItem(R.id.switch_layout);
        // GridLayoutManager extends LinearLayoutManager, so both tests are needed: a grid alone
        // would pass the first.
        LibraryScreens.until(() -> shelf.getLayoutManager() instanceof LinearLayoutManager && !(shelf.getLayoutManager() instanceof GridLayoutManager));

        // The first activity is destroyed before going offline; the new shelf() call then skips
        // the dialog waits, because online() is false.
        main.pause().stop().destroy();
        StandInLogin.setOnline(false);
        RecyclerView offline = shelf();
        LibraryScreens.row(offline, "Three Short Walks");
        // Offline the shelf still shows all four books, so it must come from the stored list
        // rather than from the server.
        assertEquals(4, LibraryScreens.titles(offline).split(";").length);
        // The list layout chosen before the restart is still in force.
        assertFalse(offline.getLayoutManager() instanceof GridLayoutManager);
        // Toggles the layout once more, back toward the grid the shelf started with.
        shadowOf(main.get()).clickMenuItem(R.id.switch_layout);
    }

    @Test
    public void booksOpenInTheirReaders() throws Exception {
        RecyclerView shelf = shelf();
        // The EPUB streams, the PDF is fetched first.
        LibraryScreens.tap(LibraryScreens.row(shelf, "Three Short Walks"));
        // The next started intent names the reader; the readable type cached beside it shows
        // whether the book is streamed or read from a file.
        assertEquals(EpubReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof EpubStreamReadable);

        LibraryScreens.tap(LibraryScreens.row(shelf, "A Plain Leaflet"));
        assertEquals(EpubReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof EpubReadable);

        // A new book is issued as it opens.
        LibraryScreens.tap(LibraryScreens.row(shelf, "The Little Lighthouse"));
        // A new book opens in the DAISY reader, and its readable is cached before the check.
        assertEquals(DaisyReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof DaisyReadable);
    }

    @Test
    public void bookIsReturnedAndAnotherDownloadedAndRemoved() throws Exception {
        RecyclerView shelf = shelf();
        // Returned (the server offers the dynamic return), it leaves the shelf and the server's list.
        SwipeRefreshLayout loading = main.get().findViewById(R.id.swipe_container);
        // The row menu is only used once the refresh has finished, so it acts on the loaded list.
        LibraryScreens.until(() -> !loading.isRefreshing());
        LibraryScreens.menu(LibraryScreens.row(shelf, "Three Short Walks"));
        LibraryScreens.popup(R.id.returnBook);
        LibraryScreens.expectMessage(main.get().getString(R.string.return_content_text));
        LibraryScreens.confirm();
        LibraryScreens.until(() -> !LibraryScreens.titles(shelf).contains("Three Short Walks"));
        // serverList asks the server itself, so this proves the return reached the server and not
        // just the view.
        LibraryScreens.until(() -> !serverList(ContentType.ISSUED).contains("epub-1"));

        // Downloaded through the download service, then removed.
        AtomicBoolean downloaded = new AtomicBoolean();
        // Registered before the download is requested, so the success event cannot be missed.
        disposables.add(RxBus.getInstance().register(DownloadService.DownloadSucceededEvent.class, event -> downloaded.set(true)));
        LibraryScreens.menu(LibraryScreens.row(shelf, "A Plain Leaflet"));
        LibraryScreens.popup(R.id.downloadBook);
        LibraryScreens.confirm();
        // Robolectric records service starts without running them, so the test takes the queued
        // intent and runs DownloadService on it by hand.
        LibraryScreens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.ACTION_START, start.getAction());
        // Flags 0 and start id 1 for the single download started here.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        LibraryScreens.until(downloaded::get);
        // Downloaded, it opens in its reader without a network.
        StandInLogin.setOnline(false);
        LibraryScreens.tap(LibraryScreens.row(shelf, "A Plain Leaflet"));
        assertEquals(EpubReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof EpubReadable);
        StandInLogin.setOnline(true);
        LibraryScreens.menu(LibraryScreens.row(shelf, "A Plain Leaflet"));
        // The popup titles are passed as the failure message, so a failed check shows which items
        // were offered.
        assertTrue(LibraryScreens.popupTitles(), LibraryScreens.popupTitles().contains(main.get().getString(R.string.menu_remove_download)));
        LibraryScreens.popup(R.id.removeDownload);
        LibraryScreens.confirm();
        // Removed, it no longer opens without a network.
        StandInLogin.setOnline(false);
        LibraryScreens.tap(LibraryScreens.row(shelf, "A Plain Leaflet"));
        LibraryScreens.expectMessage(main.get().getString(R.string.error_offline_open));
        LibraryScreens.confirm();
    }

    @Test
    public void shelfIsSortedByTitleAndFilteredByCategory() throws Exception {
        RecyclerView shelf = shelf();
        LibraryScreens.until(() -> LibraryScreens.titles(shelf).split(";").length == 4);
        shadowOf(main.get()).clickMenuItem(R.id.sort_options);
        LibraryScreens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sort_group) != null);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.sort_group)).getChildAt(SortType.SORT_BY_TITLE.ordinal()).performClick();
        // Alphabetical by title; the check waits until the shelf shows exactly this order.
        LibraryScreens.until(() -> LibraryScreens.titles(shelf).equals("A Plain Leaflet;Garden Notes;The Little Lighthouse;Three Short Walks"));
        // The choice is stored in the user settings, not only applied to the view.
        assertEquals(SortType.SORT_BY_TITLE, session.getUser().getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class, null));
        // All, then the shelf's categories in order: BOOK, OTHER.
        ((RadioGroup) sort.findViewById(R.id.filter_group)).getChildAt(2).performClick();
        LibraryScreens.until(() -> LibraryScreens.titles(shelf).equals("A Plain Leaflet"));
        ((RadioGroup) sort.findViewById(R.id.filter_group)).getChildAt(0).performClick();
        LibraryScreens.until(() -> LibraryScreens.titles(shelf).split(";").length == 4);
        // Closes the sort dialog once the filter is back to All.
        LibraryScreens.confirm();
    }

    @Test
    public void selectedBooksDownloadWaitingForWifiAreCancelledAndReturned() throws Exception {
        // A server without the dynamic return takes the plain one.
        int features = ReflectionHelpers.getField(session.getServer(), "features");
        ReflectionHelpers.setField(session.getServer(), "features", features & ~Feature.DYNAMIC_RETURN_CONTENT.flag);
        // Wi-Fi only and mobile data are set before the shelf is built, so the first download
        // attempt meets both.
        session.getUser().getSettings().set(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, true);
        useCellularData();
        RecyclerView shelf = shelf();
        SwipeRefreshLayout loading = main.get().findViewById(R.id.swipe_container);
        LibraryScreens.until(() -> !loading.isRefreshing());

        // Long clicks select rows; the action bar title then shows how many are selected, here
        // "2".
        LibraryScreens.row(shelf, "A Plain Leaflet").performLongClick();
        LibraryScreens.row(shelf, "The Little Lighthouse").performLongClick();
        assertEquals("2", main.get().getSupportActionBar().getTitle());
        Menu menu = shadowOf(main.get()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.downloadBook).isVisible() && menu.findItem(R.id.returnBook).isVisible());
        // Neither selected book is downloading, so cancel is not offered.
        assertFalse(menu.findItem(R.id.cancelDownload).isVisible());
        // Wi-Fi only on mobile data: nothing starts.
        shadowOf(main.get()).clickMenuItem(R.id.downloadBook);
        LibraryScreens.expectMessage(main.get().getString(R.string.mobile_data_wifi_only_text));
        LibraryScreens.confirm();
        // Started on Wi-Fi, they wait once the phone is back on mobile data.
        StandInLogin.setOnline(true);
        // After setOnline(true) the same menu item now gets past the Wi-Fi check, and a service
        // start is queued.
        shadowOf(main.get()).clickMenuItem(R.id.downloadBook);
        LibraryScreens.confirm();
        LibraryScreens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Switched back to mobile data before the service handles the intents, so both downloads
        // wait instead of running.
        useCellularData();
        // One service instance handles both starts and the later cancel, so it owns both
        // downloads; onDestroy at the end releases it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (int i = 0; i < 2; i++) {
            LibraryScreens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            // Start ids 0 and 1, one per selected book, each taken from the queue as it appears.
            service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, i);
        }
        // Each has its notification with a cancel action.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Only the notifications with actions are counted: one for each waiting download.
        LibraryScreens.until(() -> Stream.of(shadowOf(notifications).getAllNotifications()).filter(n -> n.actions != null).count() == 2);
        AtomicInteger cancelled = new AtomicInteger();
        disposables.add(RxBus.getInstance().register(DownloadService.DownloadCanceledEvent.class, event -> cancelled.incrementAndGet()));
        Notification leaflet = Stream.of(shadowOf(notifications).getAllNotifications())
                .filter(n -> n.actions != null && "A Plain Leaflet".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // The cancel action's PendingIntent wraps an intent for the service; getSavedIntent
        // recovers it and hands it to the same service with start id 3.
        service.onStartCommand(shadowOf(leaflet.actions[0].actionIntent).getSavedIntent(), 0, 3);
        LibraryScreens.until(() -> cancelled.get() == 1);
        // The second download is cancelled from the shelf's row menu instead of from its
        // notification.
        LibraryScreens.menu(LibraryScreens.row(shelf, "The Little Lighthouse"));
        LibraryScreens.popup(R.id.cancelDownload);
        LibraryScreens.confirm();
        LibraryScreens.until(() -> cancelled.get() == 2);

        // Once both downloads are cancelled, selecting the books offers download again.
        LibraryScreens.row(shelf, "A Plain Leaflet").performLongClick();
        LibraryScreens.row(shelf, "The Little Lighthouse").performLongClick();
        assertTrue(menu.findItem(R.id.downloadBook).isVisible());
        // With the dynamic return bit cleared, this return takes the plain path.
        shadowOf(main.get()).clickMenuItem(R.id.returnBook);
        LibraryScreens.confirm();
        // Four books minus the two returned leaves two rows.
        LibraryScreens.until(() -> LibraryScreens.titles(shelf).split(";").length == 2);
        // Ending the selection puts the action bar title back to the bookshelf label.
        assertEquals(main.get().getString(R.string.label_bookshelf), main.get().getSupportActionBar().getTitle());
        LibraryScreens.until(() -> !serverList(ContentType.ISSUED).contains("pdf-1"));
        service.onDestroy();
    }

    @Test
    public void localBooksArePickedSortedOpenedAndRemoved() throws Exception {
        ActivityController<LocalBookshelfActivity> local = Robolectric.buildActivity(LocalBookshelfActivity.class).setup();
        local.get().findViewById(R.id.button_add_files).performClick();
        // Adding files opens the system document picker for a result, which the test answers
        // itself.
        ShadowActivity.IntentForResult picker = shadowOf(local.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Intent picked = new Intent();
        // ClipData holds both picks: the EPUB as the first item (with no label), the PDF added as
        // a second; the paths are relative to the working directory and made absolute for file
        // URIs.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File("stubs/catalogue/epub-1/three-short-walks.epub").getAbsoluteFile())));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File("stubs/catalogue/pdf-1/plain-leaflet.pdf").getAbsoluteFile())));
        // Delivers the picked files as if the picker returned RESULT_OK.
        shadowOf(local.get()).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        RecyclerView list = local.get().findViewById(R.id.recyclerview_bookshelf);
        LibraryScreens.row(list, "plain-leaflet.pdf");

        // Opening the EPUB also makes it the most recently used, which the later order depends on.
        LibraryScreens.tap(LibraryScreens.row(list, "three-short-walks.epub"));
        assertEquals(EpubReaderActivity.class.getName(), LibraryScreens.next(local.get()).getComponent().getClassName());
        // Choice 1 orders by name: plain-leaflet.pdf before three-short-walks.epub.
        sortBy(local.get(), 1);
        assertEquals("plain-leaflet.pdf;three-short-walks.epub", LibraryScreens.titles(list));
        // The last used first, also when the screen is opened again.
        sortBy(local.get(), 0);
        local.pause().stop().destroy();
        local = Robolectric.buildActivity(LocalBookshelfActivity.class).setup();
        RecyclerView again = local.get().findViewById(R.id.recyclerview_bookshelf);
        LibraryScreens.until(() -> LibraryScreens.titles(again).equals("three-short-walks.epub;plain-leaflet.pdf"));

        LibraryScreens.row(again, "plain-leaflet.pdf").performLongClick();
        assertEquals("1", local.get().getSupportActionBar().getTitle());
        // One selected local book is removed after confirming, leaving only the EPUB.
        shadowOf(local.get()).clickMenuItem(R.id.removeBook);
        LibraryScreens.confirm();
        LibraryScreens.until(() -> LibraryScreens.titles(again).equals("three-short-walks.epub"));
        local.pause().stop().destroy();
    }

    /**
     * Opens the sort dialog, checks the list entry at index choice and confirms; idling the main
     * looper runs the posted re-sort before the caller reads titles.
     */
    private static void sortBy(Activity activity, int choice) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.sort_options);
        ((AlertDialog) LibraryScreens.dialog()).getListView().setItemChecked(choice, true);
        LibraryScreens.confirm();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readerAndEpubSettingsAreStoredFromTheirScreens() throws Exception {
        // The last entry of each enum is picked, so the stored value can be told apart from a
        // default.
        choose(SettingsController.SettingsType.READER, R.string.setting_font_size, FontSize.values().length - 1);
        assertEquals(FontSize.values()[FontSize.values().length - 1], session.getUser().getSettings().get(UserSetting.FONT_SIZE, FontSize.class, null));
        choose(SettingsController.SettingsType.EPUB, R.string.setting_font_size, EpubFontSize.values().length - 1);
        assertEquals(EpubFontSize.values()[EpubFontSize.values().length - 1], session.getUser().getSettings().get(UserSetting.EPUB_FONT_SIZE, EpubFontSize.class, null));
        // The reader's font size stays as it was set on its own screen.
        assertEquals(FontSize.values()[FontSize.values().length - 1], session.getUser().getSettings().get(UserSetting.FONT_SIZE, FontSize.class, null));
        // Removed because the settings type sits in the static Cache and would carry into other
        // tests.
        Cache.remove(Key.SETTINGS_TYPE);
    }

    /** Opens the settings screen of the type and picks the choice of the setting labelled so. */
    private static void choose(SettingsController.SettingsType type, int label, int choice) throws InterruptedException {
        // Put in the cache before the screen is built, so the screen is built for this settings
        // type.
        Cache.put(Key.SETTINGS_TYPE, type);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerview_settings);
        // Finds the row showing the label, then searches its container for the child titled with
        // that label; each match is tapped to open its choice dialog.
        ViewGroup rows = LibraryScreens.row(list, screen.get().getString(label)).findViewById(R.id.container_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares the String label with the CharSequence text the TextView
            // holds.
            if (screen.get().getString(label).contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.textview_title)).getText())) {
                LibraryScreens.tap(rows.getChildAt(i));
            }
        }
        ((AlertDialog) LibraryScreens.dialog()).getListView().setItemChecked(choice, true);
        LibraryScreens.confirm();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
    }

    /** The connection is the mobile network's. */
    private static void useCellularData() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Replaces the capabilities reported for the active network with a cellular one that has
        // internet access.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The ids of the server's list for reader1 now. */
    private String serverList(ContentType type) {
        // Switches the main-thread scheduler to trampoline, so work the request schedules there
        // runs on the calling thread and blockingGet can return without the looper being idled.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // The ids are joined by List.toString, as in "[epub-1, pdf-1]", so callers check an id
            // with contains on that text.
            return Stream.of(ServiceManager.getInstance().requestContent(session, type).blockingGet()).map(item -> item.id).toList().toString();
        } finally {
            // Reset in finally, so the default scheduler set up in setUp comes back even if the
            // request throws.
            RxAndroidPlugins.reset();
        }
    }
}
