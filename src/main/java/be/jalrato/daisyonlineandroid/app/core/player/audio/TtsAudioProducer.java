/*
 * Produces audio for a node by speech synthesis. The node's TTS text is split by
 * BaseTtsEngine.splitText and handed to the engine, whose observable supplies the Uris. Disposal
 * passes through to that engine.
 */
package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces.TtsEngine;
import be.jalrato.daisyonlineandroid.daisyparser.Node;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class TtsAudioProducer implements AudioProducer<Node>, Disposable {

    private final TtsEngine engine;

    public TtsAudioProducer(TtsEngine engine) {
        this.engine = engine;
    }

    @Override
    public Observable<Uri> getAudio(Node node) {

        String text = node.getTtsText();

        // Empty or null text becomes a single space, so splitText always receives non-empty input.
        if (TextUtils.isEmpty(text))
            text = " ";

        return engine.synthesize(
            BaseTtsEngine.splitText(text)
        );
    }

    @Override
    public void dispose() {
        // The engine given to the constructor is disposed too, not only this wrapper.
        engine.dispose();
    }

    @Override
    public boolean isDisposed() {
        return engine.isDisposed();
    }
}
