/*
 * Serializable record of a skin's theme name and its colors as int values, matching the color
 * fields of SkinCommonData. Unassigned colors read 0.
 */
package com.bririvia.bohaojingling.DataBin;

import java.io.Serializable;

public class SkinPropertys implements  Serializable
{

    public   int         backgroundColor;//整个窗口
    
    public   String      themeName;//主题名字
    
    public   int         tintColor;
    
    public   int         barTitleColor;//标题
    
    public   int         listBgColor;//列表背景
    
    public   int         listDividerColor;
    
    public   int         listSectionColor;//分组
    
    public   int         phoneColor;//收藏手机号码
    
    public   int         nameColor;
    
    public   int         jobTitleColor;

    public   int         listTextHightLightColor;
}
