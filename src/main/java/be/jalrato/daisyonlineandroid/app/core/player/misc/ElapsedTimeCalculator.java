package be.jalrato.daisyonlineandroid.app.core.player.misc;

import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;

import io.reactivex.Single;

/**
 * Seconds of audio from the start of the book to the playback position: the start of the current
 * section, the audio of the nodes before the current one in it, and the part of the current
 * clip played. Without parse info it is 0.
 */
public class ElapsedTimeCalculator {

    /**
     * @param playbackPosition position of the player in the current audio file, in milliseconds.
     */
    public static Single<Double> calculateElapsedTime(ParseInfo parseInfo, AsyncDaisyBook book, long playbackPosition) {
        return Single.fromCallable(() -> {
            if (parseInfo == null || book == null) return 0d;

            int index = book.getCurrentNavigationElementIndex();
            Node node = book.peekCurrentNode();
            if (node == null || index < 0 || index >= parseInfo.getParseTimes().size()) return 0d;

            double inClip = 0;
            if (node.getAudioFilename() != null) {
                inClip = Math.max(0d, playbackPosition / 1000d - node.clipBegin);
            }
            return parseInfo.getParseTimes().get(index).getStartTime() + book.getCurrentRelativePlayBackTime() + inClip;
        });
    }
}
