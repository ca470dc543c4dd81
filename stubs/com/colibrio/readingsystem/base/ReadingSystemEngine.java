/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: opens
 * publications (off the main thread, as their bytes may come over the network) and holds the
 * reader view.
 */
package com.colibrio.readingsystem.base;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.colibrio.core.io.resourceprovider.zip.ZipResourceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Opens each publication on a new thread. Then, on the main looper, it appends the publication to
 * the shared list and calls onLoaded, or passes any exception to onError; loadPdf reads the whole
 * source as one chunk.
 */
public class ReadingSystemEngine {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ReaderView readerView;
    private final List<ReaderPublication> readerPublications = new ArrayList<>();

    ReadingSystemEngine(WebView webView) {
        readerView = new ReaderView(webView);
    }

    public List<ReaderPublication> getReaderPublications() {
        return readerPublications;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public ReaderDocumentSearch getReaderDocumentSearch() {
        return new ReaderDocumentSearch();
    }

    public SyncMediaPlayer createSyncMediaPlayer(SyncMediaTimeline timeline, SyncMediaPlayerInitOptions options) {
        return new SyncMediaPlayer(timeline, readerView);
    }

    public void loadEpub(EpubRandomAccessDataSourceLoadConfig config, Function1<ReaderPublication, Unit> onLoaded, Function1<Exception, Unit> onError) {
        load(() -> EpubReaderPublication.open(new ZipResourceProvider(config.dataSource)), onLoaded, onError);
    }

    public void loadPdf(PdfRandomAccessDataSourceLoadConfig config, Function1<ReaderPublication, Unit> onLoaded, Function1<Exception, Unit> onError) {
        load(() -> ReaderPublication.pdf(config.dataSource.fetchChunk(0, config.dataSource.getSize())), onLoaded, onError);
    }

    private void load(Callable<ReaderPublication> opener, Function1<ReaderPublication, Unit> onLoaded, Function1<Exception, Unit> onError) {
        new Thread(() -> {
            try {
                ReaderPublication publication = opener.call();
                handler.post(() -> {
                    readerPublications.add(publication);
                    onLoaded.invoke(publication);
                });
            } catch (Exception e) {
                handler.post(() -> onError.invoke(e));
            }
        }).start();
    }
}
