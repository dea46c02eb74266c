/*
 * Runs the skin pipeline under Robolectric, from a download link on the skin list's web page
 * through to GetSkinResource building key data. The first test depends on order. The download must
 * finish before the listing is read, and the unpacked colour file is polled for as the sign of
 * that. UnZip.deleteDirByDir runs last, so the listing shrinks back to the built-in entry. The
 * second test uses only the built-in skin, and checks that destroyHoriz empties the same
 * horizontal object it returned.
 */
package com.bririvia.bohaojingling.skin;

import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.WebView;

import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinDirData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.SkinList;
import com.bririvia.bohaojingling.stubs.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetSkinResourceTest {

    /** The shop's download link fetches the skin zip, which is unzipped into files/skin, listed after "local" by its theme name, loaded, and deleted again. */
    @Test
    public void downloadedSkinIsListedLoadedAndRemoved() throws Exception {
        Servers.start();
        // The storage state is set before the download starts, so the test does not rest on
        // Robolectric's default state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        WebView wv = (WebView) Robolectric.buildActivity(SkinList.class).setup().get().findViewById(R.id.skin_list_wv);
        // The shop address is whatever the activity's WebView loaded last, so the test follows the
        // page the activity chose rather than a fixed URL.
        URL shop = new URL(shadowOf(wv).getLastLoadedUrl());
        String page = new String(shop.openStream().readAllBytes(), "UTF-8");
        // a tap on the page's link
        String link = new URL(shop, page.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1")).toString();
        // Calling the client directly takes the place of the tap; the unpacked files appear later,
        // hence the wait below.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
        waitFor(() -> new File(ctx.getFilesDir(), "skin/blue/colors.plist").exists());

        GetSkinResource res = new GetSkinResource(ctx);
        // The built-in skin comes first as "local"; the downloaded one follows with its directory
        // name and the theme name read from the skin.
        ArrayList<SkinDirData> dirs = res.getSkinDir(ctx);
        assertEquals(2, dirs.size());
        assertEquals("local", dirs.get(0).dirName);
        assertEquals("blue", dirs.get(1).dirName);
        assertEquals("蓝色", dirs.get(1).skinName);

        // tone 2: the skin's own sound file is used, a sound it lacks falls back to the app's
        SkinCommonData common = res.loadCommon(ctx, "blue", 2);
        // The colour comes from the downloaded skin's own values, here RGB 225, 236, 248, not from
        // the built-in defaults.
        assertEquals(Color.rgb(225, 236, 248), common.backgroundColor);
        assertNotNull(common.scaleType);
        // For each of keys 1 and 2, one of the pair is set: key 1 has the skin's path in t9mp3,
        // and key 2 has only the app's sound in def_t9mp3.
        assertEquals(new File(ctx.getFilesDir(), "skin/blue/dtmf_1.wav").getAbsolutePath(), common.t9mp3[1]);
        assertNull(common.def_t9mp3[1]);
        assertNull(common.t9mp3[2]);
        assertNotNull(common.def_t9mp3[2]);

        // letters without a picture get the plain key picture and their label drawn
        SkinVertyData vert = res.getAllVertSkinData(ctx, "blue");
        assertNotNull(vert.vt9BgResId[0]);
        assertNotNull(vert.abcBgResId[0]);
        // 26 entries, one per letter, means none of this skin's letter keys has its own picture.
        assertEquals(26, vert.needSetText.size());

        // After the directory is deleted, the same res object lists only the built-in entry, so
        // getSkinDir reads the files directory afresh on each call.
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
        // At tone 0, def_tock is null, whereas tone 2 in the test above did load sounds.
        assertNull(common.def_tock);

        SkinVertyData vert = res.getAllVertSkinData(ctx, "local");
        SkinHorizData hori = res.getAllHorizSkinData(ctx, "local");
        // Ten digit keys are checked in both orientations; the 26 letter keys exist only in the
        // vertical layout.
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

        // destroyHoriz clears the arrays of the object already handed out, so hori must not be
        // used after this call.
        res.destroyHoriz();
        assertNull(hori.ht9BgResId[0]);
    }
}
