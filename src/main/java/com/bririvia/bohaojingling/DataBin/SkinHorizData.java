/*
 * Holds the state-list drawables for one skin's horizontal keypad buttons and the input-area
 * drawable. All fields are public and start null until a skin is loaded into them.
 */
package com.bririvia.bohaojingling.DataBin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.Serializable;

public class SkinHorizData implements Serializable
{
    //  拨号按钮
    public   StateListDrawable        hcallResId;
    
    
    //  短信按钮
    public   StateListDrawable        hsmsResId;
    
    //  回删除按钮
    public   StateListDrawable        hdelResId;
    
    
    //  t9放大按钮背景
    public   StateListDrawable        hidet9;
    
    //  k放大按钮背景 
    public   StateListDrawable        hAndAbcResId;
    
    //  *放大按钮背景 
    public   StateListDrawable        hstarResId;
    
    /**
     * Ten per-key background slots, each null until assigned.
     */
    public   StateListDrawable []     ht9BgResId = new StateListDrawable[10];
    
    public   Drawable                 hInputResId;
   
    
}
