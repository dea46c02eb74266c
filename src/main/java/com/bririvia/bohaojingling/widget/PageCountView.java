/*
 * Draws one dot for each child of a bound ScrollLayout, centered in a row, with the current
 * screen's dot in the darker color. It redraws when the layout reports a screen change, and draws
 * nothing until a layout is bound.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScrollLayout 的页码圆点: 一页一个点, 当前页的点颜色深.
 */
public class PageCountView extends View implements ScrollLayout.OnScreenChangeListener {

    private static final int DOT_COLOR = 0xffb0bec5;
    private static final int CURRENT_DOT_COLOR = 0xff3a6ea5;

    private ScrollLayout mScrollLayout;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    public PageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 3 dp; the view's height is four radii, and the dots are four radii
        // apart.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void bindScrollViewGroup(ScrollLayout scrollLayout) {
        mScrollLayout = scrollLayout;
        // Registers this view as the layout's screen-change listener.
        scrollLayout.setOnScreenChangeListener(this);
        invalidate();
    }

    @Override
    public void onScreenChange(int curScreen) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (mRadius * 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mScrollLayout == null) {
            return;
        }
        int count = mScrollLayout.getChildCount();
        float step = mRadius * 4;
        // Centers the row. At width 300, radius 6 and three pages, the step is 24, so the dots sit
        // at 126, 150 and 174.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mScrollLayout.getCurScreen() ? CURRENT_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(x + i * step, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
