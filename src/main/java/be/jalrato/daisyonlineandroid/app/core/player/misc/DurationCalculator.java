/*
 * Sums the duration of each ParseTime once, in the constructor, so getDuration only reads the
 * stored total. A null parse info, or one with no parse times, gives 0.
 */
package be.jalrato.daisyonlineandroid.app.core.player.misc;

import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.ParseTime;

/**
 * Total audio duration of a book, in seconds, from its parse info.
 */
public class DurationCalculator {

    private final double duration;

    public DurationCalculator(ParseInfo parseInfo) {
        double total = 0;
        if (parseInfo != null) {
            for (ParseTime parseTime : parseInfo.getParseTimes()) {
                total += parseTime.getDuration();
            }
        }
        this.duration = total;
    }

    public double getDuration() {
        return duration;
    }
}
