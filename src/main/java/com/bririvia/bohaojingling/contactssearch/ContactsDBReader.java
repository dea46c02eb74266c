/*
 * Reads and writes the Android contacts provider, the call log and an app-local communication-rule
 * provider through static helpers: finding contacts by number, name, email or id, reading phone
 * numbers, managing groups and memberships, loading rounded contact photos, and storing black or
 * white list rules. Most methods run one ContentResolver query, copy columns from the cursor into
 * a set, list, map or array, and close the cursor in a finally block. resetAllContactsNumber
 * refreshes the shared static state in a fixed order: ALL_CONTACTS_NUMBER, then mGroupList through
 * getGroupHash, then mNoGroupsSet through getNoGroupsSet, which filters by mGroupList's keys and
 * so must run after it. Lookups compose: getDisplayNameByNumber feeds getContactIdByPhoneNumber
 * into getContactNameByContactId, and getGroupContactAllNumbers chains getGroupMembers,
 * getContactIdArr and getContactNumberLabel.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.bririvia.bohaojingling.DialerApp;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.ContactsUtils;
import com.bririvia.bohaojingling.util.ImageUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Apart from createGroupWithAccount, which is an instance method reached through getInstance,
 * every helper here is static and keeps no per-object state.
 */
public class ContactsDBReader {

    /**
     * Selection matching data rows of the group-membership kind; getNoGroupsSet uses it to find
     * every contact that belongs to some group.
     */
    public static final String DATA_GROUP_TYPE = Data.MIMETYPE + " = '"
            + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";

    /**
     * The unbalanced ")" and "(" mean this fragment only forms valid SQL when the provider wraps
     * the selection in parentheses and a caller appends a comma-separated id list and a closing
     * parenthesis.
     */
    public static final String RAW_CONTACTS_NO_GROUP_SELECTION = "1=1"
            + ") and " + GroupMembership.DATA1 + " not in( ";

    /**
     * Selection on the raw contacts' contact_id column; it takes exactly one bound contact id.
     */
    public static final String RAWID_CLAUSE = RawContacts.CONTACT_ID + "=?";

    /**
     * Like RAW_CONTACTS_NO_GROUP_SELECTION, this fragment leaves the subquery on view_data open,
     * so a caller has to append further conditions and the closing parentheses.
     */
    public static final String RAW_CONTACTS_IN_NO_GROUP_SELECTION = "1=1"
            + ") and "
            + Data.RAW_CONTACT_ID
            + " not in( select " + Data.RAW_CONTACT_ID + " from view_data where "
            + Data.MIMETYPE + "='"
            + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' ";

    /**
     * Matches membership rows for one group id bound as the only argument; the mimetype literal is
     * the value of GroupMembership.CONTENT_ITEM_TYPE written out.
     */
    public static final String RAW_CONTACTS_WHERE = CommonDataKinds.GroupMembership.DATA1
            + "=? and mimetype='vnd.android.cursor.item/group_membership'";

    /**
     * Corner value handed to ImageUtil.createRoundBitmap by getPhoto and the two-argument
     * getPhotoByContactId.
     */
    private static final float ROUND = 5;

    /**
     * Selects groups that are both visible and not flagged as deleted.
     */
    public static final String VISIBLE_GROUP_SELECTION = ContactsContract.Groups.GROUP_VISIBLE + "=1"
            + " and " + ContactsContract.Groups.DELETED + "=0";

    // The projection to use when querying the contacts table
    public static final String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.STARRED,
            Contacts.TIMES_CONTACTED,
            Contacts.PHOTO_ID,
            Contacts.LOOKUP_KEY,
            Contacts.HAS_PHONE_NUMBER,
            Contacts.CONTACT_STATUS_TIMESTAMP
    };

    /**
     * Full data-row projection; getPhoneNumberByRawContactId and getDataIdByPhoneNumber look
     * columns up by name, so their results do not depend on this array's order.
     */
    public static final String[] DATA_PROJECTION = new String[]{
            Data._ID,
            Data.RAW_CONTACT_ID,
            Data.CONTACT_ID,
            Data.MIMETYPE,
            Data.IS_PRIMARY,
            Data.IS_SUPER_PRIMARY,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5,
            Data.DATA6,
            Data.DATA7,
            Data.DATA8,
            Data.DATA9,
            Data.DATA10,
            Data.DATA11,
            Data.DATA12,
            Data.DATA13,
            Data.DATA14,
            Data.DATA15,
            ContactsContract.Data.DISPLAY_NAME
    };

    /**
     * Positions into CONTACTS_SUMMARY_PROJECTION; each value must match that array's order, for
     * example index 4 is Contacts.PHOTO_ID.
     */
    public static final int SUMMARY_ID_COLUMN_INDEX = 0;
    public static final int SUMMARY_NAME_COLUMN_INDEX = 1;
    public static final int SUMMARY_STARRED_COLUMN_INDEX = 2;
    public static final int SUMMARY_TIMES_CONTACTED_COLUMN_INDEX = 3;
    public static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 4;
    public static final int SUMMARY_LOOKUP_KEY = 5;
    public static final int SUMMARY_HAS_PHONE_COLUMN_INDEX = 6;
    public static final int SUMMARY_CONTACT_STATUS_TIMESTAMP = 7;

    /**
     * Selects one data row by its _id.
     */
    public static final String selection = Data._ID + " = ? ";
    /**
     * Takes two arguments in this order: the structured-name mimetype, then the contact id;
     * getContactNameByContactId and checkContactNameExistByID bind them that way.
     */
    public static final String DATA_MIMETYPE_CONTACTID = CommonDataKinds.StructuredName.MIMETYPE + " = ? and " + CommonDataKinds.StructuredName.CONTACT_ID + " = ? ";
    /**
     * Argument order here is raw contact id first, then mimetype, the reverse of
     * DATA_MIMETYPE_CONTACTID.
     */
    public static final String DATA_MIMETYPE_RAWCONTACTID = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? ";
    /**
     * Used by getContactIdByLastName with the structured-name mimetype and an exact family name.
     */
    public static final String SELECTION_FAMILYNAME = CommonDataKinds.StructuredName.MIMETYPE + " = ? and "
            + CommonDataKinds.StructuredName.FAMILY_NAME + " = ? ";
    /**
     * Used by getContactIdByFirstName with the structured-name mimetype and an exact given name.
     */
    public static final String SELECTION_GIVENNAME = CommonDataKinds.StructuredName.MIMETYPE + " = ? and "
            + CommonDataKinds.StructuredName.GIVEN_NAME + " = ? ";

    /**
     * Cached platform check for getContactPeople: -1 means not yet checked, 1 means SDK level at
     * or above Ice Cream Sandwich, 0 means older; it is filled on the first call and then reused.
     */
    private static int ifIceCreamAbove = -1;

    /**
     * Lazily built shared instance; setInstance can replace it, and setting null makes the next
     * getInstance build a new one.
     */
    private static ContactsDBReader mInstance;

    /**
     * Creates the instance on first use and returns the same object afterwards until setInstance
     * swaps it.
     */
    public static ContactsDBReader getInstance() {
        if (mInstance == null) {
            mInstance = new ContactsDBReader();
        }
        return mInstance;
    }

    public static void setInstance(ContactsDBReader instance) {
        mInstance = instance;
    }

    /**
     * Number sits at column 0 and type at column 1; getPhoneNumbers reads by these positions, so
     * the order must stay.
     */
    public static final String[] PHONE_PROJECTION = {Phone.NUMBER, Phone.TYPE};

    /**
     * Positions matter: getNoGroupsSet reads column 0 as the contact id and column 2 as data1,
     * which for a membership row holds the group id.
     */
    private static final String[] DATA_TYPE = {Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1};
    /**
     * Order must match ACCOUNT_NAME (0), ACCOUNT_TYPE (1), GROUP_ID (2) and TITLE (3) below, since
     * getGroupHash reads by those positions.
     */
    private static final String[] COLUMNS = new String[]{
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.ACCOUNT_TYPE,
            ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.SUMMARY_COUNT};

    /**
     * Raw contact _id at column 0 and VERSION at column 1; getRawContactIdAndVersion copies both
     * into its two-slot result.
     */
    public static final String[] RAWID_VERSION = {Data._ID, RawContacts.VERSION};

    /**
     * Single contacts _id column, read at position 0 by getNoGroupsSet.
     */
    private static final String[] CONTACT_ID = {Data._ID};

    /**
     * Read at column 0 by getContactedNumber.
     */
    private static final String[] TIME_CONTACTED = {ContactsContract.Contacts.TIMES_CONTACTED};

    /**
     * Read at column 0 by getPhotoId.
     */
    private static final String[] PHOTO_ID = {ContactsContract.Contacts.PHOTO_ID};

    /**
     * The raw contact's contact_id, read at column 0 by getContactIdArr and getContactIdByRaw.
     */
    public static final String[] RAW_CONTACTID = {Data.CONTACT_ID};
    /**
     * Both readers find Phone.NUMBER by name, so the mimetype column only rides along.
     */
    public static final String[] PHONE_NUMBER = {Phone.NUMBER, Data.MIMETYPE};


    public static final String[] RAW_PROJECTION = {Data.RAW_CONTACT_ID};
    /**
     * Size of contact photos.
     */
    static final int IMAGE_SIZE = 80;

    /**
     * Entry built by selectCommunicationRuleAllPhones from one rule row.
     */
    public static class NumberType {
        /**
         * Stays the empty string when the constructor gets null or an empty number, so readers
         * never see null here.
         */
        public String phone = "";
        /**
         * Holds the value selectCommunicationRuleAllPhones derives from the rule pattern.
         */
        public int type = 0;

        public NumberType(String phone, int type) {
            if (!TextUtils.isEmpty(phone)) {
                this.phone = phone;
            }
            this.type = type;
        }
    }

    /**
     * The summary URI exposes SUMMARY_COUNT alongside the group columns listed in COLUMNS.
     */
    private static final Uri GROUP_LIST_URI = ContactsContract.Groups.CONTENT_SUMMARY_URI;

    /**
     * One cached group in mGroupList; getGroupHash fills every field except mSystemID.
     */
    public static final class GroupInfo {
        public String mGroupTitle;
        public String mGroupAccountName;
        public String mGroupAccountType;
        /**
         * Group row _id; also the mGroupList key, as its decimal string.
         */
        public long mGroupID;
        public int mSystemID;
        /**
         * 成员数目
         */
        public int mMembersCount;
    }

    /**
     * Static cache keyed by Long.toString(groupId); getGroupHash adds new groups and refreshes
     * titles and member counts, and no code here removes an entry.
     */
    public static HashMap<String, GroupInfo> mGroupList = new HashMap<String, GroupInfo>();

    /**
     * Contact count from the last resetAllContactsNumber call; it stays 0 until that runs or when
     * its query returns no cursor.
     */
    public static int ALL_CONTACTS_NUMBER = 0;
    /**
     * Positions into COLUMNS used by getGroupHash; they must change together with that array.
     */
    public static final int TITLE = 3;
    public static final int GROUP_ID = 2;
    public static final int ACCOUNT_TYPE = 1;
    public static final int ACCOUNT_NAME = 0;

    /**
     * Ids, as strings, of contacts that are in no group cached in mGroupList; getNoGroupsSet
     * clears and rebuilds it on each call.
     */
    public static HashSet<String> mNoGroupsSet = new HashSet<String>();

    /**
     * One Canvas and Paint shared by every call of getPhoto and the two-argument
     * getPhotoByContactId for drawing rounded photos.
     */
    private static Canvas mCanvas = new Canvas();
    private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A phone number together with its Phone.TYPE code.
     */
    public static class NumLabel {
        public String num;
        public int label;
    }

    // 得到指定联系人的联系次数
    public static int getContactedNumber(long id, ContentResolver mCr) {
        // Returns 0 when no contact has this id; the id is a long, so concatenating it into the
        // selection yields only digits and a sign.
        int num = 0;
        Cursor cursor = null;
        try {
            String where = ContactsContract.Contacts._ID + " = " + id;
            cursor = mCr.query(ContactsContract.Contacts.CONTENT_URI, TIME_CONTACTED, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    // 得到联系人的头像ID
    public static long getPhotoId(long id, Context mContext) {
        // Stays 0 when the contact is missing or has no photo; the id is read with getInt and
        // widened to long.
        long photoId = 0;
        Cursor cursor = null;
        try {
            String where = Contacts._ID + " = " + id;
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, PHOTO_ID, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                photoId = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoId;
    }

    // 简单通过联系人ID获取联系人号码列表
    public static ArrayList<String> getPhoneNumbers(Uri phoneClusterUri, Context mContext) {
        // Collects every phone-row number of one contact in provider order; duplicates across the
        // contact's raw contacts are kept.
        ArrayList<String> phoneTypeModel = new ArrayList<String>();

        // The data directory is appended to the given URI, so callers pass a single-contact URI
        // such as Contacts.CONTENT_URI with the id appended.
        Uri phonesUri = Uri.withAppendedPath(phoneClusterUri, Contacts.Data.CONTENT_DIRECTORY);
        Cursor phonesCursor = mContext.getContentResolver().query(phonesUri,
                PHONE_PROJECTION, Data.MIMETYPE + "=?", new String[]{Phone.CONTENT_ITEM_TYPE},
                null);
        phonesCursor.moveToFirst();
        boolean isDigitsAdded = false;
        for (int index = 0; index < phonesCursor.getCount(); index++) {
            if (isDigitsAdded) {
                break;
            }
            phonesCursor.moveToPosition(index);

            String number = phonesCursor.getString(0/* phoneNumberIndex */);
            int phoneNumberType = phonesCursor.getInt(1/* phoneNumberType */);
            // Only the number is stored; the type read on the line above does not reach the
            // result.
            phoneTypeModel.add(number);
        }
        phonesCursor.close();
        return phoneTypeModel;
    }

    // 通过电话号码获得对应的contactId
    public static HashSet<Long> getContactIdByPhoneNumber(Context c, String phoneNum) {
        // Result is null when the query returns no cursor and an empty set when nothing matches;
        // getDisplayNameByNumber checks both cases.
        HashSet<Long> contactIds = null;
        final String[] PHONELOOKUP_PROJECTION = new String[]{PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID,
                PhoneLookup.IN_VISIBLE_GROUP};
        Cursor nameCur = null;
        try {
            // Uri.encode escapes characters such as '+' and '#' so the number stays a single path
            // segment of the phone lookup filter URI.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNum));
            nameCur = c.getContentResolver().query(uri, PHONELOOKUP_PROJECTION, null,
                    null, null);
            if (nameCur != null) {
                contactIds = new HashSet<Long>();
                while (nameCur.moveToNext()) {
                    // Column 0 is PhoneLookup._ID, the id of the matching contact.
                    contactIds.add(nameCur.getLong(0));
                }
            }
        } finally {
            if (nameCur != null) {
                nameCur.close();
            }
        }
        return contactIds;

    }

    // 通过电话号码获得第一个对应的contactId
    public static long getOneContactIdByPhoneNum(Context c, String phoneNum) {
        // An empty number returns -1 without querying; -1 is the not-found value that insertNumber
        // and removeAllCallLogByNumber test for.
        if (StringUtil.isEmpty(phoneNum)) {
            return -1;
        }
        long contactId = -1;

        final String[] PHONELOOKUP_PROJECTION = new String[]{PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID,
                PhoneLookup.IN_VISIBLE_GROUP};
        Cursor nameCur = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNum));
            nameCur = c.getContentResolver().query(uri, PHONELOOKUP_PROJECTION, null,
                    null, null);
            // Only the first matching row is used; with several matching contacts, which one comes
            // first is up to the provider.
            if (nameCur != null && nameCur.moveToNext()) {
                contactId = nameCur.getLong(0);
            }
        } finally {
            if (nameCur != null) {
                nameCur.close();
            }
        }
        return contactId;
    }

    /**
     * Resolves a number to a display name, preferring ContactsContract.PhoneLookup and falling
     * back to the legacy Contacts.Phones filter with its "name" column.
     */
    public static String getContactName(Context context, String number) {
        Uri filterUri = android.provider.Contacts.Phones.CONTENT_FILTER_URL;
        String displayName = "name";
        try {
            // PhoneLookup is reached by reflection; CONTENT_FILTER_URI is static, so the object
            // passed to get is ignored, and on success the column switches to "display_name" to
            // match the newer provider.
            filterUri = (Uri) Class.forName("android.provider.ContactsContract$PhoneLookup")
                    .getField("CONTENT_FILTER_URI").get(filterUri);
            displayName = "display_name";
        } catch (Exception e) {
        }
        Uri uri = Uri.withAppendedPath(filterUri, Uri.encode(number));
        Cursor mCursor = context.getContentResolver().query(uri, new String[]{displayName}, null,
                null, null);
        // Stays empty when the lookup finds no row.
        String name = "";
        if (mCursor.moveToFirst()) {
            name = mCursor.getString(0/* phonesNumberIndex */);
        }
        mCursor.close();
        return name;
    }

    // 通过名查找联系人
    public static HashSet<Long> getContactIdByFirstName(Context c, String name) {
        HashSet<Long> contactIds = null;
        // Exact, case-as-stored match on the given name; the same contact can appear once even if
        // several of its raw contacts match, since the result is a set.
        Cursor contactCursor = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID}, SELECTION_GIVENNAME, new String[]{CommonDataKinds.StructuredName
                        .CONTENT_ITEM_TYPE, name, // Structured Name
                }, null);
        try {
            contactIds = new HashSet<Long>();
            while (contactCursor.moveToNext()) {
                contactIds.add(contactCursor.getLong(0));
            }
        } finally {
            contactCursor.close();
        }
        return contactIds;
    }

    // 通过姓查询联系人
    public static HashSet<Long> getContactIdByLastName(Context context, String familyName) {
        HashSet<Long> contactID = null;
        // Exact match on the family name; the result is empty, never null, when nothing matches.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID}, SELECTION_FAMILYNAME, new String[]{
                        CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, familyName,
                }, null);
        try {
            contactID = new HashSet<Long>();
            while (cursor.moveToNext()) {
                contactID.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return contactID;
    }


    // 通过邮箱账号查询联系人
    public static HashSet<Long> getContactIdByEmail(Context c, String emailAddress) {
        HashSet<Long> contactIds = null;
        Cursor cursor = null;
        // The email lookup URI carries the address as an encoded path segment and returns contacts
        // whose email rows match it.
        Uri mLookupUri =
                Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(emailAddress));
        // Phone.CONTACT_ID names the same contact_id column that email rows expose, so it works
        // for this lookup too.
        String[] PROJECTION = new String[]{Phone.CONTACT_ID,};
        cursor = c.getContentResolver().query(mLookupUri, PROJECTION, null, null,
                null);
        if (cursor != null) {
            try {
                contactIds = new HashSet<Long>();
                while (cursor.moveToNext()) {
                    contactIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // Null only when the query returns no cursor; an empty set means no match.
        return contactIds;
    }

    /**
     * 通过显示名找联系人
     */
    public static long getContactIdByDisplayName(Context c, String selectName) {
        // Exact match on Contacts.DISPLAY_NAME; only the first row is used when several contacts
        // share the name.
        Cursor cursor = c
                .getContentResolver()
                .query(Contacts.CONTENT_URI,
                        new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
                                Contacts.PHOTO_ID}, Contacts.DISPLAY_NAME + "=?",
                        new String[]{selectName}, null);
        // -1 signals that no contact has that display name.
        long contactID = -1;
        try {
            if (cursor.moveToFirst()) {
                contactID = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return contactID;
    }

    /**
     * 通过号码找联系人名字
     */
    public static String getContactNameByNum(Context c, String str) {
        // Returns "" when the number matches no contact, otherwise the first match's display name.
        Cursor cursor = c
                .getContentResolver()
                .query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(str)), new String[]{PhoneLookup.DISPLAY_NAME}, null, null,
                        null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return "";
            }
        } finally {
            // Runs even after the return inside try, so the cursor is closed on both branches.
            cursor.close();
        }
    }

    // 通过联系人ID获取其RawContact ID
    public static long getRawContactId(ContentResolver cr, long id) {
        // Returns -1 for ids of 0 or below and for contacts without raw contacts; when several raw
        // contacts are aggregated, only the first row's id comes back, so addToGroup,
        // removeFromGroup and getGroupIdByContactId act on that one raw contact.
        long rawId = -1;
        if (id > 0) {
            Cursor c = cr.query(RawContacts.CONTENT_URI, RAWID_VERSION,
                    RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(id),
                    }, null);
            try {
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    rawId = c.getLong(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return rawId;
    }


    //获取同一个联系人的所有raw.
    public static HashSet<Long> getRawContactIdSet(ContentResolver cr, long id) {
        // Collects every raw contact id aggregated into the contact; the set is empty for ids of 0
        // or below.
        HashSet<Long> rawSet = new HashSet<Long>();
        if (id > 0) {
            Cursor c = cr.query(RawContacts.CONTENT_URI, RAWID_VERSION,
                    RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);
            try {
                while (c.moveToNext()) {
                    rawSet.add(c.getLong(0));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return rawSet;
    }

    public static long[] getRawContactIdAndVersion(ContentResolver cr, long id) {
        // Slot 0 gets the first raw contact id and slot 1 its VERSION; both stay 0, not -1, when
        // the id is not positive or no raw contact exists.
        long[] ret = new long[2];
        if (id > 0) {
            Cursor c = cr.query(RawContacts.CONTENT_URI, RAWID_VERSION,
                    RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(id),
                    }, null);
            try {
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    ret[0] = c.getLong(0);
                    ret[1] = c.getLong(1);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    public static long[] getContactIdArr(ContentResolver cr, HashSet<Long> rawIdArr) {
        // The array is sized by the number of raw ids; two raw ids of one contact yield that
        // contact id twice, and any slot without a row stays 0.
        long[] contactIdArr = new long[rawIdArr.size()];
        StringBuilder builder = new StringBuilder();
        // Builds an IN list from the set: for {3, 7} the builder holds "_id in (3,7," and
        // deleteCharAt then ")" turn it into "_id in (3,7)"; callers pass a non-empty set, as
        // getGroupContactAllNumbers ensures.
        builder.append(RawContacts._ID).append(" in (");
        Iterator<Long> mapIdSet = rawIdArr.iterator();
        while (mapIdSet.hasNext()) {
            builder.append(String.valueOf(mapIdSet.next())).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        Cursor c = cr.query(RawContacts.CONTENT_URI, RAW_CONTACTID, builder.toString(), null, null);
        if (c != null) {
            try {
                int j = 0;
                while (c.moveToNext()) {
                    contactIdArr[j] = c.getInt(0);
                    j++;
                }
            } finally {
                c.close();
            }
        }
        return contactIdArr;
    }

    /**
     * Looks up which contact owns a raw contact; rawId is pasted into the selection as given, and
     * -1 is returned when no row matches.
     */
    public static long getContactIdByRaw(ContentResolver cr, String rawId) {
        StringBuilder builder = new StringBuilder();
        long id = -1;
        builder.append(RawContacts._ID).append("=").append(rawId);
        Cursor c = cr
                .query(RawContacts.CONTENT_URI, RAW_CONTACTID, builder.toString(), null,
                        null/* sortOrder */);
        if (c != null) {
            try {
                int j = 0;
                while (c.moveToNext()) {
                    // Raw contact _id is unique, so at most one row is expected; if more came
                    // back, the last one would win.
                    id = c.getLong(0);
                    j++;
                }
            } finally {
                c.close();
            }
        }
        return id;
    }

    public static long[] getAllContactsId(Context c) {
        // Returns null when the query yields no cursor; otherwise an array of every contact id,
        // sized from the cursor count.
        Cursor cursor = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{Contacts._ID},
                null, null, null);
        long[] contactsId = null;
        if (cursor != null) {
            try {
                contactsId = new long[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    contactsId[i] = cursor.getLong(0);
                    i++;
                }
            } finally {
                cursor.close();
            }
        }
        return contactsId;
    }

    public static Long[] getAllContactsIdLong(Context c) {
        // Same query as getAllContactsId, but filled into boxed Longs.
        Cursor cursor = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{Contacts._ID}, null,
                null, null);
        Long[] contactsId = null;
        if (cursor != null) {
            contactsId = new Long[cursor.getCount()];
            int i = 0;
            try {
                while (cursor.moveToNext()) {
                    contactsId[i] = cursor.getLong(0);
                    i++;
                }
            } finally {
                cursor.close();
            }
        }
        return contactsId;
    }

    public static ArrayList<Long> getAllContactsIdArrayList(Context c) {
        // Never returns null; the list is simply empty when the query yields no cursor.
        Cursor cursor = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{Contacts._ID}, null,
                null, null);
        ArrayList<Long> contactsId = new ArrayList<Long>();
        if (cursor != null) {
            try {
                int i = 0;
                while (cursor.moveToNext()) {
                    contactsId.add(cursor.getLong(0));
                    i++;
                }
            } finally {
                cursor.close();
            }
        }
        return contactsId;
    }

    public static long[] getAllContactsIdWithNoPhone(Context c) {
        // Despite the name, the selection keeps only contacts whose HAS_PHONE_NUMBER is 1, that
        // is, contacts with at least one number.
        Cursor cursor = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{Contacts._ID},
                Contacts.HAS_PHONE_NUMBER + "=1", null, null);
        long[] contactsId = null;
        if (cursor != null) {
            try {
                contactsId = new long[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    contactsId[i] = cursor.getLong(0);
                    i++;
                }
            } finally {
                cursor.close();
            }
        }
        return contactsId;
    }

    public static HashSet<Long> getGroupMembers(ContentResolver mContentProvider,
                                                long mGroupId) {
        // Returns raw contact ids, not contact ids, of the membership rows whose data1 equals the
        // group id; the set is empty for ids of 0 or below.
        HashSet<Long> listRawContactIds = new HashSet<Long>();
        if (mGroupId > 0) {
            // A null projection fetches every data column, which is why RAW_CONTACT_ID is then
            // found by name.
            Cursor contacts = mContentProvider.query(Data.CONTENT_URI, null, Data.DATA1
                            + "=? and " + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'"
                    , new String[]{mGroupId + ""}, null);
            try {
                if (contacts != null && contacts.moveToFirst()) {
                    do {
                        long rawContactId = contacts.getLong(contacts
                                .getColumnIndex(Data.RAW_CONTACT_ID));
                        listRawContactIds.add(rawContactId);
                    } while (contacts.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (contacts != null) {
                    contacts.close();
                }
            }
        }
        return listRawContactIds;
    }

    public static ArrayList<String> getContactNumbers(ContentResolver mContentProvider, String contactId) {
        // contactId is concatenated into the selection, so callers pass a numeric string; null
        // gives an empty list without querying.
        ArrayList<String> numberList = new ArrayList<String>();
        if (contactId != null) {
            Cursor number = mContentProvider.query(Phone.CONTENT_URI, PHONE_NUMBER,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            try {
                if (number != null && number.moveToFirst()) {
                    do {
                        String phoneNumber = number.getString(number
                                .getColumnIndex(Phone.NUMBER));
                        numberList.add(phoneNumber);
                    } while (number.moveToNext());
                }
            } finally {
                if (number != null) {
                    number.close();
                }
            }
        }
        return numberList;
    }

    public static ArrayList<String> getPhoneNumberByRawContactId(Context context,
                                                                 long rawid) {
        // Null is returned when the raw contact has no data rows or the query throws; otherwise
        // each phone number is passed through PhoneNumberArea.replaceIpCall.
        ArrayList<String> phoneList = null;
        Cursor cursor = null;
        PhoneNumberArea pna = PhoneNumberArea.getInstance(context);
        try {
            cursor = context.getContentResolver().query(Data.CONTENT_URI,
                    DATA_PROJECTION, "raw_contact_id=?",
                    new String[]{rawid + ""}, null);
            if (cursor != null && cursor.getCount() > 0) {
                phoneList = new ArrayList<String>();
                for (boolean isTrue = cursor.moveToFirst(); isTrue; isTrue = cursor
                        .moveToNext()) {
                    String mimeType = cursor.getString(cursor
                            .getColumnIndex(Data.MIMETYPE));
                    // The query returns every data row of the raw contact, so non-phone rows are
                    // filtered out here by mimetype.
                    if (!StringUtil.isEmpty(mimeType)
                            && mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        String num = cursor.getString(cursor
                                .getColumnIndex(Data.DATA1));
                        phoneList
                                .add(pna.replaceIpCall(num));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneList;
    }


    public static ArrayList<Long> getDataIdByPhoneNumber(Context context,
                                                         long rawid) {
        Cursor cursor = null;
        // Returns data row ids, not numbers, for the phone rows whose number is still non-empty
        // after replaceIpCall; the list is never null.
        ArrayList<Long> phoneList = new ArrayList<Long>();
        PhoneNumberArea pna = PhoneNumberArea.getInstance(context);
        try {
            cursor = context.getContentResolver().query(Data.CONTENT_URI,
                    DATA_PROJECTION, "raw_contact_id=? AND mimetype=?",
                    new String[]{rawid + "", Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor != null && cursor.getCount() > 0) {
                for (boolean isTrue = cursor.moveToFirst(); isTrue; isTrue = cursor
                        .moveToNext()) {
                    String num = cursor.getString(cursor
                            .getColumnIndex(Data.DATA1));
                    String formatedNum = pna.replaceIpCall(num);
                    if (!StringUtil.isEmpty(formatedNum)) {
                        long dataId = cursor.getLong(cursor.getColumnIndex(Data._ID));
                        phoneList.add(dataId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneList;
    }


    /**
     * 通过联系人id 得到此联系人的号码列表，并且有号码label属性
     */
    public static ArrayList<NumLabel> getOneContactNumberLabel(ContentResolver mContentProvider, String contactId) {
        // Column indexes are resolved once before the loop; each row becomes one NumLabel, in
        // provider order, and null contactId yields an empty list.
        ArrayList<NumLabel> numberList = new ArrayList<NumLabel>();
        if (contactId != null) {
            Cursor number = mContentProvider.query(Phone.CONTENT_URI, NUM_LABEL,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            try {
                if (number != null && number.moveToFirst()) {
                    final int colNumberIndex = number.getColumnIndex(Phone.NUMBER);
                    final int colLabelIndex = number.getColumnIndex(Phone.TYPE);
                    do {
                        final NumLabel numLabel = new NumLabel();
                        numLabel.num = number.getString(colNumberIndex);
                        numLabel.label = number.getInt(colLabelIndex);
                        numberList.add(numLabel);
                    } while (number.moveToNext());
                }
            } finally {
                if (number != null) {
                    number.close();
                }
            }
        }
        return numberList;
    }

    /**
     * A static array is set up at class initialization, so being declared below its first use has
     * no effect.
     */
    private static final String[] NUM_LABEL = {Phone.NUMBER, Phone.TYPE};

    public static ArrayList<NumLabel> getContactNumberLabel(ContentResolver mContentProvider, String contactId) {
        // Same query and result as getOneContactNumberLabel; getGroupContactAllNumbers and both
        // getPhoneNumberByContactId overloads use this copy.
        ArrayList<NumLabel> numberList = new ArrayList<NumLabel>();
        if (contactId != null) {
            Cursor cur = mContentProvider.query(Phone.CONTENT_URI, NUM_LABEL,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    final int colNumberIndex = cur.getColumnIndex(Phone.NUMBER);
                    final int colLabelIndex = cur.getColumnIndex(Phone.TYPE);
                    do {
                        final NumLabel numLabel = new NumLabel();
                        numLabel.num = cur.getString(colNumberIndex);
                        numLabel.label = cur.getInt(colLabelIndex);
                        numberList.add(numLabel);
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return numberList;
    }


    public static HashMap<String, String> getPhoneType(Context context, String contactId) {
        // Maps each number to the localized label of its Phone.TYPE; if the same number appears
        // twice, the later row's label replaces the earlier one.
        HashMap<String, String> phoneList = new HashMap<String, String>();
        if (contactId != null) {
            Cursor number = context.getContentResolver().query(Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            try {
                if (number != null && number.moveToFirst()) {
                    do {
                        String phoneNumber = number.getString(number
                                .getColumnIndex(Phone.NUMBER));
                        int type = number.getInt(number
                                .getColumnIndex(Phone.TYPE));
                        String typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                type, "").toString();
                        phoneList.put(phoneNumber, typeLabel);
                    } while (number.moveToNext());
                }
            } finally {
                if (number != null) {
                    number.close();
                }
            }
        }
        return phoneList;
    }


    /**
     * 根据联系人id获取其第一个手机号码。
     */
    public static String getFirstMobilePhoneNumber(Context context, long contactId, boolean isPhoneNum) {
        // Returns the first number, after replaceIpCall, that PhoneNumberArea.isMobilePhone
        // accepts together with its type code, or null when none qualifies.
        PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(context.getApplicationContext());
        ArrayList<NumLabel> phoneNumbers = getOneContactNumberLabel(context.getContentResolver(), contactId + "");
        String targetNumber = null;
        for (NumLabel numberLabel : phoneNumbers) {
            String numberElement = numberLabel.num;
            int label = numberLabel.label;
            String formattedNumber = phoneNumberArea.replaceIpCall(numberElement);
            if (phoneNumberArea.isMobilePhone(formattedNumber, label)) {
                targetNumber = formattedNumber;
                break;
            }
        }
        return targetNumber;
    }


    public static List<String> getContactAllNumbers(ContentResolver mContentProvider,
                                                    String contactId) {
        // Same lookup as getContactNumbers, returned as a List; the loop itself tolerates a null
        // cursor.
        List<String> numberList = new ArrayList<String>();
        if (contactId != null) {
            Cursor cursor = mContentProvider.query(Phone.CONTENT_URI, PHONE_NUMBER,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String number = cursor.getString(cursor.
                            getColumnIndex(Phone.NUMBER));
                    numberList.add(number);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return numberList;
    }


    public static Map<String, ArrayList<NumLabel>> getGroupContactAllNumbers(ContentResolver mContentProvider,
                                                                             long mGroupId) {
        // Chains group id to raw ids (getGroupMembers), raw ids to contact ids (getContactIdArr),
        // and each contact id to its numbers; for group 5 with raw ids {11, 12} of contacts 2 and
        // 3 the map is {"2": [...], "3": [...]}.
        HashSet<Long> rawContactIdList = getGroupMembers(mContentProvider, mGroupId);
        Map<String, ArrayList<NumLabel>> allContactNubmers = null;
        // Returns null, not an empty map, when the group has no members, which also keeps
        // getContactIdArr from receiving an empty set.
        if (rawContactIdList == null || rawContactIdList.size() == 0) {
            return null;
        }
        long[] contactIdArray = getContactIdArr(mContentProvider,
                rawContactIdList);
        allContactNubmers = new HashMap<String, ArrayList<NumLabel>>();
        for (Long contactId : contactIdArray) {
            String strId = String.valueOf(contactId);
            final ArrayList<NumLabel> number = getContactNumberLabel(
                    mContentProvider, strId);
            allContactNubmers.put(strId, number);
        }

        return allContactNubmers;
    }

    /**
     * 判断号码是否在黑名单中
     */
    public static boolean isInBlackList(Context context, ArrayList<String> numbers) {
        // Null input means no blacklist hit; each number gets its own query on the rule provider.
        if (numbers == null) {
            return false;
        }
        for (String callLogNum : numbers) {
            Cursor cursor = context.getContentResolver().query(ContactsSearchDB.CommunicationRule.CONTENT_URI,
                    new String[]{"phone_number", "pattern"}, "phone_number = ?",
                    new String[]{String.valueOf(callLogNum)}, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(0);
                        Log.d("ActionContactsCenter", "the phonenumber is " + phoneNumber);
                        int pattern = cursor.getInt(1);
                        // blacklist bits of the rule pattern
                        if ((pattern & 0x10) != 0 || (pattern & 4) != 0 || (pattern & 0x40) != 0) {
                            // The query already requires phone_number to equal the number, so this
                            // returns true on the first row with bit 0x10, 0x04 or 0x40 set:
                            // pattern 84 (0x54) matches, while 168 (0xA8) has none of these bits
                            // and the loop continues.
                            return callLogNum.equals(phoneNumber);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * 根据指定的联系人id,得到对应联系人ID下的所有号码
     *
     * @return 返回map的key是contactId, value 是NumLabel的列表
     */
    public static Map<String, ArrayList<NumLabel>> getPhoneNumberByContactId(ContentResolver cr, HashSet<String> contactsId) {
        // Keys are the given id strings unchanged; a contact without numbers maps to an empty
        // list.
        Map<String, ArrayList<NumLabel>> allContactNubmers = new HashMap<String, ArrayList<NumLabel>>();
        for (String str : contactsId) {
            final ArrayList<NumLabel> number = getContactNumberLabel(
                    cr, str);
            allContactNubmers.put(str, number);
        }
        return allContactNubmers;
    }

    /**
     * 根据指定的联系人id,得到对应联系人ID下的所有号码
     */
    public static ArrayList<String> getPhoneNumberByContactIds(ContentResolver cr, ArrayList<Long> ids) {
        // Flattens the numbers of all given contacts into one list in id order; ids equal to 0 are
        // skipped without querying.
        ArrayList<String> numberList = new ArrayList<String>();
        for (long contactsId : ids) {
            if (contactsId != 0) {
                Cursor cur = cr.query(Phone.CONTENT_URI, NUM_LABEL,
                        Phone.CONTACT_ID + " = " + contactsId, null, null);
                try {
                    if (cur != null && cur.moveToFirst()) {
                        final int colNumberIndex = cur.getColumnIndex(Phone.NUMBER);
                        do {
                            String num = cur.getString(colNumberIndex);
                            numberList.add(num);
                        } while (cur.moveToNext());
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
        }
        return numberList;
    }


    public static Map<String, ArrayList<NumLabel>> getPhoneNumberByContactId(ContentResolver mContentProvider,
                                                                             long[] contactsId) {
        // Duplicate ids in the array collapse into one map key, since each put replaces the
        // earlier entry.
        Map<String, ArrayList<NumLabel>> allContactNubmers = new HashMap<String, ArrayList<NumLabel>>();
        for (long contactId : contactsId) {
            String strId = String.valueOf(contactId);
            final ArrayList<NumLabel> number = getContactNumberLabel(
                    mContentProvider, strId);
            allContactNubmers.put(strId, number);
        }
        return allContactNubmers;
    }

    public static void resetAllContactsNumber(Context c) {
        DialerApp app = (DialerApp) c.getApplicationContext();
        // When the preference is true every contact is counted; when false only contacts with
        // HAS_PHONE_NUMBER=1 are.
        final boolean ifShowPeopleNoPhone = PreferenceUtil.getInstance(
                c).getBoolean("show_people_withphonenumber", false);
        Cursor cur = c.getContentResolver().query(Contacts.CONTENT_URI, null,
                ifShowPeopleNoPhone ? null : Contacts.HAS_PHONE_NUMBER + "=1", null, null);
        if (cur != null) {
            try {
                ContactsDBReader.ALL_CONTACTS_NUMBER = cur.getCount();
            } finally {
                cur.close();
            }
        }
        // 更新群组信息
        ContactsDBReader.getGroupHash(c.getContentResolver());
        // Has to follow getGroupHash, because getNoGroupsSet only treats a membership as real when
        // its group id is a key of mGroupList.
        ContactsDBReader.getNoGroupsSet(c);
    }

    // 获得所有群组
    final public static void getGroupHash(ContentResolver cr) {
        // Sorts by account type, then account name, then title using the localized collation.
        String cls = ContactsContract.Groups.ACCOUNT_TYPE
                + ", "
                + ContactsContract.Groups.ACCOUNT_NAME
                + ", "
                + ContactsContract.Groups.TITLE
                + " COLLATE LOCALIZED ASC";
        // deleted=0 leaves out groups that are flagged as deleted but not yet purged.
        Cursor cur = cr.query(GROUP_LIST_URI, COLUMNS, "deleted=0", null,
                cls);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String accountName = cur.getString(ACCOUNT_NAME);
                    String accountType = cur.getString(ACCOUNT_TYPE);
                    long id = cur.getLong(GROUP_ID);
                    String title = cur.getString(TITLE);
                    // Built-in English system group titles are replaced with fixed Chinese titles,
                    // other titles pass through, and a null or empty title becomes "".
                    if (!TextUtils.isEmpty(title)) {
                        if (title.equals("System Group: My Contacts")) {
                            title = "我的联系人";
                        } else if (title.equals("System Group: Coworkers")) {
                            title = "同事";
                        } else if (title.equals("System Group: Family")) {
                            title = "家人";
                        } else if (title.equals("System Group: Friends")) {
                            title = "朋友";
                        } else if (title.equals("Starred in Android")) {
                            title = "关注";
                        }
                    } else {
                        title = "";
                    }
                    // A new id gets a full entry; a known id keeps its account fields and only has
                    // its title refreshed.
                    if (!mGroupList.containsKey(Long.toString(id))) {
                        GroupInfo info = new GroupInfo();
                        info.mGroupAccountName = accountName;
                        info.mGroupAccountType = accountType;
                        info.mGroupID = id;
                        info.mGroupTitle = title;

                        mGroupList.put(Long.toString(id), info);
                    } else {
                        GroupInfo info = mGroupList.get(Long.toString(id));
                        if (info.mGroupTitle != title) {
                            info.mGroupTitle = title;
                        }
                    }
                }
            } finally {
                cur.close();
            }
        }

        // Recounts members for every cached group, including ones the query above no longer
        // returned, at the cost of one getGroupMembers query per group.
        Set<String> keySet = mGroupList.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            GroupInfo info = mGroupList.get(key);
            // 刷新成员数目
            info.mMembersCount = ContactsDBReader.getGroupMembers(
                    cr, info.mGroupID).size();
        }

    }

    public static void getNoGroupsSet(Context c) {
        // Despite its name, groupIds collects contact ids of contacts holding a membership in a
        // cached group.
        Set<String> groupIds = new HashSet<String>();
        Set<String> noPhoneNumGroup = new HashSet<String>();
        Cursor gmCursor;
        // Cleared first so ids from an earlier run cannot survive this rebuild.
        mNoGroupsSet.clear();
        // 所有属于某组的联系人。

        gmCursor = c.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                DATA_TYPE, DATA_GROUP_TYPE, null, null);
        if (gmCursor != null) {
            try {
                if (gmCursor.getCount() > 0) {
                    while (gmCursor.moveToNext()) {
                        String title = gmCursor.getString(2);
                        // data1 of a membership row is the group id as text; "-1" and ids missing
                        // from mGroupList are not counted, so a contact only in such groups ends
                        // up in mNoGroupsSet.
                        if (title != null && !"-1".equals(title) && mGroupList != null && mGroupList.keySet().contains(title)) {
                            groupIds.add(gmCursor.getString(0));
                        }
                    }
                }
            } finally {
                if (gmCursor != null) {
                    gmCursor.close();
                }
            }
        }
        PreferenceUtil mPreferenceUtil = PreferenceUtil.getInstance(c);
        final boolean ifShowPeopleNoPhone = mPreferenceUtil.get("show_people_withphonenumber", Boolean.class);
        // With the preference off, contacts without a phone number are gathered so they can be
        // excluded below.
        if (!ifShowPeopleNoPhone) {
            // 如果不显示无电话的联系人，那么此处只得到所有无电话人的联系人Id
            gmCursor = c.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, CONTACT_ID,
                    Contacts.HAS_PHONE_NUMBER + "=0", null, null);
            try {
                while (gmCursor != null && gmCursor.moveToNext()) {
                    noPhoneNumGroup.add(String.valueOf(gmCursor.getLong(0)));
                }
            } finally {
                if (gmCursor != null) {
                    gmCursor.close();
                }
            }
        }
        // Candidates are all contacts when the preference is on, otherwise only those with a
        // number; for contacts 1, 2 and 3 where only 2 has a cached group, mNoGroupsSet becomes
        // {"1", "3"}.
        gmCursor = c.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, CONTACT_ID,
                ifShowPeopleNoPhone ? null : Contacts.HAS_PHONE_NUMBER + "=1", null, null);
        if (gmCursor != null) {
            try {
                if (gmCursor.getCount() > 0) {
                    String contactId;
                    if ((noPhoneNumGroup != null) && noPhoneNumGroup.size() > 0) {
                        while (gmCursor.moveToNext()) {
                            contactId = gmCursor.getString(0);
                            if (!mNoGroupsSet.contains(contactId) && !groupIds.contains(contactId) && !noPhoneNumGroup.contains(contactId)) {
                                mNoGroupsSet.add(contactId);
                            }
                        }
                    } else {
                        while (gmCursor.moveToNext()) {
                            contactId = gmCursor.getString(0);
                            if (!mNoGroupsSet.contains(contactId) && !groupIds.contains(contactId)) {
                                mNoGroupsSet.add(contactId);
                            }
                        }
                    }
                }
            } finally {
                if (gmCursor != null) {
                    gmCursor.close();
                }
            }
        }

        if (gmCursor != null) {
            gmCursor.close();
        }
        // Local sets are emptied before returning; only mNoGroupsSet carries the result.
        groupIds.clear();
        noPhoneNumGroup.clear();
    }

    /**
     * Create a new group for the given account (can be null for local), and
     * return the group's ID.
     */
    public long createGroupWithAccount(ContentResolver cr, Account account,
                                       String title, int visibility) {
        // Builds the row for the new group; visibility goes into GROUP_VISIBLE unchanged.
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Groups.SOURCE_ID, "");
        cv.put(ContactsContract.Groups.TITLE, title);
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, visibility);

        Uri grpUri = ContactsContract.Groups.CONTENT_URI;
        // Account name and type go onto the insert URI as query parameters so the provider
        // attaches the group to that account; with null the plain groups URI is used.
        if (account != null) {
            grpUri = grpUri
                    .buildUpon()
                    .appendQueryParameter(ContactsContract.Groups.ACCOUNT_NAME,
                            account.name)
                    .appendQueryParameter(
                            ContactsContract.Groups.ACCOUNT_TYPE,
                            account.type).build();
        }

        Uri rowUri = cr.insert(grpUri, cv);
        // The new group id is the last path segment of the URI returned by the insert.
        return ContentUris.parseId(rowUri);
    }

    /**
     * 通过号码找联系人
     */
    public static String getDisplayNameByNumber(Context c, String num) {
        // Falls back to the number itself when no contact matches or every match lacks a
        // structured name.
        String strName = num;
        HashSet<Long> contactIds = ContactsDBReader.getContactIdByPhoneNumber(c, num);
        if (contactIds != null && contactIds.size() != 0) {
            // Contacts are tried in HashSet order, so with several matches whichever non-empty
            // name is reached first wins.
            for (Long id : contactIds) {
                String name = ContactsDBReader.getContactNameByContactId(c.getContentResolver(),
                        id);
                if (!TextUtils.isEmpty(name)) {
                    strName = name;
                    break;
                }
            }
        }
        return strName;
    }

    /**
     * Creates a group with only a title and no account parameters, returning the id parsed from
     * the inserted row's URI.
     */
    public static long createGroup(ContentResolver contentResolver, String name) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, name);
        Uri uri = contentResolver.insert(Groups.CONTENT_URI, values);
        long id = ContentUris.parseId(uri);
        return id;
    }

    /**
     * Deletes the group row and then every membership row pointing at it; for one group row and
     * three memberships count is 4 and the result is true.
     */
    public static boolean removeGroup(ContentResolver contentResolver, long groupId) {
        int count = 0;
        String groupIdStr = String.valueOf(groupId);
        count += contentResolver.delete(Groups.CONTENT_URI, "_id=?", new String[]{groupIdStr});
        count += contentResolver.delete(Data.CONTENT_URI, "mimetype=? AND " + GroupMembership.DATA1 + "=?", new String[]{GroupMembership.CONTENT_ITEM_TYPE, groupIdStr});
        return count > 0;
    }

    /**
     * Deletes the whole aggregated contact in a one-operation batch; the result only says
     * applyBatch did not throw, not that a contact existed.
     */
    public static boolean removeContactByContactId(ContentResolver resolver, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        boolean result = false;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // CALLER_IS_SYNCADAPTER=true marks the delete as coming from a sync adapter, which the
        // contacts provider treats as a final removal rather than a mark for later sync.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(contactUri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build());

        ContentProviderOperation operation = builder.build();
        operationList.add(operation);
        try {
            // "com.android.contacts" is the contacts provider authority, the same value as
            // ContactsContract.AUTHORITY.
            resolver.applyBatch("com.android.contacts", operationList);
            result = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Uri addToGroup(ContentResolver contentResolver, long contactId, long groupId) {
        // The membership is added to the first raw contact only; null is returned when the contact
        // has no raw contact.
        long rawContactId = ContactsDBReader.getRawContactId(contentResolver,
                contactId);
        if (rawContactId == -1) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(GroupMembership.RAW_CONTACT_ID, rawContactId);
        values.put(GroupMembership.DATA1, groupId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        // Returns the URI of the new membership data row as given by the provider.
        return contentResolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Same insert as addToGroup, but for a raw contact id the caller already has.
     */
    public static Uri addToGroupByRawId(ContentResolver contentResolver, long rawContactId, long groupId) {
        ContentValues values = new ContentValues();
        values.put(GroupMembership.RAW_CONTACT_ID, rawContactId);
        values.put(GroupMembership.DATA1, groupId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        return contentResolver.insert(Data.CONTENT_URI, values);
    }

    public static void removeFromGroup(ContentResolver contentResolver, long contactId, long groupId) {
        // Only membership rows on the raw contact chosen by getRawContactId are removed; a contact
        // without raw contacts leaves nothing to delete.
        long rawContactId = ContactsDBReader.getRawContactId(contentResolver,
                contactId);
        if (rawContactId == -1) {
            return;
        }
        contentResolver.delete(Data.CONTENT_URI,
                RawContacts.Data.RAW_CONTACT_ID + "=? AND "
                        + RawContacts.Data.MIMETYPE + "=? AND " + GroupMembership.DATA1
                        + "=?",
                new String[]{String.valueOf(rawContactId),
                        GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)});
    }

    public static ArrayList<Long> getGroupIdByContactId(ContentResolver contentResolver, long contactId) {
        // Returns null when the contact has no raw contact; otherwise the group ids of the first
        // raw contact's membership rows.
        long rawContactId = ContactsDBReader.getRawContactId(contentResolver,
                contactId);
        if (rawContactId == -1) {
            return null;
        }
        ArrayList<Long> result = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI,
                    new String[]{Data.DATA1},
                    Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? ", new
                            String[]{String.valueOf(rawContactId),
                            GroupMembership.CONTENT_ITEM_TYPE}, null);
            while (cursor.moveToNext()) {
                long groupId = cursor.getLong(cursor.getColumnIndex(Data.DATA1));
                result.add(groupId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static ArrayList<String> getGroupIdByRawContactId(ContentResolver contentResolver, long rawContactId) {
        // Same query as getGroupIdByContactId, but group ids come back as strings and the list is
        // never null.
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI,
                    new String[]{Data.DATA1},
                    Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? ",
                    new String[]{String.valueOf(rawContactId),
                            GroupMembership.CONTENT_ITEM_TYPE}, null);
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                result.add(groupId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void renameGroup(ContentResolver contentResolver, long groupId, String newName) {
        // -1 is treated as "no group" and nothing is updated.
        if (groupId == -1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, newName);
        // The update targets the single group row through its item URI, so no selection is needed.
        Uri groupUri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
        contentResolver.update(groupUri, values, null, null);
    }

    /**
     * Returns data1 of the contact's first structured-name row, which holds that row's display
     * name, or null when there is none.
     */
    public static String getContactNameByContactId(ContentResolver cr, long contactId) {
        final String[] NAME_PROJECTION = new String[]{
                Data.DATA1,};
        Uri methodUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                Contacts.Data.CONTENT_DIRECTORY);
        String[] whereNameParams = new String[]{
                CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                String.valueOf(contactId)};

        Cursor nameCur = cr.query(methodUri, NAME_PROJECTION, DATA_MIMETYPE_CONTACTID, whereNameParams, null);
        String displayName = null;
        try {
            if (nameCur.moveToFirst()) {
                int nameIndex = nameCur.getColumnIndex(Data.DATA1);
                displayName = nameCur.getString(nameIndex);
            }
        } finally {
            nameCur.close();
        }
        return displayName;
    }

    /**
     * 从联系人数据库中获取指定的contactId的联系人的名字,如果没找到为null
     */
    public static String getDisplayNameFromContacts(ContentResolver cr, long contactId) {
        // Reads DISPLAY_NAME of the contact with this _id; since _id is unique the loop sees at
        // most one row, and the result is null when none exists.
        String whereName = Contacts._ID + " = ? ";
        String[] whereNameParams = new String[]{String.valueOf(contactId)};
        Cursor nameCur = cr.query(Contacts.CONTENT_URI, null, whereName, whereNameParams, null);
        String displayName = null;
        try {
            while (nameCur.moveToNext()) {
                displayName = nameCur.getString(nameCur.getColumnIndex(Contacts.DISPLAY_NAME));
            }
        } finally {
            nameCur.close();
        }
        return displayName;
    }

    /**
     * True when the last structured-name row has a non-empty family, given or middle name; a
     * display name alone, prefix or suffix does not count.
     */
    public static boolean checkContactNameExistByID(ContentResolver cr, long contactId) {
        boolean result = false;
        String familyName = null;
        String givenName = null;
        String middleName = null;
        String[] whereNameParams = new String[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                String.valueOf(contactId)};
        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, DATA_MIMETYPE_CONTACTID,
                whereNameParams, null);

        try {
            while (nameCur.moveToNext()) {
                familyName = nameCur.getString(nameCur
                        .getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
                givenName = nameCur.getString(nameCur
                        .getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                middleName = nameCur.getString(nameCur
                        .getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME));
            }
        } finally {
            nameCur.close();
        }
        if (!StringUtil.isEmpty(familyName) ||
                !StringUtil.isEmpty(givenName) ||
                !StringUtil.isEmpty(middleName)) {
            result = true;
        }
        return result;
    }

    public static Bitmap getPhoto(Context context, long aPhotoId) {
        Bitmap r = null;
        Bitmap photoAvatar = null;
        try {
            // ContactsUtils.loadContactPhoto loads the photo with this photo id; a null result
            // skips all scaling and the method returns null.
            photoAvatar = ContactsUtils.loadContactPhoto(context, aPhotoId, null);
            if (photoAvatar != null) {
                // The target side is IMAGE_SIZE times the display density, e.g. 80 × 2.0 = 160
                // pixels square.
                int imageSize = (int) (IMAGE_SIZE * ImageUtil
                        .getDensity(context));
                final RectF mRect = new RectF(0, 0, imageSize, imageSize);
                Bitmap smallBitmap = Bitmap.createScaledBitmap(photoAvatar,
                        imageSize, imageSize, true);
                // The original is recycled once the scaled copy exists and the reference nulled,
                // so the out-of-memory path can never return a recycled bitmap.
                photoAvatar.recycle();
                photoAvatar = null;

                photoAvatar = ImageUtil.createRoundBitmap(smallBitmap,
                        mCanvas, mPaint, mRect, ROUND);

                // Only the rounded bitmap is returned, so the scaled intermediate is recycled.
                smallBitmap.recycle();
            }
        } catch (java.lang.OutOfMemoryError e) {
            // return whatever bitmap was obtained before running out of memory
        }
        // After an out-of-memory error in scaling this is still the unscaled original; after one
        // in rounding it is null.
        r = photoAvatar;
        return r;
    }

    public static Bitmap getPhotoByContactId(Context context, long contactId) {
        Bitmap photo = null;
        // Photo rows are read from the contact's data directory, filtered to the photo mimetype,
        // and only the first row's blob is used.
        Uri methodUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                Contacts.Data.CONTENT_DIRECTORY);
        String[] photoParams = new String[]{CommonDataKinds.Photo.PHOTO};
        Cursor photoCursor = null;
        photoCursor = context.getContentResolver().query(methodUri, photoParams, Data.MIMETYPE + "=?", new String[]{CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
        photoCursor.moveToFirst();
        if (photoCursor != null && photoCursor.moveToFirst()) {
            if (!photoCursor.isNull(0)) {
                byte[] data = photoCursor.getBlob(0);
                photo = BitmapFactory
                        .decodeByteArray(data, 0, data.length, null);
            }
        }
        photoCursor.close();

        // Null when there is no photo row, the blob is null, or decoding fails; otherwise the
        // photo is scaled and rounded exactly as in getPhoto.
        if (photo == null) {
            return null;
        } else {

            int imageSize = (int) (IMAGE_SIZE * ImageUtil
                    .getDensity(context));
            final RectF mRect = new RectF(0, 0, imageSize, imageSize);
            Bitmap smallBitmap = Bitmap.createScaledBitmap(photo,
                    imageSize, imageSize, true);
            photo.recycle();

            photo = ImageUtil.createRoundBitmap(smallBitmap,
                    mCanvas, mPaint, mRect, ROUND);

            smallBitmap.recycle();
        }

        return photo;
    }

    public static Bitmap getPhotoByContactId(Context context, long contactId, boolean shortcut) {
        // Same lookup as the two-argument overload, but returns the decoded bitmap at its stored
        // size with no scaling or rounding.
        Uri methodUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                Contacts.Data.CONTENT_DIRECTORY);
        String[] photoParams = new String[]{CommonDataKinds.Photo.PHOTO};
        Cursor photoCursor = null;
        photoCursor = context.getContentResolver().query(methodUri, photoParams, Data.MIMETYPE + "=?", new String[]{CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
        photoCursor.moveToFirst();
        Bitmap photo = null;
        if (photoCursor != null && photoCursor.moveToFirst()) {
            if (!photoCursor.isNull(0)) {
                byte[] data = photoCursor.getBlob(0);
                photo = BitmapFactory.decodeByteArray(data, 0, data.length, null);
            }
        }
        photoCursor.close();

        if (photo == null) {
            return photo;
        } else {
            return photo;
        }
    }

    /**
     * 插入名单
     *
     * @param phonenums   名单号码列表
     * @param contactID   名单contactID
     * @param blacklist   黑名单 true : 黑名单 false : 白名单
     */
    public static void insertCommunicationRule(ContentResolver resolver,
                                               List<String> phonenums, long contactID, String name, boolean blacklist) {
        // A null or empty list inserts nothing.
        if (phonenums == null || phonenums.size() == 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("contact_id", contactID);

        // 84 is 0x54 and 168 is 0xA8; these two values are what isInBlackList and
        // selectCommunicationRuleAllPhones test the stored pattern against.
        int mPattern = 84; // 01010100
        if (!blacklist) {
            mPattern = 168; // 10101000
        }

        cv.put("pattern", mPattern);
        cv.put("contact_name", name);
        // One row per number; cv is reused, and only phone_number changes between inserts, so
        // every row shares contact id, pattern and name.
        for (int i = 0; i < phonenums.size(); i++) {
            cv.put("phone_number", phonenums
                    .get(i));
            resolver.insert(ContactsSearchDB.CommunicationRule.CONTENT_URI, cv);
        }
    }

    /**
     * Inserts one rule row with the pattern exactly as the caller supplies it, with no black or
     * white mapping.
     */
    public static void insertCommunicationRule(ContentResolver resolver,
                                               String number, long contactID, String name, int pattern) {
        ContentValues cv = new ContentValues();
        cv.put("contact_id", contactID);
        cv.put("pattern", pattern);
        cv.put("contact_name", name);
        cv.put("phone_number", number);
        resolver.insert(ContactsSearchDB.CommunicationRule.CONTENT_URI, cv);
    }

    /**
     * 删除名单中某一联系人
     *
     * @param contactId 联系人ID
     */
    public static void deleteCommunicationRule(ContentResolver resolver, long contactId) {
        // The contact id goes on the rule URI as its last path segment; which rows that matches is
        // decided by the rule provider.
        Uri u = ContentUris.withAppendedId(ContactsSearchDB.CommunicationRule.CONTENT_URI, contactId);
        int num = resolver.delete(u, null, null);
    }

    /**
     * 查询名单中所有电话号码
     */
    public static List<NumberType> selectCommunicationRuleAllPhones(
            ContentResolver resolver) {
        // Lists every rule row as a NumberType; the list is empty, not null, when the query yields
        // no cursor.
        List<NumberType> allNumbers = new ArrayList<NumberType>();
        Cursor c = null;
        try {
            int blackpattern = 84; // 01010100
            int whitepattern = 168; // 10101000
            c = resolver.query(ContactsSearchDB.CommunicationRule.CONTENT_URI,
                    new String[]{"phone_number", "pattern"}, null, null, null);
            while (c != null && c.moveToNext()) {
                String number = c.getString(0);
                int pattern = c.getInt(1);

                // 白名单为1，黑名单为0
                int type = 0;
                // The black test runs first: pattern 84 gives 0, 168 gives 1, a pattern with bits
                // of both gives 0, and one with neither keeps the default 0.
                if ((blackpattern & pattern) != 0) {
                    type = 0;
                } else if ((whitepattern & pattern) != 0) {
                    type = 1;
                }
                NumberType nt = new NumberType(number, type);
                allNumbers.add(nt);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return allNumbers;
    }

    /**
     * Deletes rows matching both the exact number and the exact contact name.
     */
    public static void deleteCommunicationRule(ContentResolver resolver, String phoneNumber, String contactName) {
        String where = "phone_number" + "=?" + " AND "
                + "contact_name" + "=?";
        resolver.delete(ContactsSearchDB.CommunicationRule.CONTENT_URI, where,
                new String[]{phoneNumber, contactName});
    }

    /**
     * Returns ids of contacts whose phone rows match the search terms, in query order; null when
     * searchCase is null or nothing matches.
     */
    public static LinkedHashSet<Long> getContactPeople(ContentResolver resolver, ArrayList<String> searchCase, TreeMap<Integer, ArrayList<Long>> contactedIdMap) {
        if (searchCase == null) {
            return null;
        }
        LinkedHashSet<Long> contactIds = null;
        StringBuilder sb = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        int caseCount = searchCase.size();
        for (int i = 0; i < caseCount; i++) {
            String id = searchCase.get(i);
            // Builds "data1 like ? OR data1 like ? OR ... data4 LIKE ?": the first term may match
            // anywhere, later terms only as a prefix; for ["13", "8"] the args are "%13%", "8%"
            // and, on newer platforms, "%8%".
            sb.append(Data.DATA1).append(" like ?");
            if (i == 0) {
                selectionArgs.add("%" + id + "%");
            } else {
                selectionArgs.add(id + "%");
            }
            sb.append(" OR ");
        }
        sb.append(Data.DATA4).append(" LIKE ?");
        String numberPattern = "%";

        // The last term also drives the data4 match, so callers pass at least one term.
        String str = searchCase.get(caseCount - 1);
        if (ifIceCreamAbove == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ifIceCreamAbove = 1;
            } else {
                ifIceCreamAbove = 0;
            }
        }

        // older platforms are matched against the reversed number
        if (ifIceCreamAbove == 1) {
            numberPattern += str;
        } else if (ifIceCreamAbove == 0) {
            // On platforms older than Ice Cream Sandwich the term is reversed before matching, so
            // "123" becomes the pattern "%321%".
            StringBuffer strBuf = new StringBuffer(str);
            String s = strBuf.reverse().toString();
            numberPattern += s;
        }
        selectionArgs.add(numberPattern + "%");
        Cursor nameCursor = resolver.query(Phone.CONTENT_URI, Constants.SEARCH_PHONENUMBER_COLUMNS, sb.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), null);
        if (nameCursor != null) {
            try {
                while (nameCursor != null && nameCursor.moveToNext()) {
                    // Column 0 of Constants.SEARCH_PHONENUMBER_COLUMNS is read as the contact id.
                    long contactId = nameCursor.getLong(0);
                    if (null == contactIds) {
                        contactIds = new LinkedHashSet<Long>();
                    }
                    contactIds.add(contactId);// LinkedHashSet keeps the query order
                }
            } finally {
                nameCursor.close();
            }
        }
        return contactIds;
    }

    public static void insertContact(ContentResolver contentResolver, String name, String number) {
        ContentValues values = new ContentValues();
        // An empty raw contact is inserted first so its id can link the name and phone rows below.
        Uri uri = contentResolver.insert(RawContacts.CONTENT_URI, values);
        long id = ContentUris.parseId(uri);
        // values is still empty here, so the name row carries only raw id, mimetype and given
        // name.
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, name);
        contentResolver.insert(Data.CONTENT_URI, values);
        // The phone row is added only for a non-empty number, always typed as TYPE_HOME; values is
        // cleared so no name column leaks into it.
        if (!StringUtil.isEmpty(number)) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_HOME);
            contentResolver.insert(Data.CONTENT_URI, values);
        }
    }

    public static void insertNumber(Context c, String phoneNumber) {
        // A contact is created only when no existing contact matches the number, using a fixed
        // placeholder display name.
        long tmpId = ContactsDBReader.getOneContactIdByPhoneNum(c, phoneNumber);
        if (tmpId == -1) {
            String tmpName = "电话已接通，请接听...";
            insertContact(c.getContentResolver(), tmpName, phoneNumber);
        }
    }

    public static void insertFakeCallLog(ContentResolver contentResolverw, String phoneNumber) {
        // Writes one outgoing call-log entry for the number, dated now, with duration 0 and marked
        // new.
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, phoneNumber);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, "0");
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        contentResolverw.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * 删除某个号码的所有通话记录
     */
    public static void removeAllCallLogByNumber(Context c, String phoneNumber) {
        // Deletes only when the number belongs to a contact; the delete matches the stored number
        // string exactly, and failures are printed, not thrown.
        if (ContactsDBReader.getOneContactIdByPhoneNum(c, phoneNumber) != -1) {
            try {
                c.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{phoneNumber});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
