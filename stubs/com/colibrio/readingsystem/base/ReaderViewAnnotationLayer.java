/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: a layer of
 * the reader view that marks text; the stand-in marks the text block being read with the CSS of
 * the first layer.
 */
package com.colibrio.readingsystem.base;

public class ReaderViewAnnotationLayer {

    private final ReaderView readerView;
    ReaderViewAnnotationLayerOptions options;
    ReaderViewAnnotationOptions defaultAnnotationOptions;

    ReaderViewAnnotationLayer(ReaderView readerView) {
        this.readerView = readerView;
    }

    public void setOptions(ReaderViewAnnotationLayerOptions options) {
        this.options = options;
        readerView.render();
    }

    public void setDefaultAnnotationOptions(ReaderViewAnnotationOptions defaultAnnotationOptions) {
        this.defaultAnnotationOptions = defaultAnnotationOptions;
        readerView.render();
    }
}
