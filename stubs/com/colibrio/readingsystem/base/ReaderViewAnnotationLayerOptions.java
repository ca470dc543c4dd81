/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the CSS of
 * an annotation layer.
 */
package com.colibrio.readingsystem.base;

import java.util.Map;

public class ReaderViewAnnotationLayerOptions {

    final Map<String, String> layerStyle;

    public ReaderViewAnnotationLayerOptions(String name, Map<String, String> layerStyle, boolean visible, int order) {
        this.layerStyle = layerStyle;
    }
}
