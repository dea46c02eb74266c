/*
 * Holds one key; mRect starts empty until SkbContainer.layoutKeys sets it, and SkbContainer then
 * uses it for drawing and hit testing.
 */
package com.bririvia.bohaojingling.keyboard;

import android.graphics.Rect;

/**
 * 软键盘上的一个键: 键值 (KeyEvent.KEYCODE_*), 显示的文字和在键盘上的位置.
 */
public class SoftKey {

    int mKeyCode;
    String mLabel;
    Rect mRect = new Rect();

    public SoftKey(int keyCode, String label) {
        mKeyCode = keyCode;
        mLabel = label;
    }

    public int getKeyCode() {
        return mKeyCode;
    }
}
