/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: plays a
 * timeline segment by segment and moves the reader view along. A TTS segment is handed to the
 * synthesizer as an utterance as soon as the player reaches it, playing or not, and the player
 * goes on to the next when the synthesizer reports the utterance's end; a media overlay segment
 * lasts its clip's time at the playback rate, without sound. Once synchronized with the reader
 * view, it starts again at the first segment of wherever the reader view is moved to.
 */
package com.colibrio.readingsystem.base;

import android.os.Handler;
import android.os.Looper;

import com.colibrio.readingsystem.listener.OnSyncMediaPlayerEventListener;

import java.util.ArrayList;
import java.util.List;

public class SyncMediaPlayer implements TtsSynthesizerCallbacks {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SyncMediaTimeline timeline;
    private final List<SyncMediaTimeline.Segment> segments;
    private final TtsSynthesizer synthesizer;
    private final ReaderView readerView;
    private final List<OnSyncMediaPlayerEventListener> listeners = new ArrayList<>();
    private final Runnable segmentTimer = this::segmentFinished;
    /**
     * The current segment; the size of the timeline once its end is reached.
     */
    private int index;
    /**
     * Id of the utterance handed to the synthesizer and not ended yet.
     */
    private String utteranceId;
    private int handOuts;
    private boolean playing;
    boolean followsReaderView;
    private double volume = 1;
    private double rate = 1;

    SyncMediaPlayer(SyncMediaTimeline timeline, ReaderView readerView) {
        this.timeline = timeline;
        this.segments = timeline.getSegments();
        this.synthesizer = timeline.synthesizer;
        this.readerView = readerView;
        if (synthesizer != null) {
            synthesizer.init(this);
        }
    }

    public SyncMediaTimeline getTimeline() {
        return timeline;
    }

    public void addOnSyncMediaPlayerEventListener(OnSyncMediaPlayerEventListener listener) {
        listeners.add(listener);
    }

    public void removeOnSyncMediaPlayerEventListener(OnSyncMediaPlayerEventListener listener) {
        listeners.remove(listener);
    }

    public void setManagedReaderViewSynchronizationOptions(SyncMediaManagedReaderViewSynchronizationOptions options) {
        followsReaderView = true;
    }

    public void play() {
        if (index >= segments.size()) {
            endReached();
            return;
        }
        playing = true;
        for (OnSyncMediaPlayerEventListener listener : listeners) {
            listener.onPlay();
        }
        readerView.showSegment(segments.get(index).position);
        if (synthesizer != null) {
            if (utteranceId == null) {
                handOut();
            }
            synthesizer.play();
        } else {
            handler.postDelayed(segmentTimer, (long) (segments.get(index).getApproximateDurationMs() / rate));
        }
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(segmentTimer);
        if (synthesizer != null) {
            synthesizer.pause();
        }
        for (OnSyncMediaPlayerEventListener listener : listeners) {
            listener.onPaused();
        }
    }

    public void seekToNextSegment(boolean animate) {
        if (index + 1 < segments.size()) {
            seek(index + 1);
            readerView.showSegment(segments.get(index).position);
        }
    }

    public void seekToPreviousSegment(boolean animate) {
        if (index > 0) {
            seek(index - 1);
            readerView.showSegment(segments.get(index).position);
        }
    }

    public void setPlaybackRate(double rate) {
        this.rate = rate;
        if (synthesizer != null) {
            synthesizer.setPlaybackRate(rate);
        }
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        if (synthesizer != null) {
            synthesizer.setVolume(volume);
        }
    }

    /**
     * The summed durations of the segments before the current one.
     */
    public int getApproximateElapsedTime() {
        int elapsed = 0;
        for (int i = 0; i < index && i < segments.size(); i++) {
            elapsed += segments.get(i).getApproximateDurationMs();
        }
        return elapsed;
    }

    @Override
    public void onUtteranceBoundary(String utteranceId, int start, int end) {
        // The stand-in marks whole blocks, so boundaries within one change nothing.
    }

    @Override
    public void onUtteranceEnd(String utteranceId) {
        if (utteranceId.equals(this.utteranceId)) {
            this.utteranceId = null;
            segmentFinished();
        }
    }

    @Override
    public void onUtteranceError(String utteranceId, String message) {
        if (utteranceId.equals(this.utteranceId)) {
            this.utteranceId = null;
            playing = false;
            for (OnSyncMediaPlayerEventListener listener : listeners) {
                listener.onError(new SyncMediaErrorEngineEventData());
            }
        }
    }

    /**
     * Goes to the segment holding the position, or else the first one after it.
     */
    void follow(ReaderPublication.Position position) {
        int i = 0;
        while (position != null && i < segments.size() && !segments.get(i).position.contains(position)
                && segments.get(i).position.order() < position.order()) {
            i++;
        }
        seek(i);
    }

    private void seek(int i) {
        index = i;
        utteranceId = null;
        handler.removeCallbacks(segmentTimer);
        if (index < segments.size()) {
            if (synthesizer != null) {
                handOut();
            } else if (playing) {
                handler.postDelayed(segmentTimer, (long) (segments.get(index).getApproximateDurationMs() / rate));
            }
        }
    }

    private void segmentFinished() {
        if (index + 1 >= segments.size()) {
            index = segments.size();
            endReached();
            return;
        }
        index++;
        readerView.showSegment(segments.get(index).position);
        for (OnSyncMediaPlayerEventListener listener : listeners) {
            listener.onSegmentActive(new SyncMediaSegmentActiveEngineEventData());
        }
        if (synthesizer != null) {
            handOut();
        } else {
            handler.postDelayed(segmentTimer, (long) (segments.get(index).getApproximateDurationMs() / rate));
        }
    }

    private void endReached() {
        playing = false;
        for (OnSyncMediaPlayerEventListener listener : listeners) {
            listener.onEndReached();
            listener.onPaused();
        }
    }

    /**
     * Hands the current segment to the synthesizer once the caller is done, unless the player
     * has moved on or handed it already by then.
     */
    private void handOut() {
        final int handOut = ++handOuts;
        handler.post(() -> {
            if (handOut == handOuts && utteranceId == null && index < segments.size()) {
                TtsUtteranceData utterance = segments.get(index).utterance;
                utteranceId = utterance.getId();
                synthesizer.addUtterance(utterance);
            }
        });
    }
}
