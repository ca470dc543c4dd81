/*
 * Runs the app's start-up path under Robolectric by launching SplashActivity through StartScreens
 * and following each activity it starts until the expected screen appears, then checking the
 * settings, sessions, cache entries or files it left behind. setUp gives each test a fresh
 * StandIns service and a fresh StartScreens, and repoints the stored server row at that service's
 * URL. tearDown destroys the activities the screens started, clears their cache keys and sessions,
 * resets StandInLogin and stops the service, in that order. Tests that need a user call
 * storeSession first; the others begin with no session.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.LocalBookshelfActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.LoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.PreparationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ServerSelectActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.BookshelfFragment;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * The app's start from SplashActivity: onboarding on a first run, the server list or login after
 * it, a stored session straight to the bookshelf, and the start options other apps and the voice
 * assistant hand in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Started anew in setUp and stopped last in tearDown, after every activity that might talk to
     * it has been destroyed.
     */
    private StandIns standIns;
    /**
     * Records every activity it starts, so tearDown can destroy whatever a test left open.
     */
    private StartScreens screens;

    @Before
    public void setUp() throws Exception {
        // Must run before pointServerAt, because the service URL exists only once the service is
        // started.
        standIns = StandIns.start();
        screens = new StartScreens();
        // Updates the server row with id "standin" in daisy.db; if that row is absent, the update
        // changes nothing and the app keeps its old URL.
        StartScreens.pointServerAt(standIns.getServiceUrl());
    }

    @After
    public void tearDown() {
        screens.close();
        StandInLogin.tearDown();
        standIns.stop();
    }

    /** A stored session, as reader1 left the app: main thread work stays on the main thread. */
    private BasicSession storeSession(String... shelf) {
        // The returned session is what later assertions read the user and content list from.
        BasicSession session = StandInLogin.logIn(standIns.getServiceUrl());
        StandInLogin.shelve(session, shelf);
        // Drops any main-thread scheduler override, so work observed on the main thread waits for
        // the main looper that StartScreens.settle runs.
        RxAndroidPlugins.reset();
        // Empties SessionManager's in-memory sessions and current session, so the splash has to
        // find the session itself, as on a fresh launch.
        StartScreens.resetSessions();
        return session;
    }

    /**
     * Sets the field by reflection, so the name must match a field of the config object exactly;
     * ReflectionHelpers throws if no such field exists.
     */
    private static void config(String field, Object value) {
        ReflectionHelpers.setField(Application.getInstance().getConfig(), field, value);
    }

    private static Intent splash() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void firstStartShowsOnboardingWhoseDoneLeadsToTheServerListAndIsRemembered() throws Exception {
        // follow waits up to 15 s for the splash to start something and fails unless that is
        // OnBoardingActivity.
        OnBoardingActivity onboarding = screens.follow(screens.start(SplashActivity.class), OnBoardingActivity.class);
        ViewPager pager = onboarding.findViewById(R.id.pager);
        Button button = onboarding.findViewById(R.id.button_next_done);
        // Four pages, indexed 0 to 3, so the three Next taps below move the pager from page 0 to
        // page 3.
        assertEquals(4, pager.getAdapter().getCount());
        // The webview exists only once the first page's view is created, so the test waits up to 5
        // s before reading its URL.
        StartScreens.settle(() -> onboarding.findViewById(R.id.webview) != null, 5000);
        assertEquals("file:///android_asset/onboarding/page_1.html", shadowOf((WebView) onboarding.findViewById(R.id.webview)).getLastLoadedUrl());
        for (int page = 0; page < 3; page++) {
            assertEquals("Next", button.getText().toString());
            button.performClick();
            // The condition never holds, so this just runs main-thread tasks for 100 ms, letting
            // the page change and button text land before the next check.
            StartScreens.settle(() -> false, 100);
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Done", button.getText().toString());
        button.performClick();

        screens.follow(onboarding, ServerSelectActivity.class);
        // The default true means a FIRST_RUN setting that was never written fails this check.
        assertFalse(SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true));
        // The next start skips onboarding.
        screens.follow(screens.start(SplashActivity.class), ServerSelectActivity.class);
    }

    @Test
    public void aSplashRecreatedBeforeItMovesOnStillMovesOn() throws Exception {
        // The start's background step waits until the splash has been recreated, as on a rotation.
        TestScheduler io = new TestScheduler();
        // Background work on the IO scheduler is queued in the TestScheduler instead of running,
        // so the splash's start step stays pending while the first splash is destroyed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        Bundle state = new Bundle();
        // pause, stop, save and destroy run in the order a rotation uses, and the saved state
        // feeds the second splash.
        Robolectric.buildActivity(SplashActivity.class, splash()).setup().pause().stop().saveInstanceState(state).destroy();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splash()).setup(state);
        // Restoring the handler before triggering keeps IO work started later from being held in
        // the TestScheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Runs every queued action due at the TestScheduler's current time, which releases the
        // pending start step.
        io.triggerActions();
        screens.follow(splash.get(), OnBoardingActivity.class);
        // This splash was built outside screens, so close() never reaches it and it is destroyed
        // here.
        splash.pause().stop().destroy();
    }

    @Test
    public void aStoredSessionGoesStraightToTheBookshelf() throws Exception {
        storeSession();
        MainActivity main = screens.follow(screens.start(SplashActivity.class), MainActivity.class);
        // fragment_container must hold the BookshelfFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BookshelfFragment);
        assertEquals("reader1", SessionManager.getInstance().getCurrent().getUser().getUsername());
    }

    @Test
    public void withoutOnboardingTheStartFollowsTheServerSelectMode() throws Exception {
        config("supportsOnboarding", false);
        screens.follow(screens.start(SplashActivity.class), ServerSelectActivity.class);
        config("serverSelectMode", ServerSelectMode.NONE);
        screens.follow(screens.start(SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void oldSavedCredentialsBecomeASessionAtStart() throws Exception {
        // The third field is quoted and holds a comma; the test still expects a session for
        // reader1, so that comma must not split the line.
        Files.write(Storage.getInstance().getOldServersFile().toPath(),
                ("1,Library,\"a, b\"," + standIns.getServiceUrl() + ",x,y,z,reader1,secret1\n").getBytes());
        // The Textalk service is not a stored server: its line is skipped.
        Files.write(Storage.getInstance().getTextTalkFile().toPath(), "Textalk;reader2;secret2\n".getBytes());

        screens.follow(screens.start(SplashActivity.class), MainActivity.class);
        assertEquals("reader1", SessionManager.getInstance().getCurrent().getUser().getUsername());
        // Exactly one user proves the Textalk line added no second user.
        assertEquals(1, DatabaseManager.getInstance().queryAll(BasicUser.class).size());
        // Both old files are deleted once their content has been read.
        assertFalse(Storage.getInstance().getOldServersFile().exists());
        assertFalse(Storage.getInstance().getTextTalkFile().exists());
    }

    @Test
    public void theVoiceAssistantOpensTheSearchOrReopensTheLastBook() throws Exception {
        BasicSession session = storeSession("daisy-audio-1");
        // The "thing" extra makes the main screen start SearchActivity with that query cached
        // under SEARCH_QUERY.
        MainActivity main = screens.follow(screens.start(SplashActivity.class, splash().putExtra("thing", "lighthouse")), MainActivity.class);
        Intent search = StartScreens.next(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("lighthouse", Cache.get(Key.SEARCH_QUERY));

        Content book = session.getUser().getContentList().get(0);
        File dir = new File(book.getDirectory().getPath());
        dir.mkdirs();
        // The path is relative to the test's working directory; the copied files let the book open
        // from its own directory.
        for (File file : new File("stubs/catalogue/daisy-audio-1").listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        // LAST_PLAYED_CONTENT_ID is what the "Play" feature follows to pick the book reopened
        // below.
        session.getUser().getSettings().set(UserSetting.LAST_PLAYED_CONTENT_ID, book.getId());
        main = screens.follow(screens.start(SplashActivity.class, splash().putExtra("feature", "Play")), MainActivity.class);
        assertEquals(DaisyReaderActivity.class.getName(), StartScreens.next(main).getComponent().getClassName());
        assertEquals(book, ((Readable) Cache.get(Key.READABLE)).content);
    }

    @Test
    public void aBookFileOpenedFromAnotherAppIsCopiedInAndOpensFromTheLocalBookshelf() throws Exception {
        storeSession();
        File epub = new File(RuntimeEnvironment.getApplication().getCacheDir(), "three-short-walks.epub");
        Files.copy(Paths.get("stubs/catalogue/epub-1/three-short-walks.epub"), epub.toPath());
        // ACTION_VIEW with a file Uri, as another app hands a file to the splash.
        Intent view = splash().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(epub));

        MainActivity main = screens.follow(screens.start(SplashActivity.class, view), MainActivity.class);
        File copy = new File(Storage.getInstance().getContentImportedDir(), "three-short-walks.epub");
        // Equal lengths show the whole file was copied into the imported-content folder.
        assertEquals(epub.length(), copy.length());
        LocalBookshelfActivity local = screens.follow(main, LocalBookshelfActivity.class);
        RecyclerView list = local.findViewById(R.id.recyclerview_bookshelf);
        // settle returns false on timeout, so assertTrue turns a list that never holds one book
        // into a failure.
        assertTrue(StartScreens.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        // With that single book listed, the local bookshelf starts EpubReaderActivity without a
        // tap.
        assertEquals(EpubReaderActivity.class.getName(), StartScreens.next(local).getComponent().getClassName());
    }

    @Test
    public void withCereprocTheVoicesAreUnpackedFromTheExpansionFileFirst() throws Exception {
        config("ttsEngine", TtsEngine.CEREPROC);
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's context has no expansion file folder: it gets one as a device has.
        ReflectionHelpers.setField(Storage.getInstance(), "obbDir", new File(context.getFilesDir().getParentFile(), "obb"));
        // The name carries version 3, the same number the test expects to find stored as
        // OBBVERSION once the file is unpacked.
        File obb = new File(Storage.getInstance().getObbDir(), "main.3." + context.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        // An archive with one entry, en/tts.voice, which preparation must extract under the TTS
        // folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("en/tts.voice"));
            zip.write("voice".getBytes());
            zip.closeEntry();
        }

        PreparationActivity preparation = screens.follow(screens.start(SplashActivity.class), PreparationActivity.class);
        // After unpacking, preparation hands over to onboarding, as a first run does.
        screens.follow(preparation, OnBoardingActivity.class);
        assertTrue(new File(Storage.getInstance().getTtsDir(), "en/tts.voice").exists());
        assertEquals(Integer.valueOf(3), SystemSettings.get(SystemSetting.OBBVERSION, Integer.class));
    }

    @Test
    public void theKeyFeaturesFollowTheConfigAndTheFirstServerBeforeALogin() {
        List<Integer> titles = new ArrayList<>();
        // Collects the title resource ids of the features; renderFeatures clears the list first,
        // so each initialize replaces the previous result.
        KeyFeaturesController.UIHandler page = new KeyFeaturesController.UIHandler() {
            @Override
            public void renderPage(String url) {
                assertEquals("file:///android_asset/onboarding/features.html", url);
            }

            @Override
            public void renderFeatures(List<KeyFeaturesController.Feature> features) {
                titles.clear();
                for (KeyFeaturesController.Feature feature : features) titles.add(feature.title);
            }
        };
        // The assertions follow immediately without running the looper, so initialize must call
        // renderFeatures before it returns.
        new KeyFeaturesController(page, RuntimeEnvironment.getApplication()).initialize();
        assertTrue(titles.contains(R.string.OFSearchFeatureTitle));
        assertTrue(titles.contains(R.string.OFLocalBooksFeatureTitle));

        // With the local bookshelf turned off, its feature is dropped while the Settings feature
        // is listed.
        config("supportsLocalBookshelf", false);
        new KeyFeaturesController(page, RuntimeEnvironment.getApplication()).initialize();
        assertFalse(titles.contains(R.string.OFLocalBooksFeatureTitle));
        assertTrue(titles.contains(R.string.OFSettingsFeatureTitle));
    }
}
