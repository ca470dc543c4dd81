/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the way the
 * reader view lays out pages; the stand-in shows one document at a time in a WebView whatever
 * renderer is added.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.readingsystem.renderer.StackRendererOptions;

public abstract class Renderer {

    public static class Stack extends Renderer {

        public Stack(StackRendererOptions options) {
        }
    }
}
