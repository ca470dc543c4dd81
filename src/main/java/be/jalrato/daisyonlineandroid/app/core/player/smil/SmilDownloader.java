package be.jalrato.daisyonlineandroid.app.core.player.smil;

import be.jalrato.daisyonlineandroid.app.core.download.ContentDownload;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.State;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;

/**
 * Downloads the SMIL files of a content that are not on the device yet, ahead of everything else,
 * so the whole book can be parsed. Content read from its own files has no resources and succeeds
 * at once.
 */
public class SmilDownloader implements Disposable {

    private ContentDownload download;
    private boolean disposed;

    /**
     * Emits the SMIL files of the content once all are on the device.
     */
    public Single<List<IFile>> download(Content content) {
        return Single.create(emitter -> {
            List<IFile> files = Stream.of(content.getResources())
                    .filter(Resource::isSmil)
                    .map(Resource::getFile)
                    .toList();

            download = new ContentDownload.Builder(content)
                    .filter(Resource::isSmil)
                    .priority(Request.Priority.HIGH)
                    .callback(d -> {
                        if (d.getState() == State.SUCCESS) {
                            emitter.onSuccess(files);
                        } else if (d.getState() == State.FAILED || d.getState() == State.CANCELLED) {
                            emitter.onError(new IOException("The SMIL files could not be downloaded"));
                        }
                    })
                    .build();

            DownloadManager.getInstance().enqueue(download);
        });
    }

    @Override
    public void dispose() {
        disposed = true;
        if (download != null) {
            download.dispose();
            DownloadManager.getInstance().cancel(download);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
