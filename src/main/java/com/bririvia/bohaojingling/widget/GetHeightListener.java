/*
 * Callback that receives a view's height in pixels after layout.
 */
package com.bririvia.bohaojingling.widget;

/**
 * 布局完成后得到的高度.
 */
public interface GetHeightListener {
    void getHeight(int height);
}
