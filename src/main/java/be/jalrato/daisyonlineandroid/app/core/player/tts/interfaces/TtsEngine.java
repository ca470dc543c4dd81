/*
 * Text-to-speech engine contract: synthesize one string or a list into an Observable of Uris;
 * disposable.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces;

import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public interface TtsEngine extends Disposable
{
  Observable<Uri> synthesize(String text);
  Observable<Uri> synthesize(List<String> list);
}
