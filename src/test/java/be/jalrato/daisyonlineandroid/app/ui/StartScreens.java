package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the start-up and account screens as the launcher does: starts an activity, runs the main
 * thread's tasks while background work finishes, and follows the activity the app starts next.
 * Leaves the app's singletons as a fresh install has them: no session, nothing cached.
 */
final class StartScreens {

    private final List<ActivityController<?>> started = new ArrayList<>();

    StartScreens() {
        // The splash screen redraws itself until the app moves on: frames come at a display's pace.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        resetSessions();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs main thread tasks until the activity starts another one (within 15 s); returns its intent or null. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null, 15_000);
        return next[0];
    }

    /**
     * Starts the activity the given one starts next, which must be of the given type; the given
     * one ends as on a device when it finished itself.
     */
    <T extends Activity> T follow(Activity activity, Class<T> expected) throws Exception {
        Intent next = next(activity);
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        if (activity.isFinishing()) {
            for (ActivityController<?> controller : started) {
                if (controller.get() == activity) controller.pause().stop().destroy();
            }
        }
        return start(expected, next);
    }

    /** Runs main thread tasks until the condition holds or the time is up; returns the condition. */
    static boolean settle(BooleanSupplier until, long millis) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            if (looper.getNextScheduledTaskTime().isZero()) {
                // Nothing due: time passes, as it does on a device, so the next frame comes.
                Thread.sleep(10);
                looper.idleFor(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
        return true;
    }

    /** Lays the view out on a phone screen, so a list binds its rows. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Points the stored server at the stand-in's service, as servers.json does at 127.0.0.1:8480. */
    static void pointServerAt(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        String path = RuntimeEnvironment.getApplication().getDatabasePath("daisy.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.update("server", values, "id = ?", new String[]{"standin"});
        }
    }

    /** No session, current or known. */
    static void resetSessions() {
        SessionManager.getInstance().getSessions().clear();
        ReflectionHelpers.setField(SessionManager.getInstance(), "mCurrent", null);
    }

    void close() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (Key key : new Key[]{Key.STARTUP_OPTION, Key.SELECTED_SERVER, Key.AUTHORIZATION_CODE,
                Key.ONBOARDING_FROM_LOGIN, Key.SEARCH_QUERY, Key.READABLE}) {
            Cache.remove(key);
        }
        resetSessions();
    }
}
