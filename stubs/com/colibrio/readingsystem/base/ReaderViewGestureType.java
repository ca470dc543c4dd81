/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the kind of
 * gesture active on the reader view.
 */
package com.colibrio.readingsystem.base;

public enum ReaderViewGestureType {
    SWIPE_NAVIGATION
}
