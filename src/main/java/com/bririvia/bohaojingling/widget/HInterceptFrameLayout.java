/*
 * Adds no behavior to InterceptFrameLayout; it is a separate type with the same long-press
 * detection and touch dispatch.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横屏拨号盘下部的外框, 同 InterceptFrameLayout.
 */
public class HInterceptFrameLayout extends InterceptFrameLayout {

    public HInterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
