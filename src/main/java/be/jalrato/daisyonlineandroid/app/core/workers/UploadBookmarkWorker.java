/*
 * Schedules and runs a background upload of one book's bookmarks once the device has a network
 * connection. scheduleBookmarkUpload packs a bookmark URI into the work input and enqueues it
 * under a name unique to that URI. When WorkManager later calls createWork, the worker requires an
 * active session, looks up the stored Content whose id is parsed from the URI, and resolves the
 * volume from the volume id in the same URI. It then asks BookmarkManager to sync and maps the
 * outcome to success, retry or failure.
 */
package be.jalrato.daisyonlineandroid.app.core.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.Single;

import java.util.List;

public class UploadBookmarkWorker extends RxWorker {

    /**
     * Database handle shared by all worker instances, used here only to look up Content rows.
     */
    private static final DatabaseManager db = DatabaseManager.getInstance();

    private static final String TAG = "BOOKMARK_UPLOAD_JOB";
    /**
     * Input-data key; despite its name it carries the whole bookmark URI, from which both the
     * content id and the volume id are parsed later.
     */
    private static final String CONTENT_ID = "contentId";

    /**
     * Enqueueing with REPLACE under TAG plus the URI means a second call for the same URI cancels
     * a request that has not yet run, so repeated saves of one bookmark collapse into one upload,
     * while different URIs get independent work.
     */
    public static void scheduleBookmarkUpload(String bookmarkUri) {

        // The request only becomes eligible to run while a network connection is present.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UploadBookmarkWorker.class)
                .setInputData(new Data.Builder()
                        .putString(CONTENT_ID, bookmarkUri).build()
                )
                .setConstraints(constraints)
                .addTag(TAG)
                .build();

        // Schedule the work under a unique name per bookmark URI, replacing any pending upload.
        WorkManager
                .getInstance()
                .enqueueUniqueWork(TAG + bookmarkUri, ExistingWorkPolicy.REPLACE, request);

    }

    public UploadBookmarkWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns the Content only when exactly one row has that content_id; zero matches and
     * duplicates both give null, which createWork turns into failure.
     */
    private Content getContent(String contentId) {

        List<Content> matchingContent = db.queryEquals(Content.class, "content_id", contentId);

        if (matchingContent.size() == 1) {
            return matchingContent.get(0);
        }

        return null;
    }

    /**
     * Opens the book from the content's directory and wraps the first volume whose directory name
     * equals the given id; returns null when the book has no volume list or none matches.
     */
    private Volume getVolume(Content content, String directoryId) {
        AsyncDaisyBook daisyBook = new AsyncDaisyBook(getApplicationContext(), content.getDirectory());

        List<be.jalrato.daisyonlineandroid.daisyparser.Volume> volumes = daisyBook.getVolumes();

        if (volumes != null) {
            for (be.jalrato.daisyonlineandroid.daisyparser.Volume volume : volumes) {
                if (volume.getDirectoryName().equals(directoryId)) {
                    return new Volume(content, volume);
                }
            }
        }
        return null;
    }

    /**
     * A SOAP fault ends the work for good with failure, while any other throwable gives retry, so
     * WorkManager runs the work again after its backoff.
     */
    private Result getResultForError(Throwable throwable) {
        Result result;

        if (throwable instanceof SoapFaultException) {
            // Don't retry on a SOAP fault.
            result = Result.failure();
        } else {
            // Retry on any other error.
            result = Result.retry();
        }

        return result;
    }

    /**
     * Fails at once when no session is current or the content cannot be resolved; otherwise the
     * sync Single decides: true becomes success, false becomes retry, and an error is turned into
     * a result by getResultForError instead of failing the Single.
     */
    @NonNull
    @Override
    public Single<Result> createWork() {

        if (SessionManager.getInstance().getCurrent() == null) {
            return Single.just(Result.failure());
        }

        String bookmarkUri = getInputData().getString(CONTENT_ID);

        // The URI is parsed twice, here for the content id and below for the volume id.
        Content content = getContent(BookmarkManager.getContentIdFromBookmarkURI(bookmarkUri));

        if (content == null) {
            return Single.just(Result.failure());
        }

        Volume volume = getVolume(content, BookmarkManager.getVolumeIdFromBookmarkURI(bookmarkUri));

        return BookmarkManager
                .getInstance()
                .syncBookmarks(content, volume)
                .map(uploaded -> uploaded ? Result.success() : Result.retry())
                .onErrorReturn(this::getResultForError);
    }
}
