/*
 * Reports touch phases to one callbacks object, then hands each event to ListView so the list
 * scrolls as usual. downY and dragging carry state from the touch down, through the moves, to the
 * lift.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that tells its callbacks about a touch going down, the scroll while dragging, and
 * whether the content went up or down when the touch ends.
 */
public class ObservableListView extends ListView {
    private ObservableScrollViewCallbacks callbacks;
    private float downY;
    private boolean dragging;

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callbacks != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The reported scrollY is the finger's travel since the touch went down (down
                    // Y minus current Y), not the list's scroll offset. firstScroll is true only
                    // on the first move of a drag.
                    callbacks.onScrollChanged((int) (downY - event.getY()), !dragging, true);
                    dragging = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // For example, a touch down at y 500 and up at y 420 gives 80, which is
                    // reported as UP; equal positions report STOP.
                    float moved = downY - event.getY();
                    callbacks.onUpOrCancelMotionEvent(moved > 0 ? ScrollState.UP : moved < 0 ? ScrollState.DOWN : ScrollState.STOP);
                    break;
            }
        }
        // The result always comes from ListView, so the callbacks can't consume the event.
        return super.onTouchEvent(event);
    }
}
