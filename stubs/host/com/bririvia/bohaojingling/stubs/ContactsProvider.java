package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN, not the app's code: the phone's contacts provider (authority com.android.contacts),
 * which Robolectric lacks. An in-memory SQLite database with the tables raw_contacts, data,
 * groups and contacts (the contact ids), read through views shaped as the platform presents them:
 * contacts, data rows joined with their raw contact and contact, Phone/Email/StructuredPostal as
 * data of one mimetype, phone and email lookup, raw contact entities and the groups summary. A raw
 * contact's display name follows its data rows (name, else nickname, organization, phone, email),
 * and its sort key is that name with each Chinese character after its pinyin, as a Chinese phone
 * sorts. As the platform's aggregator, raw contacts of the same display name join into one
 * contact, which shows the name of its first raw contact, and has_phone_number and photo_id of them
 * all. Writes bump the raw contact's version (and mark it dirty unless the caller is a sync
 * adapter) and notify the contacts URIs; applyBatch runs as one transaction. Registered by
 * PhoneProviders.register().
 */

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ContactsProvider extends ContentProvider {

	private static final String[] PATHS = {"contacts", "contacts/#", "contacts/#/data", "contacts/lookup/*",
			"contacts/lookup/*/#", "raw_contacts", "raw_contacts/#", "raw_contacts/#/data", "raw_contact_entities",
			"data", "data/#", "data/phones", "data/phones/#", "data/emails", "data/emails/#", "data/emails/lookup/*",
			"data/postals", "data/postals/#", "phone_lookup/*", "groups", "groups/#", "groups_summary"};
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < PATHS.length; i++) {
			MATCHER.addURI(ContactsContract.AUTHORITY, PATHS[i], i);
		}
	}

	/** Contact columns that data rows carry as well. */
	private static final String[] CONTACT_COLUMNS = {"display_name", "display_name_alt", "sort_key", "sort_key_alt",
			"custom_ringtone", "send_to_voicemail", "times_contacted", "last_time_contacted", "starred", "pinned",
			"photo_id", "has_phone_number", "name_raw_contact_id", "lookup", "in_visible_group",
			"in_default_directory", "photo_uri", "photo_thumb_uri", "contact_presence", "contact_status",
			"contact_status_ts"};

	private SQLiteDatabase db;
	private boolean inBatch;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		String sync = "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT";
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
				+ " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
				+ " deleted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
				+ " custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0,"
				+ " times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER,"
				+ " starred INTEGER NOT NULL DEFAULT 0, pinned INTEGER NOT NULL DEFAULT 0,"
				+ " sort_key TEXT COLLATE NOCASE, " + sync + ")");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
				+ " mimetype TEXT NOT NULL, res_package TEXT, is_primary INTEGER NOT NULL DEFAULT 0,"
				+ " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0, "
				+ columns("", "data", 15, " TEXT") + ", " + columns("", "data_sync", 4, " TEXT") + ")");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
				+ " account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
				+ " dirty INTEGER NOT NULL DEFAULT 0, title TEXT, notes TEXT, system_id TEXT,"
				+ " deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 0,"
				+ " should_sync INTEGER NOT NULL DEFAULT 1, auto_add INTEGER NOT NULL DEFAULT 0,"
				+ " favorites INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0, " + sync + ")");
		// a raw contact's display name: its first non-empty name, else nickname, organization, phone, email
		db.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, display_name AS display_name_alt,"
				+ " sort_key AS sort_key_alt FROM (SELECT r.*, COALESCE("
				+ firstData(StructuredName.CONTENT_ITEM_TYPE) + ", " + firstData(Nickname.CONTENT_ITEM_TYPE) + ", "
				+ firstData(Organization.CONTENT_ITEM_TYPE) + ", " + firstData(Phone.CONTENT_ITEM_TYPE) + ", "
				+ firstData(Email.CONTENT_ITEM_TYPE) + ") AS display_name FROM raw_contacts r)");
		// one row per contact, from its first raw contact
		String rawIds = "(SELECT _id FROM raw_contacts WHERE contact_id=v.contact_id AND deleted=0)";
		db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name, display_name_alt,"
				+ " sort_key, sort_key_alt, custom_ringtone, send_to_voicemail, times_contacted,"
				+ " last_time_contacted, starred, pinned, (SELECT _id FROM data WHERE raw_contact_id IN " + rawIds
				+ " AND mimetype='" + Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL) AS photo_id,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id IN " + rawIds + " AND mimetype='"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number, _id AS name_raw_contact_id,"
				+ " CAST(contact_id AS TEXT) AS lookup, 1 AS in_visible_group, 1 AS in_default_directory,"
				+ " NULL AS photo_uri, NULL AS photo_thumb_uri, NULL AS contact_presence, NULL AS contact_status,"
				+ " NULL AS contact_status_ts FROM view_raw_contacts v WHERE deleted=0 AND _id=(SELECT MIN(_id)"
				+ " FROM raw_contacts WHERE contact_id=v.contact_id AND deleted=0)");
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.account_name, r.account_type,"
				+ " r.data_set, r.sourceid, r.version, r.dirty, r.deleted, " + columns("r.", "sync", 4, "")
				+ ", NULL AS group_sourceid, c." + TextUtils.join(", c.", CONTACT_COLUMNS)
				+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id JOIN view_contacts c ON c._id=r.contact_id");
		db.execSQL("CREATE VIEW view_entities AS SELECT r._id, r.contact_id, r.account_name, r.account_type,"
				+ " r.data_set, r.sourceid, r.version, r.dirty, r.deleted, r.starred, " + columns("r.", "sync", 4, "")
				+ ", d._id AS data_id, d.res_package, d.mimetype, d.is_primary, d.is_super_primary, d.data_version, "
				+ columns("d.", "data", 15, "") + ", " + columns("d.", "data_sync", 4, "") + ", NULL AS group_sourceid"
				+ " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id=r._id");
		db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, _id AS data_id, display_name,"
				+ " photo_id, in_visible_group, lookup, custom_ringtone, send_to_voicemail, times_contacted,"
				+ " last_time_contacted, starred, has_phone_number, data1 AS number, data2 AS type, data3 AS label,"
				+ " data4 AS normalized_number, photo_uri, photo_thumb_uri, contact_presence, contact_status,"
				+ " contact_status_ts FROM view_data WHERE mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
		String members = "(SELECT COUNT(DISTINCT contact_id) FROM view_data WHERE mimetype='"
				+ GroupMembership.CONTENT_ITEM_TYPE + "' AND data1=g._id";
		db.execSQL("CREATE VIEW view_groups_summary AS SELECT g.*, " + members + ") AS summ_count, " + members
				+ " AND has_phone_number) AS summ_phones FROM groups g");
		return true;
	}

	private static String firstData(String mimetype) {
		return "(SELECT data1 FROM data WHERE raw_contact_id=r._id AND mimetype='" + mimetype + "' AND data1<>'')";
	}

	private static String columns(String prefix, String name, int count, String type) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			sb.append(i > 1 ? ", " : "").append(prefix).append(name).append(i).append(type);
		}
		return sb.toString();
	}

	/** The view a URI reads and the rows of it the URI names: {view, where, arguments of where...}. */
	private static String[] route(Uri uri) {
		List<String> s = uri.getPathSegments();
		int code = MATCHER.match(uri);
		switch (code) {
		case 0: return new String[] {"view_contacts", null};
		case 1: return new String[] {"view_contacts", "_id=?", s.get(1)};
		case 2: return new String[] {"view_data", "contact_id=?", s.get(1)};
		case 3: return new String[] {"view_contacts", "lookup=?", s.get(2)};
		case 4: return new String[] {"view_contacts", "_id=?", s.get(3)};
		case 5: return new String[] {"view_raw_contacts", null};
		case 6: return new String[] {"view_raw_contacts", "_id=?", s.get(1)};
		case 7: return new String[] {"view_data", "raw_contact_id=?", s.get(1)};
		case 8: return new String[] {"view_entities", null};
		case 9: return new String[] {"view_data", null};
		case 10: return new String[] {"view_data", "_id=?", s.get(1)};
		case 11: case 13: case 16:
			return new String[] {"view_data", "mimetype=?", kind(s.get(1))};
		case 12: case 14: case 17:
			return new String[] {"view_data", "mimetype=? AND _id=?", kind(s.get(1)), s.get(2)};
		case 15: return new String[] {"view_data", "mimetype=? AND data1=?", Email.CONTENT_ITEM_TYPE, s.get(3)};
		case 18:
			// as the platform's loose match: the same normalized number, or the same last 7 digits
			String n = PhoneNumberUtils.normalizeNumber(s.get(1));
			return new String[] {"view_phone_lookup", "number<>'' AND (normalized_number=? OR (length(?)>=7"
					+ " AND substr(normalized_number,-7)=substr(?,-7)))", n, n, n};
		case 19: return new String[] {"groups", null};
		case 20: return new String[] {"groups", "_id=?", s.get(1)};
		case 21: return new String[] {"view_groups_summary", null};
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String kind(String path) {
		return path.equals("phones") ? Phone.CONTENT_ITEM_TYPE
				: path.equals("emails") ? Email.CONTENT_ITEM_TYPE : StructuredPostal.CONTENT_ITEM_TYPE;
	}

	private static boolean isSyncAdapter(Uri uri) {
		return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] r = route(uri);
		if (sortOrder == null && r[0].equals("view_entities")) {
			sortOrder = "_id"; // an entity iterator reads each raw contact's rows together
		}
		Cursor c = db.query(r[0], projection, PhoneProviders.where(r[1], selection),
				PhoneProviders.args(Arrays.copyOfRange(r, 2, r.length), selectionArgs), null, null, sortOrder,
				uri.getQueryParameter("limit"));
		c.setNotificationUri(getContext().getContentResolver(),
				Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, uri.getPathSegments().get(0)));
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int code = MATCHER.match(uri);
		return code == 0 ? Contacts.CONTENT_TYPE : code == 1 ? Contacts.CONTENT_ITEM_TYPE : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String view = route(uri)[0];
		boolean sync = isSyncAdapter(uri);
		ContentValues v = new ContentValues(values);
		long id;
		if (view.equals("view_raw_contacts")) {
			if (!sync) {
				v.put("dirty", 1);
			}
			id = db.insertOrThrow("raw_contacts", "account_name", v);
			ContentValues contact = new ContentValues();
			contact.put("contact_id", db.insert("contacts", "_id", new ContentValues()));
			db.update("raw_contacts", contact, "_id=?", new String[] {String.valueOf(id)});
		} else if (view.equals("view_data")) {
			fixData(values, v, v);
			id = db.insertOrThrow("data", null, v);
			touch("_id=?", v.getAsString("raw_contact_id"), sync);
			join(v.getAsString("raw_contact_id"));
		} else if (view.equals("groups")) {
			for (String key : new String[] {"account_name", "account_type"}) {
				if (uri.getQueryParameter(key) != null) {
					v.put(key, uri.getQueryParameter(key));
				}
			}
			id = db.insertOrThrow("groups", null, v);
		} else {
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		changed();
		return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
				view.equals("groups") ? "groups" : view.substring(5)), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String view = route(uri)[0];
		boolean sync = isSyncAdapter(uri);
		int count = 0;
		for (String id : ids(uri, selection, selectionArgs)) {
			String[] one = {id};
			if (view.equals("view_contacts")) {
				count += Math.min(1, db.update("raw_contacts", values, "contact_id=?", one));
				touch("contact_id=?", id, sync);
			} else if (view.equals("view_raw_contacts")) {
				count += db.update("raw_contacts", values, "_id=?", one);
				touch("_id=?", id, sync);
			} else if (view.equals("view_data")) {
				ContentValues row = new ContentValues();
				Cursor c = db.query("data", null, "_id=?", one, null, null, null);
				if (c.moveToFirst()) {
					DatabaseUtils.cursorRowToContentValues(c, row);
				}
				c.close();
				row.putAll(values);
				ContentValues out = new ContentValues(values);
				fixData(values, row, out);
				count += db.update("data", out, "_id=?", one);
				touch("_id=?", row.getAsString("raw_contact_id"), sync);
				join(row.getAsString("raw_contact_id"));
			} else if (view.equals("groups")) {
				count += db.update("groups", values, "_id=?", one);
			} else {
				throw new UnsupportedOperationException("Cannot update " + uri);
			}
		}
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String view = route(uri)[0];
		boolean sync = isSyncAdapter(uri);
		int count = 0;
		for (String id : ids(uri, selection, selectionArgs)) {
			String[] one = {id};
			if (view.equals("view_contacts")) {
				count += Math.min(1, remove("raw_contacts", "contact_id=?", one, sync));
			} else if (view.equals("view_raw_contacts")) {
				count += remove("raw_contacts", "_id=?", one, sync);
			} else if (view.equals("view_data")) {
				String raw = first("SELECT raw_contact_id FROM data WHERE _id=?", id);
				touch("_id=?", raw, sync);
				count += db.delete("data", "_id=?", one);
				join(raw);
			} else if (view.equals("groups")) {
				db.delete("data", "mimetype=? AND data1=?", new String[] {GroupMembership.CONTENT_ITEM_TYPE, id});
				count += remove("groups", "_id=?", one, sync);
			} else {
				throw new UnsupportedOperationException("Cannot delete " + uri);
			}
		}
		db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		inBatch = true;
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
			inBatch = false;
			changed();
		}
	}

	/** The _id values of the rows a write names, read from the URI's view. */
	private List<String> ids(Uri uri, String selection, String[] selectionArgs) {
		List<String> ids = new ArrayList<String>();
		Cursor c = query(uri, new String[] {"_id"}, selection, selectionArgs, null);
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}

	/**
	 * As the platform: a sync adapter's delete, or one of a row without an account, removes the row;
	 * any other only marks it deleted, for the account's sync.
	 */
	private int remove(String table, String where, String[] args, boolean sync) {
		int count = db.delete(table, where + (sync ? "" : " AND account_name IS NULL"), args);
		ContentValues mark = new ContentValues();
		mark.put("deleted", 1);
		mark.put("dirty", 1);
		return count + db.update(table, mark, where, args);
	}

	/** A raw contact changed: its version goes up, and it is dirty unless a sync adapter changed it. */
	private void touch(String where, String arg, boolean sync) {
		db.execSQL("UPDATE raw_contacts SET version=version+1" + (sync ? "" : ", dirty=1") + " WHERE " + where,
				new Object[] {arg});
	}

	/**
	 * As the platform's aggregator, after a raw contact's data changed: it joins the contact of another
	 * raw contact of the same display name, else keeps its contact, or takes a new one if it shared
	 * that with others. Its sort key follows its display name.
	 */
	private void join(String raw) {
		String name = first("SELECT display_name FROM view_raw_contacts WHERE _id=?", raw);
		String contact = first("SELECT contact_id FROM raw_contacts WHERE _id=?", raw);
		if (contact == null) {
			return; // data of no raw contact
		}
		ContentValues v = new ContentValues();
		v.put("sort_key", sortKey(name));
		String same = name == null ? null : first("SELECT contact_id FROM view_raw_contacts WHERE display_name=?"
				+ " AND _id<>? AND deleted=0 ORDER BY contact_id<>? LIMIT 1", name, raw, contact);
		if (same != null) {
			v.put("contact_id", same);
		} else if (first("SELECT _id FROM raw_contacts WHERE contact_id=? AND _id<>? AND deleted=0", contact, raw) != null) {
			v.put("contact_id", db.insert("contacts", "_id", new ContentValues()));
		}
		db.update("raw_contacts", v, "_id=?", new String[] {raw});
	}

	/** The first column of the first row of a query, or null. */
	private String first(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** As a Chinese phone's sort key: each Chinese character after its pinyin ("ZHANG 张 SAN 三"), other text as it is. */
	private static String sortKey(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder key = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(ch);
			if (pinyin != null && pinyin.length > 0) {
				key.append(' ').append(pinyin[0].replaceAll("[^a-z]", "").toUpperCase(Locale.ROOT)).append(' ').append(ch)
						.append(' ');
			} else {
				key.append(ch);
			}
		}
		return key.toString().trim().replaceAll(" +", " ");
	}

	private void changed() {
		if (!inBatch) {
			for (String path : new String[] {"", "contacts", "raw_contacts", "data", "groups", "groups_summary"}) {
				getContext().getContentResolver().notifyChange(
						Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, path), null);
			}
		}
	}

	/**
	 * As the platform: a name row's display name follows its parts when only parts are given, and its
	 * parts follow the display name when only that is given; a postal row's formatted address follows
	 * its parts; a phone row keeps its normalized number in data4. Reads the row as it will be, writes
	 * the derived columns into out.
	 */
	private static void fixData(ContentValues given, ContentValues row, ContentValues out) {
		String mimetype = row.getAsString("mimetype");
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
			boolean parts = false;
			for (String key : new String[] {StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME,
					StructuredName.MIDDLE_NAME, StructuredName.PREFIX, StructuredName.SUFFIX}) {
				parts |= given.containsKey(key);
			}
			String given1 = row.getAsString(StructuredName.GIVEN_NAME);
			String family = row.getAsString(StructuredName.FAMILY_NAME);
			String middle = row.getAsString(StructuredName.MIDDLE_NAME);
			boolean named = !TextUtils.isEmpty(given.getAsString(StructuredName.DISPLAY_NAME));
			if (parts && !named) {
				out.put(StructuredName.DISPLAY_NAME, isHan(family + middle + given1) ? join("", family, middle, given1)
						: join(" ", row.getAsString(StructuredName.PREFIX), given1, middle, family,
								row.getAsString(StructuredName.SUFFIX)));
			} else if (!parts && named) {
				String name = TextUtils.isEmpty(row.getAsString(StructuredName.DISPLAY_NAME)) ? ""
						: row.getAsString(StructuredName.DISPLAY_NAME).trim();
				String[] words = name.split("\\s+");
				if (words.length > 1) {
					out.put(StructuredName.GIVEN_NAME, words[0]);
					if (words.length > 2) {
						out.put(StructuredName.MIDDLE_NAME, join(" ", Arrays.copyOfRange(words, 1, words.length - 1)));
					}
					out.put(StructuredName.FAMILY_NAME, words[words.length - 1]);
				} else if (name.length() > 1 && isHan(name)) {
					out.put(StructuredName.FAMILY_NAME, name.substring(0, 1));
					out.put(StructuredName.GIVEN_NAME, name.substring(1));
				} else {
					out.put(StructuredName.GIVEN_NAME, name);
				}
			}
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)
				&& !given.containsKey(StructuredPostal.FORMATTED_ADDRESS)) {
			String[] parts = {StructuredPostal.STREET, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD,
					StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY};
			String[] values = new String[parts.length];
			boolean any = false;
			for (int i = 0; i < parts.length; i++) {
				values[i] = row.getAsString(parts[i]);
				any |= given.containsKey(parts[i]);
			}
			if (any) {
				out.put(StructuredPostal.FORMATTED_ADDRESS, join(", ", values));
			}
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) && given.containsKey(Phone.NUMBER)
				&& !given.containsKey(Phone.NORMALIZED_NUMBER)) {
			String number = row.getAsString(Phone.NUMBER);
			out.put(Phone.NORMALIZED_NUMBER, number == null ? null : PhoneNumberUtils.normalizeNumber(number));
		}
	}

	private static boolean isHan(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	private static String join(String separator, String... parts) {
		List<String> kept = new ArrayList<String>();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				kept.add(part);
			}
		}
		return TextUtils.join(separator, kept);
	}
}
