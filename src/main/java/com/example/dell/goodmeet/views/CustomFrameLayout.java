package com.example.dell.goodmeet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.example.dell.goodmeet.contract.IFrameClickListener;

/**
 * Content frame of the meeting room. It watches every touch that passes through it: flings go to
 * the fling listener; single and double taps that a child consumed (so that this frame's own click
 * listener never sees them) go to the IFrameClickListener.
 */
public class CustomFrameLayout extends FrameLayout {

    public interface FrameFlingEventListener {
        /** from: the press that started the fling; to: the move that ended it */
        void onFrameFling(MotionEvent from, MotionEvent to);
    }

    private IFrameClickListener frameClickListener;
    private FrameFlingEventListener frameFlingEventListener;
    private final GestureDetector gestureDetector;
    // whether the current press reached this frame's own onTouchEvent
    private boolean touchedSelf;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!touchedSelf && frameClickListener != null) {
                    frameClickListener.onFrameSingleTapClick(CustomFrameLayout.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!touchedSelf && frameClickListener != null) {
                    frameClickListener.onFrameDoubleTapClick(CustomFrameLayout.this);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && frameFlingEventListener != null) {
                    frameFlingEventListener.onFrameFling(e1, e2);
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) touchedSelf = false;
        boolean handled = super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) touchedSelf = true;
        return super.onTouchEvent(event);
    }

    public void setFrameClickListener(IFrameClickListener frameClickListener) {
        this.frameClickListener = frameClickListener;
    }

    public void setFrameFlingEventListener(FrameFlingEventListener frameFlingEventListener) {
        this.frameFlingEventListener = frameFlingEventListener;
    }
}
