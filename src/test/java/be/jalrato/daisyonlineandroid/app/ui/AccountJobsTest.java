/*
 * Drives the account screens through Robolectric against the servers StandIns starts. It follows
 * each screen to the next with StartScreens and reads outcomes from SessionManager, the database
 * and dialogs on screen. setUp points the configured server at the service URL, marks the device
 * online and skips onboarding. tearDown closes the screens, clears StandInLogin state and the
 * RxJava error handler, and stops the servers unless a test already did. config() sets fields of
 * the app's configuration by reflection so a test can turn on OpenID Connect, the terms of use or
 * a server select mode. Asynchronous work is awaited with StartScreens.settle, given a condition
 * and a time limit.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.AboutActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.DeepLinkLoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EulaActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.LoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ServerSelectActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.annimon.stream.Stream;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * Accounts: picking a library, logging in with a password or through OpenID Connect, the terms of
 * use, switching between accounts and servers, adding a library and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A test that stops the servers early sets this to null so tearDown does not stop them again.
     */
    private StandIns standIns;
    private StartScreens screens;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        screens = new StartScreens();
        StartScreens.pointServerAt(standIns.getServiceUrl());
        StandInLogin.setOnline(true);
        // Past onboarding.
        SystemSettings.set(SystemSetting.FIRST_RUN, false);
    }

    @After
    public void tearDown() {
        screens.close();
        StandInLogin.tearDown();
        // One test installs a handler that collects uncaught errors; clearing it keeps that
        // handler from leaking into later tests.
        RxJavaPlugins.setErrorHandler(null);
        if (standIns != null) standIns.stop();
    }

    private static void config(String field, Object value) {
        // The change stays on the application's config object for the rest of the test.
        ReflectionHelpers.setField(Application.getInstance().getConfig(), field, value);
    }

    /** Types the user name and password and taps the login button. */
    private static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.edittext_username)).setText(username);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox_remember)).setChecked(true);
        // Every login ticks the remember box, so the password is stored; the first test checks it
        // in the database.
        login.findViewById(R.id.button_login).performClick();
    }

    /** The message of the dialog on screen, once one shows. */
    private static String dialogMessage() throws InterruptedException {
        // Waits up to fifteen seconds for a dialog to show, then reads it and dismisses it so the
        // next check finds a new one.
        StartScreens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aPickedServerLogsInWithUserNameAndPasswordToTheBookshelf() throws Exception {
        ServerSelectActivity select = screens.start(ServerSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerview_serverList);
        // The list is laid out by hand so its rows exist as child views that can be read and
        // clicked.
        StartScreens.layOut(list);
        assertEquals("Stand-in library", ((TextView) list.getChildAt(0).findViewById(R.id.textview_server_name)).getText().toString());
        list.getChildAt(0).performClick();

        LoginActivity login = screens.follow(select, LoginActivity.class);
        assertEquals("Stand-in library", ((TextView) login.findViewById(R.id.textview_title)).getText().toString());
        logIn(login, "reader1", "secret1");

        screens.follow(login, MainActivity.class);
        assertEquals("reader1", SessionManager.getInstance().getCurrent().getUser().getUsername());
        // The password was saved with the user because the remember box was ticked.
        assertEquals("secret1", DatabaseManager.getInstance().queryAll(BasicUser.class).get(0).getPassword());
    }

    @Test
    public void aRefusedLoginShowsWhy() throws Exception {
        LoginActivity login = screens.start(LoginActivity.class);

        // Empty fields are refused on the screen: each field shows the required error followed by
        // its own label.
        logIn(login, "", "");
        assertEquals(text(R.string.error_required) + ": " + text(R.string.label_username),
                ((TextInputLayout) login.findViewById(R.id.textinputlayout_username)).getError().toString());
        assertEquals(text(R.string.error_required) + ": " + text(R.string.label_password),
                ((TextInputLayout) login.findViewById(R.id.textinputlayout_password)).getError().toString());

        logIn(login, "reader1", "wrong");
        // A wrong password, no connection and an unreachable server each give their own dialog
        // message.
        assertEquals(text(R.string.error_login_failed), dialogMessage());

        StandInLogin.setOnline(false);
        logIn(login, "reader1", "secret1");
        assertEquals(text(R.string.error_no_internet), dialogMessage());

        StandInLogin.setOnline(true);
        standIns.stop();
        // Cleared so tearDown skips stopping the servers a second time.
        standIns = null;
        logIn(login, "reader1", "secret1");
        assertEquals(text(R.string.error_login_unreachable), dialogMessage());

        // After every refusal no next activity was started and no session exists.
        assertNull(StartScreens.next(login));
        assertNull(SessionManager.getInstance().getCurrent());
    }

    @Test
    public void openIdConnectLogsInThroughTheProvidersPageAndTheRedirect() throws Exception {
        // The server's provider URL is set to this run's provider and saved, since the login reads
        // the server from the database.
        config("useOpenIDConnectAuthorization", true);
        Server server = DatabaseManager.getInstance().queryById(Server.class, "standin");
        ReflectionHelpers.setField(server.getAuth(), "url", standIns.getAuthUrl());
        DatabaseManager.getInstance().createOrUpdate(server);

        LoginActivity login = screens.start(LoginActivity.class);
        // With OpenID Connect the user name field is hidden, and tapping login opens the
        // provider's authorize page through a view intent.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.textinputlayout_username).getVisibility());
        login.findViewById(R.id.button_login).performClick();
        Intent browser = StartScreens.next(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(standIns.getAuthUrl() + "/authorize", browser.getData().toString().split("\\?")[0]);

        // The provider signs the user in and sends the browser to the redirect URI with a code.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        // The provider answers the authorize page with a 302 whose Location is the app's redirect
        // URI carrying a code.
        assertEquals(302, page.getResponseCode());
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        assertEquals("daisyonline://login", redirect.toString().split("\\?")[0]);

        // Starting DeepLinkLoginActivity with the redirect plays the browser returning to the app;
        // it hands over to LoginActivity, which finishes the login.
        DeepLinkLoginActivity deepLink = screens.start(DeepLinkLoginActivity.class, new Intent(Intent.ACTION_VIEW, redirect));
        login = screens.follow(deepLink, LoginActivity.class);
        screens.follow(login, MainActivity.class);
        assertTrue(SessionManager.getInstance().getCurrent() instanceof OpenIDConnectSession);
        assertEquals("reader1", SessionManager.getInstance().getCurrent().getUser().getUsername());
    }

    @Test
    public void whereTheServerAsksForItTheEulaMustBeAcceptedAndItsTextOpens() throws Exception {
        // With supportsAcceptEula the terms box shows, and logging in without ticking it is
        // refused with a dialog.
        config("supportsAcceptEula", true);
        LoginActivity login = screens.start(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.viewgroup_eula).getVisibility());
        logIn(login, "reader1", "secret1");
        assertEquals(text(R.string.error_accept_eula), dialogMessage());

        login.findViewById(R.id.textView_eula).performClick();
        EulaActivity eula = screens.follow(login, EulaActivity.class);
        // The terms link opens EulaActivity, whose WebView loads the terms page bundled in the
        // app's assets.
        assertEquals("file:///android_asset/eula.html", shadowOf((WebView) eula.findViewById(R.id.webview_eula)).getLastLoadedUrl());

        ((CheckBox) login.findViewById(R.id.checkbox_eula)).setChecked(true);
        // With the box ticked, the same login now reaches the bookshelf.
        login.findViewById(R.id.button_login).performClick();
        screens.follow(login, MainActivity.class);
    }

    @Test
    public void accountsAreSwitchedAddedAndLoggedOutOfInTurn() throws Exception {
        StandInLogin.logIn(standIns.getServiceUrl());
        // Clears any main-thread scheduler override so the screens' main-thread work runs through
        // the Android looper.
        RxAndroidPlugins.reset();
        // A second library, for newspapers.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("daisy.db").getPath();
        // The second server is written straight into the app's database file. A temporary copy of
        // the row gets a new id and type and is inserted back, so every other column matches the
        // first server.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("CREATE TEMP TABLE copy AS SELECT * FROM server WHERE id = 'standin'");
            db.execSQL("UPDATE copy SET id = 'papers', type = 'NEWSPAPER'");
            db.execSQL("INSERT INTO server SELECT * FROM copy");
        }

        // Each bookshelf posts its announcement count; the screens still open behind receive it too.
        List<Throwable> uncaught = new ArrayList<>();
        // Errors no subscriber handled are collected here, and the list must still be empty at the
        // end.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        int[] counted = new int[1];
        // Counts each UpdateAnnouncementCountEvent on the bus; one is expected for each bookshelf
        // that loads.
        Disposable count = RxBus.getInstance().register(MainController.UpdateAnnouncementCountEvent.class, event -> counted[0]++);
        MainActivity books = screens.follow(screens.start(SplashActivity.class), MainActivity.class);
        assertTrue(StartScreens.settle(() -> counted[0] == 1, 15_000));
        // A library is added from the drawer's list of active libraries, which empties the menu while it is open.
        NavigationView drawer = books.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.server_action_button).performClick();
        // Tapping the header's server button switches the drawer to the library list, so no menu
        // item is visible.
        assertFalse(drawer.getMenu().hasVisibleItems());
        books.findViewById(R.id.button_add_provider).performClick();
        ServerSelectActivity select = screens.follow(books, ServerSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerview_serverList);
        StartScreens.layOut(list);
        assertEquals(2, list.getChildCount());
        // Row order is not fixed, so the row showing the session checkmark is found first; the
        // other row is the new library.
        int withSession = list.getChildAt(0).findViewById(R.id.imageview_have_session_checkmark).getVisibility() == View.VISIBLE ? 0 : 1;
        assertEquals(View.VISIBLE, list.getChildAt(withSession).findViewById(R.id.imageview_have_session_checkmark).getVisibility());
        // 1 - withSession picks the other of the two rows: 0 gives 1 and 1 gives 0.
        list.getChildAt(1 - withSession).performClick();

        LoginActivity login = screens.follow(select, LoginActivity.class);
        logIn(login, "reader2", "secret2");
        MainActivity main = screens.follow(login, MainActivity.class);
        assertTrue(StartScreens.settle(() -> counted[0] == 2, 15_000));
        count.dispose();
        // An empty list prints as [], so a failure message shows any collected errors.
        assertEquals("[]", uncaught.toString());
        assertEquals("reader2", SessionManager.getInstance().getCurrent().getUser().getUsername());
        assertEquals("papers", SessionManager.getInstance().getCurrent().getServer().getId());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Choosing Books in the drawer switches back to the first account's session.
        menu.performIdentifierAction(R.id.nav_item_books, 0);
        assertEquals("reader1", SessionManager.getInstance().getCurrent().getUser().getUsername());

        // Without a server list, the account left takes over after a logout; its other library then asks for a login.
        config("serverSelectMode", ServerSelectMode.NONE);
        // Logging out asks for confirmation, which confirm() gives.
        menu.performIdentifierAction(R.id.nav_item_logout, 0);
        confirm();
        assertEquals("reader2", SessionManager.getInstance().getCurrent().getUser().getUsername());
        // The logout removed the first account's user from the database, leaving one.
        assertEquals(1, DatabaseManager.getInstance().queryAll(BasicUser.class).size());
        menu.performIdentifierAction(R.id.nav_item_books, 0);
        // The remaining account has no session on the first library, so Books leads to its login
        // screen.
        screens.follow(main, LoginActivity.class);
        // After the last logout, the login follows.
        menu.performIdentifierAction(R.id.nav_item_logout, 0);
        confirm();
        screens.follow(main, LoginActivity.class);
        // No session remains after the last logout.
        assertFalse(SessionManager.getInstance().isSessionAvailable());
    }

    private static void confirm() throws InterruptedException {
        // Waits for the dialog and taps its positive button. settle with a condition that is never
        // true then acts as a fixed 200 ms wait for the work that the tap starts.
        StartScreens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartScreens.settle(() -> false, 200);
    }

    @Test
    public void analyticsConsentIsAskedOnceAndEventsAreLoggedOnlyWhenAllowed() throws Exception {
        StandInLogin.logIn(standIns.getServiceUrl());
        RxAndroidPlugins.reset();
        MainActivity main = screens.start(MainActivity.class);
        StartScreens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15_000);
        // The first bookshelf start asks for analytics consent; confirming it allows events.
        assertEquals(text(R.string.allow_analytics_message), dialogMessageOf(ShadowDialog.getLatestDialog()));
        confirm();

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_item_sleep_timer, 0);
        // The sleep timer item logs one analytics event, found in the log under the
        // FirebaseAnalytics tag.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        // Asked once: the next start does not ask again.
        screens.start(MainActivity.class);
        StartScreens.settle(() -> false, 500);
        // Among all dialogs shown so far only one is the consent question, so the second start did
        // not ask.
        assertEquals(1, Stream.of(ShadowDialog.getShownDialogs())
                .filter(dialog -> dialogMessageOf(dialog).equals(text(R.string.allow_analytics_message))).count());

        // With consent withdrawn in the user's settings, the same action adds no entry and the
        // count stays at one.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.ALLOW_ANALYTICS, false);
        menu.performIdentifierAction(R.id.nav_item_sleep_timer, 0);
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    private static String dialogMessageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog without a message view counts as an empty message instead of failing on null.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndBuildNumber() throws Exception {
        StandInLogin.logIn(standIns.getServiceUrl());
        MainActivity main = screens.start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_about, 0);
        AboutActivity host = screens.follow(main, AboutActivity.class);
        // The two texts combine a label with the app's version name and build number.
        assertEquals("Version 5.11.4", ((TextView) host.findViewById(R.id.textView_app_version)).getText().toString());
        assertEquals("Build 5114", ((TextView) host.findViewById(R.id.textView_build_number)).getText().toString());
    }
}
