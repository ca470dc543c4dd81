/*
 * Synthesizes text into temp audio files with a native voice engine loaded through
 * System.loadLibrary. loadEngine creates the engine lazily on the first request from five files in
 * a per-language folder under the TTS directory, caches it in the engine field, and dispose frees
 * it. synthesize loads or reuses the engine, then synthText, on the io scheduler, writes each text
 * to its own uuid-named file and emits the Uris in input order before completing.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;

import com.cereproc.cerevoice_eng.CPRC_VOICE_LOAD_TYPE;
import com.cereproc.cerevoice_eng.SWIGTYPE_p_CPRCEN_engine;
import com.cereproc.cerevoice_eng.cerevoice_eng;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CereprocTtsEngine extends BaseTtsEngine {

    private static final String TAG = "CereprocTtsEngine";

    private static final String CERT_FILE_NAME = "tts.crt";
    private static final String KEY_FILE_NAME = "tts.key";
    private static final String ROOT_CERT_FILE_NAME = "tts.pem";
    private static final String LICENSE_FILE_NAME = "tts.lic";
    private static final String VOICE_FILE_NAME = "tts.voice";
    /**
     * Used only to size and create the AudioTrack in loadEngine.
     */
    private static final int SAMPLE_RATE_IN_HZ = 44000;

    /**
     * Cached native handle; null until the first successful load and again after dispose.
     */
    private SWIGTYPE_p_CPRCEN_engine engine;

    static {
        // Runs once when the class loads, before any native call.
        System.loadLibrary("cerevoice_eng");
    }

    public CereprocTtsEngine(TtsLocale ttsLocale) {
        super(ttsLocale);
    }

    public CereprocTtsEngine() {
        super();
    }

    @Override
    public String getEngineId(Context context) {
        return "cereproc";
    }

    @Override
    public boolean localeExists() {
        // Checks the voice file only, while loadEngine requires all five files.
        String fileRoot = storage.getTtsDir().getAbsolutePath() + "/" + getTtsLocale().getLocale().getLanguage() + "/";
        return new File(fileRoot + VOICE_FILE_NAME).exists();
    }

    @Override
    public Observable<Uri> synthesize(String text) {
        return synthesize(Collections.singletonList(text));
    }

    @Override
    public Observable<Uri> synthesize(List<String> texts) {
        // Only the first text is checked; an empty first entry or a disposed engine makes the
        // request fail with a plain Throwable.
        if (!TextUtils.isEmpty(texts.get(0)) && !isDisposed()) {
            return loadEngine()
                    .toObservable()
                    .flatMap(cprcen_engine ->
                            synthText(texts, cprcen_engine)
                                    .subscribeOn(Schedulers.io()));
        }
        return Observable.error(Throwable::new);

    }

    @Override
    public void dispose() {
        super.dispose();
        if (engine != null) {
            // Clearing the field after freeing the handle means a later loadEngine builds a new
            // engine rather than reusing a freed one.
            cerevoice_eng.CPRCEN_engine_delete(engine);
            engine = null;
        }
    }

    /**
     * Synchronized so concurrent callers cannot build two engines; the work runs eagerly on the
     * calling thread, not on subscription.
     */
    private synchronized Single<SWIGTYPE_p_CPRCEN_engine> loadEngine() {
        if (engine != null) {
            return Single.just(engine);
        }
        int minBufferSize = AudioTrack.getMinBufferSize(
                SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);

        SWIGTYPE_p_CPRCEN_engine cprcen_engine = cerevoice_eng.CPRCEN_engine_new();

        String fileRoot = storage.getTtsDir().getAbsolutePath() + "/" + getTtsLocale().getLocale().getLanguage() + "/";

        String voiceFileUrl = fileRoot + VOICE_FILE_NAME;
        String licenseFileUrl = fileRoot + LICENSE_FILE_NAME;
        String pemFileUrl = fileRoot + ROOT_CERT_FILE_NAME;
        String certFileUrl = fileRoot + CERT_FILE_NAME;
        String keyFileUrl = fileRoot + KEY_FILE_NAME;

        // If any file is missing, the new handle is freed and the field stays null, so the next
        // request tries the load again.
        if (!(new File(voiceFileUrl).exists() &&
                new File(licenseFileUrl).exists() &&
                new File(pemFileUrl).exists() &&
                new File(certFileUrl).exists() &&
                new File(keyFileUrl).exists())) {
            cerevoice_eng.CPRCEN_engine_delete(cprcen_engine);
            return Single.error(new Exception("Missing cereproc file"));
        }

        if (!loadVoice(cprcen_engine, licenseFileUrl, voiceFileUrl, pemFileUrl, certFileUrl, keyFileUrl)) {
            cerevoice_eng.CPRCEN_engine_delete(cprcen_engine);
            return Single.error(Throwable::new);
        }

        // A channel id of zero is treated as failure.
        int channelId = cerevoice_eng.CPRCEN_engine_open_default_channel(cprcen_engine);
        if (channelId == 0) {
            cerevoice_eng.CPRCEN_engine_delete(cprcen_engine);
            return Single.error(Throwable::new);
        }

        // The engine reports the rate as text; a non-numeric value makes parseInt throw straight
        // out of loadEngine instead of through the Single.
        String s_sample_rate = cerevoice_eng.CPRCEN_channel_get_voice_info(cprcen_engine, channelId, "SAMPLE_RATE");

        int sample_rate = Integer.parseInt(s_sample_rate);
        track.stop();
        track.flush();
        track.setPlaybackRate(sample_rate);
        track.play();
        // The handle is cached only after every step has succeeded.
        engine = cprcen_engine;
        return Single.just(cprcen_engine);
    }

    private boolean loadVoice(
            SWIGTYPE_p_CPRCEN_engine cprcen_engine,
            String licenseFileUrl,
            String voiceFileUrl,
            String pemFileUrl,
            String certFileUrl,
            String keyFileUrl) {
        // A zero result from the native loader means the voice did not load.
        return cerevoice_eng.CPRCEN_engine_load_voice(
                cprcen_engine,
                voiceFileUrl,
                "",
                CPRC_VOICE_LOAD_TYPE.CPRC_VOICE_LOAD_EMB,
                licenseFileUrl,
                pemFileUrl,
                certFileUrl,
                keyFileUrl) != 0;
    }

    private Observable<Uri> synthText(List<String> texts, SWIGTYPE_p_CPRCEN_engine engine) {
        return Observable.create(emitter -> {
            // Locking on the shared handle serializes synthesis across concurrent subscriptions
            // that reuse the cached engine.
            synchronized (engine) {
                for (String text : texts) {
                    // Once the subscriber is gone, remaining texts are skipped and no completion
                    // is sent.
                    if (!emitter.isDisposed()) {
                        String uuid = UUID.randomUUID().toString();
                        File file = new File(storage.getTtsTempFile(), uuid);
                        cerevoice_eng.CPRCEN_engine_speak_to_file(engine, text, file.getAbsolutePath());
                        emitter.onNext(Uri.fromFile(file));
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        });
    }

}
