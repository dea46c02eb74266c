package com.bririvia.bohaojingling.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinDirData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GetSkinResourceTest {

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] png(Context ctx) throws Exception {
        InputStream in = ctx.getResources().openRawResource(R.drawable.ios_f5);
        byte[] data = new byte[in.available()];
        in.read(data);
        in.close();
        return data;
    }

    /** A skin zip is unzipped into files/skin, listed after "local" by its theme name, loaded, and deleted again. */
    @Test
    public void installedSkinZipIsListedLoadedAndRemoved() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File zipFile = new File(ctx.getCacheDir(), "blue.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        put(zip, "blue/colors.plist", ("<plist><dict><key>themeName</key><string>蓝色</string>"
                + "<key>backgroundColor</key><array><integer>0</integer><integer>0</integer><integer>255</integer></array>"
                + "</dict></plist>").getBytes("UTF-8"));
        put(zip, "blue/f0.png", png(ctx));
        put(zip, "blue/dtmf_1.mp3", new byte[] {1, 2, 3});
        zip.close();

        new UnZip(ctx).UnZipFolder(zipFile.getPath(), ctx.getFilesDir().getAbsolutePath() + "/skin");
        GetSkinResource res = new GetSkinResource(ctx);
        ArrayList<SkinDirData> dirs = res.getSkinDir(ctx);
        assertEquals(2, dirs.size());
        assertEquals("local", dirs.get(0).dirName);
        assertEquals("blue", dirs.get(1).dirName);
        assertEquals("蓝色", dirs.get(1).skinName);

        // tone 2: the skin's own sound file is used, a sound it lacks falls back to the app's
        SkinCommonData common = res.loadCommon(ctx, "blue", 2);
        assertEquals(Color.rgb(0, 0, 255), common.backgroundColor);
        assertNotNull(common.scaleType);
        assertEquals(new File(ctx.getFilesDir(), "skin/blue/dtmf_1.mp3").getAbsolutePath(), common.t9mp3[1]);
        assertNull(common.def_t9mp3[1]);
        assertNull(common.t9mp3[2]);
        assertNotNull(common.def_t9mp3[2]);

        // only the pictures the skin has; letters without a picture get their label drawn
        SkinVertyData vert = res.getAllVertSkinData(ctx, "blue");
        assertNotNull(vert.vt9BgResId[0]);
        assertNull(vert.vt9BgResId[1]);
        assertEquals(26, vert.needSetText.size());

        new UnZip(ctx).deleteDirByDir("blue");
        assertEquals(1, res.getSkinDir(ctx).size());
    }

    /** The built-in skin has every key picture, its colours and a non-null scale type; no key sounds at tone 0. */
    @Test
    public void builtInSkinSuppliesEveryKey() {
        Context ctx = RuntimeEnvironment.getApplication();
        GetSkinResource res = new GetSkinResource(ctx);
        SkinCommonData common = res.loadCommon(ctx, "local", 0);
        assertNotNull(common.scaleType);
        assertEquals(Color.rgb(32, 32, 32), common.barTitleColor);
        assertNull(common.def_tock);

        SkinVertyData vert = res.getAllVertSkinData(ctx, "local");
        SkinHorizData hori = res.getAllHorizSkinData(ctx, "local");
        for (int i = 0; i < 10; i++) {
            assertNotNull(vert.vt9BgResId[i]);
            assertNotNull(hori.ht9BgResId[i]);
        }
        for (int i = 0; i < 26; i++) {
            assertNotNull(vert.abcBgResId[i]);
        }
        assertTrue(vert.vcallResId != null && vert.vsmsResId != null && vert.vt9delResId != null
                && vert.vabcdelResId != null && vert.vstarResId != null && vert.vAndAbcResId_normal != null);
        assertTrue(hori.hcallResId != null && hori.hsmsResId != null && hori.hdelResId != null
                && hori.hstarResId != null && hori.hAndAbcResId != null && hori.hidet9 != null);

        res.destroyHoriz();
        assertNull(hori.ht9BgResId[0]);
    }
}
