package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN, not the app's code: the phone's SMS provider (authority sms), which Robolectric lacks.
 * An in-memory SQLite table "sms" with the Telephony.Sms columns, read and written through
 * content://sms (all messages), content://sms/<box> (inbox, sent, draft, outbox, failed, queued:
 * the box is the message type, and an insert there sets it) and .../<id>. Writes notify
 * content://sms, so a ContentObserver registered there sees a new message. Registered by
 * PhoneProviders.register().
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsProvider extends ContentProvider {

	private static final Uri CONTENT_URI = Uri.parse("content://sms");
	/** Box names in the order of their message types (inbox = 1 ... queued = 6). */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0, protocol INTEGER,"
				+ " read INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1, type INTEGER,"
				+ " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
				+ " locked INTEGER NOT NULL DEFAULT 0, error_code INTEGER NOT NULL DEFAULT 0,"
				+ " seen INTEGER NOT NULL DEFAULT 0)");
		return true;
	}

	/** The messages a URI names: {where, arguments...}. */
	private static String[] rows(Uri uri) {
		List<String> where = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		for (String segment : uri.getPathSegments()) {
			where.add(BOXES.contains(segment) ? "type=?" : "_id=?");
			args.add(BOXES.contains(segment) ? String.valueOf(BOXES.indexOf(segment)) : segment);
		}
		args.add(0, where.isEmpty() ? null : TextUtils.join(" AND ", where));
		return args.toArray(new String[args.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] r = rows(uri);
		Cursor c = db.query("sms", projection, PhoneProviders.where(r[0], selection),
				PhoneProviders.args(Arrays.copyOfRange(r, 1, r.length), selectionArgs), null, null,
				sortOrder == null ? "date DESC" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if (BOXES.indexOf(box) > 0) {
			v.put("type", BOXES.indexOf(box));
		}
		long id = db.insertOrThrow("sms", null, v);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] r = rows(uri);
		int count = db.update("sms", values, PhoneProviders.where(r[0], selection),
				PhoneProviders.args(Arrays.copyOfRange(r, 1, r.length), selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] r = rows(uri);
		int count = db.delete("sms", PhoneProviders.where(r[0], selection),
				PhoneProviders.args(Arrays.copyOfRange(r, 1, r.length), selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}
}
