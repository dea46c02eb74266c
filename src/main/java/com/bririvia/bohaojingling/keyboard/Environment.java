/*
 * Keeps screen size and soft-key height in one shared instance. getKeyHeight returns 0 until
 * onConfigurationChanged has run at least once.
 */
package com.bririvia.bohaojingling.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 软键盘的屏幕参数: 按键高度随屏幕大小而定.
 */
public class Environment {

    private static Environment mInstance;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mKeyHeight;

    /**
     * The instance is created lazily on the first call, and every caller shares it.
     */
    public static Environment getInstance() {
        if (null == mInstance) {
            mInstance = new Environment();
        }
        return mInstance;
    }

    public void onConfigurationChanged(Configuration newConfig, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // 横屏时屏幕矮, 一行按键占的比例大些
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division: a landscape height of 720 gives 90 px, and a portrait height of
            // 1280 gives 1280/12 = 106 px.
            mKeyHeight = mScreenHeight / 8;
        } else {
            mKeyHeight = mScreenHeight / 12;
        }
    }

    public int getKeyHeight() {
        return mKeyHeight;
    }
}
