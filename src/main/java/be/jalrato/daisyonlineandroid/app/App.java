package be.jalrato.daisyonlineandroid.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.Database;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

/**
 * The application class named in the manifest: sets up the database, the configuration, the
 * sessions, analytics and the download workers, in that order.
 */
public class App extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, Configuration.Provider {

    private static final String DATABASE_NAME = "daisy.db";
    private static final int DATABASE_VERSION = 13;
    private static final int DOWNLOAD_THREADS = 3;

    /**
     * Posted on the RxBus when the server tells how often bookmarks are to be synced.
     */
    public static class PeriodBookmark {

        public final int seconds;

        public PeriodBookmark(int seconds) {
            this.seconds = seconds;
        }
    }

    /**
     * Activities started and not yet stopped: the app is in the foreground while one is.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();

        Storage.getInstance().initialize(this);
        NetworkManager.getInstance().initialize(this);
        // The manifest declares no WorkManager initializer: it starts on demand, with the
        // configuration this class provides.
        WorkManager.getInstance(this);

        DatabaseManager.getInstance().initialize(new Database(this, DATABASE_NAME, DATABASE_VERSION), true);

        // The configuration must be loaded before SessionManager is first touched: it reads it.
        Application.getInstance().initialize(this);
        SessionManager.getInstance().initialize();
        AnalyticsManager.getInstance().initialize(this);

        DownloadManager.getInstance().initialize(this, Application.getInstance().getUserAgent().toString(), DOWNLOAD_THREADS);

        registerActivityLifecycleCallbacks(this);

        RxBus.getInstance().register(PeriodBookmark.class,
                event -> SystemSettings.set(SystemSetting.BOOKMARK_SYNC_REPEAT_TIME, event.seconds));
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public void onActivityResumed(Activity activity) {}

    @Override public void onActivityPaused(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override public void onActivityDestroyed(Activity activity) {}
}
