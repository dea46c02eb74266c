/*
 * Supplies the keyboard's only layout, three lowercase QWERTY rows, and returns the same array on
 * every call.
 */
package com.bririvia.bohaojingling.keyboard;

import android.content.Context;

/**
 * 软键盘的输入模式: 拨号盘只用英文小写全键盘, 每个字符串是一行按键.
 */
public class InputModeSwitcher {

    private static final String[] QWERTY_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    public InputModeSwitcher(Context context) {
    }

    public String[] getKeyRows() {
        return QWERTY_ROWS;
    }
}
