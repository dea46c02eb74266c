/*
 * Lays out its children side by side, each stretched to the container's full size, and pages
 * between them horizontally. Once a horizontal move passes the touch slop, touch handling drags
 * the content with the finger. On release, snapToScreen picks the nearest page and starts a
 * Scroller animation, which computeScroll advances frame by frame. mCurScreen is the shared page
 * index: snapToScreen sets it, and onLayout uses it to put the scroll back on that page whenever
 * no animation is running.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器: 每个子View占一页, 手指左右滑动翻页, 松手后停在最近的一页.
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Called by snapToScreen with the clamped page index each time a snap starts, even when the
     * page does not change.
     */
    public interface OnScreenChangeListener {
        void onScreenChange(int curScreen);
    }

    /**
     * Runs the snap animation; computeScroll copies its position into the view's scroll.
     */
    private Scroller mScroller;
    /**
     * Page the last snap aimed at, starting at 0; it is set as soon as the animation starts, not
     * when it ends.
     */
    private int mCurScreen;
    private int mTouchSlop;
    /**
     * mDownX is used only to measure the slop; mLastX holds the previous event's x, so each move
     * scrolls by the distance since then.
     */
    private float mDownX;
    private float mLastX;
    private OnScreenChangeListener mListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored, so every child gets exactly the container's size in both
        // directions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child i occupies [i*width, (i+1)*width); with width 480, child 2 spans 960..1440 and is
        // shown at scrollX 960.
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Only while no snap is running is the scroll moved onto the current page, so a running
        // animation is left to finish.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    /**
     * 滚到第 whichScreen 页, 超出范围的取最近的一页.
     */
    public void snapToScreen(int whichScreen) {
        // Clamp: with 3 children, -1 becomes 0 and 5 becomes 2; with no children, min gives -1 and
        // max raises it to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in ms equals the distance, so a 480 px move takes 480 ms and a zero delta
        // ends at once.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        mCurScreen = whichScreen;
        // The draw this schedules calls computeScroll, which starts advancing the animation.
        invalidate();
        if (mListener != null) {
            mListener.onScreenChange(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        // Each step posts another invalidate so the next frame returns here; once the scroller
        // finishes, the chain stops.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false below leaves the DOWN with the child, so taps still reach it.
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向移动超过 touchSlop 才接管, 点击仍交给子View
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    // Resetting mLastX here means the content starts following from this point
                    // instead of jumping by the slop distance.
                    mLastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the DOWN; a running snap is stopped so the drag
                // starts where the content is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta and moves toward the next page; the
                // drag is not bounded here, and clamping happens only on release in snapToScreen.
                scrollBy((int) (mLastX - event.getX()), 0);
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest page: with width 480, scrollX 700 gives (700+240)/480 = 1
                // and 730 gives 2; Math.max avoids dividing by zero before layout.
                snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }
}
