package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.net.Uri;

import io.reactivex.Observable;

/**
 * Class that extracts the audio from a source and prepares
 * it for playback
 *
 * @param <S> The source type
 */
public interface AudioProducer<S> {

    /**
     * Emits the playable Uri for the node, or an error when none can be produced.
     */
    Observable<Uri> getAudio(S node);
}
