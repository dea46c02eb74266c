/*
 * A second distinct subclass of InterceptFrameLayout that keeps its long-press and touch handling
 * unchanged.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横屏拨号盘输入条的外框, 同 InterceptFrameLayout.
 */
public class HInterceptFrameLayout2 extends InterceptFrameLayout {

    public HInterceptFrameLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
