/*
 * Callback that InterceptFrameLayout invokes when it detects a long press.
 */
package com.bririvia.bohaojingling.widget;

/**
 * 拨号盘外框上的长按.
 */
public interface OnLongPressListener {
    void onLongPressOne();
}
