package be.jalrato.daisyonlineandroid.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Sets a test up as the app is once reader1 has logged in to the stand-in DAISY Online server (App
 * has set up the database, the sessions and the downloads): the stored server's url points at the
 * stand-in, reader1's session is the current one and the device is online. Service results arrive
 * on the thread of the call instead of the main thread.
 */
public final class StandInLogin {

    private static final String SERVER_ID = "standin";
    private static final String USERNAME = "reader1";
    private static final String PASSWORD = "secret1";

    private StandInLogin() {
    }

    /**
     * Logs reader1 in to the DAISY Online service at url (the stand-in's, or one in front of it).
     */
    public static BasicSession logIn(String url) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        setOnline(true);

        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("url", url);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("daisy.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.update("server", values, "id = ?", new String[]{SERVER_ID});
        }
        Server server = DatabaseManager.getInstance().queryById(Server.class, SERVER_ID);

        BasicUser user = new BasicUser(server, USERNAME);
        user.setPassword(PASSWORD);
        DatabaseManager.getInstance().createOrUpdate(user);
        BasicSession session = new BasicSession(user);
        session.setCookie(ServiceManager.getInstance().requestBasicLogin(server, USERNAME, PASSWORD).blockingGet());
        SessionManager.getInstance().setCurrent(session);
        return session;
    }

    /**
     * Puts the titles on the user's bookshelf as the bookshelf stores it; ids the server does not
     * know get a content of their own.
     */
    public static List<Content> shelve(BasicSession session, String... contentIds) {
        List<ContentListResponse.ContentItem> items = ServiceManager.getInstance()
                .requestContent(session, ContentType.NEW, ContentType.ISSUED).blockingGet();
        List<Content> contents = new ArrayList<>();
        for (String id : contentIds) {
            ContentListResponse.ContentItem item = Stream.of(items).filter(i -> i.id.equals(id)).findFirst().orElse(null);
            if (item == null) {
                item = new ContentListResponse.ContentItem();
                item.id = id;
                item.title = id;
            }
            contents.add(new Content(item, session.getUser()));
        }
        session.getUser().setContentList(contents);
        return contents;
    }

    /**
     * Online is a validated Wi-Fi network that reaches the internet; offline is no network.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(connectivityManager);
        shadow.setDefaultNetworkActive(online);
        if (online) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadow.setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        }
    }

    /**
     * Runs what is posted to the main thread until the condition holds, for at most 30 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static void tearDown() {
        RxAndroidPlugins.reset();
    }
}
