/*
 * A LinearLayout subclass that adds nothing and has only the XML-inflation constructor;
 * orientation and child order come from the layout file and its callers.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主界面中放联系人列表 (第0个子View, tag "listview") 和竖屏拨号盘的横向容器;
 * 拨号盘换边时主界面调换子View的顺序.
 */
public class ContactInfoActionButtonsLayout extends LinearLayout {

    public ContactInfoActionButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
