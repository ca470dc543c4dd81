/*
 * Keeps one media-style notification in step with the player and the media session. The
 * constructor creates the channel, registers a receiver for the button broadcasts and listens to
 * the player and the RxBus, then posts the first notification. Every post goes through update,
 * which rebuilds the notification from the player's playWhenReady and the session's current
 * metadata. A button press comes back as a broadcast within this package and reaches the action
 * callback as its action string. dispose undoes each registration and removes the notification,
 * and any update after that is ignored.
 */
package be.jalrato.daisyonlineandroid.app.core.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

import com.google.android.exoplayer2.Player;

import io.reactivex.disposables.Disposable;

/**
 * The media notification of the player: book title and author from the media session, and
 * previous, play or pause, next and stop buttons whose actions go to the action callback. It is
 * posted again whenever playback starts or stops and on an InvalidateDaisyPlayerNotification.
 * Swiping it away (possible while paused) tells the listener it was canceled.
 */
public class DaisyPlayerNotificationManager implements Disposable, Player.Listener {

    /**
     * Post on the RxBus to have the notification posted again.
     */
    public static class InvalidateDaisyPlayerNotification {
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);
        void onNotificationCanceled();
    }

    /**
     * One fixed id, so each update replaces the notification already shown instead of adding
     * another, and cancel in dispose removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Each action is the broadcast of one button's pending intent and an entry in the receiver's
     * filter; the callback gets the string unchanged.
     */
    private static final String ACTION_PLAY = "be.jalrato.daisyonlineandroid.action.play";
    private static final String ACTION_PAUSE = "be.jalrato.daisyonlineandroid.action.pause";
    private static final String ACTION_NEXT = "be.jalrato.daisyonlineandroid.action.next";
    private static final String ACTION_PREVIOUS = "be.jalrato.daisyonlineandroid.action.prev";
    private static final String ACTION_STOP = "be.jalrato.daisyonlineandroid.action.stop";
    private static final String ACTION_DISMISS = "be.jalrato.daisyonlineandroid.action.dismiss";

    private final Service service;
    private final String channelId;
    private final MediaSession.Token token;
    private final Player player;
    private final NotificationListener listener;
    private final Callback<String> actionCallback;
    private final Disposable invalidation;
    /**
     * Set once by dispose and never cleared; update checks it, so nothing is posted again after
     * the notification is canceled.
     */
    private boolean disposed;

    /**
     * Only ACTION_DISMISS, sent by the delete intent when the user swipes the notification away,
     * goes to the listener; every other registered action goes to the action callback.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DISMISS.equals(intent.getAction())) {
                listener.onNotificationCanceled();
            } else {
                actionCallback.invoke(intent.getAction());
            }
        }
    };

    public DaisyPlayerNotificationManager(Service service,
                                          String channelId,
                                          MediaSession.Token token,
                                          Player player,
                                          NotificationListener listener,
                                          Callback<String> actionCallback) {
        this.service = service;
        this.channelId = channelId;
        this.token = token;
        this.player = player;
        this.listener = listener;
        this.actionCallback = actionCallback;

        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is made before the first update below.
        createChannel(service, channelId);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_PLAY, ACTION_PAUSE, ACTION_NEXT, ACTION_PREVIOUS, ACTION_STOP, ACTION_DISMISS}) {
            filter.addAction(action);
        }
        // Not exported, so only broadcasts from within the app reach the receiver; broadcast()
        // sets this package on its intents so they are delivered here.
        ContextCompat.registerReceiver(service, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        player.addListener(this);
        invalidation = RxBus.getInstance().register(InvalidateDaisyPlayerNotification.class, event -> update());

        // Posted last, once the fields, channel, receiver and both listeners are in place.
        update();
    }

    /**
     * The player's notification channel, which must exist before its first notification is shown.
     */
    public static void createChannel(Context context, String channelId) {
        // Below O there are no channels, and build then uses the builder that takes none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.player_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Redraws on every playWhenReady change, so the play or pause button and the ongoing flag
     * follow the player.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        update();
    }

    private void update() {
        if (disposed) return;
        Notification notification = build();
        getNotificationManager().notify(NOTIFICATION_ID, notification);
        listener.onNotificationStarted(NOTIFICATION_ID, notification);
    }

    private Notification build() {
        // playWhenReady rather than actual playback, so while the player buffers with play
        // requested it still shows the pause button and stays ongoing.
        boolean playing = player.getPlayWhenReady();

        String title = service.getString(R.string.app_name);
        String author = null;
        // A new MediaController on each build reads the metadata the session holds at that moment;
        // without metadata or a title, the app name is shown and no author.
        MediaMetadata metadata = new MediaController(service, token).getMetadata();
        if (metadata != null && metadata.getString(MediaMetadata.METADATA_KEY_TITLE) != null) {
            title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            author = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        }

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(service, channelId)
                : new Notification.Builder(service);

        // Null when the package has no launch activity; then tapping the notification opens
        // nothing.
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());

        // Ongoing only while playing, so it can be swiped away only when paused, which fires the
        // delete intent. The compact view shows actions 0, 1 and 2 (previous, play or pause,
        // next); stop appears only when expanded.
        return builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(author)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .setContentIntent(launch != null ? PendingIntent.getActivity(service, 0, launch, PendingIntent.FLAG_IMMUTABLE) : null)
                .setDeleteIntent(broadcast(ACTION_DISMISS))
                .addAction(action(android.R.drawable.ic_media_previous, R.string.player_previous, ACTION_PREVIOUS))
                .addAction(playing
                        ? action(android.R.drawable.ic_media_pause, R.string.player_pause, ACTION_PAUSE)
                        : action(android.R.drawable.ic_media_play, R.string.player_play, ACTION_PLAY))
                .addAction(action(android.R.drawable.ic_media_next, R.string.player_next, ACTION_NEXT))
                .addAction(action(android.R.drawable.ic_menu_close_clear_cancel, R.string.player_stop, ACTION_STOP))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    private Notification.Action action(int icon, int title, String action) {
        return new Notification.Action.Builder(
                android.graphics.drawable.Icon.createWithResource(service, icon),
                service.getString(title),
                broadcast(action)
        ).build();
    }

    private PendingIntent broadcast(String action) {
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // The request code is the action string's hash code; since the intents already differ by
        // action, each button keeps its own pending intent.
        return PendingIntent.getBroadcast(service, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void dispose() {
        // A second call returns here, so the receiver is not unregistered twice, which would
        // throw.
        if (disposed) return;
        disposed = true;
        invalidation.dispose();
        player.removeListener(this);
        service.unregisterReceiver(receiver);
        // Removed last, after every source that could post it again has been detached.
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
