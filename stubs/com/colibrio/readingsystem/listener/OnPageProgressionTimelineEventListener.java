/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: told about
 * the page timeline of the reader view.
 */
package com.colibrio.readingsystem.listener;

import com.colibrio.readingsystem.base.PageProgressionTimeline;

public interface OnPageProgressionTimelineEventListener {

    void onPageProgressionTimelineRecalculating(double progress);

    void onPageProgressionTimelineVisibleRangeChanged(PageProgressionTimeline timeline);

    void onPageProgressionTimelineRecalculated(PageProgressionTimeline timeline);
}
