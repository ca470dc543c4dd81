package be.jalrato.daisyonlineandroid.app.core.player.behaviour;

import be.jalrato.daisyonlineandroid.app.core.player.interfaces.InputBehaviour;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

/**
 * Used while the player cannot take a request (no first node yet, a request under way, a sleep
 * timer fading out): requests are dropped and callbacks never called.
 */
public class IgnoreInput implements InputBehaviour {

    @Override
    public void play(int navigationElement, int mediaGroup, Callback<Node> callback) {
    }

    @Override
    public void play(int page, Callback<Node> callback) {
    }

    @Override
    public void play(Position position, Callback<Node> callback) {
    }

    @Override
    public void play(String id, ParseInfo parseInfo, Callback<Node> callback) {
    }

    @Override
    public void next(Navigation navigation, long position, Callback<Node> callback) {
    }

    @Override
    public void previous(Navigation navigation, long position, Callback<Node> callback) {
    }
}
