/*
 * Holds the drawables for one skin's vertical keypad: call, SMS, two delete buttons, the star and
 * input areas, plus ten t9 and 26 letter-key background slots. All drawable fields start null.
 */
package com.bririvia.bohaojingling.DataBin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.Serializable;
import java.util.ArrayList;

public class SkinVertyData implements Serializable
{
    //  拨号按钮
    public   StateListDrawable        vcallResId;
    
    
    //  短信按钮
    public   StateListDrawable        vsmsResId;
    
    //  回删除按钮
    public   StateListDrawable        vabcdelResId;
    
    //回删除按钮
    public   StateListDrawable        vt9delResId;
       
    //  k放大按钮背景 
    public   Drawable        vAndAbcResId_normal;
    
    //  *放大按钮背景 
    public   StateListDrawable        vstarResId;
    
    public   StateListDrawable []     vt9BgResId = new StateListDrawable[10];
    
    public   StateListDrawable []     abcBgResId = new StateListDrawable[26];
    
    public   Drawable                 vInputResId;
    
    /**
     * Starts as an empty list, never null, so strings can be added directly.
     */
    public ArrayList<String> needSetText = new ArrayList<String>();
}
