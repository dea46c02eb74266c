/*
 * A plain ImageView subclass that adds no behavior and can be used as its own type in layouts.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能页的名片二维码图片.
 */
public class MyImageVIew extends ImageView {

    public MyImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
