/*
 * Drives AndroidTtsEngine against Robolectric's TextToSpeech shadow. It checks that a text longer
 * than the platform's input limit comes back as more than one synthesized file, in order, before
 * the files of the next text. Setup runs RxJava's io work on the calling thread and initializes
 * Storage with the application before any engine is made.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The platform engine writes each piece of text to a file; Robolectric's TextToSpeech, told to
 * succeed, writes the text itself into the file and reports it done at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidTtsEngineTest {

    @Before
    public void setUp() {
        // Trampoline runs io-scheduled work on the calling thread, so blockingGet returns with
        // every file already written.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Storage.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void speaksAllOfATextLongerThanTheEngineTakesAtOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AndroidTtsEngine engine = new AndroidTtsEngine(context, new TtsLocale("en"));
        // The test calls onInit with SUCCESS itself, as the platform would once the engine is
        // bound.
        engine.onInit(TextToSpeech.SUCCESS);
        Shadows.shadowOf(engine.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);

        StringBuilder longText = new StringBuilder("word");
        // The loop stops at the first length above the maximum, so the text ends at most five
        // characters beyond the limit.
        while (longText.length() <= TextToSpeech.getMaxSpeechInputLength()) {
            longText.append(" word");
        }

        List<Uri> files = engine.synthesize(Arrays.asList(longText.toString(), "Short")).toList().blockingGet();

        // the long text in two chunks, then the short one
        assertEquals(3, files.size());
        // The third file holds the short text; trim() ignores any whitespace around what was
        // written.
        assertEquals("Short", new String(Files.readAllBytes(new File(files.get(2).getPath()).toPath()), StandardCharsets.UTF_8).trim());
    }
}
