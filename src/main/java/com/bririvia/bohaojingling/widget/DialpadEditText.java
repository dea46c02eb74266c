/*
 * An EditText whose focus does not bring up the system soft keyboard; otherwise it behaves as a
 * plain EditText.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 拨号盘的输入框: 文字只由拨号盘的按键事件输入, 获得焦点时不弹出系统软键盘.
 */
public class DialpadEditText extends EditText {

    public DialpadEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
