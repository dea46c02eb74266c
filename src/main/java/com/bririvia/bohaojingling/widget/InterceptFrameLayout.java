/*
 * Reports a long press anywhere on this frame to the OnLongPressListener while still dispatching
 * every touch to the children.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 拨号盘的外框: 在上面长按时通知主界面 (OnLongPressListener.onLongPressOne), 触摸事件照常交给子View.
 */
public class InterceptFrameLayout extends FrameLayout {

    private OnLongPressListener mListener;
    private GestureDetector mDetector;

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A long press with no listener set is dropped.
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPressOne();
                }
            }
        });
    }

    public void setListener(OnLongPressListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so a long press is detected even
        // when a child consumes the touch.
        mDetector.onTouchEvent(ev);
        // 总是接下按下事件, 这样抬起也会经过这里, 松手后不会再报长按
        return super.dispatchTouchEvent(ev) || ev.getAction() == MotionEvent.ACTION_DOWN;
    }
}
