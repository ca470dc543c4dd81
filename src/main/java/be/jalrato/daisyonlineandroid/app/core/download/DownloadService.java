/*
 * An Android foreground service that downloads a user's books on request. An ACTION_START intent
 * names a book id, which is looked up in the current user's content and periodicals lists. The
 * service then fetches its resource list from the server, wraps it in a user ContentDownload and
 * enqueues it with the DownloadManager. Each download has a progress notification under a summary
 * notification, and the download id is the notification id. Progress callbacks redraw that
 * notification. State callbacks end it: success builds a zip and marks the content available,
 * cancel and failure delete the audio files, and each outcome is posted on RxBus.
 * visibleNotifications counts active download notifications, and the service stops once it is
 * empty.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;
import be.jalrato.daisyonlineandroid.framework.core.service.Service;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service implements Download.OnProgressListener {
    public static final String ACTION_START = "be.jalrato.daisyonlineandroid.action.start";
    public static final String ACTION_CANCEL = "be.jalrato.daisyonlineandroid.action.cancel";
    public static final String ACTION_DISMISS = "be.jalrato.daisyonlineandroid.action.dismissNotification";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String NOTIFICATION_ID_KEY = "notificationId";
    /**
     * The action string contains this id and is the same for every download, so the cancel and
     * dismiss PendingIntents rely on request codes and action suffixes to stay distinct.
     */
    public static final String MAIN_NOTIFICATION_ID = "be.jalrato.daisyonlineandroid.downloadNotificationMainId";
    public static final String FINISHED_NOTIFICATION_GROUP_ID = "be.jalrato.daisyonlineandroid.downloadNotificationGroupID finished";
    public static final String NOTIFICATION_GROUP_ID = "be.jalrato.daisyonlineandroid.downloadNotificationGroupID";
    private static final int PROGRESS_MAX = 100;

    private CompositeDisposable cd;
    private NetworkManager networkManager;
    private SessionManager sessionManager;
    private ServiceManager serviceManager;
    private IDownloadManager downloadManager;
    /**
     * Assigned inside getNotificationBuilder rather than in init, so getNotificationBuilder must
     * run before any other notification call. onCreate and the uninitialized start path both call
     * it first.
     */
    private NotificationManager notificationManager;
    private boolean supportsNotificationGroup;
    /**
     * Stays false when onCreate returns early; onStartCommand then only meets the foreground
     * requirement and stops.
     */
    private boolean initialized;

    /**
     * Ids of download notifications still in progress, without the summary id. It is null until
     * init runs.
     */
    private List<Integer> visibleNotifications;

    @Override
    public void onCreate() {
        super.onCreate();
        // When the app is not in the foreground nothing is set up, and the service stops on its
        // first start command.
        if (!((App) getApplication()).isAppInForeground()) return;
        init();
        initialized = true;
        // Set before the summary notification is built, so that the builder can mark it as group
        // summary.
        supportsNotificationGroup = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        // 1998582274 is the id of the main (summary) notification
        startForeground(1998582274, getNotificationBuilder(1998582274, getString(R.string.app_name)).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initialized = false;
        if (cd != null) cd.dispose();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must call startForeground, so it posts the
        // summary notification and then stops at once. getNotificationBuilder does not touch the
        // still-null visibleNotifications here, because the summary id is excluded from that list.
        if(!initialized) {
            startForeground(1998582274, getNotificationBuilder(1998582274, getString(R.string.app_name)).build());
            stopForeground(true);stopSelf();
            return START_NOT_STICKY;
        }
        if (intent == null) return Service.START_NOT_STICKY;
        String action = intent.getAction();
        if (action == null) return Service.START_NOT_STICKY;
        if (action.equals(ACTION_START)) {
            String bookId = intent.getStringExtra(BOOK_ID_KEY);
            List<Content> list = new ArrayList<>();
            list.addAll(sessionManager.getCurrent().getUser().getContentList());
            list.addAll(sessionManager.getCurrent().getUser().getPeriodicalsList());
            // Looks in content first and then in periodicals, and takes the first item whose id
            // equals the extra. A missing extra matches nothing.
            Content model = Stream.of(list).filter(content -> content.getId().equals(bookId)).findFirst().orElse(null);
            if(model!=null)download(model);
            else if (visibleNotifications.isEmpty()) stopService();
        } else {
            // Cancel and dismiss intents carry the download id as the notification id; 0 is used
            // when the extra is absent.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);
            if (action.equals(ACTION_DISMISS)) {
                removeNotification(notificationId);
            } else if (action.contains(ACTION_CANCEL)) {
                downloadManager.cancel(notificationId);
            }
        }
        return START_NOT_STICKY;
    }

    private void init() {
        networkManager = NetworkManager.getInstance();
        serviceManager = ServiceManager.getInstance();
        downloadManager = DownloadManager.getInstance();
        sessionManager = SessionManager.getInstance();

        cd = new CompositeDisposable();
        visibleNotifications = new ArrayList<>();
    }

    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * When offline, the request is dropped. The service stops only if no other download is
     * showing, and otherwise keeps running.
     */
    private void download(Content content) {
        if (networkManager.online()) {
            boolean isWifiOnly =
                    sessionManager
                            .getCurrent()
                            .getUser()
                            .getSettings()
                            .get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);
            serviceManager
                    .requestResources(SessionManager.getInstance().getCurrent(),  content.getContentId())
                    .subscribe(
                            new SingleObserver<List<ContentResourcesResponse.Resource>>() {
                                Disposable disposable;

                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Kept in cd so that onDestroy disposes a request still in
                                    // flight. It is removed once the request completes.
                                    cd.add(d);
                                    disposable = d;
                                }

                                @Override
                                public void onSuccess(List<ContentResourcesResponse.Resource> resources) {
                                    // Must come before build, because a user download's requests
                                    // are built from getDownloadResources.
                                    content.setDownloadResources(resources);
                                    ContentDownload download = new ContentDownload.Builder(content)
                                            .callback(DownloadService.this::changeDownloadState)
                                            .isUserDownload(true)
                                            .isWifiOnly(isWifiOnly)
                                            .build();
                                    download.setOnProgressListener(DownloadService.this);

                                    // Posted before enqueue. getNotificationBuilder adds the id to
                                    // visibleNotifications, which the later state callback removes
                                    // it from.
                                    createNotification(download.getId(), content.getTitle());

                                    downloadManager.enqueue(download);

                                    cd.remove(disposable);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The same value a user ContentDownload takes as its id, so
                                    // the failure notice uses the id a download would have had. No
                                    // progress notification was registered, so removeNotification
                                    // only stops the service if nothing else is active.
                                    int notificationId = content.getDownloadId().hashCode();

                                    notificationManager.notify(
                                            notificationId,
                                            getCompletedNotificationBuilder(
                                                            content.getTitle(), R.string.downloadservice_status_failed)
                                                    .build());

                                    removeNotification(notificationId);

                                    e.printStackTrace();
                                    cd.remove(disposable);
                                }
                            });
        } else if (visibleNotifications.isEmpty()) {
            stopService();
        }
    }

    private void createNotification(int id, String title) {
        Notification notification = getNotificationBuilder(id, title).build();
        notificationManager.notify(id, notification);
    }

    /**
     * A progress of 100 or more is not posted; the state callback then replaces the notification.
     * Example: progress 42 shows "42%" and a bar at 42 of 100.
     */
    private void updateNotification(int id, String title, int progress) {
        NotificationCompat.Builder builder = getNotificationBuilder(id, title);
        builder.setContentText(progress + "%");
        if (progress < 100) {
            builder.setProgress(PROGRESS_MAX, progress, false);
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Boxing makes this remove the id as a value; remove(int) would treat it as a list index. This
     * only updates the bookkeeping, and callers cancel or replace the notification themselves.
     * stopForeground(true) also removes the summary.
     */
    private void removeNotification(int notificationId) {
        visibleNotifications.remove(Integer.valueOf(notificationId));
        if (visibleNotifications.isEmpty()) stopService();
    }

    /**
     * Runs on every state change of a download. It resolves the Content from the user's lists and
     * falls back to the database, ignoring the change if neither has it. Only SUCCESS, CANCELLED
     * and FAILED act.
     */
    private void changeDownloadState(ContentDownload download) {
        String id = download.getContent().getId();
        List<Content> list = new ArrayList<>();
        list.addAll(sessionManager.getCurrent().getUser().getContentList());
        list.addAll(sessionManager.getCurrent().getUser().getPeriodicalsList());
        Content model =  Stream
                .of(list)
                .filter(book -> book.getId().equals(id))
                .findFirst()
                .orElse(null);
        if(model==null)model = DatabaseManager.getInstance().queryById(Content.class, id);
        if (model == null) return;

        int notificationId = download.getId();
        switch (download.getState()) {
            case SUCCESS:
                final Content downloaded = model;
                // Zip building and setting FULLY_AVAILABLE run on an io thread, and the result is
                // observed on the main thread for the notification and bus work. The completed
                // notice reuses the download id, so it replaces the progress notification in
                // place.
                cd.add(
                        Single.<Boolean>create(
                                        emitter -> {
                                            // Build zip-file and set the state.
                                            downloaded.buildDownloadedContentZipFile();
                                            downloaded.setAvailability("FULLY_AVAILABLE");
                                            emitter.onSuccess(true);
                                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        o -> {
                                            // DISPLAY COMPLETED NOTIFICATION
                                            notificationManager.notify(
                                                    notificationId,
                                                    getCompletedNotificationBuilder(
                                                                    downloaded.getTitle(),
                                                                    R.string.downloadservice_status_completed)
                                                            .build());

                                            removeNotification(notificationId);

                                            RxBus.getInstance().post(new DownloadSucceededEvent(downloaded));
                                            downloaded.setPendingDownload(false);
                                        },
                                        e -> {
                                            // REPLACE PROGRESS NOTIFICATION WITH ERROR
                                            notificationManager.cancel(notificationId);
                                            // An error while building the zip counts as a failed
                                            // download: the files are deleted and a failure event
                                            // is posted.
                                            notificationManager.notify(
                                                    notificationId,
                                                    getCompletedNotificationBuilder(
                                                                    downloaded.getTitle(),
                                                                    R.string.downloadservice_status_failed)
                                                            .build());
                                            downloaded.deleteAudioFiles();
                                            downloaded.setPendingDownload(false);
                                            RxBus.getInstance().post(new DownloadFailedEvent(downloaded));

                                            removeNotification(notificationId);
                                        }));
                break;
            // A cancel removes the notification without showing a completion notice.
            case CANCELLED:
                notificationManager.cancel(notificationId);
                model.deleteAudioFiles();
                model.setPendingDownload(false);

                RxBus.getInstance().post(new DownloadCanceledEvent(model));

                removeNotification(notificationId);
                break;
            // The progress notification is cancelled first and a failure notice is posted under
            // the same id.
            case FAILED:
                notificationManager.cancel(notificationId);
                notificationManager.notify(
                        notificationId,
                        getCompletedNotificationBuilder(
                                        model.getTitle(), R.string.downloadservice_status_failed)
                                .build());
                model.deleteAudioFiles();
                model.setPendingDownload(false);

                RxBus.getInstance().post(new DownloadFailedEvent(model));

                removeNotification(notificationId);
                break;
            default:
                break;
        }
    }

    /**
     * Completion notices use their own group, separate from in-progress downloads. They rely on
     * the channel that getNotificationBuilder creates, which onCreate calls first. Tapping opens
     * SplashActivity as a launcher entry, and the notice removes itself when tapped.
     */
    private NotificationCompat.Builder getCompletedNotificationBuilder(String name, int messageId) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        getApplicationContext(),
                        "be.jalrato.daisyonlineandroid.downloadNotificationChannel");
        if (supportsNotificationGroup) {
            builder.setGroup(FINISHED_NOTIFICATION_GROUP_ID);
        }
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        builder.setContentTitle(name);
        // The message resource is formatted with the book title as its argument.
        builder.setContentText(getString(messageId, name));
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setSilent(true);
        Intent notificationIntent = new Intent(getBaseContext(), SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        int intentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same intent every time, so all completion notices share one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, intentFlags);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        return builder;
    }

    /**
     * Beyond returning a builder, this assigns notificationManager, creates the channel on Android
     * O and later, and adds any download id to visibleNotifications. updateNotification calls it
     * too, so each progress redraw goes through the same registration.
     */
    private NotificationCompat.Builder getNotificationBuilder(int id, String bookTitle) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "be.jalrato.daisyonlineandroid.downloadNotificationChannel",
                    "Book download",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.downloadservice_channel_description));
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        getApplicationContext(),
                        "be.jalrato.daisyonlineandroid.downloadNotificationChannel");
        if (supportsNotificationGroup) {
            builder.setGroup(NOTIFICATION_GROUP_ID);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        builder.setContentTitle(bookTitle);
        builder.setContentText(getString(R.string.downloadservice_status_busy));
        builder.setProgress(PROGRESS_MAX, 0, false);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setSilent(true);

        // Tapping Cancel sends a cancel intent back to this service, and onStartCommand passes it
        // to downloadManager.cancel with this id.
        Intent cancelNotificationIntent = new Intent(this, DownloadService.class);
        cancelNotificationIntent.setAction(ACTION_CANCEL + id);
        cancelNotificationIntent.putExtra(NOTIFICATION_ID_KEY, id);
        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) intentFlags = intentFlags | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelNotificationIntent, intentFlags);
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_delete, getString(R.string.downloadservice_action_cancel), cancelPendingIntent));

        // Dismissing the notification sends ACTION_DISMISS, which drops the id from
        // visibleNotifications. The request code is the id, so each notification keeps its own
        // delete intent.
        Intent dismissNotificationIntent = new Intent(this, DownloadService.class);
        dismissNotificationIntent.setAction(ACTION_DISMISS);
        dismissNotificationIntent.putExtra(NOTIFICATION_ID_KEY, id);
        PendingIntent dismissPendingIntent = PendingIntent.getService(this, id, dismissNotificationIntent, intentFlags);
        builder.setDeleteIntent(dismissPendingIntent);

        // The summary has no progress bar and no actions, shows the summary text and heads the
        // group where groups are supported.
        if (id == 1998582274) {
            builder.setProgress(0, 0, false)
                    .setContentText(getString(R.string.downloadservice_main_subtext))
                    .mActions.clear();
            if (supportsNotificationGroup) builder.setGroupSummary(true);
        }

        if (id != 1998582274)
            if (!visibleNotifications.contains(id)) visibleNotifications.add(id);

        return builder;
    }

    @Override
    public void onProgress(Download download) {
        // Only ContentDownloads carry a title to show, so other downloads are ignored.
        if (download instanceof ContentDownload) {
            Content content = ((ContentDownload) download).getContent();
            updateNotification(download.getId(), content.getTitle(), download.getProgress());
        }
    }

    /**
     * Posted on RxBus with the downloaded Content after the zip is built and the completion notice
     * is shown.
     */
    public static class DownloadSucceededEvent {
        public Content content;
        public DownloadSucceededEvent(Content content) {
            this.content = content;
        }
    }

    /**
     * Posted when a download fails or its zip cannot be built, after the audio files are deleted.
     */
    public static class DownloadFailedEvent {
        public Content content;
        public DownloadFailedEvent(Content content) {
            this.content = content;
        }
    }

    /**
     * Posted after a cancelled download's audio files are deleted.
     */
    public static class DownloadCanceledEvent {
        public Content content;
        public DownloadCanceledEvent(Content content) {
            this.content = content;
        }
    }
}
