/*
 * Runs UploadBookmarkWorker directly, outside WorkManager, and checks the Result it returns for a
 * successful upload, a server refusal and an unreachable server. setUp logs in and shelves two
 * contents: one the server knows and one it does not. run() builds WorkerParameters by hand around
 * a single-thread executor and waits on the future from startWork.
 */
package be.jalrato.daisyonlineandroid.app.core.workers;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The background upload of a book's bookmarks, and what it tells WorkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadBookmarkWorkerTest {

    /**
     * One thread backs both the background executor and the task executor; tearDown ends it with
     * shutdownNow.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private StandIns standIns;
    private BasicSession session;
    private List<Content> contents;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        session = StandInLogin.logIn(standIns.getServiceUrl());
        contents = StandInLogin.shelve(session, "daisy-audio-1", "no-such-book");
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        standIns.stop();
        StandInLogin.tearDown();
    }

    @Test
    public void uploadSucceedsFailsOnAFaultAndIsRetriedOnAnError() throws Exception {
        Content book = contents.get(0);
        // The last mark recorded locally for the book is what the worker uploads.
        BookmarkManager.getInstance().setLastMark(new Lastmark(book, null, "h2", "s02.smil#p3", 7f, 0));
        assertEquals(Result.success(), run(book));
        // Reading the bookmarks back from the server shows the upload arrived with the same URI.
        assertEquals("s02.smil#p3", ServiceManager.getInstance().getBookmarks(session, "daisy-audio-1").blockingGet().bookmarkSet.lastmark.uri);

        // The server refuses a book it does not know: trying again will not help.
        assertEquals(Result.failure(), run(contents.get(1)));

        // The server cannot be reached: the upload is tried again later.
        standIns.stop();
        // With the server stopped the request cannot connect, and the worker answers retry rather
        // than failure.
        assertEquals(Result.retry(), run(book));
    }

    private Result run(Content content) throws Exception {
        // The worker receives the content's bookmark URI, built by BookmarkManager, under the key
        // contentId.
        Data input = new Data.Builder().putString("contentId", BookmarkManager.getBookmarkURI(content, null)).build();
        // A fresh UUID and the input data are the per-run values; the same executor is used for
        // both the background and the task executor.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, executor, new WorkManagerTaskExecutor(executor), null, null, null);
        // The 30-second bound keeps a hung upload from blocking the test run.
        return new UploadBookmarkWorker(RuntimeEnvironment.getApplication(), parameters).startWork().get(30, TimeUnit.SECONDS);
    }
}
