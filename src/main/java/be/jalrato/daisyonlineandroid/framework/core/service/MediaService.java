package be.jalrato.daisyonlineandroid.framework.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.IBinder;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * Base of a service that plays audio. It owns the media session (media buttons and the playback
 * state shown by the system), the audio focus and the headphone unplug broadcast, and hands them
 * to the subclass through the hooks below. Clients bind to it and get the instance through
 * {@link Binder}.
 */
public abstract class MediaService extends Service {

    public interface MediaButtonListener {

        void onMediaButtonPlay();

        void onMediaButtonPause();

        void onMediaButtonNext();

        void onMediaButtonPrevious();
    }

    public class Binder extends android.os.Binder {

        public MediaService getService() {
            return MediaService.this;
        }
    }

    /**
     * Set while an instance is created and not yet destroyed.
     */
    private static boolean running;

    public static Intent getIntent(Context context, Class<? extends MediaService> service) {
        return new Intent(context, service);
    }

    public static boolean isRunning() {
        return running;
    }

    protected MediaSession mediaSession;

    private final Binder binder = new Binder();
    private AudioManager audioManager;
    private MediaButtonListener mediaButtonListener;

    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusChanged(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            audioFocusChanged(false);
        }
    };

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            onHeadPhonesDisconnected();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaSession = new MediaSession(this, getClass().getSimpleName());
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override public void onPlay() {
                if (mediaButtonListener != null) mediaButtonListener.onMediaButtonPlay();
            }

            @Override public void onPause() {
                if (mediaButtonListener != null) mediaButtonListener.onMediaButtonPause();
            }

            @Override public void onSkipToNext() {
                if (mediaButtonListener != null) mediaButtonListener.onMediaButtonNext();
            }

            @Override public void onSkipToPrevious() {
                if (mediaButtonListener != null) mediaButtonListener.onMediaButtonPrevious();
            }
        });

        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(noisyReceiver);
        audioManager.abandonAudioFocus(focusChangeListener);
        mediaSession.setActive(false);
        mediaSession.release();
        super.onDestroy();
    }

    protected void setMediaButtonListener(MediaButtonListener mediaButtonListener) {
        this.mediaButtonListener = mediaButtonListener;
    }

    protected void setMediaSessionActive() {
        mediaSession.setActive(true);
    }

    /**
     * Asks for audio focus for music; a later loss or gain arrives in audioFocusChanged.
     */
    protected void requestFocus() {
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Shows playing or paused to the system, with the transport actions the media buttons use.
     */
    protected void setMediaPlaybackState(boolean playing) {
        mediaSession.setPlaybackState(new PlaybackState.Builder()
            .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
            .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
            .build());
    }

    /**
     * Shows the title and creator of the content being played.
     */
    protected void updateMediaSession(Content content) {
        mediaSession.setMetadata(new MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, content.getTitle())
            .putString(MediaMetadata.METADATA_KEY_ARTIST, content.getCreator())
            .build());
    }

    /**
     * The headphones were unplugged, so sound would now come from the speaker.
     */
    protected void onHeadPhonesDisconnected() {
    }

    /**
     * The audio focus was gained (true) or lost (false).
     */
    protected void audioFocusChanged(boolean gained) {
    }
}
