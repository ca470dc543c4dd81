package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A DaisyBook for the player and the screens. The calls that may read a SMIL file run on the io
 * scheduler and deliver on the main thread; one call at a time uses the book.
 */
public class AsyncDaisyBook implements Disposable {

    /**
     * Stands for "no node": Rx results cannot be null.
     */
    public static final Node NULL_NODE = new Node(Node.Type.NULL);

    private final DaisyBook book;

    public AsyncDaisyBook(Context context, IFile directory) {
        this.book = new DaisyBook(context, directory);
    }

    public Completable openAsync() {
        return Completable.fromAction(() -> {
            synchronized (book) {
                book.open();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The book's directory (the volume's once one is chosen), after opening the book when open is
     * true.
     */
    public Single<IFile> getDirectory(boolean open) {
        return Single.fromCallable(() -> {
            synchronized (book) {
                if (open) book.open();
                return book.getDirectory();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public IFile getDirectory() {
        return book.getDirectory();
    }

    /**
     * Null unless the book is a multi-volume one.
     */
    public List<Volume> getVolumes() {
        synchronized (book) {
            return book.getVolumes();
        }
    }

    public void setVolume(Volume volume) {
        synchronized (book) {
            book.setVolume(volume);
        }
    }

    public Type getType() {
        synchronized (book) {
            return book.getType();
        }
    }

    public String getLanguage() {
        return book.getLanguage();
    }

    public List<Navigation> getNavigationList() {
        synchronized (book) {
            return book.getNavigationList();
        }
    }

    public List<NavigationElement> getNavigationElements() {
        return book.getNavigationElements();
    }

    /**
     * The navigation elements with their durations set from the parse info.
     */
    public List<NavigationElement> getNavigationElements(ParseInfo parseInfo) {
        return book.getNavigationElements(parseInfo);
    }

    public List<NavigationPageElement> getNavigationPageElements() {
        return book.getNavigationPageElements();
    }

    /**
     * Makes the element at index the current one; null when there is none.
     */
    public NavigationElement getNavigationElement(int index) {
        synchronized (book) {
            return book.getNavigationElement(index);
        }
    }

    public int getCurrentNavigationElementIndex() {
        return book.getCurrentNavigationElementIndex();
    }

    public int getCurrentPage() {
        return book.getCurrentPage();
    }

    /**
     * The position to save for the given playback position in milliseconds.
     */
    public Position getPosition(long playbackPosition) {
        synchronized (book) {
            return book.getPosition(playbackPosition);
        }
    }

    public IFile getTextFile(Node node) {
        return book.getTextFile(node);
    }

    public IFile getAudioFile(Node node) {
        return book.getAudioFile(node);
    }

    public boolean isLastNode() {
        synchronized (book) {
            return book.isLastNode();
        }
    }

    /**
     * The current node as the book holds it, read on the calling thread; null when there is
     * none.
     */
    public Node peekCurrentNode() {
        synchronized (book) {
            return book.getCurrentNode();
        }
    }

    /**
     * Seconds of audio in the current section before the current node.
     */
    public double getCurrentRelativePlayBackTime() {
        synchronized (book) {
            return book.getCurrentRelativePlayBackTime();
        }
    }

    /**
     * Reads every SMIL file, so it takes a while; it does not hold up the other calls. Null when
     * the book is disposed meanwhile.
     */
    public ParseInfo getBookParseInfo() {
        return book.getBookParseInfo();
    }

    public Single<Node> getCurrentNode() {
        return node(book::getCurrentNode);
    }

    public Single<Node> getNextNode() {
        return node(book::getNextNode);
    }

    /**
     * The node at the given number of seconds from the start of the book, starting there. Fails
     * when the time lies outside the book.
     */
    public Single<Node> getNodeFromTime(long seconds, ParseInfo parseInfo) {
        return Single.fromCallable(() -> {
            synchronized (book) {
                return book.getNodeFromTime(seconds, parseInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getNode(int navigationElement, int mediaGroup) {
        return node(() -> book.getNode(navigationElement, mediaGroup));
    }

    public Single<Node> getNodeFromPage(int page) {
        return node(() -> book.getNodeFromPage(page));
    }

    public Single<Node> getNextNode(Navigation navigation, long position) {
        return node(() -> book.getNextNode(navigation, position));
    }

    public Single<Node> getPreviousNode(Navigation navigation, long position) {
        return node(() -> book.getPreviousNode(navigation, position));
    }

    public Single<Node> getNodeFromPosition(Position position) {
        return node(() -> book.getNodeFromPosition(position));
    }

    public Single<Node> getNodeById(String id, ParseInfo parseInfo) {
        return node(() -> book.getNodeById(id, parseInfo));
    }

    @Override
    public void dispose() {
        book.dispose();
    }

    @Override
    public boolean isDisposed() {
        return book.isDisposed();
    }

    /**
     * Runs a book call in the background; a missing node comes as NULL_NODE.
     */
    private Single<Node> node(Callable<Node> call) {
        return Single.fromCallable(() -> {
            synchronized (book) {
                Node node = call.call();
                return node != null ? node : NULL_NODE;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
