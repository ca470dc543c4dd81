/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the segments
 * a sync media player moves through: text blocks to speak (TTS) or media overlay clips.
 */
package com.colibrio.readingsystem.base;

import java.util.List;

public class SyncMediaTimeline {

    private final List<Segment> segments;
    /**
     * Null for a media overlay timeline.
     */
    final TtsSynthesizer synthesizer;

    SyncMediaTimeline(List<Segment> segments, TtsSynthesizer synthesizer) {
        this.segments = segments;
        this.synthesizer = synthesizer;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public static class Segment {

        final ReaderPublication.Position position;
        private final int approximateDurationMs;
        /**
         * Null for a media overlay clip.
         */
        final TtsUtteranceData utterance;

        Segment(ReaderPublication.Position position, int approximateDurationMs, TtsUtteranceData utterance) {
            this.position = position;
            this.approximateDurationMs = approximateDurationMs;
            this.utterance = utterance;
        }

        public int getApproximateDurationMs() {
            return approximateDurationMs;
        }
    }
}
