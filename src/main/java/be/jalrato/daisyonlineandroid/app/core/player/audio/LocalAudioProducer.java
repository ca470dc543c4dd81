/*
 * Turns a book node into a playable Uri from local storage. The book supplies the node's audio
 * file. If that file already exposes a Uri, it is emitted as is. Otherwise its bytes are copied
 * into a new file in the TTS temp directory once the observable is subscribed, and that file's Uri
 * is emitted.
 */
package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.content.Context;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class LocalAudioProducer implements AudioProducer<Node> {

    private final AsyncDaisyBook daisyBook;
    private final Context context;

    public LocalAudioProducer(AsyncDaisyBook daisyBook, Context context) {
        this.daisyBook = daisyBook;
        this.context = context;
    }

    @Override
    public Observable<Uri> getAudio(Node node) {

        IFile tmp = daisyBook.getAudioFile(node);

        // The file is checked when getAudio is called, before any subscription, and a null or
        // missing file gives an error observable.
        if (tmp == null || !tmp.exists())
            return Observable.error(new Throwable("File does not exist."));

        if (tmp.getUri() != Uri.EMPTY)
            return Observable.just(tmp.getUri());

        // Copy the audio into a temporary file and emit its Uri
        return Observable.create((ObservableEmitter<Uri> emitter) -> {
            // A random UUID name keeps copies for different nodes, or repeated requests, from
            // overwriting each other.
            String uuid = UUID.randomUUID().toString();
            File file = new File(Storage.getInstance().getTtsTempFile(), uuid);
            // An IOException here is thrown from the create callback, which RxJava passes to the
            // subscriber as onError.
            file.createNewFile();

            try (OutputStream output = new FileOutputStream(file)) {
                try (InputStream input = tmp.getInputStream(context)) {
                    byte[] buf = new byte[8192];

                    // Reads 8192 bytes at a time until read returns -1, and stops early once the
                    // subscriber disposes.
                    while (!emitter.isDisposed()) {
                        int length = input.read(buf);
                        if (length == -1)
                            break;
                        output.write(buf, 0, length);
                    }

                    output.close();
                    input.close();
                    emitter.onNext(Uri.fromFile(file));
                }
                emitter.onComplete();
            } catch (Exception ex) {
                // Read and write failures reach the subscriber here.
                emitter.onError(ex);
            }
        });
    }
}
