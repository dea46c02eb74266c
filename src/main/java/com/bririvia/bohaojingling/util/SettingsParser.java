/*
 * Reads setting XML into in-memory maps: string values, boolean values, and a set of disabled
 * contact fields. loadSettings first parses the bundled default_settings resource. It then parses
 * a customization stream, either one supplied through setCustomizationXml or one opened from a
 * content provider unless that lookup is disabled. Both passes go through parseSettings and
 * readDefaultSetting into the same maps, so a customized value overwrites the default for that
 * key. The getters then answer from the merged maps. Keys are matched ignoring case but are stored
 * under the constant's spelling, so lookups must use these constants.
 */
package com.bririvia.bohaojingling.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Xml;

import com.bririvia.bohaojingling.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;

 /*
   Parse-Class for the xml related to customization and settings. 
   Default settings are loaded, followed by the customized XML if the customization provider can be found. 
 */
 public class SettingsParser {
     private static final String TAG = "SettingsParser";
 
     // XML names:
 
     public static final String KEY_BRAND_STRING = "brand";
     public static final String KEY_FACEBOOK = "facebook";
     public static final String KEY_TWITTER = "twitter";
     public static final String KEY_SD_CONTACTS_PATH = "contacts";
     public static final String KEY_IMPORTGUIDE_URL = "contacts-tutorial-url";
     public static final String KEY_ACCOUNT_TYPES = "account-types";
     public static final String KEY_DISABLED_CONTACT_FIELDS = "disabled-contact-fields";
     public static final String KEY_DISABLED_VOICEMAIL = "disabled-voicemail";
     public static final String KEY_DISABLED_IM_SERVICES = "disabled-im-services";
     public static final String KEY_DISABLE_INTEGRATED_APP_PRESENCE = "disable-integrated-app-presence";
     public static final String KEY_HIDE_SIM_CONTACTS = "hide_sim_contacts";
     public static final String KEY_ENABLE_SPEED_DIAL = "enable-speed-dial";
     // Sorting by first and last name or shown with first and last name might be disabled separately
     public static final String KEY_DISABLE_SORT_ORDER = "disabled-sort-order";
     public static final String KEY_DISABLE_DISPLAY_ORDER = "disabled-display-order";
 
     // XML tags
 
     private static final String CUSTOMIZATION_SETTINGS_URI = 
         "content://com.sonyericsson.provider.customization/settings/com.sonyericsson.android.socialphonebook";
 
     private static final String TAG_SETTINGS = "settings";
     private static final String TAG_SETTING = "setting";
     private static final String ATTR_KEY = "key";
 
 
     /**
      * Holds a stream only until the next loadSettings, which parses it, closes it and sets this
      * back to null, so a stream is consumed once.
      */
     private InputStream customizationXmlInputStream = null;
     private boolean disableCustomizationProvider = false;
 
     /**
      * A key parsed again replaces its earlier value; this is how customization overrides
      * defaults.
      */
     private final HashMap<String, Boolean> mBooleanDefaultSettings = new HashMap<String, Boolean>();
     private final HashMap<String, String> mStringDefaultSettings = new HashMap<String, String>();
 
     /**
      * Only ever added to here and never emptied, so fields listed by any load stay disabled, and
      * reset does not clear them.
      */
     private final HashSet<String> mDisabledContactFields = new HashSet<String>();

     public SettingsParser() {
     }
     
     /**
      * Each setting element must carry a key attribute and contain either plain text or nothing. A
      * missing key, or a nested element, throws IllegalArgumentException. Settings handled before
      * the error stay stored, so a failed parse can leave the maps partly updated.
      */
     public void parseSettings(XmlPullParser xpp) throws Exception {
         if (xpp != null) {
             String name = "";
             String settingName = null;
 
             int eventType = xpp.getEventType();
 
             while (eventType != XmlPullParser.END_DOCUMENT) {
 
                 switch (eventType) {
                 case XmlPullParser.START_DOCUMENT:
                     break;
                 case XmlPullParser.START_TAG:
                     name = xpp.getName();
                     if (name.equalsIgnoreCase(TAG_SETTINGS)) {
                         // skip
                     } else if (name.equalsIgnoreCase(TAG_SETTING)) {
                         settingName = xpp.getAttributeValue(null, ATTR_KEY);
                         if (settingName == null)
                             throw new IllegalArgumentException();

                         String settingVal = "";
                         // The element's content is read ahead here. On text, the outer loop's
                         // next() then lands on the closing tag. An empty element goes straight to
                         // END_TAG and keeps the empty value.
                         eventType = xpp.next();
                         if (eventType == XmlPullParser.TEXT) {
                             settingVal = xpp.getText();
                             if (settingVal == null)
                                 throw new IllegalArgumentException();
                         } else if (eventType != XmlPullParser.END_TAG) {
                             throw new IllegalArgumentException();
                         }

                         try {
                             // Keys readDefaultSetting does not know are silently ignored; a bad
                             // boolean value surfaces here wrapped in another
                             // IllegalArgumentException.
                             readDefaultSetting(settingName, settingVal);
                         } catch (IllegalArgumentException iae) {
                             throw new IllegalArgumentException(iae);
                         }
                     }
                     break;
                 case XmlPullParser.END_TAG:
                     break;
                 case XmlPullParser.TEXT:
                     break;
                 }
                 eventType = xpp.next();
             }
         }
     }
 
     /**
      * Routes each known key to a string or boolean store, except disabled-contact-fields, which
      * is split into the field set.
      */
     private void readDefaultSetting(String settingName, String settingValue) throws IllegalArgumentException {
 
         if (settingName.equalsIgnoreCase(KEY_BRAND_STRING)) {
             putString(KEY_BRAND_STRING, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_FACEBOOK)) {
             putBoolean(KEY_FACEBOOK, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_TWITTER)) {
             putBoolean(KEY_TWITTER, settingValue);
        } else if (settingName.equalsIgnoreCase(KEY_SD_CONTACTS_PATH)) {
             putString(KEY_SD_CONTACTS_PATH, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_DISABLE_INTEGRATED_APP_PRESENCE)) {
             putBoolean(KEY_DISABLE_INTEGRATED_APP_PRESENCE, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_ACCOUNT_TYPES)) {
             putString(KEY_ACCOUNT_TYPES, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_IMPORTGUIDE_URL)) {
             putString(KEY_IMPORTGUIDE_URL, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_DISABLED_IM_SERVICES)) {
             putString(KEY_DISABLED_IM_SERVICES, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_DISABLED_CONTACT_FIELDS)) {
             loadDisabledContactFields(settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_HIDE_SIM_CONTACTS)) {
             putBoolean(KEY_HIDE_SIM_CONTACTS, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_DISABLED_VOICEMAIL)) {
             putBoolean(KEY_DISABLED_VOICEMAIL, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_ENABLE_SPEED_DIAL)) {
             putBoolean(KEY_ENABLE_SPEED_DIAL, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_DISABLE_SORT_ORDER)) {
             putBoolean(KEY_DISABLE_SORT_ORDER, settingValue);
         } else if (settingName.equalsIgnoreCase(KEY_DISABLE_DISPLAY_ORDER)) {
             putBoolean(KEY_DISABLE_DISPLAY_ORDER, settingValue);
         }
     }
 
     private void putString(String key, String value) {
         if (mStringDefaultSettings.containsKey(key)) {
         }
         mStringDefaultSettings.put(key, value);
     }
 
     private void putBoolean(String key, String value) {
         if (mBooleanDefaultSettings.containsKey(key)) {
         }
         boolean val = false;
 
         // Only "true" or "false", in any case, is accepted. Text such as "yes", an empty element
         // or surrounding spaces throws and aborts the parse.
         if (value.equalsIgnoreCase("true")) {
             val = true;
         } else if (value.equalsIgnoreCase("false")) {
             val = false;
         } else
             throw new IllegalArgumentException();
 
         mBooleanDefaultSettings.put(key, val);
     }
 
     public String getString(String key) {
 
         // Returns null when the key was never loaded; there is no default parameter as getBoolean
         // has.
         String retValue = null;
         if (mStringDefaultSettings.containsKey(key)) {
             retValue = mStringDefaultSettings.get(key);
         }
         return retValue;
     }
 
     public boolean getBoolean(String key, boolean def) {
         boolean retValue = def;
         if (mBooleanDefaultSettings.containsKey(key)) {
             retValue = mBooleanDefaultSettings.get(key);
         }
         return retValue;
     }
 
     /**
      * Returns true only when the defaults parsed and the customization either parsed or did not
      * exist. FileNotFoundException from the provider counts as "no customization". Any other
      * failure makes the result false, but values read before it remain in the maps.
      */
     public boolean loadSettings(Context ctx) {
 
         boolean parseDefaultOk = false;
         boolean parseCustomOkOrNoCustom = false;
 
         XmlResourceParser xml = ctx.getResources().getXml(R.xml.default_settings);
         try {
             parseSettings(xml);
             parseDefaultOk = true;
 
         } catch (Exception e) {
         	e.printStackTrace();
            parseDefaultOk = false;
         } finally {
             // The resource parser is closed in every outcome, including a parse error.
             xml.close();
         }
 
         try {
             // The provider is queried only when it is not disabled and no stream was set
             // beforehand; a set stream takes precedence over the provider.
             if (!disableCustomizationProvider && customizationXmlInputStream == null) {
                 Uri uri = Uri.parse(CUSTOMIZATION_SETTINGS_URI);
 
                 ContentResolver cr = ctx.getContentResolver();
                 customizationXmlInputStream = cr.openInputStream(uri);
             }
 
             if (customizationXmlInputStream != null) {
                 XmlPullParser customizedParser = Xml.newPullParser();
                 // A null encoding lets the pull parser detect the encoding from the XML itself.
                 customizedParser.setInput(customizationXmlInputStream, null);
                 parseSettings(customizedParser);
             }
             parseCustomOkOrNoCustom = true;
         } catch (FileNotFoundException e) {
             // also ok
             parseCustomOkOrNoCustom = true;
         } catch (Exception e) {
             if (!disableCustomizationProvider) {
             }
             parseCustomOkOrNoCustom = false;
         } finally {
             // Closing and nulling here means the next loadSettings queries the provider again, or
             // parses nothing if it is disabled.
             if (customizationXmlInputStream != null) {
                 try {
                     customizationXmlInputStream.close();
                     customizationXmlInputStream = null;
                 } catch (IOException e) {
                 }
             }
         }
         return parseDefaultOk && parseCustomOkOrNoCustom;
     }
 
     /**
      * Sets customization xml used to parse settings
      * 
      * @param customizationXmlInputStream
      */
     public void setCustomizationXml(InputStream customizationXmlInputStream) {
         this.customizationXmlInputStream = customizationXmlInputStream;
     }
 
     /**
      * Allows disabling customization provider access
      * 
      * Default is that customization provider is enabled. Once disabled, the customization provider
      * is not queried by loadSettings, but a stream set with setCustomizationXml is still parsed.
      * 
      * The disabled status is cleared by reset.
      * 
      * @param disableCustomizationProvider
      */
     public void setCustomizationProviderDisabled(boolean disableCustomizationProvider) {
         this.disableCustomizationProvider = disableCustomizationProvider;
     }
 
     /**
      * Resets parser state (drops the customization xml stream and re-enables the customization
      * provider).
      */
     public void reset() {
         // Only the stream and the provider switch are reset; values already parsed stay in the
         // maps.
         this.customizationXmlInputStream = null;
         this.disableCustomizationProvider = false;
     }
 
     /**
      * Splits on commas and stores each piece exactly as written, with no trimming. For example,
      * "a, b" adds "a" and " b", so " b" will not match "b".
      */
     private void loadDisabledContactFields(String disabledContactFields) {
        String[] disabledContactFieldsList = null;
        try {
            if (disabledContactFields != null)
                disabledContactFieldsList = disabledContactFields.split(",");
        } catch (Exception e) {
        }
        if (disabledContactFieldsList != null && disabledContactFieldsList.length > 0) {
            for (int i = 0; i < disabledContactFieldsList.length; i++)
                mDisabledContactFields.add(disabledContactFieldsList[i]);
        }
    }
 
     public boolean isContactFieldDisabled(String mimeType) {
         // Exact, case-sensitive membership test against the stored pieces.
         return mDisabledContactFields.contains(mimeType);
     }
 
 }
