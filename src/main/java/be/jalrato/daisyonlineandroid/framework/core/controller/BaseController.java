package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the controllers. A screen adds its controller as an observer of its lifecycle, so
 * resume, pause, stop and destroy follow the screen's; overrides must call super. The controller
 * also holds the subscriptions of its work, so they end with the screen.
 */
public abstract class BaseController implements LifecycleObserver {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final CompositeDisposable rxBusDisposables = new CompositeDisposable();
    private final SparseArray<Disposable> singleDisposables = new SparseArray<>();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void resume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void pause() {
    }

    /**
     * The work added through addDisposable is cancelled; the controller stays usable. RxBus
     * subscriptions and single disposables last until destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void stop() {
        compositeDisposable.clear();
    }

    /**
     * Every subscription is disposed, and the composite no longer takes new ones.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void destroy() {
        compositeDisposable.dispose();
        rxBusDisposables.dispose();
        for (int i = 0; i < singleDisposables.size(); i++) {
            singleDisposables.valueAt(i).dispose();
        }
        singleDisposables.clear();
    }

    protected void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    protected void addRxBusDisposable(Disposable disposable) {
        rxBusDisposables.add(disposable);
    }

    /**
     * Keeps one disposable per key: the one held before under the same key is disposed.
     */
    protected void addSingleDisposable(int key, Disposable disposable) {
        Disposable previous = singleDisposables.get(key);
        if (previous != null) {
            previous.dispose();
        }
        singleDisposables.put(key, disposable);
    }

    protected CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }
}
