/*
 * Holds the values that make up one skin as public fields: colors, drawables, sound file
 * descriptors, their path strings and a music flag. The constructor is private, so objects come
 * only from getInstance.
 */
package com.bririvia.bohaojingling.DataBin;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Serializable;

public class SkinCommonData implements  Serializable
{
    private static SkinCommonData skinCommonData;
    
    public int backgroundColor;
    
    public int tintColor;
    
    public int barTitleColor;
    
    public int listBgColor;
    
    public int listDividerColor;
    
    public int listSectionColor;//分组
    
    public int phoneColor;//收藏手机号码
    
    public int nameColor;
    
    public int jobTitleColor;

    public int listTextHightLightColor;

    public   Drawable mainTitleBgResid;

    public   Drawable  listBgBitmap;

    public  Drawable        noNameBitmap;

    public ImageView.ScaleType scaleType = null;

    /**
     * Returns the static instance when it is set. This class never assigns skinCommonData, so each
     * call builds a new object with default values, and callers must keep the object they fill.
     */
    public  static  SkinCommonData  getInstance(){
    	return skinCommonData==null?new SkinCommonData():skinCommonData;
    }
    
    
        
  public AssetFileDescriptor
          def_tock,
          def_tink,
          def_pound,
          def_star,
          def_ussd,
          def_lock;

  /**
   * Ten slots here and in t9mp3, 26 here and in abcmp3; each element starts null until a skin
   * loader fills it.
   */
  public AssetFileDescriptor [] def_t9mp3 = new AssetFileDescriptor[10];

  public AssetFileDescriptor[] def_abcmp3= new AssetFileDescriptor [26];


  public String
          tock,
          tink,
          pound,
          star,
          ussd,
          lock;

 public String [] t9mp3 = new String[10];

 public String[] abcmp3= new String [26];

    /**
     * Each of these two-element arrays starts with null entries.
     */
    public Drawable [] left=new Drawable[2];
    public Drawable [] right=new Drawable[2];
    public Drawable [] center=new Drawable[2];
    
    public int hasmusic = 0;
    
    
    private SkinCommonData()
    {
        super();
    }
}
