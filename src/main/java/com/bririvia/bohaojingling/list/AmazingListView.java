/*
 * Draws a pinned section header over a list and adds a pull-to-refresh gesture. The header view is
 * never added as a child: the list measures and lays it out itself, moves it in
 * configureHeaderView, and draws it after the rows in dispatchDraw. configureHeaderView runs from
 * onLayout and, through the adapter's onScroll, on every scroll. dispatchTouchEvent checks for a
 * pull from the top and then always passes the event on.
 */
package com.bririvia.bohaojingling.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

/**
 * 带固定组头的列表：AmazingAdapter 的当前组名画在列表顶部，滚到下一组时被推上去。
 * 另有下拉刷新：列表在顶部时向下拖过一段距离再松手，调用 OnRefreshListener.onRefresh，
 * 直到 onRefreshComplete 才能再次触发。
 */
public class AmazingListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 下拉超过这么多 dp 松手才刷新 */
    private static final int REFRESH_DISTANCE_DP = 60;

    /**
     * Non-null only while an AmazingAdapter is set.
     */
    private AmazingAdapter mAdapter;
    private View mHeaderView;
    /**
     * Decides whether dispatchDraw paints the header.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * Colors are applied only after setHeaderViewColorAndTextColor has been called, so until then
     * the header keeps its own colors. They are applied again from setPinnedHeaderView, so call
     * order does not matter.
     */
    private boolean mHeaderColorSet;
    private int mHeaderBgColor;
    private int mHeaderTextColor;

    private OnRefreshListener mRefreshListener;
    private boolean mCanRefreshable = true;
    private boolean mRefreshing;
    /**
     * -1 means the current gesture did not start with the list at the top.
     */
    private float mDownY = -1;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
            applyHeaderColors();
        }
        // Triggers onMeasure so the new header's size is known.
        requestLayout();
    }

    public void setHeaderViewColorAndTextColor(int bgColor, int textColor) {
        mHeaderColorSet = true;
        mHeaderBgColor = bgColor;
        mHeaderTextColor = textColor;
        applyHeaderColors();
    }

    private void applyHeaderColors() {
        if (mHeaderView == null || !mHeaderColorSet) {
            return;
        }
        mHeaderView.setBackgroundColor(mHeaderBgColor);
        View text = mHeaderView.findViewById(R.id.header);
        if (text instanceof TextView) {
            ((TextView) text).setTextColor(mHeaderTextColor);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof AmazingAdapter) {
            mAdapter = (AmazingAdapter) adapter;
            // The adapter replaces any earlier scroll listener, and a later setOnScrollListener
            // would stop header updates.
            setOnScrollListener(mAdapter);
        } else {
            mAdapter = null;
            // Any other adapter hides the header.
            mHeaderViewVisible = false;
        }
        super.setAdapter(adapter);
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case 0:
                mHeaderViewVisible = false;
                break;
            case 1:
                mAdapter.configurePinnedHeader(mHeaderView, position, 255);
                // The header is laid out again only if it has moved, so a static header is not
                // re-laid out on every scroll.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case 2: {
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    if (bottom < mHeaderViewHeight) {
                        // Example: header height 40 and first row bottom 25 give y = −15 and alpha
                        // = 255 × 25 / 40 = 159. The header slides up and fades as the next
                        // section's row pushes it.
                        y = bottom - mHeaderViewHeight;
                        alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
                    }
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Uses the list's own specs, because the header is not a child and would otherwise
            // never be measured.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Resets the header to the top, then lets configureHeaderView move it for the current
            // first row.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setCanRefreshable(boolean canRefreshable) {
        mCanRefreshable = canRefreshable;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when the list is already at the top at
                // touch-down.
                mDownY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Converts dp to pixels: on a density of 2.0 this is 120 px.
                float distance = getResources().getDisplayMetrics().density * REFRESH_DISTANCE_DP;
                // mRefreshing blocks further refreshes until onRefreshComplete is called.
                if (mDownY >= 0 && atTop() && ev.getY() - mDownY > distance
                        && mCanRefreshable && !mRefreshing && mRefreshListener != null) {
                    mRefreshing = true;
                    mRefreshListener.onRefresh();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
            default:
                break;
        }
        // The event is passed on in every case, so a pull still scrolls and clicks as usual.
        return super.dispatchTouchEvent(ev);
    }

    private boolean atTop() {
        // True when item 0 is first and its top is not above the list; an empty list also counts
        // as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }
}
