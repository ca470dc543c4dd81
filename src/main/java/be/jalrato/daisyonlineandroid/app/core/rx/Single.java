package be.jalrato.daisyonlineandroid.app.core.rx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * Builds an io.reactivex.Single that is retried after a failure one of its recoveries can repair.
 * For example, a call failing because the server session ended is retried once the recovery has
 * logged in again.
 */
public final class Single {

    private Single() {
    }

    /**
     * The supplier is called again for every attempt, so each attempt builds a fresh request.
     */
    public static <T> Builder<T> retry(Callable<io.reactivex.Single<T>> supplier) {
        return new Builder<>(supplier);
    }

    /**
     * Repairs the cause of a failed call, after which the call is made again.
     */
    public interface Recovery {

        /**
         * Whether this recovery repairs the given (mapped) error.
         */
        boolean canRecover(Throwable throwable);

        /**
         * Completes once the cause is repaired. An error here ends the call with that error.
         */
        Completable recover();
    }

    public static class Builder<T> {

        private final Callable<io.reactivex.Single<T>> supplier;
        private final List<Function<Throwable, Throwable>> mappers = new ArrayList<>();

        private Builder(Callable<io.reactivex.Single<T>> supplier) {
            this.supplier = supplier;
        }

        /**
         * Maps each error of an attempt before the recoveries see it. Mappers run in the order
         * they were added, and the caller receives the mapped error.
         */
        public Builder<T> map(Function<Throwable, Throwable> mapper) {
            mappers.add(mapper);
            return this;
        }

        /**
         * Recoveries are asked in the given order, and each is used at most once per
         * subscription, so a failure that persists after its recovery reaches the caller.
         */
        public io.reactivex.Single<T> with(Recovery... recoveries) {
            return io.reactivex.Single.defer(() -> attempt(new ArrayList<>(Arrays.asList(recoveries))));
        }

        private io.reactivex.Single<T> attempt(List<Recovery> remaining) {
            return io.reactivex.Single.defer(supplier).onErrorResumeNext(throwable -> {
                Throwable error = throwable;
                for (Function<Throwable, Throwable> mapper : mappers) {
                    error = mapper.apply(error);
                }

                Iterator<Recovery> iterator = remaining.iterator();
                while (iterator.hasNext()) {
                    Recovery recovery = iterator.next();
                    if (recovery.canRecover(error)) {
                        iterator.remove();
                        return recovery.recover().andThen(io.reactivex.Single.defer(() -> attempt(remaining)));
                    }
                }

                return io.reactivex.Single.error(error);
            });
        }
    }
}
