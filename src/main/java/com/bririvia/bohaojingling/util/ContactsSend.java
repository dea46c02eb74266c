/*
 * Reads contacts from the Android contacts provider and turns them into either a readable text
 * card or a JSON name card whose values are Base64 text. The text path, getFormatedContact, is
 * static and builds its result in local buffers. The JSON path, sendContacts or
 * sendContactsNoPhoto, walks every data row of the matched raw contacts and hands each row, by
 * MIME type, to a send* helper that writes into the shared userNameCard table. It then stamps a
 * data version and copies the table into a JSONObject in toJsonObject. Multi-valued fields
 * (emails, urls, phones, addresses, groups) sit in the table as serialized JSON arrays, which each
 * helper parses, extends and writes back.
 */
package com.bririvia.bohaojingling.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Base64;
import android.util.Log;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through a lazily created single instance, so userNameCard and mContactName are shared by
 * every caller of getInstance and keep their contents between calls.
 */
public final class ContactsSend {

    private static final String TAG = "ContactsSync";
    /**
     * Set on the first getInstance call and returned unchanged by every later one.
     */
    private static ContactsSend mInstance = null;
    public static Dictionary<String, String> address = new Hashtable<String, String>();
    /**
     * Working store for the JSON card, keyed by the names toJsonObject reads. Single fields hold
     * Base64 text and list fields hold a JSON array string. Hashtable rejects null values, and the
     * helpers only put strings produced by Base64.encodeToString or toJSONString.
     */
    public Dictionary<String, String> userNameCard = new Hashtable<String, String>();
    /**
     * Display name from the last structured-name row processed, or the localized unknown text when
     * toJsonObject finds no name parts.
     */
    public String mContactName;
    JSONArray objectArray = new JSONArray();

    /**
     * Creates the instance on first use and returns that same object afterwards.
     */
    public static ContactsSend getInstance() {
        if (mInstance == null) {
            mInstance = new ContactsSend();
        }
        return mInstance;
    }

    /**
     * 给定一个联系人id，获取联系人的信息，格式化成字符串返回
     * 
     * @param context
     * @param contactID
     * @return 返回格式化过的字符串联系人信息
     */
    public static String getFormatedContact(Context context, long contactID) {
        ContentResolver cr = context.getContentResolver();
        // Builds an inline selection from the numeric id; id 42 gives contact_id=42, which matches
        // every raw contact joined into that contact.
        String mSelection = RawContactsEntity.CONTACT_ID + "=" + contactID;
        // newEntityIterator groups the flat RawContactsEntity rows into one Entity per raw
        // contact, each holding its data rows as sub-values. The iterator must be closed, which
        // the finally block does.
        EntityIterator ei = RawContacts.newEntityIterator(cr.query(
                RawContactsEntity.CONTENT_URI, null, mSelection, null, null));
        // Shared by all raw contacts of the contact, so a contact made of two raw contacts yields
        // two sections one after another.
        StringBuffer result = new StringBuffer();
        try {
            boolean first = true;
            while (ei.hasNext()) {
                Entity entity = ei.next();
                if (first) {
                    first = false;
                }

                // Each kind of field collects in its own buffer, so the output order is fixed
                // below whatever order the provider returns rows in.
                StringBuffer contactName = new StringBuffer();
                StringBuffer phoneNumber = new StringBuffer();
                StringBuffer emailAddress = new StringBuffer();
                StringBuffer organization = new StringBuffer();
                StringBuffer website = new StringBuffer();
                // getSubValues gives the data rows of the current raw contact, one ContentValues
                // each.
                for (Entity.NamedContentValues ncv : entity.getSubValues()) {
                    ContentValues cv = ncv.values;
                    String mimeType = cv.getAsString(Data.MIMETYPE);
                    // Rows without a MIME type are skipped before any equals call.
                    if (StringUtil.isEmpty(mimeType)) {
                        continue;
                    }
                    // Only the display name is taken from the name row; a row with an empty name
                    // adds nothing.
                    if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        String name = cv.getAsString(StructuredName.DISPLAY_NAME);
                        if (!StringUtil.isEmpty(name)) {
                            contactName.append("姓名:");
                            contactName.append(name);
                            contactName.append("\n");
                            continue;
                        } else {
                            continue;
                        }
                    } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                        String email = cv.getAsString(Email.DATA);
                        if (!StringUtil.isEmpty(email)) {
                            emailAddress.append("邮件:");
                            emailAddress.append(email);
                            emailAddress.append("\n");
                            continue;
                        } else {
                            continue;
                        }
                    } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                    } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        String phone = cv.getAsString(Phone.NUMBER);
                        if (!StringUtil.isEmpty(phone)) {
                            phoneNumber.append("电话:");
                            phoneNumber.append(phone);
                            phoneNumber.append("\n");
                            continue;
                        } else {
                            continue;
                        }
                    } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                        // Postal, note and photo rows contribute nothing to the text card.
                        continue;
                    } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                        // An organization row can add up to three lines (title, company,
                        // department), each only when non-empty.
                        String jobtitle = cv.getAsString(Organization.TITLE);
                        if (!StringUtil.isEmpty(jobtitle)) {
                            organization.append("职务:");
                            organization.append(jobtitle);
                            organization.append("\n");
                        }
                        String company = cv.getAsString(Organization.COMPANY);
                        if (!StringUtil.isEmpty(company)) {
                            organization.append("企业:");
                            organization.append(company);
                            organization.append("\n");
                        }
                        String department = cv.getAsString(Organization.DEPARTMENT);
                        if (!StringUtil.isEmpty(department)) {
                            organization.append("部门:");
                            organization.append(department);
                            organization.append("\n");
                        }
                        continue;
                    } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                        continue;
                    } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                        continue;
                    } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                        // Website is the last branch, so leaving the if chain has the same effect
                        // as the continue used in the other branches.
                        String url = cv.getAsString(Website.URL);
                        if (!StringUtil.isEmpty(url)) {
                            website.append("主页:");
                            website.append(url);
                            website.append("\n");
                        }
                    }
                }
                // Sections are joined in the order name, organization, phone, email, website. A
                // raw contact with name N and phone 555 gives 姓名:N, a newline, 电话:555, a newline,
                // then the signature line.
                result.append(contactName.toString());
                if (organization.length() > 0) {
                    result.append(organization.toString());
                }
                if (phoneNumber.length() > 0) {
                    result.append(phoneNumber.toString());
                }
                if (emailAddress.length() > 0) {
                    result.append(emailAddress.toString());
                }
                if (website.length() > 0) {
                    result.append(website.toString());
                }
                // Tested on the whole result, so the signature is appended after every raw contact
                // once any earlier one produced text, even if this one added nothing.
                if (result.length() > 0) {
                    result.append("通过“拨号精灵”发送");
                }
            }
        } finally {
            // Closes the iterator and its cursor even when a row throws.
            ei.close();
        }
        // An id that matches no rows returns an empty string.
        return result.toString();
    }

    /**
     * Fills userNameCard from every data row of the contact, the photo included, and returns the
     * JSON card built from it. Each name row replaces mContactName with that row's display name.
     */
    public JSONObject sendContacts(Context context, long contactID) {
        ContentResolver cr = context.getContentResolver();
        String mSelection = RawContactsEntity.CONTACT_ID + "=" + contactID;
        EntityIterator ei = RawContacts.newEntityIterator(cr.query(
                RawContactsEntity.CONTENT_URI, null, mSelection, null, null));
        try {
            boolean first = true;
            while (ei.hasNext()) {
                Entity entity = ei.next();
                if (first) {
                    first = false;
                }
                // Counts emails within one raw contact and passes the running index to sendEmail.
                int emailCount = 0;
                for (Entity.NamedContentValues ncv : entity.getSubValues()) {
                    ContentValues cv = ncv.values;
                    String mimeType = cv.getAsString(Data.MIMETYPE);
                    // List helpers append to what is already stored, so rows from every matched
                    // raw contact land in the same arrays. MIME types not listed here are ignored.
                    if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                        sendEmail(cv, (emailCount++));
                    } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                        sendNickname(cv);
                    } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                        sendWebpage(cv);
                    } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        sendPhone(cv);
                    } else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        mContactName = sendStructuredName(cv);
                    } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                        sendOnePostal(cv);
                    } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                        sendOrganization(cv);
                    } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                        sendNote(cv);
                    } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                        sendPhoto(cv);
                    } else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                        sendGroup(cv);
                    }
                }
            }
        } finally {
            // Closes the iterator before the card is assembled.
            ei.close();
        }
        // The version is Base64-encoded like every other value. Flag 2 is Base64.NO_WRAP, so
        // "0001" becomes MDAwMQ== with no trailing newline.
        String dataversion = "0001";
        byte[] ver = dataversion.getBytes();
        dataversion = Base64.encodeToString(ver, 2);
        userNameCard.put("dataversion", dataversion);
        // Must run after the row walk, because it only copies what userNameCard holds at this
        // point.
        JSONObject uc = toJsonObject(context);
        // Logs the whole table, including encoded photo data when present.
        Log.d(TAG, "value: userNameCard is " + userNameCard.toString());
        return uc;
    }

    /**
     * Same walk as sendContacts but for several contacts in one query, and with no photo branch,
     * so photo rows are never read here. A null or empty id array returns null before any query.
     */
    public JSONObject sendContactsNoPhoto(Context context, long[] contactID) {
        JSONObject uc = null;
        if (contactID == null || contactID.length < 1) {
            return uc;
        }
        ContentResolver cr = context.getContentResolver();
        StringBuilder selection = new StringBuilder();
        // Builds an IN list; ids {5, 9, 12} give contact_id in (5,9,12). The first id is written
        // before the loop so that commas only go between ids.
        selection.append(RawContactsEntity.CONTACT_ID).append(" in (")
                .append(contactID[0]);
        for (int i = 1; i < contactID.length; i++) {
            selection.append(',').append(contactID[i]);
        }
        selection.append(")");
        // All matched raw contacts feed one userNameCard, so their fields merge into a single card
        // rather than one card per contact.
        EntityIterator ei = RawContacts.newEntityIterator(cr.query(
                RawContactsEntity.CONTENT_URI, null, selection.toString(), null, null));
        try {
            boolean first = true;
            while (ei.hasNext()) {
                Entity entity = ei.next();
                if (first) {
                    first = false;
                }
                int emailCount = 0;
                for (Entity.NamedContentValues ncv : entity.getSubValues()) {
                    ContentValues cv = ncv.values;
                    String mimeType = cv.getAsString(Data.MIMETYPE);
                    if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                        sendEmail(cv, (emailCount++));
                    } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                        sendNickname(cv);
                    } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                        sendWebpage(cv);
                    } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        sendPhone(cv);
                    } else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        mContactName = sendStructuredName(cv);
                    } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                        sendOnePostal(cv);
                    } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                        sendOrganization(cv);
                    } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                        sendNote(cv);
                    } else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                        sendGroup(cv);
                    }
                }
            }
        } finally {
            ei.close();
        }
        // Same version stamp as in sendContacts, added before the table is copied out.
        String dataversion = "0001";
        byte[] ver = dataversion.getBytes();
        dataversion = Base64.encodeToString(ver, 2);
        userNameCard.put("dataversion", dataversion);
        uc = toJsonObject(context);
        return uc;
    }

    /**
     * Copies the known keys from userNameCard into a new JSONObject. org.json drops a key when put
     * is given null, so fields never set are left out of the result. Any JSONException makes the
     * method return null.
     */
    private JSONObject toJsonObject(Context context) {
        JSONObject uc = null;
        try {
            uc = new JSONObject();
            String dataversion = userNameCard.get("dataversion");
            uc.put("dataversion", dataversion);
            String firstname = userNameCard.get("firstname");
            uc.put("firstname", firstname);
            String lastname = userNameCard.get("lastname");
            uc.put("lastname", lastname);
            String middlename = userNameCard.get("middlename");
            uc.put("middlename", middlename);
            // With no given, family or middle name, the card falls back to the localized unknown
            // string from resources. It is stored Base64-encoded as firstname and as plain text in
            // mContactName.
            if (StringUtil.isEmpty(firstname) && StringUtil.isEmpty(lastname)
                    && StringUtil.isEmpty(middlename)) {
                uc.remove("fistname");
                mContactName = context.getString(R.string.unknown);
                String unknownname = Base64.encodeToString(mContactName.getBytes(),
                        2);
                uc.put("firstname", unknownname);
            }
            String nickname = userNameCard.get("nickname");
            uc.put("nickname", nickname);
            String note = userNameCard.get("note");
            uc.put("note", note);
            String jobtitle = userNameCard.get("jobtitle");
            uc.put("jobtitle", jobtitle);
            String department = userNameCard.get("department");
            uc.put("department", department);
            String organization = userNameCard.get("organization");
            uc.put("organization", organization);
            // List fields are copied as JSON array strings, not as nested arrays, so a receiver
            // gets them as string values that need a second parse.
            String demails = userNameCard.get("demails");
            uc.put("demails", demails);
            String durls = userNameCard.get("durls");
            uc.put("durls", durls);
            String dphones = userNameCard.get("dphones");
            uc.put("dphones", dphones);
            String daddresses = userNameCard.get("daddresses");
            uc.put("daddresses", daddresses);
            String dgroups = userNameCard.get("dgroups");
            uc.put("dgroups", dgroups);
            // image holds the Base64 photo written by sendPhoto, if any.
            uc.put("image", userNameCard.get("image"));
        } catch (JSONException e) {
            e.printStackTrace();
            uc = null;
        }
        return uc;
    }

    /**
     * 发送邮箱，先从userNameCard里面读出已有的邮箱列表再追加。
     * 
     * @param cv
     * @param emailCount
     */
    private void sendEmail(ContentValues cv, int emailCount) {
        // Reads the stored array if there is one, removes the key, appends this row and writes the
        // re-serialized array back. The group, address, url and phone helpers use the same
        // pattern.
        JSONParser parser;
        org.json.simple.JSONArray nameCardArray = null;
        if (userNameCard.get("demails") != null) {
            parser = new JSONParser();
            try {
                nameCardArray = (org.json.simple.JSONArray) parser.parse(userNameCard.get("demails"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            userNameCard.remove("demails");
        } else {
            nameCardArray = new org.json.simple.JSONArray();
        }
        {
            // The address is stored as Base64 text. When the row has a type, a Base64 label
            // follows it, so a home email adds two entries: the address, then the Home label.
            // Without a type, only the address is added.
            String emailAddr = cv.getAsString(Email.DATA);
            emailAddr = Base64.encodeToString(emailAddr.getBytes(), 2);
            nameCardArray.add(emailAddr);
            if (cv.containsKey(Email.TYPE) && cv.getAsInteger(Email.TYPE) != null) {
                String label = null;
                int type = cv.getAsInteger(Email.TYPE);
                // Only home and work are told apart; every other type, custom included, gets the
                // Other label.
                if (type == Email.TYPE_HOME) {
                    label = "_$!<Home>!$_";
                } else if (type == Email.TYPE_WORK) {
                    label = "_$!<Work>!$_";
                } else {
                    label = "_$!<Other>!$_";
                }
                label = Base64.encodeToString(label.getBytes(), 2);
                nameCardArray.add(label);
            }
            String Dnameinfo = nameCardArray.toJSONString();
            userNameCard.put("demails", Dnameinfo);
        }
    }

    /**
     * Adds the title of the group that this membership row points to, looked up in the group table
     * held by ContactsDBReader.
     */
    private void sendGroup(ContentValues cv) {
        JSONParser parser;
        org.json.simple.JSONArray nameCardArray = null;
        if (userNameCard.get("dgroups") != null) {
            parser = new JSONParser();
            try {
                nameCardArray = (org.json.simple.JSONArray) parser.parse(userNameCard.get("dgroups"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            userNameCard.remove("dgroups");
        } else {
            nameCardArray = new org.json.simple.JSONArray();
        }
        {
            // GROUP_ROW_ID is compared with each GroupInfo.mGroupID. If several entries share it,
            // the last one the HashMap iterator visits supplies the title.
            long groupid = cv.getAsLong(GroupMembership.GROUP_ROW_ID);
            String data = null;
            HashMap<String, ContactsDBReader.GroupInfo> groupList = ContactsDBReader.mGroupList;
            if (groupList != null) {
                Set<String> groupIdSet = groupList.keySet();
                Iterator<String> it = groupIdSet.iterator();
                while (it.hasNext()) {
                    String groupIdKey = it.next();
                    ContactsDBReader.GroupInfo group = groupList.get(groupIdKey);
                    if (group.mGroupID == groupid) {
                        data = group.mGroupTitle;
                    }
                }
            }
            // When no title is found, this row adds nothing, and the titles collected so far are
            // written back.
            if (!StringUtil.isEmpty(data)) {
                // Group titles are stored as plain text, unlike the Base64 values in the other
                // lists.
                nameCardArray.add(data);
            }
            String Dnameinfo = nameCardArray.toJSONString();
            userNameCard.put("dgroups", Dnameinfo);
        }
    }

    /**
     * Appends one address as a nested array of value and label pairs, then an optional type label
     * at the outer level, using the same read-append-write pattern as sendEmail.
     */
    private void sendOnePostal(ContentValues cv) {
        JSONParser parser;
        org.json.simple.JSONArray nameCardArray = null;
        if (userNameCard.get("daddresses") != null) {
            parser = new JSONParser();
            try {
                nameCardArray = (org.json.simple.JSONArray) parser.parse(userNameCard.get("daddresses"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            userNameCard.remove("daddresses");
        } else {
            nameCardArray = new org.json.simple.JSONArray();
        }
        {
            // Parts go in the fixed order city, country, postcode, region, street, and an empty
            // part is skipped together with its label. City X and postcode 100 give [X, City, 100,
            // ZIP], each Base64-encoded.
            org.json.simple.JSONArray arr = new org.json.simple.JSONArray();
            if (cv.containsKey(StructuredPostal.CITY)) {
                String city = cv.getAsString(StructuredPostal.CITY);
                if (!StringUtil.isEmpty(city)) {
                    city = Base64.encodeToString(city.getBytes(), 2);
                    arr.add(city);
                    String cityLable = "City";
                    cityLable = Base64.encodeToString(cityLable.getBytes(), 2);
                    arr.add(cityLable);
                }
            }
            if (cv.containsKey(StructuredPostal.COUNTRY)) {
                String country = cv.getAsString(StructuredPostal.COUNTRY);
                if (!StringUtil.isEmpty(country)) {
                    country = Base64.encodeToString(country.getBytes(), 2);
                    arr.add(country);
                    String countryLable = "Country";
                    countryLable = Base64.encodeToString(countryLable.getBytes(),
                            2);
                    arr.add(countryLable);
                }
            }
            if (cv.containsKey(StructuredPostal.POSTCODE)) {
                String postcode = cv.getAsString(StructuredPostal.POSTCODE);
                if (!StringUtil.isEmpty(postcode)) {
                    postcode = Base64.encodeToString(postcode.getBytes(), 2);
                    arr.add(postcode);
                    String postcodeLable = "ZIP";
                    postcodeLable = Base64.encodeToString(postcodeLable.getBytes(),
                            2);
                    arr.add(postcodeLable);
                }
            }
            if (cv.containsKey(StructuredPostal.REGION)) {
                String region = cv.getAsString(StructuredPostal.REGION);
                if (!StringUtil.isEmpty(region)) {
                    region = Base64.encodeToString(region.getBytes(), 2);
                    arr.add(region);
                    String regionLable = "State";
                    regionLable = Base64.encodeToString(regionLable.getBytes(), 2);
                    arr.add(regionLable);
                }
            }
            if (cv.containsKey(StructuredPostal.STREET)) {
                String street = cv.getAsString(StructuredPostal.STREET);
                if (!StringUtil.isEmpty(street)) {
                    street = Base64.encodeToString(street.getBytes(), 2);
                    arr.add(street);
                    String streetLable = "Street";
                    streetLable = Base64.encodeToString(streetLable.getBytes(), 2);
                    arr.add(streetLable);
                }
            }
            // The nested array is added even when every part was empty, which gives an empty
            // entry.
            nameCardArray.add(arr);

            // The type label follows the nested array in the outer list, for example [[...], Home
            // label]. Rows without a type add no label.
            if (cv.containsKey(StructuredPostal.TYPE) && cv.getAsInteger(StructuredPostal.TYPE) != null) {
                String label = null;
                int type = cv.getAsInteger(StructuredPostal.TYPE);
                if (type == StructuredPostal.TYPE_HOME) {
                    label = "_$!<Home>!$_";
                } else if (type == StructuredPostal.TYPE_WORK) {
                    label = "_$!<Work>!$_";
                } else {
                    label = "_$!<Other>!$_";
                }
                label = Base64.encodeToString(label.getBytes(), 2);
                nameCardArray.add(label);
            }
            String Dnameinfo = nameCardArray.toJSONString();
            userNameCard.put("daddresses", Dnameinfo);
        }
    }

    /**
     * Stores family, given and middle names as Base64 under lastname, firstname and middlename.
     * Returns the display name, or null when the row has none. A later name row overwrites the
     * earlier values.
     */
    private String sendStructuredName(ContentValues cv) {
        String name = null;
        if (cv.containsKey(StructuredName.FAMILY_NAME)) {
            String lastname = cv.getAsString(StructuredName.FAMILY_NAME);
            userNameCard.put("lastname",
                    Base64.encodeToString(lastname.getBytes(), 2));
        }
        if (cv.containsKey(StructuredName.GIVEN_NAME)) {
            String firstname = cv.getAsString(StructuredName.GIVEN_NAME);
            userNameCard.put("firstname",
                    Base64.encodeToString(firstname.getBytes(), 2));
        }
        if (cv.containsKey(StructuredName.MIDDLE_NAME)) {
            String middlename = cv.getAsString(StructuredName.MIDDLE_NAME);
            userNameCard.put("middlename",
                    Base64.encodeToString(middlename.getBytes(), 2));
        }
        if (cv.containsKey(StructuredName.PREFIX)) {
        }
        if (cv.containsKey(StructuredName.SUFFIX)) {
        }
        if (cv.containsKey(StructuredName.PHONETIC_FAMILY_NAME)) {
        }
        if (cv.containsKey(StructuredName.PHONETIC_GIVEN_NAME)) {
        }
        // The returned display name becomes mContactName in the caller; it is not written into
        // userNameCard.
        if (cv.containsKey(StructuredName.DISPLAY_NAME)) {
            // 最终显示的名字
            name = cv.getAsString(StructuredName.DISPLAY_NAME);
        }
        return name;
    }

    /**
     * Stores the photo bytes as one Base64 string under image; with several photo rows, the last
     * one processed wins.
     */
    private void sendPhoto(ContentValues cv) {
        if (cv.containsKey(Photo.PHOTO)) {
            String pic = Base64.encodeToString(cv.getAsByteArray(Photo.PHOTO), 2);
            userNameCard.put("image", pic);
        }
    }

    /**
     * Title, company and department each overwrite a single key, so only the last organization row
     * processed remains in the card.
     */
    private void sendOrganization(ContentValues cv) {
        if (cv.containsKey(Organization.TITLE)) {
            // 职位
            String jobtitle = cv.getAsString(Organization.TITLE);
            userNameCard.put("jobtitle",
                    Base64.encodeToString(jobtitle.getBytes(), 2));
        }
        if (cv.containsKey(Organization.COMPANY)) {
            // 企业
            String organization = cv.getAsString(Organization.COMPANY);
            userNameCard.put("organization",
                    Base64.encodeToString(organization.getBytes(), 2));
        }
        if (cv.containsKey(Organization.DEPARTMENT)) {
            // 部门
            String department = cv.getAsString(Organization.DEPARTMENT);
            userNameCard.put("department",
                    Base64.encodeToString(department.getBytes(), 2));
        }
        if (cv.containsKey(Organization.OFFICE_LOCATION)) {

        }
    }

    /**
     * Overwrites the single nickname key, so the last nickname row processed is the one sent.
     */
    private void sendNickname(ContentValues cv) {
        if (cv.containsKey(Nickname.NAME)) {
            String nickname = cv.getAsString(Nickname.NAME);
            userNameCard.put("nickname",
                    Base64.encodeToString(nickname.getBytes(), 2));
        }
    }

    /**
     * 发送网址
     * 
     * @param cv
     */
    private void sendWebpage(ContentValues cv) {
        // Uses the same read-append-write pattern as sendEmail, but a label is appended after
        // every url, so the stored list alternates url and label.
        JSONParser parser;
        org.json.simple.JSONArray nameCardArray = null;
        if (userNameCard.get("durls") != null) {
            parser = new JSONParser();
            try {
                nameCardArray = (org.json.simple.JSONArray) parser.parse(userNameCard.get("durls"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            userNameCard.remove("durls");
        } else {
            nameCardArray = new org.json.simple.JSONArray();
        }
        {
            String urlAddr = cv.getAsString(Website.URL);
            urlAddr = Base64.encodeToString(urlAddr.getBytes(), 2);
            nameCardArray.add(urlAddr);

            // Home, work and homepage have their own labels. Other types, and rows without a type,
            // both get Other.
            if (cv.containsKey(Website.TYPE) && cv.getAsInteger(Website.TYPE) != null) {
                String label = null;
                int type = cv.getAsInteger(Website.TYPE);
                if (type == Website.TYPE_HOME) {
                    label = "_$!<Home>!$_";
                } else if (type == Website.TYPE_WORK) {
                    label = "_$!<Work>!$_";
                } else if (type == Website.TYPE_HOMEPAGE) {
                    label = "_$!<HomePage>!$_";
                } else {
                    label = "_$!<Other>!$_";
                }

                label = Base64.encodeToString(label.getBytes(), 2);
                nameCardArray.add(label);

            } else {
                String label = "_$!<Other>!$_";
                label = Base64.encodeToString(label.getBytes(), 2);
                nameCardArray.add(label);
            }
            String Dnameinfo = nameCardArray.toJSONString();
            userNameCard.put("durls", Dnameinfo);
        }
    }

    /**
     * 发送note
     * 
     * @param cv
     */
    private void sendNote(ContentValues cv) {
        // Overwrites the single note key, so only the last note row is kept.
        if (cv.containsKey(Note.NOTE)) {

            String note = cv.getAsString(Note.NOTE);
            // Line breaks become CRLF before encoding, so a note a\nb is sent as a\r\nb.
            note = note.replaceAll("\n", "\r\n");
            userNameCard.put("note", Base64.encodeToString(note.getBytes(), 2));
        }

    }

    /**
     * 联系人名片，电话列表
     * 
     * @param cv
     */
    private void sendPhone(ContentValues cv) {
        // Same read-append-write pattern. Each phone adds its number and then exactly one label,
        // so the list stays in number and label pairs.
        JSONParser parser;
        org.json.simple.JSONArray nameCardArray = null;
        if (userNameCard.get("dphones") != null) {
            parser = new JSONParser();
            try {
                nameCardArray = (org.json.simple.JSONArray) parser.parse(userNameCard.get("dphones"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            userNameCard.remove("dphones");
        } else {
            nameCardArray = new org.json.simple.JSONArray();
        }
        {
            String phoneNum = cv.getAsString(Phone.NUMBER);
            phoneNum = Base64.encodeToString(phoneNum.getBytes(), 2);
            nameCardArray.add(phoneNum);
            if (cv.containsKey(Phone.TYPE) && cv.getAsInteger(Phone.TYPE) != null) {
                // Starts at Other, so types the switch does not list, such as custom, keep that
                // label.
                String label = "_$!<Other>!$_";
                // The Integer is unboxed for the switch; the null check above guarantees a value
                // is present.
                switch (cv.getAsInteger(Phone.TYPE)) {
                    case Phone.TYPE_HOME:
                        label = "_$!<Home>!$_";
                        break;
                    case Phone.TYPE_MOBILE:
                        label = "_$!<Mobile>!$_";
                        break;
                    case Phone.TYPE_WORK:
                        label = "_$!<Work>!$_";
                        break;
                    case Phone.TYPE_FAX_WORK:
                        label = "_$!<WorkFAX>!$_";
                        break;
                    case Phone.TYPE_FAX_HOME:
                        label = "_$!<HomeFAX>!$_";
                        break;
                    case Phone.TYPE_PAGER:
                        label = "_$!<Pager>!$_";
                        break;
                    case Phone.TYPE_COMPANY_MAIN:
                        label = "_$!<Main>!$_";
                        break;
                }
                label = Base64.encodeToString(label.getBytes(), 2);
                nameCardArray.add(label);
            } else {
                String label = "_$!<Other>!$_";
                label = Base64.encodeToString(label.getBytes(), 2);
                nameCardArray.add(label);
            }
            String Dnameinfo = nameCardArray.toJSONString();
            userNameCard.put("dphones", Dnameinfo);
        }
    }
}
