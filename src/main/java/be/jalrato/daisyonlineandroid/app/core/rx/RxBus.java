package be.jalrato.daisyonlineandroid.app.core.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus. Events reach the consumers registered for their class at the moment of
 * posting, on the posting thread; nothing is replayed to later registrations.
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    public static RxBus getInstance() {
        return instance;
    }

    /**
     * Serialized, so posts from several threads are delivered one at a time.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Events of the class and its subclasses are delivered until the returned disposable is
     * disposed.
     */
    public <T> Disposable register(Class<T> eventClass, Consumer<? super T> consumer) {
        return bus.ofType(eventClass).subscribe(consumer);
    }
}
