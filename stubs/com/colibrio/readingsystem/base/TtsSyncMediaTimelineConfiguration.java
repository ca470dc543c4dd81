/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: who speaks a
 * TTS timeline and the layer that marks the block being spoken.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions;
import com.colibrio.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions;

public class TtsSyncMediaTimelineConfiguration {

    final TtsSynthesizer synthesizer;
    final ReaderViewAnnotationLayer annotationLayer;

    public TtsSyncMediaTimelineConfiguration(TtsSynthesizer synthesizer, ReaderViewAnnotationLayer annotationLayer,
                                             SyncMediaTtsContentBlockRendererOptions blockRendererOptions,
                                             SyncMediaTtsTimelineContentTransformationOptions transformationOptions) {
        this.synthesizer = synthesizer;
        this.annotationLayer = annotationLayer;
    }
}
