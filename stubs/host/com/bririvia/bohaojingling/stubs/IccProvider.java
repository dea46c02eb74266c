package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN, not the app's code: the SIM's phone book (ADN), provided by the platform under
 * authority icc, which Robolectric lacks. An in-memory SQLite table of entries with the columns the
 * platform's content://icc/adn gives (name, number, emails, _id). An insert takes the name as "tag",
 * as the platform's does (or as "name"). Writes notify content://icc/adn. Registered by
 * PhoneProviders.register().
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class IccProvider extends ContentProvider {

	private static final Uri ADN_URI = Uri.parse("content://icc/adn");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = db.query("adn", projection == null ? new String[] {"name", "number", "emails", "_id"} : projection,
				selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ADN_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		if (v.containsKey("tag")) {
			v.put("name", v.getAsString("tag"));
			v.remove("tag");
		}
		long id = db.insertOrThrow("adn", null, v);
		getContext().getContentResolver().notifyChange(ADN_URI, null);
		return ContentUris.withAppendedId(ADN_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update("adn", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(ADN_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("adn", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(ADN_URI, null);
		return count;
	}
}
