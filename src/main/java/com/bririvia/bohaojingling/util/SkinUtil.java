/*
 * Skin helpers: turn an XML color element into an opaque RGB int, strip XML-illegal control
 * characters from text, and build pressed/normal background drawables from resource ids.
 */
package com.bririvia.bohaojingling.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SkinUtil {

    /**
     * Expected to hold one of the SKIN_ constants below; it starts as SKIN_V_T9.
     */
    public int mSkinType = 1; // 确定所使用的皮肤
    public static final int SKIN_V_T9 = 1; // 竖模式九宫格
    public static final int SKIN_V_QWERTY = 2; // 竖模式全键盘
    public static final int SKIN_H_T9 = 3; // 横模式九宫格

    /**
     * Takes the first three integer descendants as decimal red, green and blue. For example, 255,
     * 0, 0 gives opaque red, because Color.rgb always sets alpha to 255. A null element yields
     * transparent; fewer than three integer children fail with an exception.
     */
    public static int parseColorProperty(Element arrElement) {
        if (arrElement == null)
            return Color.TRANSPARENT;
        NodeList nodeList = arrElement.getElementsByTagName("integer");

        String r = null;
        String g = null;
        String b = null;

        r = nodeList.item(0).getFirstChild().getNodeValue();
        g = nodeList.item(1).getFirstChild().getNodeValue();
        b = nodeList.item(2).getFirstChild().getNodeValue();

        return Color.rgb(Integer.parseInt(r), Integer.parseInt(g), Integer
                .parseInt(b));
    }

    public static String filter(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chs = str.toCharArray();
        for (char ch : chs) {
            // drop control characters that are not allowed in XML
            if ((ch < 0x00 || ch > 0x08)
                    && (ch < 0x0B || ch > 0x0C)
                    && (ch < 0x0E || ch > 0x1F)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * stateList needs at least three ids. Index 0 is the normal image, index 2 the pressed one,
     * and index 1 is not read. The pressed state must be added first, because the empty state set
     * matches every state and StateListDrawable uses the first match.
     */
    public static StateListDrawable setbg(int[] stateList, Resources ResourceLocal) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = ResourceLocal.getDrawable(stateList[0]);
        Drawable pressed = ResourceLocal.getDrawable(stateList[2]);
        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        bg.addState(new int[] {}, normal);
        return bg;
    }

    /**
     * Same ordering as the one-Resources version, but the normal image comes from ResourceNet and
     * the pressed image from ResourceLocal.
     */
    public static StateListDrawable setbg(int[] stateList,
            Resources ResourceNet, Resources ResourceLocal) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = ResourceNet.getDrawable(stateList[0]);
        Drawable pressed = ResourceLocal.getDrawable(stateList[2]);
        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        bg.addState(new int[] {}, normal);
        return bg;
    }
}
