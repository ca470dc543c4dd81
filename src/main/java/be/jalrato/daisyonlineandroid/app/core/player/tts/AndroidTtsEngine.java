/*
 * Turns text into audio files through the platform TextToSpeech service and emits one file Uri per
 * synthesized chunk. Construction starts the service asynchronously, and onInit reports the
 * outcome through valve. synthesize waits until valve reports true, then builds the request on the
 * io scheduler. synthText stops any queued speech, splits texts that are too long at spaces,
 * registers each chunk's random utterance id with the shared ProgressListener, and writes each
 * chunk to a temp file named by that id. The listener, called back by the service, emits each
 * finished file and completes the stream once every chunk of the latest request is done.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.content.Context;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AndroidTtsEngine extends BaseTtsEngine implements TextToSpeech.OnInitListener {
    
    /**
     * Carries the outcome of service start-up; as a BehaviorSubject it replays the last value, so
     * a request that subscribes after onInit still sees it.
     */
    protected final BehaviorSubject<Boolean> valve = BehaviorSubject.create();

    /**
     * Set only by a successful onInit; lets isInitialized() skip waiting on valve.
     */
    protected boolean isInitialized;

    protected TextToSpeech tts;
    /**
     * Longest string the service accepts per utterance, read once in init; texts longer than this
     * are split in synthText.
     */
    private int maxLength;
    /**
     * One listener serves every request, so each new request replaces the emitter and key set of
     * the previous one.
     */
    private final ProgressListener progressListener = new ProgressListener();

    public AndroidTtsEngine(Context context) {
        init(context);
    }

    public AndroidTtsEngine(Context context, TtsLocale ttsLocale) {
        super(ttsLocale);
        init(context);
    }

    /**
     * Results at or above LANG_AVAILABLE count as supported; the negative codes for missing data
     * or an unsupported language do not.
     */
    public boolean localeExists() {
        int result = tts.isLanguageAvailable(getTtsLocale().getLocale());
        return result >= TextToSpeech.LANG_AVAILABLE;
    }

    public String getEngineId(Context context) {
        return "com.google.android.tts";
    }

    /**
     * Invoked after the TextToSpeech constructor in init; on success the locale is applied before
     * valve opens, so waiting requests use the chosen language.
     */
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(getTtsLocale().getLocale());
            isInitialized = true;
            valve.onNext(true);
        } else {
            valve.onNext(false);
        }
    }

    @Override
    public Observable<Uri> synthesize(String text) {
        return synthesize(Collections.singletonList(text));
    }

    @Override
    public Observable<Uri> synthesize(List<String> textList) {
        return isInitialized()
                .toObservable()
                .flatMap(ignored -> synthText(textList)
                        .subscribeOn(Schedulers.io()));
    }

    @Override
    public void dispose() {
        super.dispose();
        tts.setOnUtteranceProgressListener(null);
        tts.stop();
        tts.shutdown();
    }

    protected void init(Context context) {
        // The overridable getEngineId is called during construction, and onInit can arrive later,
        // which is why requests are gated on valve.
        tts = new TextToSpeech(context, this, getEngineId(context));
        maxLength = TextToSpeech.getMaxSpeechInputLength();
        tts.setOnUtteranceProgressListener(progressListener.listener);
    }

    private Single<Boolean> isInitialized() {
        // Defers a single true until valve emits true; a false from a failed start is filtered
        // out.
        if (!isInitialized) {
            return Single.<Boolean>create(emitter -> emitter.onSuccess(true))
                    .delaySubscription(valve.filter(isInitialized -> isInitialized));
        } else {
            return Single.just(isInitialized);
        }
    }

    private Observable<Uri> synthText(List<String> textList) {
        // After dispose the request fails with a plain Throwable.
        if (!isDisposed()) {
            return Observable.create(emitter -> {
                // Stopping first drops utterances of a previous request still queued in the
                // service.
                tts.stop();
                List<String> pieces = new ArrayList<>();
                for (String text : textList) {
                    // Example with maxLength 10 and "aaaa bbbb cccc": "aaaa" starts a chunk,
                    // 4+1+4=9<10 appends "bbbb", 9+1+4=14 is not below 10 so "aaaa bbbb" is
                    // stored, and "cccc" becomes the last chunk; a single word longer than
                    // maxLength stays whole.
                    if (text.length() > maxLength) {
                        List<String> spaceParts = new ArrayList<>(Arrays.asList(text.split(" ")));
                        StringBuilder part = null;
                        while (!spaceParts.isEmpty()) {
                            if (part == null) {
                                part = new StringBuilder();
                                part.append(spaceParts.remove(0));
                            } else if (part.length() + 1 + spaceParts.get(0).length() < maxLength) {
                                part.append(" ");
                                part.append(spaceParts.remove(0));
                            } else {
                                pieces.add(part.toString());
                                part = null;
                            }
                        }
                        if (part != null) {
                            pieces.add(part.toString());
                        }
                    } else {
                        pieces.add(text);
                    }
                }
                // The countdown starts at the number of pieces, a long text counting once per
                // chunk. The stream completes after that many onDone calls.
                progressListener.setEmitter(emitter, pieces.size());
                for (String piece : pieces) {
                    // The uuid serves as both utterance id and file name, letting onDone rebuild
                    // the file path from the key alone.
                    String uuid = UUID.randomUUID().toString();
                    HashMap<String, String> temp = new HashMap<>();
                    temp.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uuid);
                    // The key is registered before synthesis starts, so an early onDone still
                    // finds it.
                    progressListener.addKey(uuid);
                    tts.synthesizeToFile(piece, temp, new File(storage.getTtsTempFile(), uuid).getAbsolutePath());
                }
            });
        }
        return Observable.error(new Throwable());
    }

    /**
     * Bridges service callbacks, which arrive on another thread, to the current emitter; every
     * access to its state holds this object's monitor.
     */
    private static class ProgressListener {

        private int size = 0;
        private ObservableEmitter<Uri> emitter;
        /**
         * Utterance ids of the current request; removing an id on completion makes a repeated
         * onDone for it count once.
         */
        private final Set<String> keys = new HashSet<>();

        public synchronized void setEmitter(ObservableEmitter<Uri> emitter, int size) {
            this.size = size;
            this.emitter = emitter;
            keys.clear();
        }

        private synchronized void addKey(String key) {
            keys.add(key);
        }

        private final UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String key) {

            }

            @Override
            public void onDone(String key) {
                // The emitter is null before the first request. Callbacks after the subscriber has
                // gone, or for utterances of an earlier request, are dropped.
                synchronized (ProgressListener.this) {
                    if (emitter != null && !emitter.isDisposed() && keys.remove(key)) {
                        // Static context has no access to the engine's storage field, so the
                        // singleton supplies the same temp directory.
                        emitter.onNext(Uri.fromFile(new File(Storage.getInstance().getTtsTempFile(), key)));
                        size--;
                        if (size == 0) {
                            emitter.onComplete();
                        }
                    }
                }
            }

            @Override
            public void onError(String key) {
                synchronized (ProgressListener.this) {
                    if (emitter != null && !emitter.isDisposed() && keys.contains(key)) {
                        // A failing chunk of the current request ends the stream with an error
                        // whose message is the utterance id.
                        emitter.onError(new Throwable(key));
                    }
                }
            }
        };

    }
}
