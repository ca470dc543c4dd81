/*
 * Is the input behaviour used while the player accepts requests. Each of the six methods turns its
 * request into the matching lookup on the book, which yields a pending node, and passes it to the
 * node provider. The provider delivers the node to the callback on the main thread. When the
 * lookup finds no node, it delivers the book's current node instead.
 */
package be.jalrato.daisyonlineandroid.app.core.player.behaviour;

import be.jalrato.daisyonlineandroid.app.core.player.NodeProvider;
import be.jalrato.daisyonlineandroid.app.core.player.interfaces.InputBehaviour;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

/**
 * Looks each request up in the book and hands the node over through the node provider.
 */
public class AllowInput implements InputBehaviour {

    private final AsyncDaisyBook book;
    private final NodeProvider nodeProvider;

    public AllowInput(AsyncDaisyBook book, NodeProvider nodeProvider) {
        this.book = book;
        this.nodeProvider = nodeProvider;
    }

    @Override
    public void play(int navigationElement, int mediaGroup, Callback<Node> callback) {
        // The lookup is only built here. The provider subscribes and keeps the subscription, so
        // disposing the provider cancels requests still under way.
        nodeProvider.getNode(book.getNode(navigationElement, mediaGroup), callback);
    }

    @Override
    public void play(int page, Callback<Node> callback) {
        nodeProvider.getNode(book.getNodeFromPage(page), callback);
    }

    @Override
    public void play(Position position, Callback<Node> callback) {
        nodeProvider.getNode(book.getNodeFromPosition(position), callback);
    }

    @Override
    public void play(String id, ParseInfo parseInfo, Callback<Node> callback) {
        nodeProvider.getNode(book.getNodeById(id, parseInfo), callback);
    }

    @Override
    public void next(Navigation navigation, long position, Callback<Node> callback) {
        // If the lookup fails, the provider hands AsyncDaisyBook.NULL_NODE to the callback rather
        // than dropping the request.
        nodeProvider.getNode(book.getNextNode(navigation, position), callback);
    }

    @Override
    public void previous(Navigation navigation, long position, Callback<Node> callback) {
        nodeProvider.getNode(book.getPreviousNode(navigation, position), callback);
    }
}
