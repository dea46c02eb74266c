/*
 * Shows a badge view over one corner of a target view. On the first show, the target is taken out
 * of its parent and placed in a new FrameLayout at the same index with the same layout params. The
 * badge is then added over it with the set size and corner gravity.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 目标View角上的小标记. show() 时把目标View放进一个FrameLayout, 标记叠在它的一角.
 * 位置: 1 左上, 2 右上, 3 左下, 4 右下.
 */
public class BadgeView extends View {

    private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT};

    private View mTarget;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Positions 1 to 4 index GRAVITY at position - 1; any other value falls outside the array.
     */
    private int mPosition = 2;

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
    }

    /**
     * 标记的宽和高 (dp).
     */
    public void setParams(int width, int height) {
        // Converts dp to pixels, truncating: 20 dp at density 1.5 gives 30 px.
        float density = getResources().getDisplayMetrics().density;
        mWidth = (int) (width * density);
        mHeight = (int) (height * density);
    }

    public void setBadgePosition(int position) {
        mPosition = position;
    }

    public void show() {
        // Wrapping happens only while the badge has no parent, so later calls just make it
        // visible, and size or position set after the first show are not applied.
        if (getParent() == null) {
            ViewGroup parent = (ViewGroup) mTarget.getParent();
            int index = parent.indexOfChild(mTarget);
            ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
            parent.removeView(mTarget);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(mTarget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(mWidth, mHeight, GRAVITY[mPosition - 1]));
            parent.addView(container, index, lp);
        }
        setVisibility(View.VISIBLE);
    }
}
