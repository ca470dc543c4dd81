/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options of
 * the reader view; of these the stand-in uses only the publication style.
 */
package com.colibrio.readingsystem.base;

/**
 * Holds thirteen reader view settings in final fields, each returned unchanged by its getter. The
 * no-argument constructor sets a direction of "ltr", a new PublicationStyleOptions, false, zeros
 * and nulls for the rest. copy builds a new instance from its arguments alone and reads none of
 * this instance's fields, so a caller must pass every value it wants to keep.
 */
public class ReaderViewOptions {

    private final Double defaultPageAspectRatio;
    private final String defaultPageProgressionDirection;
    private final String defaultStartPageSpreadSlot;
    private final boolean emitPointerMoveEventsOnHover;
    private final Double forcePageAspectRatio;
    private final String forcePageProgressionDirection;
    private final Object gestureOptions;
    private final Object pageProgressionTimelineOptions;
    private final PublicationStyleOptions publicationStyleOptions;
    private final int refreshDelayMs;
    private final int rendererTransitionAnimationDurationMs;
    private final int rendererTransitionTimeoutMs;
    private final Object transformManagerOptions;

    public ReaderViewOptions() {
        this(null, "ltr", null, false, null, null, null, null, new PublicationStyleOptions(), 0, 0, 0, null);
    }

    public ReaderViewOptions(Double defaultPageAspectRatio, String defaultPageProgressionDirection, String defaultStartPageSpreadSlot,
                             boolean emitPointerMoveEventsOnHover, Double forcePageAspectRatio, String forcePageProgressionDirection,
                             Object gestureOptions, Object pageProgressionTimelineOptions, PublicationStyleOptions publicationStyleOptions,
                             int refreshDelayMs, int rendererTransitionAnimationDurationMs, int rendererTransitionTimeoutMs,
                             Object transformManagerOptions) {
        this.defaultPageAspectRatio = defaultPageAspectRatio;
        this.defaultPageProgressionDirection = defaultPageProgressionDirection;
        this.defaultStartPageSpreadSlot = defaultStartPageSpreadSlot;
        this.emitPointerMoveEventsOnHover = emitPointerMoveEventsOnHover;
        this.forcePageAspectRatio = forcePageAspectRatio;
        this.forcePageProgressionDirection = forcePageProgressionDirection;
        this.gestureOptions = gestureOptions;
        this.pageProgressionTimelineOptions = pageProgressionTimelineOptions;
        this.publicationStyleOptions = publicationStyleOptions;
        this.refreshDelayMs = refreshDelayMs;
        this.rendererTransitionAnimationDurationMs = rendererTransitionAnimationDurationMs;
        this.rendererTransitionTimeoutMs = rendererTransitionTimeoutMs;
        this.transformManagerOptions = transformManagerOptions;
    }

    public ReaderViewOptions copy(Double defaultPageAspectRatio, String defaultPageProgressionDirection, String defaultStartPageSpreadSlot,
                                  boolean emitPointerMoveEventsOnHover, Double forcePageAspectRatio, String forcePageProgressionDirection,
                                  Object gestureOptions, Object pageProgressionTimelineOptions, PublicationStyleOptions publicationStyleOptions,
                                  int refreshDelayMs, int rendererTransitionAnimationDurationMs, int rendererTransitionTimeoutMs,
                                  Object transformManagerOptions) {
        return new ReaderViewOptions(defaultPageAspectRatio, defaultPageProgressionDirection, defaultStartPageSpreadSlot,
                emitPointerMoveEventsOnHover, forcePageAspectRatio, forcePageProgressionDirection, gestureOptions,
                pageProgressionTimelineOptions, publicationStyleOptions, refreshDelayMs, rendererTransitionAnimationDurationMs,
                rendererTransitionTimeoutMs, transformManagerOptions);
    }

    public Double getDefaultPageAspectRatio() {
        return defaultPageAspectRatio;
    }

    public String getDefaultPageProgressionDirection() {
        return defaultPageProgressionDirection;
    }

    public String getDefaultStartPageSpreadSlot() {
        return defaultStartPageSpreadSlot;
    }

    public boolean getEmitPointerMoveEventsOnHover() {
        return emitPointerMoveEventsOnHover;
    }

    public Double getForcePageAspectRatio() {
        return forcePageAspectRatio;
    }

    public String getForcePageProgressionDirection() {
        return forcePageProgressionDirection;
    }

    public Object getGestureOptions() {
        return gestureOptions;
    }

    public Object getPageProgressionTimelineOptions() {
        return pageProgressionTimelineOptions;
    }

    public PublicationStyleOptions getPublicationStyleOptions() {
        return publicationStyleOptions;
    }

    public int getRefreshDelayMs() {
        return refreshDelayMs;
    }

    public int getRendererTransitionAnimationDurationMs() {
        return rendererTransitionAnimationDurationMs;
    }

    public int getRendererTransitionTimeoutMs() {
        return rendererTransitionTimeoutMs;
    }

    public Object getTransformManagerOptions() {
        return transformManagerOptions;
    }
}
