/*
 * A RelativeLayout that, after each layout pass whose bounds changed, passes one descendant view's
 * height to a GetHeightListener.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 布局完成 (大小或位置变了) 后把 viewId 那个View的高度告诉 GetHeightListener.
 */
public class MyRelativeView extends RelativeLayout {

    private GetHeightListener mListener;
    private int mViewId;

    public MyRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGetHeightListener(GetHeightListener listener, int viewId) {
        mListener = listener;
        mViewId = viewId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mListener != null) {
            // The view with mViewId must exist in this layout once a listener is set, because the
            // result of findViewById is used directly.
            mListener.getHeight(findViewById(mViewId).getHeight());
        }
    }
}
