/*
 * Runs downloads as groups of file requests: enqueue hands a Download's requests to a shared
 * RequestProvider, a pool of DownloadWorker threads fetches them over one OkHttpClient, and
 * workers report back through setActive and onError. The downloads map, keyed by Download id, is
 * the shared state, and every access to it holds its lock. A main-thread timer polls the map every
 * 250 ms to set progress and completion, and RxBus network type events update the queued requests.
 * initialize builds the client and starts the workers, so requests only move once it has run;
 * dispose stops the timer, cancels all and interrupts the workers.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadListener;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IRequestProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class DownloadManager implements IDownloadManager<Download>, IDownloadListener, Disposable {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static DownloadManager instance = new DownloadManager();

    private static long PROGRESS_INTERVAL_MS = 250;

    public static DownloadManager getInstance() {
        return instance;
    }

    public static class NetworkTypeChangedEvent {

        public final Request.NetworkType networkType;

        public NetworkTypeChangedEvent(Request.NetworkType type) {
            this.networkType = type;
        }

    }

    private final SparseArray<Download> downloads = new SparseArray<>();

    private final IRequestProvider requestProvider = new RequestProvider();
    private final List<DownloadWorker> workers = new ArrayList<>();

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that loads this
     * class.
     */
    private Handler uiHandler = new Handler();

    private OkHttpClient client;

    private Disposable progressDisposable;

    private boolean isDiposed = false;

    public void initialize(Context context, String userAgent, int threads) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .followRedirects(true)
            .followSslRedirects(true);
        if (!TextUtils.isEmpty(userAgent)) {
            // Runs for each network hop, redirects included: it sets the User-Agent, and adds the
            // current session's cookie only when the hop's host matches the host of the call's
            // first request and the hop does not go from an https origin to plain http. E.g. an
            // https origin redirected to http on the same host gets no cookie.
            builder.addNetworkInterceptor(chain -> {
                String cookie = "";
                if(SessionManager.getInstance().getCurrent() != null){
                    cookie = SessionManager.getInstance().getCurrent().getCookie();
                }
                okhttp3.Request.Builder okRequest = chain.request().newBuilder().header("User-Agent", userAgent);
                okhttp3.HttpUrl origin = chain.call().request().url();
                okhttp3.HttpUrl url = chain.request().url();
                if (!TextUtils.isEmpty(cookie) && url.host().equals(origin.host())
                        && (url.isHttps() || !origin.isHttps())) {
                    okRequest.header("Cookie", cookie);
                }
                return chain.proceed(okRequest.build());
            });
        }
        // CLEARTEXT is listed alongside MODERN_TLS so plain http URLs can also be fetched, where the
        // manifest's network security config allows them: on this machine only.
        builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
        client = builder.build();

        // Each worker is a thread that waits on the provider for requests; with threads = 0
        // nothing is ever downloaded.
        for (int i = 0; i < threads; i++) {
            DownloadWorker worker = new DownloadWorker(client, requestProvider, this);
            worker.start();
            workers.add(worker);
        }

        // Emits at once and then every PROGRESS_INTERVAL_MS, delivered on the main thread; the
        // empty error handler swallows any failure.
        this.progressDisposable = Observable
            .interval(0, PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(time -> updateProgress(), error -> {});

        RxBus.getInstance().register(NetworkTypeChangedEvent.class, event -> updateNetworkType(event.networkType));
    }

    public Download getDownload(int groupId) {
        synchronized (downloads) {
            return downloads.get(groupId);
        }
    }

    private void updateNetworkType(Request.NetworkType networkType) {
        synchronized (downloads) {
            requestProvider.updateNetworkType(networkType);
        }
    }

    /**
     * Only DOWNLOADING groups are checked; progress is the rounded percentage of complete
     * requests, e.g. 3 of 8 gives round(37.5) = 38.
     */
    private void updateProgress() {
        synchronized (downloads) {
            for (int i = 0; i < downloads.size(); i++) {
                final Download download = downloads.get(downloads.keyAt(i));
                if (download.getState() == State.DOWNLOADING) {

                    final float totalRequests = (float) download.getRequests().size();
                    float completedRequests = 0;

                    for (Request req : download.getRequests()) {
                        if (req.isComplete()) completedRequests++;
                    }
                    if (completedRequests == totalRequests) {
                        download.setCompleted();
                        // Removing shifts later entries down one index, so i-- makes the loop
                        // visit the entry that moved into this slot.
                        downloads.remove(download.getId());
                        i--;
                    } else {
                        download.setProgress(Math.round(completedRequests / totalRequests * 100));
                    }
                }
            }
        }
    }

    @Override
    public void setActive(final int id) {
        //This method fires from different Workers at different times, updating from multiple threads.
        //In order to keep everything synchronized, we use the UI thread.
        uiHandler.post(new Runnable() {
            @Override public void run() {
                synchronized (downloads) {
                    // Looked up again on the handler's thread, since the group may have been
                    // cancelled or failed after the worker posted.
                    if (downloads.get(id) != null) downloads.get(id).setActive();
                }
            }
        });

    }

    @Override
    public void onError(final int id, final Exception exception) {
        // Posted like setActive; the first error of a group marks the whole Download failed and
        // removes it, so later errors for that id find nothing.
        uiHandler.post(new Runnable() {
            @Override public void run() {
                synchronized (downloads) {
                    exception.printStackTrace();
                    Download current = downloads.get(id);
                    if (current != null) {
                        current.setFailed(exception);
                        downloads.remove(id);
                    }
                }
            }
        });

    }

    @Override
    public void enqueue(Download dl) {
        synchronized (downloads) {
            // Stored before the check, so an empty group is also in the map; with no requests it
            // is completed at once and never reaches the workers.
            downloads.put(dl.getId(), dl);
            if (!dl.getRequests().isEmpty()) {
                dl.setState(State.PENDING);
                requestProvider.addRequests(dl.getRequests());
            } else {
                dl.setCompleted();
            }
        }
    }

    @Override
    public void cancelAll() {
        synchronized (downloads) {
            for (int i = 0; i < downloads.size(); i++) {
                downloads.get(downloads.keyAt(i)).setCancelled();
            }
            downloads.clear();
        }
    }

    @Override
    public void cancel(List<Download> downloads) {
        synchronized (this.downloads) {
            for (Download dl : downloads) {
                // Looks up by id, so the map's own instance is cancelled even when the list holds
                // a different object with the same id; ids not in the map are skipped.
                Download current = this.downloads.get(dl.getId());
                if (current != null) {
                    current.setCancelled();
                    this.downloads.remove(dl.getId());
                }
            }
        }
    }

    @Override
    public void cancel(int id) {
        synchronized (downloads) {
            if (this.downloads.get(id) != null) {
                this.downloads.get(id).setCancelled();
                this.downloads.remove(id);
            }
        }
    }

    @Override
    public void cancel(Download download) {
        synchronized (downloads) {
            if (this.downloads.get(download.getId()) != null) {
                this.downloads.get(download.getId()).setCancelled();
                this.downloads.remove(download.getId());
            }
        }
    }

    @Override
    public void dispose() {
        this.isDiposed = true;
        if (this.progressDisposable != null) this.progressDisposable.dispose();
        cancelAll();

        for (DownloadWorker worker : workers) {
            worker.interrupt();
        }
    }

    @Override
    public boolean isDisposed() {
        return isDiposed;
    }
}
