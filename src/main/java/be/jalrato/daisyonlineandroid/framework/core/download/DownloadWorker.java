/*
 * Each worker thread loops forever, taking requests from the shared IRequestProvider, writing each
 * to a .part file and renaming it to its target. A request whose target file already has content
 * is marked complete without a fetch. A failing request is retried at once by the same worker
 * until it exceeds RETRY_COUNT errors, and then its group is reported failed through the listener.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadListener;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IRequestProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DownloadWorker extends Thread {

    /**
     * A request gives up on its sixth error: errors 1 to 5 retry, and 6 > 5 reports the failure.
     */
    private static final int RETRY_COUNT = 5;

    private final IDownloadListener downloadListener;
    private final IRequestProvider requestProvider;
    private final OkHttpClient client;

    public DownloadWorker(OkHttpClient client, IRequestProvider requestProvider, IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        this.requestProvider = requestProvider;
        this.client = client;
        // Lowest thread priority, so downloads yield to the app's other threads.
        this.setPriority(MIN_PRIORITY);
    }


    @Override public void run() {
        super.run();

        while (true) {
            // Kept across inner iterations, so after an error the same request is tried again
            // instead of a new one being taken.
            Request request = null;
            // handle one request, retrying it on errors, then pick up the next one
            while (true) {
                if(request == null){
                    request = requestProvider.getRequest();
                }
                if (request != null) {

                    final File file = new File(request.getFile());
                    final File partFile = new File(request.getFile() + ".part");
                    try {
                        // An existing non-empty file counts as done; allowDownload drops this busy
                        // entry later, once it sees the request complete.
                        if (file.exists() && file.length() > 0) {
                            this.downloadListener.setActive(request.getGroupId());
                            request.setComplete(true);
                            break;
                        }
                        // A zero-length file is treated as a failed earlier download and replaced.
                        if (file.exists()) {
                            file.delete();
                        }

                        this.downloadListener.setActive(request.getGroupId());
                        this.download(request, file, partFile);
                        requestProvider.completeRequest(request);
                        request.setComplete(true);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();

                        // The partial file is deleted so the next attempt starts from zero bytes.
                        request.addError();
                        if (partFile.exists()) {
                            partFile.delete();
                        }
                        request.setError(e);
                        if (request.getErrors() > RETRY_COUNT) {
                            downloadListener.onError(request.getGroupId(), e);
                            requestProvider.completeRequest(request);
                            break;
                        }
                    }

                } else {
                    try {
                        // Blocks until the provider signals new requests or a network change, then
                        // the loop asks again.
                        requestProvider.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void download(Request request, File file, File partFile) throws Exception {

        new File(partFile.getParent()).mkdirs();

        // Returning here, or on cancel below, ends without an exception, so the caller still marks
        // the request complete with no file written.
        if (request.isCanceled() || request.isComplete()) return;

        if (partFile.exists()) partFile.delete();
        partFile.createNewFile();

        okhttp3.Request okRequest = new okhttp3.Request.Builder().url(request.getUrl()).build();
        Response response = client.newCall(okRequest).execute();

        // Integer division keeps only the status class: 206 / 100 = 2 passes, 304 / 100 = 3
        // throws.
        if (response.code() / 100 != 2) {
            response.close();
            throw new IOException(response.code() + ": " + response.message());
        }

        try (InputStream input = response.body().byteStream();
             OutputStream output = new FileOutputStream(partFile)) {

            byte data[] = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) {
                if (request.isCanceled()) {
                    response.body().close();
                    response.close();
                    input.close();
                    output.close();
                    partFile.delete();
                    return;
                }
                output.write(data, 0, count);
            }

            response.body().close();
            response.close();
            input.close();
            output.flush();
            output.close();

            // The target is created only by renaming a fully written .part file; a failed rename
            // is accepted when the target already exists.
            boolean hasRenamed = partFile.renameTo(file);
            if (!hasRenamed && !file.exists()) {
                throw new IOException("unable to rename file");
            }
        }
    }
}
