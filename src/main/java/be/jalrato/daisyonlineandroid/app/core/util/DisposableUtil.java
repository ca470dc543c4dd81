package be.jalrato.daisyonlineandroid.app.core.util;

import be.jalrato.daisyonlineandroid.app.core.misc.DisposableHolder;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Ties subscriptions to a CompositeDisposable, so disposing the composite cancels them.
 */
public class DisposableUtil {

    /**
     * Each subscription of the returned Single is added to the composite when it starts and
     * taken out again when it ends, so finished calls do not pile up in it.
     */
    public static <T> Single<T> addToComposite(Single<T> single, CompositeDisposable composite) {
        return Single.defer(() -> {
            DisposableHolder holder = new DisposableHolder();
            return single.doOnSubscribe(disposable -> composite.add(holder.disposable = disposable))
                    .doFinally(() -> composite.delete(holder.disposable));
        });
    }

    /**
     * As for Single.
     */
    public static <T> Maybe<T> addToComposite(Maybe<T> maybe, CompositeDisposable composite) {
        return Maybe.defer(() -> {
            DisposableHolder holder = new DisposableHolder();
            return maybe.doOnSubscribe(disposable -> composite.add(holder.disposable = disposable))
                    .doFinally(() -> composite.delete(holder.disposable));
        });
    }

    /**
     * As for Single.
     */
    public static Completable addToComposite(Completable completable, CompositeDisposable composite) {
        return Completable.defer(() -> {
            DisposableHolder holder = new DisposableHolder();
            return completable.doOnSubscribe(disposable -> composite.add(holder.disposable = disposable))
                    .doFinally(() -> composite.delete(holder.disposable));
        });
    }
}
