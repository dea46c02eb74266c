package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN, not the app's code: the phone's call log provider (authority call_log), which
 * Robolectric lacks. An in-memory SQLite table "calls" with the CallLog.Calls columns, read and
 * written through content://call_log/calls and calls/<id>; the query parameter "limit" is honoured
 * and rows come newest first unless a sort order is given. Writes notify CallLog.Calls.CONTENT_URI.
 * Robolectric answers CallLog.Calls.getLastOutgoingCall from its shadow, so each write hands the
 * shadow this table's newest outgoing number, which is what the platform's method reads.
 * Registered by PhoneProviders.register().
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;

import org.robolectric.shadows.ShadowCallLogCalls;

public class CallLogProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER, type INTEGER,"
				+ " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT,"
				+ " geocoded_location TEXT, is_read INTEGER, photo_id INTEGER NOT NULL DEFAULT 0)");
		ShadowCallLogCalls.setLastOutgoingCall("");
		return true;
	}

	private void changed() {
		Cursor c = db.query("calls", new String[] {Calls.NUMBER}, Calls.TYPE + "=?",
				new String[] {String.valueOf(Calls.OUTGOING_TYPE)}, null, null, Calls.DEFAULT_SORT_ORDER, "1");
		ShadowCallLogCalls.setLastOutgoingCall(c.moveToFirst() ? c.getString(0) : "");
		c.close();
		getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
	}

	/** calls/<id> names one row: {where, argument}. */
	private static String[] row(Uri uri) {
		return uri.getPathSegments().size() > 1 ? new String[] {"_id=?", uri.getLastPathSegment()} : new String[1];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] r = row(uri);
		Cursor c = db.query("calls", projection, PhoneProviders.where(r[0], selection),
				PhoneProviders.args(r[0] == null ? null : new String[] {r[1]}, selectionArgs), null, null,
				sortOrder == null ? Calls.DEFAULT_SORT_ORDER : sortOrder, uri.getQueryParameter("limit"));
		c.setNotificationUri(getContext().getContentResolver(), Calls.CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow("calls", null, values);
		changed();
		return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] r = row(uri);
		int count = db.update("calls", values, PhoneProviders.where(r[0], selection),
				PhoneProviders.args(r[0] == null ? null : new String[] {r[1]}, selectionArgs));
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] r = row(uri);
		int count = db.delete("calls", PhoneProviders.where(r[0], selection),
				PhoneProviders.args(r[0] == null ? null : new String[] {r[1]}, selectionArgs));
		if (count > 0) {
			changed();
		}
		return count;
	}
}
