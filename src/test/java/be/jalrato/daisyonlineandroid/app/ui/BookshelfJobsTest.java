package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * The bookshelf as reader1 sees it on MainActivity against the stand-in server: the shelf online
 * and offline, its layout, opening books, downloading, removing and returning them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    private static final String MAINTENANCE = "The library is closed for maintenance on Sunday.";

    private StandIns standIns;
    private BasicSession session;
    private ActivityController<MainActivity> main;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        // Results come back on the main looper, as on a device.
        RxAndroidPlugins.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        disposables.clear();
        Cache.remove(Key.READABLE);
        Cache.remove(Key.DETAIL_CONTENT);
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
        main = Robolectric.buildActivity(MainActivity.class).setup();
        if (NetworkManager.getInstance().online()) {
            LibraryScreens.until(() -> LibraryScreens.dialogs().contains("true:" + MAINTENANCE));
        }
        for (int i = 0; i < 5 && NetworkManager.getInstance().online(); i++) {
            try {
                LibraryScreens.until(() -> LibraryScreens.currentMessage() != null, 3000);
            } catch (AssertionError none) {
                break;
            }
            LibraryScreens.press(MAINTENANCE.equals(LibraryScreens.currentMessage()) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        return main.get().findViewById(R.id.recyclerview_bookshelf);
    }

    @Test
    public void shelfShowsNewAndIssuedBooksThenTheStoredListOffline() throws Exception {
        RecyclerView shelf = shelf();
        LibraryScreens.row(shelf, "A Plain Leaflet");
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
        LibraryScreens.until(() -> shelf.getLayoutManager() instanceof LinearLayoutManager && !(shelf.getLayoutManager() instanceof GridLayoutManager));

        main.pause().stop().destroy();
        StandInLogin.setOnline(false);
        RecyclerView offline = shelf();
        LibraryScreens.row(offline, "Three Short Walks");
        assertEquals(4, LibraryScreens.titles(offline).split(";").length);
        assertFalse(offline.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(main.get()).clickMenuItem(R.id.switch_layout);
    }

    @Test
    public void booksOpenInTheirReaders() throws Exception {
        RecyclerView shelf = shelf();
        // The EPUB streams, the PDF is fetched first.
        LibraryScreens.tap(LibraryScreens.row(shelf, "Three Short Walks"));
        assertEquals(EpubReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof EpubStreamReadable);

        LibraryScreens.tap(LibraryScreens.row(shelf, "A Plain Leaflet"));
        assertEquals(EpubReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof EpubReadable);

        // A new book is issued as it opens.
        LibraryScreens.tap(LibraryScreens.row(shelf, "The Little Lighthouse"));
        assertEquals(DaisyReaderActivity.class.getName(), LibraryScreens.next(main.get()).getComponent().getClassName());
        assertTrue(Cache.get(Key.READABLE) instanceof DaisyReadable);
    }

    @Test
    public void bookIsReturnedAndAnotherDownloadedAndRemoved() throws Exception {
        RecyclerView shelf = shelf();
        // Returned (the server offers the dynamic return), it leaves the shelf and the server's list.
        SwipeRefreshLayout loading = main.get().findViewById(R.id.swipe_container);
        LibraryScreens.until(() -> !loading.isRefreshing());
        LibraryScreens.menu(LibraryScreens.row(shelf, "Three Short Walks"));
        LibraryScreens.popup(R.id.returnBook);
        LibraryScreens.expectMessage(main.get().getString(R.string.return_content_text));
        LibraryScreens.confirm();
        LibraryScreens.until(() -> !LibraryScreens.titles(shelf).contains("Three Short Walks"));
        LibraryScreens.until(() -> !serverList(ContentType.ISSUED).contains("epub-1"));

        // Downloaded through the download service, then removed.
        AtomicBoolean downloaded = new AtomicBoolean();
        disposables.add(RxBus.getInstance().register(DownloadService.DownloadSucceededEvent.class, event -> downloaded.set(true)));
        LibraryScreens.menu(LibraryScreens.row(shelf, "A Plain Leaflet"));
        LibraryScreens.popup(R.id.downloadBook);
        LibraryScreens.confirm();
        LibraryScreens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.ACTION_START, start.getAction());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        LibraryScreens.until(downloaded::get);
        LibraryScreens.menu(LibraryScreens.row(shelf, "A Plain Leaflet"));
        assertTrue(LibraryScreens.popupTitles(), LibraryScreens.popupTitles().contains(main.get().getString(R.string.menu_remove_download)));
        LibraryScreens.popup(R.id.removeDownload);
        LibraryScreens.confirm();
        // Removed, it no longer opens without a network.
        StandInLogin.setOnline(false);
        LibraryScreens.tap(LibraryScreens.row(shelf, "A Plain Leaflet"));
        LibraryScreens.expectMessage(main.get().getString(R.string.error_offline_open));
        LibraryScreens.confirm();
    }

    /** The ids of the server's list for reader1 now. */
    private String serverList(ContentType type) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            return Stream.of(ServiceManager.getInstance().requestContent(session, type).blockingGet()).map(item -> item.id).toList().toString();
        } finally {
            RxAndroidPlugins.reset();
        }
    }
}
