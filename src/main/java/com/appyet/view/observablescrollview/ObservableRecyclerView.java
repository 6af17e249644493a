/*
 * Forwards scroll offsets and the start and end of each touch to a single callbacks object,
 * keeping per-gesture state shared by dispatchTouchEvent and onScrolled. A down event records the
 * offset and sets dragging and firstScroll. The first onScrolled after it reports firstScroll as
 * true and then clears it. Up or cancel clears dragging and compares the offset with the recorded
 * one to give the direction. Without callbacks, none of this state changes.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that reports scrolls and, on release, the direction the content moved during the touch. */
public class ObservableRecyclerView extends RecyclerView {
    private ObservableScrollViewCallbacks callbacks;
    private int downScrollY;
    private boolean dragging;
    private boolean firstScroll;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (callbacks != null) {
            callbacks.onScrollChanged(computeVerticalScrollOffset(), firstScroll, dragging);
            firstScroll = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downScrollY = computeVerticalScrollOffset();
                dragging = true;
                firstScroll = true;
                callbacks.onDownMotionEvent();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                int scrollY = computeVerticalScrollOffset();
                // Offset 120 at down and 300 at release gives UP, meaning the content moved up.
                // Equal offsets give STOP.
                callbacks.onUpOrCancelMotionEvent(scrollY > downScrollY ? ScrollState.UP : scrollY < downScrollY ? ScrollState.DOWN : ScrollState.STOP);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
