/*
 * Pairs a skin's name and icon bitmap with its directory name.
 */
package com.bririvia.bohaojingling.DataBin;

import android.graphics.Bitmap;

public class SkinDirData {
    
    public   Bitmap  skinIcon;
    
    public   String  skinName;
    
    public   String  dirName;//主题文件夹 名称
}
