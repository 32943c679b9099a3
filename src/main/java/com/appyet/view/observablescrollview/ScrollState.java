/*
 * The direction ObservableListView reports when a touch ends; STOP means the finger ended where it
 * started.
 */
package com.appyet.view.observablescrollview;

/**
 * The direction of the last scroll: UP when the content moved up, DOWN when it moved down.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
