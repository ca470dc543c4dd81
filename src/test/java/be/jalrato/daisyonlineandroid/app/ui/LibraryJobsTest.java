package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.activity.AnnouncementActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EditionsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SettingsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * reader1's periodicals, announcements and bookshelf settings, each on the screen the bookshelf
 * opens for it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    private StandIns standIns;
    private BasicSession session;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        RxAndroidPlugins.reset();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        disposables.clear();
        Cache.remove(Key.SETTINGS_TYPE);
        Cache.remove(Key.FEEDBACK_CONTENT);
        standIns.stop();
        StandInLogin.tearDown();
    }

    private <T extends Activity> T start(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void subscriptionLeadsToItsEditions() throws Exception {
        Activity editions = start(EditionsActivity.class);
        RecyclerView list = editions.findViewById(R.id.recyclerview_bookshelf);
        LibraryScreens.tap(LibraryScreens.row(list, "Morning Bulletin"));
        LibraryScreens.row(list, "Morning Bulletin, 1 May 2024");
        assertEquals("Morning Bulletin, 2 May 2024;Morning Bulletin, 1 May 2024", LibraryScreens.titles(list));
    }

    @Test
    public void feedbackAboutABookIsCheckedAndSent() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Content book = StandInLogin.shelve(session, "epub-1").get(0);
        RxAndroidPlugins.reset();
        Cache.put(Key.FEEDBACK_CONTENT, book);
        Activity feedback = start(ContentFeedBackActivity.class);
        EditText cc = feedback.findViewById(R.id.edittext_email_cc);
        EditText message = feedback.findViewById(R.id.edittext_message);
        Button send = feedback.findViewById(R.id.button_send);
        cc.setText("not an address");
        LibraryScreens.tap(send);
        assertEquals(feedback.getString(R.string.error_feedback_email), String.valueOf(cc.getError()));
        cc.setText("");
        LibraryScreens.tap(send);
        assertEquals(feedback.getString(R.string.error_feedback_message), String.valueOf(message.getError()));
        message.setText("Chapter two is missing.");
        LibraryScreens.tap(send);
        LibraryScreens.expectMessage(feedback.getString(R.string.feedback_sent_text));
        assertEquals(1, standIns.daisy.getFeedback().size());
        assertTrue(standIns.daisy.getFeedback().get(0), standIns.daisy.getFeedback().get(0).contains("Chapter two is missing."));
        assertTrue(standIns.daisy.getFeedback().get(0), standIns.daisy.getFeedback().get(0).contains("epub-1"));
    }

    @Test
    public void announcementIsReadAndDeleted() throws Exception {
        Activity announcements = start(AnnouncementActivity.class);
        RecyclerView list = announcements.findViewById(R.id.recyclerview_announcements);
        LibraryScreens.row(list, "The library is closed for maintenance on Sunday.");
        LibraryScreens.tap(LibraryScreens.row(list, "Welcome to the stand-in library."));
        LibraryScreens.expectMessage("Welcome to the stand-in library.");
        LibraryScreens.press(DialogInterface.BUTTON_POSITIVE);
        LibraryScreens.expectMessage(announcements.getString(R.string.announcements_delete_text));
        LibraryScreens.confirm();
        LibraryScreens.until(() -> list.getAdapter().getItemCount() == 1);
        LibraryScreens.row(list, "The library is closed for maintenance on Sunday.");
    }

    @Test
    public void wifiOnlySettingIsStoredAndReachesTheDownloads() throws Exception {
        List<Request.NetworkType> types = new ArrayList<>();
        disposables.add(RxBus.getInstance().register(DownloadManager.NetworkTypeChangedEvent.class, event -> types.add(event.networkType)));
        Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.BOOKSHELF);
        Activity settings = start(SettingsActivity.class);
        RecyclerView list = settings.findViewById(R.id.recyclerview_settings);
        LibraryScreens.until(() -> {
            LibraryScreens.layOut(list);
            return LibraryScreens.find(list, CompoundButton.class) != null;
        });
        CompoundButton wifiOnly = LibraryScreens.find(list, CompoundButton.class);
        wifiOnly.performClick();
        assertTrue(session.getUser().getSettings().get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, Boolean.FALSE));
        assertEquals(Request.NetworkType.WIFI_ONLY, types.get(types.size() - 1));
        wifiOnly.performClick();
        assertEquals(Request.NetworkType.ALL, types.get(types.size() - 1));
    }
}
