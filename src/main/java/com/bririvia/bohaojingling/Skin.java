/*
 * Holds the key images and key sounds for portrait and landscape T9 and letter keypads in one
 * static instance returned by getSkin. The constructor reads the chosen skin package, orientation
 * and sound mode from preferences and resolves that package's Resources, falling back to the app's
 * own. It then calls setKeyStyle, whose loaders fill the public fields. Each loader looks names up
 * in the skin package first, tries fallback names, and pairs the result with a pressed image from
 * the app's own resources. A group of fields is reloaded only when its sentinel field is null or a
 * reload is requested; the destory methods detach and drop drawables and close sound descriptors.
 */
package com.bririvia.bohaojingling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.SkinUtil;

import java.io.IOException;
import java.util.ArrayList;

public class Skin {
	private static final String TAG = "Skin";
	
    /**
     * The single shared instance; getSkin creates it when null, and destory resets it to null so
     * the next getSkin builds a fresh one from the current preferences.
     */
    public static Skin sSkin = null;
    
	/**
	 * Tone descriptors indexed by digit; slot i comes from raw resource dtmf_i in the skin
	 * package, else from the app's own, and stays null if neither exists.
	 */
	public AssetFileDescriptor[] t9mp3 = new AssetFileDescriptor[10];
	public AssetFileDescriptor star;
	public AssetFileDescriptor pound; 
	/**
	 * Letter sounds indexed by position in a to z, so index 0 is a and 25 is z; letters without
	 * their own dtmf_ resource hold the same descriptor object as tock.
	 */
	public AssetFileDescriptor[] abcmp3 = new AssetFileDescriptor[26];
	public AssetFileDescriptor tink;
	public AssetFileDescriptor tock;
	public AssetFileDescriptor lock;
	public AssetFileDescriptor ussd;
	public Drawable vInputResId;
	/**
	 * Besides holding the star key image, a null value here is what lets the portrait T9 loaders
	 * run when isReload is false; hstarResId, vInputResId, hInputResId and vabcdelResId play the
	 * same role for their groups.
	 */
	public StateListDrawable vstarResId;
	public StateListDrawable vabcdelResId;
	public StateListDrawable vsmsResId;
	public StateListDrawable vt9delResId;
	public StateListDrawable vcallResId;
	public Drawable vAndAbcResId_normal;

	public Drawable hInputResId;
	public StateListDrawable hstarResId;
	public StateListDrawable hdelResId;
	public StateListDrawable hsmsResId;
	public StateListDrawable hcallResId;
	public StateListDrawable hAndAbcResId;
	public StateListDrawable hidet9;
	
	/**
	 * Letters, as one-character strings, whose portrait key received the generic button background
	 * instead of a per-letter image; cleared and rebuilt on each letter-image load.
	 */
	public ArrayList<String> needSetText = new ArrayList<String>();
	public int tintColor;
	public int backgroundColor;
	public int jobTitleColor;
	public int nameColor;
	public int phoneColor;
	public String themeName = null;
	public String mNativePkgName;
	public String mSkinPkgName;
	public boolean isVertical;
	
	public Drawable mainTitleBgResid;
	public Drawable listBgBitmap;
	public Drawable noNameBitmap;
	public int listBgColor;
	public int listDividerColor;
	public int listTextHightLightColor;
	public int listSectionColor;
	public int barTitleColor;
	/**
	 * Indexed by digit; entries stay null, or keep their previous drawable, when the skin has no
	 * image for that digit.
	 */
	public StateListDrawable[] vt9BgResId = new StateListDrawable[10];
	/**
	 * Indexed like abcmp3, 0 for a through 25 for z.
	 */
	public StateListDrawable[] abcBgResId = new StateListDrawable[26];
	public StateListDrawable[] ht9BgResId = new StateListDrawable[10];
	public ImageView.ScaleType scaleType = null;
	/**
	 * Sound mode from preference ishavesound. 2 loads sounds from the skin package with the app's
	 * own as fallback, 1 loads only the app's own, and 0 loads none.
	 */
	private int mHaveTone;
	/**
	 * Records the sound mode that was last applied; destoryMusic resets it to 0.
	 */
	public int hasmusic;
	/**
	 * Prefix for drawable lookups: ios_ when the skin package is the app itself, empty for an
	 * external skin package.
	 */
	private String mPrefix;
	/**
	 * Each holds a normal and a pressed tab background, in that order; the constructor replaces
	 * all three.
	 */
	public Drawable[] left = new Drawable[2];
	public Drawable[] right = new Drawable[2];
	public Drawable[] center = new Drawable[2];
	private Resources mNativeRes;
	private Resources mSkinRes;
	private int mOrient;
	private boolean mIsT9;
	private PreferenceUtil mPrefUtil;

	private Skin(Context context) {
		// Must come before updateProps, which reads every setting through mPrefUtil.
		mPrefUtil = PreferenceUtil.getInstance(context);
		updateProps(context);
		try {
			// mSkinPkgName and mNativeRes are both set by updateProps, so that call has to come
			// first for this lookup and its fallback.
			mSkinRes = context.getPackageManager().getResourcesForApplication(
					mSkinPkgName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the skin package is not installed, the app's own resources and package name stand
			// in, so later lookups never use a missing package.
			mSkinRes = mNativeRes;
			mSkinPkgName = mNativePkgName;
			e.printStackTrace();
		}
		mPrefix = null;
		// Also true when the preference was never set, because updateProps defaults the skin
		// package to the app's own package name.
		if (mNativePkgName.equals(mSkinPkgName)) {
			mPrefix = "ios_";
		} else {
			mPrefix = "";
		}
		
		// GradientDrawable corner radii come as x,y pairs for top-left, top-right, bottom-right
		// and bottom-left; here only the two left corners get a 12-pixel radius, the right array
		// rounds only the right corners, and center is square.
		float[] tabLef = { 12.0f, 12.0f, 0.0f, 0.0f, 0.0f, 0.0f, 12.0f, 12.0f };
		left = tabButtonBg(tabLef);
		right = tabButtonBg(new float[] { 0.0f, 0.0f, 12.0f, 12.0f, 12.0f,
				12.0f, 0.0f, 0.0f });
		center = tabButtonBg(new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f, 0.0f, 0.0f });
		// mPrefix must be set before this, since every loader builds resource names from it.
		setKeyStyle(mOrient, mIsT9);
		
	}
	
	private void updateProps(Context context) {
		// Defaults to the app's own package, which selects the built-in skin with its ios_ prefix.
		mSkinPkgName = mPrefUtil.getString("keyboard_packagename",context.getPackageName());
		mNativePkgName = context.getPackageName();
		mHaveTone = mPrefUtil.getInt("ishavesound",0);
		mNativeRes = context.getResources();
		mOrient = mPrefUtil.getInt("keyboard_layout_orientation",
                Configuration.ORIENTATION_PORTRAIT);
		// Defaults to true; the key name is read as written.
		mIsT9 = mPrefUtil.getBoolean("is_t9_vertial", true);
	}
	
	
	public void updateMusic(Context context) {
		updateProps(context);
		if (mNativePkgName.equals(mSkinPkgName)) {
			mPrefix = "ios_";
		} else {
			mPrefix = "";
		}
		// mPrefix is passed here but getSkinMusic overwrites it with an empty string, so only the
		// resource and package arguments differ between the branches; isReload true forces a
		// reload even when sounds are already open.
		if (mHaveTone == 2) {
			// Works on the shared instance in sSkin rather than on this.
			getSkinMusic(Skin.sSkin, true, mPrefix, mSkinRes, mNativeRes,
					mSkinPkgName, mNativePkgName);
			Skin.sSkin.hasmusic = 2;
		} else if (mHaveTone == 1) {
			getSkinMusic(Skin.sSkin, true, "", mNativeRes, mNativeRes,
					mNativePkgName, mNativePkgName);
			Skin.sSkin.hasmusic = 1;
		} else {
			Skin.sSkin.hasmusic = 0;
			destoryMusic();
		}
	}

	// Normal and pressed gradient backgrounds for a tab button with the given corner radii
	private Drawable[] tabButtonBg(float rdlr[]) {
		GradientDrawable gradientDrawable;

		// Normal state: near-opaque black at the bottom fading to alpha 193 at the top; BOTTOM_TOP
		// puts the first colour at the bottom.
		int startColor = Color.argb(249, 0, 0, 0);
		int endColor = Color.argb(193, 0, 0, 0);
		gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						startColor, endColor });
		gradientDrawable.setCornerRadii(rdlr);
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		Drawable dbNormal = (Drawable) gradientDrawable;

		// Pressed state: lighter, running from alpha 179 black at the bottom to alpha 123 dark
		// grey at the top.
		startColor = Color.argb(179, 0, 0, 0);
		endColor = Color.argb(123, 80, 80, 80);
		gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						startColor, endColor });
		gradientDrawable.setCornerRadii(rdlr);
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		Drawable dbPressed = (Drawable) gradientDrawable;
		Drawable[] dbWeixuanzhong = { dbNormal, dbPressed };
		return dbWeixuanzhong;
	}

	/**
	 * Synchronized, so two threads calling at once still create only one instance.
	 */
	public static synchronized Skin getSkin(Context context) {
		if (null == sSkin) {
			sSkin = new Skin(context);
		}
		return sSkin;
	}





	/**
	 * Nulls the sentinel fields so the next load with isReload false rebuilds the input, star and
	 * letter-delete groups; the lock sentinel for sounds is left alone.
	 */
	private void clearReloadFlag() {
		scaleType = null;
		vInputResId = null;
		vstarResId = null;
		vabcdelResId = null;
		hInputResId = null;
		hstarResId = null;
	}
	
    public void setKeyStyle(int orientation, boolean is_t9_vertial) {
        mOrient = orientation;
        mIsT9 = is_t9_vertial;
        // The T9 flag is only stored; both the T9 and letter sets for the chosen orientation are
        // loaded. In portrait the letter loader runs second and sets isVertical to true. Sounds
        // are requested by both loaders, but the second call finds lock already set and skips,
        // since isReload is false.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadSkinVertT9(this, false, mPrefix, mSkinRes, mNativeRes,
                    mNativePkgName, mSkinPkgName, mHaveTone);
            loadSkinVertQwerty(this, false, mPrefix, mSkinRes,
                    mNativeRes, mNativePkgName, mSkinPkgName, mHaveTone);
        } else {
            loadSkinHoriT9(this, false, mPrefix, mSkinRes, mNativeRes,
                    mNativePkgName, mSkinPkgName, mHaveTone);
            loadSkinHoriQwerty(this, false, mPrefix, mSkinRes,
                    mNativeRes, mNativePkgName, mSkinPkgName, mHaveTone);
        }
    }

	public void destory() {
		// Detaches this instance from sSkin first; needSetText is null afterwards, so a new
		// instance from getSkin is needed before loading again.
		sSkin = null;
		if (needSetText != null) {
			needSetText.clear();
			needSetText = null;
		}

		if (mainTitleBgResid != null) {
			mainTitleBgResid.setCallback(null);
			mainTitleBgResid = null;
		}

		if (listBgBitmap != null) {
			listBgBitmap.setCallback(null);
			listBgBitmap = null;
		}

		if (noNameBitmap != null) {
			noNameBitmap.setCallback(null);
			noNameBitmap = null;
		}
		listBgColor = 0;
		listDividerColor = 0;
		listTextHightLightColor = 0;
		listSectionColor = 0;

		destoryVertical();
		destoryHorizon();
		destoryMusic();
		System.gc();
	}


	public void destoryHorizon() {
		// setCallback(null) detaches each drawable from the view it was last attached to before
		// the reference is dropped.
		for (int n = 0; n < ht9BgResId.length; n++) {
			if (ht9BgResId[n] != null) {
				ht9BgResId[n].setCallback(null);
				ht9BgResId[n] = null;
			}
		}
		if (hstarResId != null) {
			hstarResId.setCallback(null);
			hstarResId = null;
		}
		if (hdelResId != null) {
			hdelResId.setCallback(null);
			hdelResId = null;
		}
		if (hcallResId != null) {
			hcallResId.setCallback(null);
			hcallResId = null;
		}
		if (hsmsResId != null) {
			hsmsResId.setCallback(null);
			hsmsResId = null;
		}
		if (hAndAbcResId != null) {
			hAndAbcResId.setCallback(null);
			hAndAbcResId = null;
		}
		if (hInputResId != null) {
			hInputResId.setCallback(null);
			hInputResId = null;
		}
		if (hidet9 != null) {
			hidet9.setCallback(null);
			hidet9 = null;
		}
	}

	public void destoryVertical() {
		for (int i = 0; i < vt9BgResId.length; i++) {
			if (vt9BgResId[i] != null) {
				vt9BgResId[i].setCallback(null);
				vt9BgResId[i] = null;
			}
		}

		for (int i = 0; i < abcBgResId.length; i++) {
			if (abcBgResId[i] != null) {
				abcBgResId[i].setCallback(null);
				abcBgResId[i] = null;
			}
		}

		if (vstarResId != null) {
			vstarResId.setCallback(null);
			vstarResId = null;
		}
		if (vt9delResId != null) {
			vt9delResId.setCallback(null);
			vt9delResId = null;
		}
		if (vabcdelResId != null) {
			vabcdelResId.setCallback(null);
			vabcdelResId = null;
		}
		if (vcallResId != null) {
			vcallResId.setCallback(null);
			vcallResId = null;
		}
		if (vsmsResId != null) {
			vsmsResId.setCallback(null);
			vsmsResId = null;
		}

		if (vAndAbcResId_normal != null) {
			vAndAbcResId_normal.setCallback(null);
			vAndAbcResId_normal = null;
		}

		if (vInputResId != null) {
			vInputResId.setCallback(null);
			vInputResId = null;
		}
	}

	public void destoryMusic() {
		// Reset before the closes, so hasmusic reads 0 even if a close throws.
		hasmusic = 0;
		// One try covers every close; an IOException from any descriptor skips all the closes
		// after it, leaving those fields set.
		try {
			for (int i = 0; i < t9mp3.length; i++) {
				if (t9mp3[i] != null) {
					t9mp3[i].close();
					t9mp3[i] = null;
				}
			}

			for (int i = 0; i < abcmp3.length; i++) {
				if (abcmp3[i] != null) {
					abcmp3[i].close();
					abcmp3[i] = null;
				}
			}
			if (lock != null) {
				lock.close();
				lock = null;
			}
			if (tink != null) {
				tink.close();
				tink = null;
			}
			if (tock != null) {
				tock.close();
				tock = null;
			}
			if (ussd != null) {
				ussd.close();
				ussd = null;
			}
			if (pound != null) {
				pound.close();
				pound = null;
			}
			if (star != null) {
				star.close();
				star = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadSkinHoriCommonPic(Skin skin, boolean isReload,
			String preFix, Resources newres, Resources res,
			String newPackageName, String packageName) {
		// Runs when landscape common images were never loaded or a reload is asked for;
		// hInputResId is the sentinel for this group.
		if (skin.hInputResId == null || isReload) {
			int hInputResId = newres.getIdentifier(preFix + "imginput_l",
					"drawable", newPackageName);
			if (hInputResId == 0) {
				// If tintColor was never assigned it holds the int default 0, which as an ARGB
				// colour is fully transparent.
				skin.hInputResId = new ColorDrawable(skin.tintColor);
			} else {
				skin.hInputResId = newres.getDrawable(hInputResId);
			}

			hInputResId = newres.getIdentifier(preFix + "abc_t9", "drawable",
					newPackageName);
			if (hInputResId == 0) {
				// A skin without its own letter-switch image uses its generic button background.
				hInputResId = newres.getIdentifier(preFix + "button_bak",
						"drawable", newPackageName);
			}

			if (hInputResId == 0) {
				skin.hAndAbcResId = null;
			} else {
				// The pressed image always comes from the app's own resources, under a fixed name
				// without prefix.
				int id = res.getIdentifier("button_pressed", "drawable",
						packageName);
				int[] sds = { hInputResId, id, id };
				// Three ids, the first from the skin resources and the other two from the app's,
				// which SkinUtil.setbg combines into the key's state drawable.
				skin.hAndAbcResId = SkinUtil.setbg(sds, newres, res);
			}

			hInputResId = newres.getIdentifier(preFix + "hide_t9", "drawable",
					newPackageName);
			if (hInputResId == 0) {
				hInputResId = newres.getIdentifier(preFix + "button_bak",
						"drawable", newPackageName);
			}

			if (hInputResId == 0) {
				skin.hidet9 = null;
			} else {
				int id = res.getIdentifier("button_pressed", "drawable",
						packageName);
				int[] sds = { hInputResId, id, id };
				skin.hidet9 = SkinUtil.setbg(sds, newres, res);
			}
		}
	}

	// 手机键盘，T9横屏背景
	public void loadSkinHoriT9Pic(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String newPackageName,
			String packageName) {
		if (skin.hstarResId == null || isReload) {
			// Landscape digit keys use images a0 to a9, so digit 3 with an empty prefix looks up
			// a3 and pairs it with v3_pressed from the app; a missing image leaves that slot
			// untouched.
			for (int i = 0; i < skin.ht9BgResId.length; i++) {
				int id = newres.getIdentifier(preFix + "a" + i, "drawable",
						newPackageName);
				if (id != 0) {
					int id2 = res.getIdentifier("v" + i + "" + "_pressed",
							"drawable", packageName);
					int[] sds = { id, id2, id2 };
					skin.ht9BgResId[i] = SkinUtil.setbg(sds, newres, res);
				}
			}
			int id = 0;
			int[] sds = new int[3];
			// Landscape images such as star_h are tried first, and the portrait image with the _v
			// suffix is the fallback; the same order holds for delete, call and sms.
			id = newres.getIdentifier(preFix + "star_h", "drawable",
					newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "star_v", "drawable",
						newPackageName);
			}
			if (id == 0) {
				skin.hstarResId = null;
			} else {
				int id2 = res.getIdentifier("vstar_pressed", "drawable",
						packageName);
				sds = new int[] { id, id2, id2 };
				skin.hstarResId = SkinUtil.setbg(sds, newres, res);
			}

			id = newres.getIdentifier(preFix + "del_h", "drawable", newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "del_v", "drawable", newPackageName);	
			}
			if (id == 0) {
				skin.hdelResId = null;
			} else {
				int id2 = res.getIdentifier("vdel_pressed", "drawable", packageName);
				sds = new int[] { id, id2, id2 };
				skin.hdelResId = SkinUtil.setbg(sds, newres, res);
			}

			id = newres.getIdentifier(preFix + "call_h", "drawable", newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "call_v", "drawable", newPackageName);
			}
			if (id == 0) {
				skin.hcallResId = null;
			} else {
				int id2 = res.getIdentifier("vcall_pressed", "drawable", packageName);
				sds = new int[] { id, id2, id2 };
				skin.hcallResId = SkinUtil.setbg(sds, newres, res);
			}

			id = newres.getIdentifier(preFix + "sms_h", "drawable", newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "sms_v", "drawable", newPackageName);
			}
			if (id == 0) {
				skin.hsmsResId = null;
			} else {
				int id2 = res.getIdentifier("vsms_pressed", "drawable", packageName);
				sds = new int[] { id, id2, id2 };
				skin.hsmsResId = SkinUtil.setbg(sds, newres, res);
			}
		}
	}

	// 获得声音文件
	public void getSkinMusic(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String newPackageName,
			String packageName) {

		// lock is the sentinel: sounds load only when none are open or a reload is requested, and
		// all previously opened descriptors are closed first.
		if (skin.lock == null || isReload) {
			skin.destoryMusic();
			// The caller's prefix is discarded, so sound names never carry ios_ even for the
			// built-in skin.
			preFix = "";
			for (int i = 0; i < skin.t9mp3.length; i++) {
				int id = newres.getIdentifier(preFix + "dtmf_" + i, "raw",
						newPackageName);
				Log.d(TAG, "getSkinMusic id: " + id);
				if (id != 0) {
					skin.t9mp3[i] = newres.openRawResourceFd(id);
					Log.d(TAG, "getSkinMusic: " + skin.t9mp3[i] + " " + id);
				} else {
					// The fallback name has no prefix and is looked up in the app's resources; if
					// that also fails the slot stays null.
					id = res.getIdentifier("dtmf_" + i, "raw", packageName);
					if (id != 0) {
						skin.t9mp3[i] = res.openRawResourceFd(id);
					}
				}
			}
			int id = newres.getIdentifier(preFix + "lock", "raw", newPackageName);
			if (id != 0) {
				skin.lock = newres.openRawResourceFd(id);
			} else {
				// Unlike the digit tones, these fall back directly to the app's compiled raw
				// resources without a name lookup.
				skin.lock = res.openRawResourceFd(R.raw.lock);
			}

			id = newres.getIdentifier(preFix + "tink", "raw", newPackageName);
			if (id != 0) {
				skin.tink = newres.openRawResourceFd(id);
			} else {
				skin.tink = res.openRawResourceFd(R.raw.tink);
			}

			id = newres.getIdentifier(preFix + "tock", "raw", newPackageName);
			if (id != 0) {
				skin.tock = newres.openRawResourceFd(id);
			} else {
				skin.tock = res.openRawResourceFd(R.raw.tock);
			}

			id = newres.getIdentifier(preFix + "ussd", "raw", newPackageName);
			if (id != 0) {
				skin.ussd = newres.openRawResourceFd(id);
			} else {
				skin.ussd = res.openRawResourceFd(R.raw.ussd);
			}

			String abcs = "abcdefghijklmnopqrstuvwxyz";
			for (int i = 0; i < skin.abcmp3.length; i++) {
				// Letter tones are named by the letter itself, so index 0 looks up dtmf_a.
				id = newres.getIdentifier(preFix + "dtmf_" + abcs.charAt(i), "raw", newPackageName);
				if (id != 0) {
					skin.abcmp3[i] = newres.openRawResourceFd(id);
				} else {
					// The same tock descriptor object goes into every letter slot without its own
					// sound.
					skin.abcmp3[i] = skin.tock;
				}
			}

			id = newres.getIdentifier(preFix + "dtmf_pound", "raw", newPackageName);
			if (id != 0) {
				skin.pound = newres.openRawResourceFd(id);
			} else {
				skin.pound = res.openRawResourceFd(R.raw.dtmf_pound);
			}

			id = newres.getIdentifier(preFix + "dtmf_star", "raw",newPackageName);
			if (id != 0) {
				skin.star = newres.openRawResourceFd(id);
			} else {
				skin.star = res.openRawResourceFd(R.raw.dtmf_star);
			}
		}
	}

	public void loadSkinHoriQwerty(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String packageName,
			String newPackageName, int isnd) {
		// loadSkinHoriCommonPic takes the skin package first, so the two package arguments go in
		// reverse of this method's own parameter order; from setKeyStyle, packageName here is the
		// app's own package and newPackageName the skin's.
		loadSkinHoriCommonPic(skin, isReload, preFix, newres, res,
				newPackageName, packageName);
		skin.isVertical = false;
		// With mode 0 nothing here changes the sounds; mode 2 looks in the skin package with the
		// app as fallback, and mode 1 passes the app's resources and package for both sides.
		if (isnd > 0) {
			if (isnd == 2) {
				getSkinMusic(skin, isReload, "", newres, res, newPackageName, packageName);
				skin.hasmusic = 2;
			} else if (isnd == 1) {
				getSkinMusic(skin, isReload, preFix, res, res, packageName, packageName);
				skin.hasmusic = 1;
			} else {
				// Reached only for values above 2.
				skin.hasmusic = 0;
				skin.destoryMusic();
			}
		}
	}

	public void loadSkinHoriT9(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String packageName,
			String newPackageName, int isnd) {
		loadSkinHoriCommonPic(skin, isReload, preFix, newres, res,
				newPackageName, packageName);
		// Runs after the common images; the two groups use different sentinels, so either can load
		// without the other.
		loadSkinHoriT9Pic(skin, isReload, preFix, newres, res, newPackageName,
				packageName);
		skin.isVertical = false;
		if (isnd > 0) {
			if (isnd == 2) {
				getSkinMusic(skin, isReload, "", newres, res, newPackageName,
						packageName);
				skin.hasmusic = 2;
			} else if (isnd == 1) {
				getSkinMusic(skin, isReload, preFix, res, res, packageName,
						packageName);
				skin.hasmusic = 1;
			} else {
				skin.hasmusic = 0;
				skin.destoryMusic();
			}
		}
	}

	// 获得竖屏键盘的图片 拼音
	public void loadSkinVertQwertyPic(Skin skin, boolean isReload,
			String preFix, Resources newres, Resources res,
			String newPackageName, String packageName) {
		if (skin.vabcdelResId == null || isReload) {
			// Cleared before the loop so letters are recorded only from this load.
			skin.needSetText.clear();
			String abcs = "abcdefghijklmnopqrstuvwxyz";
			for (int i = 0; i < skin.abcBgResId.length; i++) {
				char abc = abcs.charAt(i);
				int id = newres.getIdentifier(preFix + abc, "drawable",
						newPackageName);
				// Each letter first tries its own name, then the same name with _i5, so q with an
				// empty prefix tries q and then q_i5.
				if (id == 0) {
					id = newres.getIdentifier(preFix + abc + "_i5", "drawable",
							newPackageName);
				}

				// No per-letter image: the generic button background is tried, plain and then _i5,
				// with the app's button_pressed as the pressed image.
				if (id == 0) {
					id = newres.getIdentifier(preFix + "button_bak",
							"drawable", newPackageName);

					if (id == 0) {
						id = newres.getIdentifier(preFix
								+ "button_bak_i5", "drawable",
								newPackageName);
						if (id == 0) {
							// With no generic background either, the letter is skipped: its slot
							// keeps its old value and it is not added to needSetText.
							continue;
						}
					}
					int id2 = res.getIdentifier("button_pressed",
							"drawable", packageName);
					int[] sds = { id, id2, id2 };
					// Recorded only on the generic-background path.
					skin.needSetText.add("" + abcs.charAt(i));
					skin.abcBgResId[i] = SkinUtil.setbg(sds, newres, res);
				} else {
					int id2 = res.getIdentifier(
							"v" + abcs.charAt(i) + "_pressed", "drawable",
							packageName);
					int[] sds = { id, id2, id2 };
					skin.abcBgResId[i] = SkinUtil.setbg(sds, newres, res);
				}
			}

			// Letter-keypad delete tries del_h_zm, then del_h_zm_i5, then the landscape del_h.
			int id = newres.getIdentifier(preFix + "del_h_zm", "drawable", newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "del_h_zm_i5", "drawable", newPackageName);
				if (id == 0) {
					id = newres.getIdentifier(preFix + "del_h", "drawable", newPackageName);
				}
			}
			if (id == 0) {
				skin.vabcdelResId = null;
			} else {
				int id2 = res.getIdentifier("vdel_pressed", "drawable", packageName);
				int[] sds = { id, id2, id2 };
				skin.vabcdelResId = SkinUtil.setbg(sds, newres, res);
			}
		}
	}

	public void loadSkinVertQwerty(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String packageName,
			String newPackageName, int isnd) {
		loadVertCommonPic(skin, isReload, preFix, newres, res, newPackageName,
				packageName);
		loadSkinVertQwertyPic(skin, isReload, preFix, newres, res,
				newPackageName, packageName);
		skin.isVertical = true;
		// Same sound handling as loadSkinHoriQwerty; only positive modes change anything.
		if (isnd > 0) {
			if (isnd == 2) {
				getSkinMusic(skin, isReload, "", newres, res, newPackageName,
						packageName);
				skin.hasmusic = 2;
			} else if (isnd == 1) {
				getSkinMusic(skin, isReload, preFix, res, res, packageName,
						packageName);
				skin.hasmusic = 1;
			} else {
				skin.hasmusic = 0;
				skin.destoryMusic();
			}
		}
	}

	// 获得竖屏键盘的图片共有的
	public void loadVertCommonPic(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String newPackageName,
			String packageName) {
		// vInputResId is the sentinel for this group; the letter-switch image is stored as a plain
		// drawable without a pressed state.
		if (skin.vInputResId == null || isReload) {
			int vInputResId = newres.getIdentifier(preFix + "imginput_s",
					"drawable", newPackageName);
			if (vInputResId != 0) {
				skin.vInputResId = newres.getDrawable(vInputResId);
			} else {
				vInputResId = newres.getIdentifier(preFix + "imginput_s_i5",
						"drawable", newPackageName);
				if (vInputResId == 0) {
					skin.vInputResId = new ColorDrawable(skin.tintColor);
				} else {
					skin.vInputResId = newres.getDrawable(vInputResId);
				}
			}

			// Four names are tried in order: abc_zm, abc_zm_i5, button_bak and button_bak_i5; if
			// none exists the field becomes null.
			vInputResId = newres.getIdentifier(preFix + "abc_zm", "drawable", newPackageName);
			if (vInputResId == 0) {
				vInputResId = newres.getIdentifier(preFix + "abc_zm_i5",
						"drawable", newPackageName);
				if (vInputResId == 0) {
					vInputResId = newres.getIdentifier(preFix + "button_bak",
							"drawable", newPackageName);
					if (vInputResId == 0) {
						vInputResId = newres.getIdentifier(preFix
								+ "button_bak_i5", "drawable",
								newPackageName);
					}
				}
			}
			if (vInputResId == 0) {
				skin.vAndAbcResId_normal = null;
			} else {
				skin.vAndAbcResId_normal = newres
						.getDrawable(vInputResId);
			}
		}
	}

	// 手机键盘，T9竖屏背景
	public void loadVertT9Pic(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String newPackageName,
			String packageName) {
		if (skin.vstarResId == null || isReload) {
			// Portrait digit keys use f0 to f9, each with an _i5 fallback; a digit with neither
			// keeps its previous slot value.
			for (int i = 0; i < skin.vt9BgResId.length; i++) {
				int id = newres.getIdentifier(preFix + "f" + i, "drawable",
						newPackageName);

				if (id == 0) {
					id = newres.getIdentifier(preFix + "f" + i + "_i5",
							"drawable", newPackageName);
				}

				if (id != 0) {
					int id2 = res.getIdentifier("v" + i + "_pressed",
							"drawable", packageName);
					int[] sds = { id, id2, id2 };
					skin.vt9BgResId[i] = SkinUtil.setbg(sds, newres, res);
				}
			}
			// Portrait star tries star_v, star_v_i5, then star_h; delete, call and sms follow the
			// same three-step order.
			int id = newres.getIdentifier(preFix + "star_v", "drawable",
					newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "star_v_i5", "drawable",
						newPackageName);
				if (id == 0) {
					id = newres.getIdentifier(preFix + "star_h", "drawable",
							newPackageName);
				}
			}
			if (id == 0) {
				skin.vstarResId = null;
			} else {
				int id2 = res.getIdentifier("vstar_pressed","drawable", packageName);
				int[] sds = { id, id2, id2 };
				skin.vstarResId = SkinUtil.setbg(sds, newres, res);
			}


			id = newres.getIdentifier(preFix + "del_v", "drawable", newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "del_v_i5", "drawable", newPackageName);
				if (id == 0) {
					id = newres.getIdentifier(preFix + "del_h", "drawable", newPackageName);
				}
			}
			if (id == 0) {
				skin.vt9delResId = null;
			} else {
				int id2 = res.getIdentifier("vdel_pressed","drawable", packageName);
				int[] sds = { id, id2, id2 };
				skin.vt9delResId = SkinUtil.setbg(sds, newres, res);
			}

			id = newres.getIdentifier(preFix + "call_v", "drawable",
					newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "call_v_i5", "drawable",
						newPackageName);
				if (id == 0) {
					id = newres.getIdentifier(preFix + "call_h", "drawable",
							newPackageName);
				}
			}

			if (id == 0) {
				skin.vcallResId = null;
			} else {
				int id2 = res.getIdentifier("vcall_pressed","drawable", packageName);
				int[] sds = { id, id2, id2 };
				skin.vcallResId = SkinUtil.setbg(sds, newres, res);
			}

			id = newres.getIdentifier(preFix + "sms_v", "drawable",
					newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "sms_v_i5", "drawable",
						newPackageName);
				if (id == 0) {
					id = newres.getIdentifier(preFix + "sms_h", "drawable",
							newPackageName);
				}
			}
			if (id == 0) {
				skin.vsmsResId = null;
			} else {
				int id2 = res.getIdentifier("vsms_pressed","drawable",packageName);
				int[] sds = { id, id2, id2 };
				skin.vsmsResId = SkinUtil.setbg(sds, newres, res);
			}

			// Repeats the lookups of loadVertCommonPic by the same names and replaces the
			// drawables it set.
			id = newres.getIdentifier(preFix + "imginput_s", "drawable",
					newPackageName);
			if (id != 0) {
				skin.vInputResId = newres.getDrawable(id);
			} else {
				id = newres.getIdentifier(preFix + "imginput_s_i5", "drawable",
						newPackageName);
				if (id == 0) {
					skin.vInputResId = new ColorDrawable(skin.tintColor);
				} else {
					skin.vInputResId = newres.getDrawable(id);
				}
			}

			id = newres.getIdentifier(preFix + "abc_zm", "drawable", newPackageName);
			if (id == 0) {
				id = newres.getIdentifier(preFix + "abc_zm_i5", "drawable",
						newPackageName);
				if (id == 0) {
					id = newres.getIdentifier(preFix + "button_bak", "drawable", newPackageName);
					if (id == 0) {
						id = newres.getIdentifier(preFix + "button_bak_i5",
								"drawable", newPackageName);
					}
				}
			}
			if (id == 0) {
				skin.vAndAbcResId_normal = null;
			} else {
				skin.vAndAbcResId_normal = newres.getDrawable(id);
			}
		}
	}

	public void loadSkinVertT9(Skin skin, boolean isReload, String preFix,
			Resources newres, Resources res, String packageName,
			String newPackageName, int isnd) {
		// The ios_ prefix is set only for the built-in skin, which uses fixed ids from the app's
		// compiled resources instead of name lookups.
		if ("ios_".equals(preFix)) {
			loadDefaultVertCommonPic(skin, isReload, res);
			loadDefaultVertT9Pic(skin, isReload, res);
		} else {
			loadVertCommonPic(skin, isReload, preFix, newres, res,
					newPackageName, packageName);
			loadVertT9Pic(skin, isReload, preFix, newres, res, newPackageName,
					packageName);
		}

		// Same sound handling as the other keypad loaders; this loader does not set isVertical.
		if (isnd > 0) {
			if (isnd == 2) {
				getSkinMusic(skin, isReload, "", newres, res, newPackageName,
						packageName);
				skin.hasmusic = 2;
			} else if (isnd == 1) {
				getSkinMusic(skin, isReload, preFix, res, res, packageName,
						packageName);
				skin.hasmusic = 1;
			} else {
				skin.hasmusic = 0;
				skin.destoryMusic();
			}
		}
	}

	private void loadDefaultVertCommonPic(Skin skin, boolean isReload,
			Resources res) {
		// Uses the same vInputResId sentinel as loadVertCommonPic, so loading through either path
		// marks the group as loaded for both.
		if (skin.vInputResId == null || isReload) {
			int vInputResId = R.drawable.ios_imginput_s;
			skin.vInputResId = res.getDrawable(vInputResId);

			vInputResId = R.drawable.ios_abc_zm;
			skin.vAndAbcResId_normal = res.getDrawable(vInputResId);
		}
	}

	private void loadDefaultVertT9Pic(Skin skin, boolean isReload, Resources res) {
		// Unlike the lookup path, every digit slot and every bottom-row key is filled, with both
		// normal and pressed images from the app's own resources.
		if (skin.vstarResId == null || isReload) {
			// 设置九宫格背景资源
			int id = R.drawable.ios_f0;
			int id2 = R.drawable.v0_pressed;
			int[] sds0 = { id, id2, id2 };
			skin.vt9BgResId[0] = SkinUtil.setbg(sds0, res, res);

			id = R.drawable.ios_f1;
			id2 = R.drawable.v1_pressed;
			int[] sds1 = { id, id2, id2 };
			skin.vt9BgResId[1] = SkinUtil.setbg(sds1, res, res);

			id = R.drawable.ios_f2;
			id2 = R.drawable.v2_pressed;
			int[] sds2 = { id, id2, id2 };
			skin.vt9BgResId[2] = SkinUtil.setbg(sds2, res, res);

			id = R.drawable.ios_f3;
			id2 = R.drawable.v3_pressed;
			int[] sds3 = { id, id2, id2 };
			skin.vt9BgResId[3] = SkinUtil.setbg(sds3, res, res);

			id = R.drawable.ios_f4;
			id2 = R.drawable.v4_pressed;
			int[] sds4 = { id, id2, id2 };
			skin.vt9BgResId[4] = SkinUtil.setbg(sds4, res, res);

			id = R.drawable.ios_f5;
			id2 = R.drawable.v5_pressed;
			int[] sds5 = { id, id2, id2 };
			skin.vt9BgResId[5] = SkinUtil.setbg(sds5, res, res);

			id = R.drawable.ios_f6;
			id2 = R.drawable.v6_pressed;
			int[] sds6 = { id, id2, id2 };
			skin.vt9BgResId[6] = SkinUtil.setbg(sds6, res, res);

			id = R.drawable.ios_f7;
			id2 = R.drawable.v7_pressed;
			int[] sds7 = { id, id2, id2 };
			skin.vt9BgResId[7] = SkinUtil.setbg(sds7, res, res);

			id = R.drawable.ios_f8;
			id2 = R.drawable.v8_pressed;
			int[] sds8 = { id, id2, id2 };
			skin.vt9BgResId[8] = SkinUtil.setbg(sds8, res, res);

			id = R.drawable.ios_f9;
			id2 = R.drawable.v9_pressed;
			int[] sds9 = { id, id2, id2 };
			skin.vt9BgResId[9] = SkinUtil.setbg(sds9, res, res);

			// 设置底部横条button背景资源
			id = R.drawable.ios_star_v;
			id2 = R.drawable.vstar_pressed;
			int[] sdsStar = { id, id2, id2 };
			skin.vstarResId = SkinUtil.setbg(sdsStar, res, res);

			id = R.drawable.ios_del_v;
			id2 = R.drawable.vdel_pressed;
			int[] sdsDel = { id, id2, id2 };
			skin.vt9delResId = SkinUtil.setbg(sdsDel, res, res);

			id = R.drawable.ios_call_v;
			id2 = R.drawable.vcall_pressed;
			int[] sdsCall = { id, id2, id2 };
			skin.vcallResId = SkinUtil.setbg(sdsCall, res, res);

			id = R.drawable.ios_sms_v;
			id2 = R.drawable.vsms_pressed;
			int[] sdsSms = { id, id2, id2 };
			skin.vsmsResId = SkinUtil.setbg(sdsSms, res, res);

			// Sets the same input and letter-switch drawables as loadDefaultVertCommonPic again,
			// replacing the instances it created.
			id = R.drawable.ios_imginput_s;
			skin.vInputResId = res.getDrawable(id);

			id = R.drawable.ios_abc_zm;
			skin.vAndAbcResId_normal = res.getDrawable(id);
		}

	}
}
