/*
 * Checks utility rules on the Robolectric application context. It covers the defaults
 * PreferenceUtil returns for absent keys, PhoneNumberArea's area lookup and IP-prefix removal, and
 * StringUtil's gzip round trip.
 */
package com.bririvia.bohaojingling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Callers unbox get() without null checks: an absent key reads as 0, false, 0L or "". */
    @Test
    public void absentKeysReadAsDefaults() {
        PreferenceUtil pref = PreferenceUtil.getInstance(context);
        pref.save("isredial", true);
        // clearAll removes the key saved just before, so the Boolean read tests the default and
        // not a leftover true.
        pref.clearAll();
        assertEquals(Integer.valueOf(0), pref.get("blockmode", Integer.class));
        assertEquals(Boolean.FALSE, pref.get("isredial", Boolean.class));
        assertEquals(Long.valueOf(0L), pref.get("contactid", Long.class));
        assertEquals("", pref.get("ip_call2", String.class));
        // getCloudContact is the exception: an absent key gives null, not an empty default.
        assertNull(pref.getCloudContact("cloud_id_2_contact_id"));
    }

    /** Area codes and number segments in res/raw/phone_area.txt; anything else has no area. */
    @Test
    public void areaLookup() {
        PhoneNumberArea area = PhoneNumberArea.getInstance(context);
        // The +86 country code, spaces, dashes and a leading trunk zero do not stop the lookup,
        // and a mobile segment resolves as well.
        assertEquals("北京", area.getArea("+86 10 1234 5678", true));
        assertEquals("广东深圳", area.getArea("0755-12345678", true));
        assertEquals("哈尔滨", area.getArea("13904518888", false));
        assertEquals("中国香港", area.getArea("+85212345678", true));
        // An unknown code gives an empty string, not null.
        assertEquals("", area.getArea("05551234567", true));
    }

    /** Known and user-set IP prefixes are cut off when a full number follows them. */
    @Test
    public void ipPrefixReplacement() {
        PhoneNumberArea area = PhoneNumberArea.getInstance(context);
        // A user-set prefix, 12345, is cut as well as the built-in 17951.
        PreferenceUtil.getInstance(context).save("ip_call", "12345");
        assertEquals("13800138000", area.replaceIpCall("1795113800138000"));
        assertEquals("01012345678", area.replaceIpCall("1234501012345678"));
        // After 17951 only 10086 remains, which is not a full number, so the input comes back
        // unchanged.
        assertEquals("1795110086", area.replaceIpCall("1795110086"));
    }

    @Test
    public void gzipRoundTrip() {
        String text = "[{\"firstname\":\"张三\"}]";
        assertEquals(text, StringUtil.decompressByGzip(StringUtil.compressByGzip(text)));
        // Input that is not gzip yields an empty string instead of throwing.
        assertEquals("", StringUtil.decompressByGzip("not gzip"));
    }
}
