/*
 * Binds a controller to a foreground media service, starting the service when it is not already
 * running, and republishes the bound instance through a BehaviorSubject. Binding is triggered by
 * resume and by each subscription to getPublishedService. Unbinding happens on pause, on destroy
 * and on the two disconnect callbacks. A connection emits the service to subscribers. Before a
 * held service is dropped, the subject completes and is replaced. After destroy the publisher is
 * null, so later connections are ignored and subscribers get an error.
 */
package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.framework.core.service.MediaService;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class MediaServiceController<S extends MediaService> extends BaseController implements ServiceConnection {

    private static class EmptyService extends MediaService {
    }

    protected Context context;
    private Intent intent;
    private S service;
    private boolean bound;
    /**
     * Replays the latest service to late subscribers, and is swapped for a fresh subject each time
     * the connection is torn down.
     */
    private BehaviorSubject<S> servicePublisher;

    public MediaServiceController(Context context) {
        servicePublisher = BehaviorSubject.create();
        this.context = context;
        init();
    }

    protected abstract Class<S> getService();

    private void init() {
        intent = MediaService.getIntent(context, getService());
    }

    private void startService() {
        // The start is posted to the main looper, so it runs after this method returns.
        if (!MediaService.isRunning()) {
            // start the foreground service from the main thread
            new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(context, intent));
        }
    }

    private void bindService() {
        if (service == null) {
            startService();
            // Flags of 0 mean binding does not create the service itself; the connection arrives
            // once the foreground start posted above has run.
            context.bindService(intent, this, 0);
            // Tells unBindService that unbindService must be called.
            bound = true;
        }
    }

    /**
     * Can be called repeatedly: the subclass is notified only while a service is held, and
     * unbinding happens only while bound.
     */
    private void unBindService() {
        if (service != null) {
            onBeforeConnectionLost(service);
        }
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
        service = null;
    }

    @Override
    protected void resume() {
        super.resume();
        bindService();
    }

    @Override
    protected void pause() {
        super.pause();
        unBindService();
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Must come before the publisher is nulled, because onBeforeConnectionLost completes and
        // replaces it.
        unBindService();
        servicePublisher = null;
        intent = null;
        context = null;
    }

    protected Observable<S> getPublishedService() {
        if (servicePublisher != null) {
            // Every subscription calls bindService, which does nothing while a service is held;
            // the subject then replays that service.
            return servicePublisher.doOnSubscribe(disposable -> bindService());
        } else {
            return Observable.error(new NullPointerException());
        }
    }

    protected void onConnectionEstablished(S service) {

    }

    /**
     * Completes current subscribers and starts a new subject so the stale service is not replayed;
     * overrides need super to keep this reset.
     */
    protected void onBeforeConnectionLost(S service) {
        servicePublisher.onComplete();
        servicePublisher = BehaviorSubject.create();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // A connection arriving after destroy is ignored.
        if (servicePublisher == null) {
            return;
        }
        // Assumes the bound service returns a MediaService.Binder.
        MediaService.Binder binder = (MediaService.Binder) iBinder;
        service = (S) binder.getService();
        if (service != null) {
            onConnectionEstablished(service);
            servicePublisher.onNext(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        unBindService();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        unBindService();
    }
}
