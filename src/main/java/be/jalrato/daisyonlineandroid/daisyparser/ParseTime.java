/*
 * Holds a fixed start time and duration, in seconds, for the audio of one navigation element; the
 * two values decide equality and the hash together, so stored ParseInfo lists can be compared.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import java.io.Serializable;
import java.util.Objects;

/**
 * Start and duration in seconds of the audio of one navigation element.
 */
public class ParseTime implements Serializable {
    private final double startTime;
    private final double duration;

    public ParseTime(double startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParseTime parseTime = (ParseTime) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the boxed Double hashes that Objects.hash uses.
        return Double.compare(parseTime.startTime, startTime) == 0
                && Double.compare(parseTime.duration, duration) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, duration);
    }
}
