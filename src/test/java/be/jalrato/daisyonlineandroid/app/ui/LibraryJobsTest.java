/*
 * Runs the library's secondary screens (feedback, help and manual, periodicals, subscriptions,
 * announcements and bookshelf settings) under Robolectric against local StandIns servers, with a
 * fresh login before each test. Every screen goes through start, which records its
 * ActivityController so tearDown can close screens newest first. A screen is either started
 * directly or started from the Intent an earlier screen launched, which LibraryScreens.next
 * returns. Results are checked against feedback recorded by standIns.daisy, Cache entries the
 * screens leave, server queries through ServiceManager, or RxBus events. Cache and RxBus are
 * static, so tearDown clears what the tests touch to keep each test independent.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.ui.activity.AnnouncementActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EditionsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.InternalWebViewActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SettingsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SubscriptionActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.AppFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * reader1's periodicals, announcements, feedback, help and manual and bookshelf settings, each on
 * the screen the bookshelf opens for it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Started anew for each test; tests read standIns.daisy for the feedback it received and stop
     * it to make server calls fail.
     */
    private StandIns standIns;
    /**
     * The logged-in session, used by subscribed() to query the server and by the settings test to
     * read stored user settings.
     */
    private BasicSession session;
    /**
     * Every controller made by start, in creation order, so tearDown can pause, stop and destroy
     * each screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * RxBus subscriptions made by tests; without clearing, their listeners would keep collecting
     * events in later tests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        // The servers start before login because logIn needs their service URL.
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        // Drops any scheduler handler left on RxAndroidPlugins, so screens use the default Android
        // main thread scheduler.
        RxAndroidPlugins.reset();
    }

    @After
    public void tearDown() {
        // Walks backwards so the screen started last, on top of the others, is torn down first.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        disposables.clear();
        // These static Cache entries are written by the tests or the screens (settings type,
        // feedback content, URL to open, readable) and would otherwise carry over to the next
        // test.
        Cache.remove(Key.SETTINGS_TYPE);
        Cache.remove(Key.FEEDBACK_CONTENT);
        Cache.remove(Key.URL_TO_OPEN);
        Cache.remove(Key.READABLE);
        standIns.stop();
        // Login state is torn down only after the servers have stopped.
        StandInLogin.tearDown();
    }

    private <T extends Activity> T start(Class<T> type) {
        // A null Intent lets Robolectric build the activity with its default launch intent.
        return start(type, null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // views are ready when it returns.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded before returning, so screens from a test that later fails are still torn down.
        screens.add(screen);
        return screen.get();
    }

    /** The bookshelf once the library's notices are dealt with: the closure noted, the statistics declined. */
    private MainActivity bookshelf() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The bookshelf raises exactly two notices and either may come first, so each pass waits
        // for a dialog and answers by its text. If the statistics prompt shows first, it gets the
        // negative button, and the closure notice then gets the positive one.
        for (int notice = 0; notice < 2; notice++) {
            LibraryScreens.until(() -> LibraryScreens.currentMessage() != null);
            boolean closure = "The library is closed for maintenance on Sunday.".equals(LibraryScreens.currentMessage());
            LibraryScreens.press(closure ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        return main;
    }

    /** Picks the drawer's item as a tap on it does and returns what the bookshelf starts. */
    private static Intent drawer(MainActivity main, int item) throws InterruptedException {
        // The menu field is private, so it is read by reflection and the listener is called
        // directly rather than by opening the drawer.
        main.onNavigationItemSelected(((Menu) ReflectionHelpers.getField(main, "menu")).findItem(item));
        return LibraryScreens.next(main);
    }

    @Test
    public void feedbackAboutTheAppIsSentFromTheDrawer() throws Exception {
        MainActivity main = bookshelf();
        assertTrue(((Menu) ReflectionHelpers.getField(main, "menu")).findItem(R.id.nav_item_send_feedback).isVisible());
        Intent next = drawer(main, R.id.nav_item_send_feedback);
        assertEquals(AppFeedBackActivity.class.getName(), next.getComponent().getClassName());
        // Starting from the captured Intent passes on whatever extras the drawer set.
        Activity feedback = start(AppFeedBackActivity.class, next);
        ((EditText) feedback.findViewById(R.id.edittext_message)).setText("Reading with the app is easy.");
        LibraryScreens.tap(feedback.findViewById(R.id.button_send));
        LibraryScreens.expectMessage(feedback.getString(R.string.feedback_sent_text));
        // Each feedback the server receives is kept as a JSON string; this test reads the first.
        JsonObject sent = JsonParser.parseString(standIns.daisy.getFeedback().get(0)).getAsJsonObject();
        assertEquals("Reading with the app is easy.", sent.get("message").getAsString());
        assertEquals("", sent.get("contentId").getAsString());
    }

    @Test
    public void helpLinksOpenInTheWebViewAndTheManualInTheDaisyReader() throws Exception {
        MainActivity main = bookshelf();
        Menu menu = ReflectionHelpers.getField(main, "menu");
        // config.json offers the manual; the help links, to the library's own site, are off.
        assertFalse(menu.findItem(R.id.nav_Hjelp_link).isVisible());
        assertTrue(menu.findItem(R.id.nav_item_manual).isVisible());

        Intent next = drawer(main, R.id.nav_Hjelp_link);
        assertEquals(InternalWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity help = start(InternalWebViewActivity.class, next);
        // The web view's shadow reports the last URL loaded, which includes the app-layout query
        // parameter.
        assertEquals("https://library.example/hjelp/?kategori=reader-app&appLayout",
                shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        // The manual that ships with the app is unpacked and opens in the DAISY reader.
        next = drawer(main, R.id.nav_item_manual);
        assertEquals(DaisyReaderActivity.class.getName(), next.getComponent().getClassName());
        // Choosing the manual leaves its readable under Key.READABLE in Cache for the reader
        // screen; the test reads it from there.
        DaisyReadable manual = Cache.get(Key.READABLE);
        assertEquals(main.getString(R.string.manual), manual.content.getTitle());
        // Subscribing with test() starts the unpack, and the wait below ends once the directory
        // has been emitted.
        TestObserver<IFile> opened = manual.source.getDirectory(true).test();
        LibraryScreens.until(() -> opened.valueCount() == 1);
        // Index 1 is the manual's second navigation entry, which the unpacked files provide.
        assertEquals("Borrowing books", manual.source.getNavigationElements().get(1).getTitle());
        // The manual version stored after unpacking.
        assertEquals(Integer.valueOf(1), SystemSettings.get(SystemSetting.MANUALVERSION, Integer.class));
    }

    @Test
    public void subscriptionLeadsToItsEditions() throws Exception {
        // Started directly, so the bookshelf's startup notices never appear.
        Activity editions = start(EditionsActivity.class);
        RecyclerView list = editions.findViewById(R.id.recyclerview_bookshelf);
        // Tapping the subscription row lists its editions; the next call waits until one of them
        // is shown.
        LibraryScreens.tap(LibraryScreens.row(list, "Morning Bulletin"));
        LibraryScreens.row(list, "Morning Bulletin, 1 May 2024");
        // Titles come joined by semicolons, newest edition first.
        assertEquals("Morning Bulletin, 2 May 2024;Morning Bulletin, 1 May 2024", LibraryScreens.titles(list));
        // An edition opens in the DAISY reader once its text is downloaded.
        LibraryScreens.tap(LibraryScreens.row(list, "Morning Bulletin, 2 May 2024"));
        assertEquals(DaisyReaderActivity.class.getName(), LibraryScreens.next(editions).getComponent().getClassName());
        DaisyReadable edition = Cache.get(Key.READABLE);
        assertEquals("bulletin-2024-05-02", edition.content.getContentId());
        // The edition's text file exists locally, showing it was downloaded before the reader was
        // started.
        assertTrue(edition.content.getDirectory().findFile("ncc.html").exists());

        // The other edition is downloaded whole by the download service.
        AtomicReference<Content> downloaded = new AtomicReference<>();
        // Registered before the download is asked for, so the success event cannot be missed.
        disposables.add(RxBus.getInstance().register(DownloadService.DownloadSucceededEvent.class, event -> downloaded.set(event.content)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LibraryScreens.row(list, "Morning Bulletin, 1 May 2024").performLongClick();
        LibraryScreens.popup(R.id.downloadBook);
        LibraryScreens.confirm();
        // Robolectric only records a started service, so the test waits for its Intent, builds the
        // service itself and runs its start command with flags 0 and start id 1.
        LibraryScreens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(DownloadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        LibraryScreens.until(() -> downloaded.get() != null);
        assertEquals("bulletin-2024-05-01", downloaded.get().getContentId());
        // Downloaded, it opens without a network.
        StandInLogin.setOnline(false);
        LibraryScreens.tap(LibraryScreens.row(list, "Morning Bulletin, 1 May 2024"));
        assertEquals(DaisyReaderActivity.class.getName(), LibraryScreens.next(editions).getComponent().getClassName());
        edition = Cache.get(Key.READABLE);
        assertTrue(edition.content.is("FULLY_AVAILABLE"));
    }

    @Test
    public void subscriptionIsCancelledAndTakenAgain() throws Exception {
        // The periodicals screen's subscriptions button.
        Activity editions = start(EditionsActivity.class);
        // Waits for the subscription row, so the list has loaded before the menu item is clicked.
        LibraryScreens.row(editions.findViewById(R.id.recyclerview_bookshelf), "Morning Bulletin");
        shadowOf(editions).clickMenuItem(R.id.subscriptions);
        Intent next = LibraryScreens.next(editions);
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        Activity subscriptions = start(SubscriptionActivity.class, next);
        RecyclerView list = subscriptions.findViewById(R.id.recyclerview_bookshelf);
        LibraryScreens.row(list, "Morning Bulletin").performLongClick();
        LibraryScreens.popup(subscriptions.getString(R.string.menu_cancel_subscription));
        LibraryScreens.expectMessage(subscriptions.getString(R.string.subscription_canceled));
        LibraryScreens.confirm();
        // subscribed() asks the server directly, confirming the cancellation reached it.
        assertTrue(subscribed().isEmpty());
        // The long click is repeated until its popup offers subscribing again; the lambda wraps
        // InterruptedException because the Runnable cannot throw it.
        LibraryScreens.popupOffering(() -> {
            try {
                LibraryScreens.row(list, "Morning Bulletin").performLongClick();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, subscriptions.getString(R.string.menu_subscribe));
        LibraryScreens.popup(subscriptions.getString(R.string.menu_subscribe));
        LibraryScreens.expectMessage(subscriptions.getString(R.string.subscription_success));
        assertEquals("periodical-1", subscribed().get(0).id);
    }

    @Test
    public void periodicalAndFeedbackErrorsAreShown() throws Exception {
        // Offline, the subscriptions screen fails with the no-internet message; a new screen is
        // started once back online.
        StandInLogin.setOnline(false);
        Activity offline = start(SubscriptionActivity.class);
        LibraryScreens.expectMessage(offline.getString(R.string.error_no_internet));
        LibraryScreens.confirm();
        StandInLogin.setOnline(true);
        Activity subscriptions = start(SubscriptionActivity.class);
        View row = LibraryScreens.row(subscriptions.findViewById(R.id.recyclerview_bookshelf), "Morning Bulletin");
        // The server gone, neither the cancellation nor feedback gets through.
        standIns.daisy.stop();
        row.performLongClick();
        LibraryScreens.popup(subscriptions.getString(R.string.menu_cancel_subscription));
        LibraryScreens.expectMessage(subscriptions.getString(R.string.error_submit_failed));
        LibraryScreens.confirm();
        Activity feedback = start(AppFeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.edittext_message)).setText("Hello?");
        LibraryScreens.tap(feedback.findViewById(R.id.button_send));
        LibraryScreens.expectMessage(feedback.getString(R.string.error_feedback_failed));
    }

    /** reader1's subscriptions as the server has them. */
    private List<ContentListResponse.ContentItem> subscribed() {
        // The main thread scheduler is swapped for trampoline, so work scheduled on it runs on the
        // calling thread while blockingGet waits; the finally block removes the swap again.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            return ServiceManager.getInstance().requestContent(session, ContentType.SUBSCRIPTIONS).blockingGet();
        } finally {
            RxAndroidPlugins.reset();
        }
    }

    @Test
    public void feedbackAboutABookIsCheckedAndSent() throws Exception {
        // From an edition's popup.
        Activity editions = start(EditionsActivity.class);
        RecyclerView list = editions.findViewById(R.id.recyclerview_bookshelf);
        LibraryScreens.tap(LibraryScreens.row(list, "Morning Bulletin"));
        LibraryScreens.row(list, "Morning Bulletin, 2 May 2024").performLongClick();
        LibraryScreens.popup(R.id.sendFeedback);
        Intent next = LibraryScreens.next(editions);
        assertEquals(ContentFeedBackActivity.class.getName(), next.getComponent().getClassName());
        Activity feedback = start(ContentFeedBackActivity.class, next);
        EditText cc = feedback.findViewById(R.id.edittext_email_cc);
        EditText message = feedback.findViewById(R.id.edittext_message);
        Button send = feedback.findViewById(R.id.button_send);
        // The address field is checked first. Clearing it passes that check and reveals the empty
        // message error, and only a filled message lets the send go through.
        cc.setText("not an address");
        LibraryScreens.tap(send);
        assertEquals(feedback.getString(R.string.error_feedback_email), String.valueOf(cc.getError()));
        cc.setText("");
        LibraryScreens.tap(send);
        assertEquals(feedback.getString(R.string.error_feedback_message), String.valueOf(message.getError()));
        message.setText("Chapter two is missing.");
        LibraryScreens.tap(send);
        LibraryScreens.expectMessage(feedback.getString(R.string.feedback_sent_text));
        // Exactly one feedback arrived, so the two rejected attempts sent nothing.
        assertEquals(1, standIns.daisy.getFeedback().size());
        // The recorded JSON is also the failure message, so a mismatch shows what was sent.
        assertTrue(standIns.daisy.getFeedback().get(0), standIns.daisy.getFeedback().get(0).contains("Chapter two is missing."));
        assertTrue(standIns.daisy.getFeedback().get(0), standIns.daisy.getFeedback().get(0).contains("bulletin-2024-05-02"));
    }

    @Test
    public void announcementIsReadAndDeleted() throws Exception {
        Activity announcements = start(AnnouncementActivity.class);
        RecyclerView list = announcements.findViewById(R.id.recyclerview_announcements);
        // Waits until the second announcement is listed before tapping the first.
        LibraryScreens.row(list, "The library is closed for maintenance on Sunday.");
        LibraryScreens.tap(LibraryScreens.row(list, "Welcome to the stand-in library."));
        LibraryScreens.expectMessage("Welcome to the stand-in library.");
        // The positive button on an announcement leads to the delete confirmation.
        LibraryScreens.press(DialogInterface.BUTTON_POSITIVE);
        LibraryScreens.expectMessage(announcements.getString(R.string.announcements_delete_text));
        LibraryScreens.confirm();
        // The list goes from two announcements to one, leaving only the closure notice.
        LibraryScreens.until(() -> list.getAdapter().getItemCount() == 1);
        LibraryScreens.row(list, "The library is closed for maintenance on Sunday.");
    }

    @Test
    public void wifiOnlySettingIsStoredAndReachesTheDownloads() throws Exception {
        List<Request.NetworkType> types = new ArrayList<>();
        // Records every network type the download manager is told about, in order.
        disposables.add(RxBus.getInstance().register(DownloadManager.NetworkTypeChangedEvent.class, event -> types.add(event.networkType)));
        // The settings screen reads which settings to show from Cache, so the type is stored
        // before it starts.
        Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.BOOKSHELF);
        Activity settings = start(SettingsActivity.class);
        RecyclerView list = settings.findViewById(R.id.recyclerview_settings);
        // The list is laid out on each poll, because its rows only exist as views after layout.
        LibraryScreens.until(() -> {
            LibraryScreens.layOut(list);
            return LibraryScreens.find(list, CompoundButton.class) != null;
        });
        // The first CompoundButton in the bookshelf settings is the Wi-Fi-only switch.
        CompoundButton wifiOnly = LibraryScreens.find(list, CompoundButton.class);
        wifiOnly.performClick();
        // The user setting now reads true; FALSE is the fallback if it is absent.
        assertTrue(session.getUser().getSettings().get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, Boolean.FALSE));
        // Only the latest event counts, since earlier ones may come from other settings changes.
        assertEquals(Request.NetworkType.WIFI_ONLY, types.get(types.size() - 1));
        wifiOnly.performClick();
        // Clicking again turns the switch off, which is sent on as the ALL network type.
        assertEquals(Request.NetworkType.ALL, types.get(types.size() - 1));
    }
}
