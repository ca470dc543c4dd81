package be.jalrato.daisyonlineandroid.app.core.player;

import be.jalrato.daisyonlineandroid.app.core.player.smil.SmilProducer;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Hands the node of a book request to the player on the main thread. When the request found no
 * node, the player gets the node the book now stands at instead, after the SMIL file of that
 * section has been fetched if it was not there yet (a streamed book).
 */
public class NodeProvider implements Disposable {

    private final AsyncDaisyBook book;
    private final SmilProducer smilProducer;
    private final CompositeDisposable cd = new CompositeDisposable();

    public NodeProvider(AsyncDaisyBook book, SmilProducer smilProducer) {
        this.book = book;
        this.smilProducer = smilProducer;
    }

    public void getNode(Single<Node> request, Callback<Node> callback) {
        cd.add(
            request
                .flatMap(node -> node.equals(AsyncDaisyBook.NULL_NODE) ? getCurrentNode() : Single.just(node))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::invoke, e -> {
                    e.printStackTrace();
                    callback.invoke(AsyncDaisyBook.NULL_NODE);
                })
        );
    }

    private Single<Node> getCurrentNode() {
        NavigationElement element = book.getNavigationElement(book.getCurrentNavigationElementIndex());
        Completable smil = element != null ? smilProducer.produce(element.getSmilFile()) : Completable.complete();
        return smil.andThen(book.getCurrentNode());
    }

    @Override
    public void dispose() {
        cd.dispose();
    }

    @Override
    public boolean isDisposed() {
        return cd.isDisposed();
    }
}
