package com.bririvia.bohaojingling.skin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinDirData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinPropertys;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.util.SkinUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取皮肤.
 * 皮肤 "local" 是程序自带的: 图片是 res/drawable 里的 ios_&lt;名字&gt;, 颜色在 res/raw/ios_colors,
 * 声音是 res/raw 里的 dtmf_0..dtmf_9, dtmf_star, dtmf_pound, tock, tink, lock, ussd.
 * 下载的皮肤解压在 files/skin/&lt;目录名&gt;: 图片是不带 ios_ 的同名文件 (如 f0.png), 声音如 dtmf_0.mp3,
 * 字母音 dtmf_a..dtmf_z, 颜色在 colors.plist, 皮肤列表里的图标是 icon.png.
 * 按下状态的图片总是用程序自带的 (v0_pressed 等); 皮肤里没有的声音用程序自带的.
 * colors.plist 是 plist 格式: &lt;key&gt;颜色名&lt;/key&gt; 后面跟
 * &lt;array&gt;&lt;integer&gt;r&lt;/integer&gt;&lt;integer&gt;g&lt;/integer&gt;&lt;integer&gt;b&lt;/integer&gt;&lt;/array&gt;,
 * 颜色名同 SkinPropertys 的字段名; &lt;key&gt;themeName&lt;/key&gt;&lt;string&gt;皮肤名&lt;/string&gt;.
 */
public class GetSkinResource {

    public static final String LOCAL = "local";
    static final String SKIN_DIR = "skin";
    private static final String LOCAL_PREFIX = "ios_";
    private static final String ABCS = "abcdefghijklmnopqrstuvwxyz";

    /**
     * 最近读出的竖屏和横屏按键图片, destroyVerty / destroyHoriz 释放它们.
     */
    private static SkinVertyData sVertyData;
    private static SkinHorizData sHorizData;

    private Context mContext;
    private Resources mRes;

    public GetSkinResource(Context context) {
        mContext = context;
        mRes = context.getResources();
    }

    public SkinCommonData loadCommon(Context context, String dirName, int tone) {
        SkinCommonData data = SkinCommonData.getInstance();
        SkinPropertys propertys = getPropertys(dirName);
        data.backgroundColor = propertys.backgroundColor;
        data.tintColor = propertys.tintColor;
        data.barTitleColor = propertys.barTitleColor;
        data.listBgColor = propertys.listBgColor;
        data.listDividerColor = propertys.listDividerColor;
        data.listSectionColor = propertys.listSectionColor;
        data.phoneColor = propertys.phoneColor;
        data.nameColor = propertys.nameColor;
        data.jobTitleColor = propertys.jobTitleColor;
        data.listTextHightLightColor = propertys.listTextHightLightColor;
        data.scaleType = ImageView.ScaleType.FIT_XY;

        // 左边两个角是圆角的和右边两个角是圆角的标签背景
        float[] tabLeft = {12.0f, 12.0f, 0.0f, 0.0f, 0.0f, 0.0f, 12.0f, 12.0f};
        data.left = tabButtonBg(tabLeft);
        data.right = tabButtonBg(new float[] {0.0f, 0.0f, 12.0f, 12.0f, 12.0f, 12.0f, 0.0f, 0.0f});
        data.center = tabButtonBg(new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});

        data.mainTitleBgResid = getDrawable(dirName, "imgtint", "imgtint_i5");
        data.listBgBitmap = getDrawable(dirName, "bg");
        data.noNameBitmap = getDrawable(dirName, "noname");

        // tone: 0 无按键音, 1 程序自带的按键音, 2 皮肤自己的按键音
        data.hasmusic = tone;
        if (tone > 0) {
            loadSounds(data, (tone == 2 && !LOCAL.equals(dirName)) ? dirName : null);
        }
        return data;
    }

    public SkinVertyData getVertT9SkinData(SkinVertyData data, Context context, String dirName) {
        for (int i = 0; i < data.vt9BgResId.length; i++) {
            data.vt9BgResId[i] = keyBg(getDrawable(dirName, "f" + i, "f" + i + "_i5"), "v" + i + "_pressed");
        }
        data.vstarResId = keyBg(getDrawable(dirName, "star_v", "star_v_i5", "star_h"), "vstar_pressed");
        data.vt9delResId = keyBg(getDrawable(dirName, "del_v", "del_v_i5", "del_h"), "vdel_pressed");
        data.vcallResId = keyBg(getDrawable(dirName, "call_v", "call_v_i5", "call_h"), "vcall_pressed");
        data.vsmsResId = keyBg(getDrawable(dirName, "sms_v", "sms_v_i5", "sms_h"), "vsms_pressed");
        loadVertCommon(data, dirName);
        sVertyData = data;
        return data;
    }

    public SkinVertyData getVertABCSkinData(SkinVertyData data, Context context, String dirName) {
        data.needSetText.clear();
        for (int i = 0; i < data.abcBgResId.length; i++) {
            String abc = String.valueOf(ABCS.charAt(i));
            Drawable key = getDrawable(dirName, abc, abc + "_i5");
            if (key != null) {
                data.abcBgResId[i] = keyBg(key, "v" + abc + "_pressed");
            } else {
                data.abcBgResId[i] = keyBg(getDrawable(dirName, "button_bak", "button_bak_i5"), "button_pressed");
            }
            // 用通用背景的键上写字母; 自带皮肤的字母图是不带字的占位图, 也写字母
            if (key == null || LOCAL.equals(dirName)) {
                data.needSetText.add(abc);
            }
        }
        data.vabcdelResId = keyBg(getDrawable(dirName, "del_h_zm", "del_h_zm_i5", "del_h"), "vdel_pressed");
        loadVertCommon(data, dirName);
        sVertyData = data;
        return data;
    }

    public SkinVertyData getAllVertSkinData(Context context, String dirName) {
        SkinVertyData data = new SkinVertyData();
        getVertT9SkinData(data, context, dirName);
        return getVertABCSkinData(data, context, dirName);
    }

    public SkinHorizData getAllHorizSkinData(Context context, String dirName) {
        SkinHorizData data = new SkinHorizData();
        for (int i = 0; i < data.ht9BgResId.length; i++) {
            data.ht9BgResId[i] = keyBg(getDrawable(dirName, "a" + i), "v" + i + "_pressed");
        }
        data.hstarResId = keyBg(getDrawable(dirName, "star_h", "star_v"), "vstar_pressed");
        data.hdelResId = keyBg(getDrawable(dirName, "del_h", "del_v"), "vdel_pressed");
        data.hcallResId = keyBg(getDrawable(dirName, "call_h", "call_v"), "vcall_pressed");
        data.hsmsResId = keyBg(getDrawable(dirName, "sms_h", "sms_v"), "vsms_pressed");
        data.hAndAbcResId = keyBg(getDrawable(dirName, "abc_t9", "button_bak"), "button_pressed");
        data.hidet9 = keyBg(getDrawable(dirName, "hide_t9", "button_bak"), "button_pressed");
        data.hInputResId = getDrawable(dirName, "imginput_l");
        if (data.hInputResId == null) {
            data.hInputResId = new ColorDrawable(getPropertys(dirName).tintColor);
        }
        sHorizData = data;
        return data;
    }

    public void destroyVerty() {
        SkinVertyData data = sVertyData;
        if (data == null) {
            return;
        }
        release(data.vt9BgResId);
        release(data.abcBgResId);
        release(data.vcallResId, data.vsmsResId, data.vabcdelResId, data.vt9delResId, data.vstarResId,
                data.vAndAbcResId_normal, data.vInputResId);
        Arrays.fill(data.vt9BgResId, null);
        Arrays.fill(data.abcBgResId, null);
        data.vcallResId = data.vsmsResId = data.vabcdelResId = data.vt9delResId = data.vstarResId = null;
        data.vAndAbcResId_normal = data.vInputResId = null;
        sVertyData = null;
    }

    public void destroyHoriz() {
        SkinHorizData data = sHorizData;
        if (data == null) {
            return;
        }
        release(data.ht9BgResId);
        release(data.hcallResId, data.hsmsResId, data.hdelResId, data.hidet9, data.hAndAbcResId,
                data.hstarResId, data.hInputResId);
        Arrays.fill(data.ht9BgResId, null);
        data.hcallResId = data.hsmsResId = data.hdelResId = data.hidet9 = data.hAndAbcResId = data.hstarResId = null;
        data.hInputResId = null;
        sHorizData = null;
    }

    /**
     * 已装的皮肤: 自带的 "local" 和 files/skin 下的每个目录.
     */
    public ArrayList<SkinDirData> getSkinDir(Context context) {
        ArrayList<SkinDirData> list = new ArrayList<SkinDirData>();
        SkinDirData local = new SkinDirData();
        local.dirName = LOCAL;
        local.skinName = getPropertys(LOCAL).themeName;
        local.skinIcon = BitmapFactory.decodeResource(mRes, R.drawable.icon);
        list.add(local);

        File[] dirs = new File(mContext.getFilesDir(), SKIN_DIR).listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (!dir.isDirectory()) {
                    continue;
                }
                SkinDirData data = new SkinDirData();
                data.dirName = dir.getName();
                data.skinName = getPropertys(data.dirName).themeName;
                if (data.skinName == null) {
                    data.skinName = data.dirName;
                }
                File icon = findFile(data.dirName, "icon");
                if (icon != null) {
                    data.skinIcon = BitmapFactory.decodeFile(icon.getAbsolutePath());
                }
                list.add(data);
            }
        }
        return list;
    }

    private void loadVertCommon(SkinVertyData data, String dirName) {
        data.vInputResId = getDrawable(dirName, "imginput_s", "imginput_s_i5");
        if (data.vInputResId == null) {
            data.vInputResId = new ColorDrawable(getPropertys(dirName).tintColor);
        }
        data.vAndAbcResId_normal = getDrawable(dirName, "abc_zm", "abc_zm_i5", "button_bak", "button_bak_i5");
    }

    /**
     * skinDir 不为 null 时先用皮肤目录里的声音文件 (路径放在 t9mp3 等), 没有的用程序自带的
     * (def_t9mp3 等); 没有自己声音的字母用 tock 的声音.
     */
    private void loadSounds(SkinCommonData data, String skinDir) {
        for (int i = 0; i < data.t9mp3.length; i++) {
            data.t9mp3[i] = soundPath(skinDir, "dtmf_" + i);
            data.def_t9mp3[i] = data.t9mp3[i] == null ? rawFd("dtmf_" + i) : null;
        }
        data.star = soundPath(skinDir, "dtmf_star");
        data.def_star = data.star == null ? rawFd("dtmf_star") : null;
        data.pound = soundPath(skinDir, "dtmf_pound");
        data.def_pound = data.pound == null ? rawFd("dtmf_pound") : null;
        data.tock = soundPath(skinDir, "tock");
        data.def_tock = data.tock == null ? rawFd("tock") : null;
        data.tink = soundPath(skinDir, "tink");
        data.def_tink = data.tink == null ? rawFd("tink") : null;
        data.lock = soundPath(skinDir, "lock");
        data.def_lock = data.lock == null ? rawFd("lock") : null;
        data.ussd = soundPath(skinDir, "ussd");
        data.def_ussd = data.ussd == null ? rawFd("ussd") : null;
        for (int i = 0; i < data.abcmp3.length; i++) {
            data.abcmp3[i] = soundPath(skinDir, "dtmf_" + ABCS.charAt(i));
            if (data.abcmp3[i] == null) {
                data.abcmp3[i] = data.tock;
                data.def_abcmp3[i] = data.def_tock;
            }
        }
    }

    private String soundPath(String skinDir, String name) {
        if (skinDir == null) {
            return null;
        }
        File file = findFile(skinDir, name);
        return file == null ? null : file.getAbsolutePath();
    }

    private AssetFileDescriptor rawFd(String name) {
        return mRes.openRawResourceFd(mRes.getIdentifier(name, "raw", mContext.getPackageName()));
    }

    /**
     * 皮肤目录里去掉扩展名后叫 name 的文件, 没有时为 null.
     */
    private File findFile(String dirName, String name) {
        File[] files = new File(mContext.getFilesDir(), SKIN_DIR + "/" + dirName).listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                if ((dot < 0 ? fileName : fileName.substring(0, dot)).equals(name)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 按顺序找第一个有的图片, 都没有时为 null.
     */
    private Drawable getDrawable(String dirName, String... names) {
        for (String name : names) {
            if (LOCAL.equals(dirName)) {
                int id = mRes.getIdentifier(LOCAL_PREFIX + name, "drawable", mContext.getPackageName());
                if (id != 0) {
                    return mRes.getDrawable(id);
                }
            } else {
                File file = findFile(dirName, name);
                if (file != null) {
                    return new BitmapDrawable(mRes, file.getAbsolutePath());
                }
            }
        }
        return null;
    }

    /**
     * 按键背景: 平时是皮肤的图片, 按下时是程序自带的 pressed 图片. 没有皮肤图片时为 null.
     */
    private StateListDrawable keyBg(Drawable normal, String pressed) {
        if (normal == null) {
            return null;
        }
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {android.R.attr.state_pressed},
                mRes.getDrawable(mRes.getIdentifier(pressed, "drawable", mContext.getPackageName())));
        bg.addState(new int[] {}, normal);
        return bg;
    }

    private static void release(Drawable... drawables) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * 颜色和皮肤名, 读不到时各项为 0 / null.
     */
    private SkinPropertys getPropertys(String dirName) {
        SkinPropertys propertys = new SkinPropertys();
        try {
            InputStream in;
            if (LOCAL.equals(dirName)) {
                in = mRes.openRawResource(R.raw.ios_colors);
            } else {
                in = new FileInputStream(new File(mContext.getFilesDir(), SKIN_DIR + "/" + dirName + "/colors.plist"));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(SkinUtil.filter(out.toString("UTF-8")))));

            // 每个 <key> 的值是它后面的第一个元素
            HashMap<String, Element> values = new HashMap<String, Element>();
            NodeList keys = doc.getElementsByTagName("key");
            for (int i = 0; i < keys.getLength(); i++) {
                Node value = keys.item(i).getNextSibling();
                while (value != null && value.getNodeType() != Node.ELEMENT_NODE) {
                    value = value.getNextSibling();
                }
                values.put(keys.item(i).getTextContent().trim(), (Element) value);
            }
            propertys.backgroundColor = SkinUtil.parseColorProperty(values.get("backgroundColor"));
            propertys.tintColor = SkinUtil.parseColorProperty(values.get("tintColor"));
            propertys.barTitleColor = SkinUtil.parseColorProperty(values.get("barTitleColor"));
            propertys.listBgColor = SkinUtil.parseColorProperty(values.get("listBgColor"));
            propertys.listDividerColor = SkinUtil.parseColorProperty(values.get("listDividerColor"));
            propertys.listSectionColor = SkinUtil.parseColorProperty(values.get("listSectionColor"));
            propertys.phoneColor = SkinUtil.parseColorProperty(values.get("phoneColor"));
            propertys.nameColor = SkinUtil.parseColorProperty(values.get("nameColor"));
            propertys.jobTitleColor = SkinUtil.parseColorProperty(values.get("jobTitleColor"));
            propertys.listTextHightLightColor = SkinUtil.parseColorProperty(values.get("listTextHightLightColor"));
            if (values.get("themeName") != null) {
                propertys.themeName = values.get("themeName").getTextContent().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propertys;
    }

    /**
     * 标签按钮的平时和按下两种渐变背景, rdlr 是四个角的圆角半径.
     */
    private Drawable[] tabButtonBg(float[] rdlr) {
        GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {Color.argb(249, 0, 0, 0), Color.argb(193, 0, 0, 0)});
        normal.setCornerRadii(rdlr);
        normal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {Color.argb(179, 0, 0, 0), Color.argb(123, 80, 80, 80)});
        pressed.setCornerRadii(rdlr);
        pressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return new Drawable[] {normal, pressed};
    }
}
