/*
 * Stand-in for androidx.work.RxWorker of work-rxjava2 (androidx.work:work-rxjava2), which no package
 * registry serves: a worker whose work is the Single<Result> of createWork().
 */
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The work, subscribed on the worker's background executor.
     */
    @NonNull
    public abstract Single<Result> createWork();

    /**
     * Completes with the result of createWork(), or with its error. Cancelling the future (when
     * the work is stopped) disposes the subscription.
     */
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            Disposable disposable = Single.defer(this::createWork)
                    .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                    .subscribe(completer::set, completer::setException);
            completer.addCancellationListener(disposable::dispose, Runnable::run);
            return "RxWorker";
        });
    }
}
