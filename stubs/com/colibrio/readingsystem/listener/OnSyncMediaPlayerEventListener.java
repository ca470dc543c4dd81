/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: told about
 * the playback of a sync media player.
 */
package com.colibrio.readingsystem.listener;

import com.colibrio.readingsystem.base.SyncMediaEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaErrorEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaReaderViewSynchronizationStateData;
import com.colibrio.readingsystem.base.SyncMediaSegmentActiveEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaTimelinePositionData;
import com.colibrio.readingsystem.base.SyncMediaWaitingEngineEventData;

/**
 * Receives a sync media player's playback events: readiness, play, pause, end, errors, waiting,
 * seeking, segment changes and timeline position.
 */
public interface OnSyncMediaPlayerEventListener {

    void onReady();

    void onPlay();

    void onPaused();

    void onEndReached();

    void onError(SyncMediaErrorEngineEventData data);

    void onWaiting(SyncMediaWaitingEngineEventData data);

    void onSegmentFinished(SyncMediaEngineEventData data);

    void onSegmentActive(SyncMediaSegmentActiveEngineEventData data);

    void onSegmentDurationChanged(SyncMediaSegmentDurationChangedEngineEventData data);

    void onSeeked(SyncMediaEngineEventData data);

    void onSeeking(SyncMediaEngineEventData data);

    void onReaderViewSynchronizationStateChanged(SyncMediaReaderViewSynchronizationStateData state);

    void onTimelinePositionChanged(SyncMediaTimelinePositionData timelinePosition, int position);
}
