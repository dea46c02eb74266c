/*
 * Integer codes for the keyboard layout, which are 1 and 2, and for five keyboard themes, numbered
 * 0 to 4.
 */
package com.bririvia.bohaojingling.util;

public class SettingConstants {
    public static final int KEYBOARD_LAYOUT_VERTICAL = 1;
    public static final int KEYBOARD_LAYOUT_HORIZONTAL = 2;
    // Keyboard themes
    public final static int KEYBOARD_THEME_WUYELAN = 0; // 无叶蓝
    public final static int KEYBOARD_THEME_CITIEHEI = 1; // 磁铁黑
    public final static int KEYBOARD_THEME_ZIDINGXIANG = 2; // 紫丁香
    public final static int KEYBOARD_THEME_LIULILV = 3; // 琉璃绿
    public final static int KEYBOARD_THEME_TIANQINGLAN = 4; // 天清蓝

}
