/*
 * Callback for a switch state change, receiving the new state and the view.
 */
package com.bririvia.bohaojingling.widget;

import android.view.View;

/**
 * 开关状态改变.
 */
public interface OnChangedListener {
    void OnChanged(boolean checkState, View v);
}
