/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the CSS of
 * the annotated text.
 */
package com.colibrio.readingsystem.base;

import java.util.Map;

public class ReaderViewAnnotationOptions {

    final Map<String, String> rangeStyle;

    public ReaderViewAnnotationOptions(String className, String title, String borderStyle, String fillStyle, String outlineStyle,
                                       Map<String, String> rangeStyle) {
        this.rangeStyle = rangeStyle;
    }
}
