package be.jalrato.daisyonlineandroid.app.core.controller.base;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashSet;
import java.util.Set;

/**
 * A controller that can cancel its running work at any time, not only when its screen stops.
 */
public abstract class DisposableController extends BaseController {

    /**
     * The keys used with addSingleDisposable, so dispose can reach every single disposable.
     */
    private final Set<Integer> singleDisposableKeys = new HashSet<>();

    @Override
    protected void addSingleDisposable(int key, Disposable disposable) {
        super.addSingleDisposable(key, disposable);
        singleDisposableKeys.add(key);
    }

    /**
     * Disposes the disposable held under the key, if any.
     */
    protected void disposeSingleDisposable(int key) {
        // The base disposes the one held before when a key is given a new disposable.
        super.addSingleDisposable(key, Disposables.disposed());
    }

    /**
     * Cancels all work added through addDisposable and addSingleDisposable. RxBus subscriptions
     * stay, and the controller takes new work afterwards.
     */
    protected void dispose() {
        getCompositeDisposable().clear();
        for (int key : singleDisposableKeys) {
            disposeSingleDisposable(key);
        }
    }
}
