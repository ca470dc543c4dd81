package be.jalrato.daisyonlineandroid.app.core.player.interfaces;

import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

/**
 * What the player does with a navigation request: look up the node to go to and hand it to the
 * callback, or ignore the request.
 */
public interface InputBehaviour {

    /**
     * The node at index mediaGroup of the navigation element at index navigationElement.
     */
    void play(int navigationElement, int mediaGroup, Callback<Node> callback);

    /**
     * The first node of the page at index page of the page list.
     */
    void play(int page, Callback<Node> callback);

    void play(Position position, Callback<Node> callback);

    /**
     * The node showing the text with this id.
     */
    void play(String id, ParseInfo parseInfo, Callback<Node> callback);

    /**
     * @param position playback position in milliseconds, for the skips by time.
     */
    void next(Navigation navigation, long position, Callback<Node> callback);

    void previous(Navigation navigation, long position, Callback<Node> callback);
}
