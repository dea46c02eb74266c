/*
 * Slides this layout left by half its width to open it and back to zero to hide it, either at once
 * or over a 300 ms animation.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * ChatGroup 上层 (第1个子View) 的列表层: 打开时向左移开半屏, 露出右半边的第0个子View;
 * 收起时移回原处.
 */
public class ChatListGroup extends LinearLayout {

    private boolean mOpen;

    public ChatListGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不带动画地标记打开或收起.
     */
    public void setOpen(boolean open) {
        mOpen = open;
        // getWidth is 0 before layout, so an open state set early is corrected in onSizeChanged;
        // for example, width 720 gives -360.
        setTranslationX(open ? -getWidth() / 2f : 0);
    }

    public void scrollToOpen() {
        mOpen = true;
        animate().translationX(-getWidth() / 2f).setDuration(300);
    }

    public void scrollToHide() {
        mOpen = false;
        animate().translationX(0).setDuration(300);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 打开时的位置随宽度变
        if (mOpen) {
            setTranslationX(-w / 2f);
        }
    }
}
