package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN helper, not the app's code: registers the stand-ins for the phone's own providers with
 * Robolectric: ContactsProvider under com.android.contacts, CallLogProvider under call_log,
 * SmsProvider under sms and IccProvider (the SIM's phone book) under icc. The start command and
 * tests call register() once per run or test; each call starts them empty, so they hold only what
 * that run or test inserts.
 */

import android.database.DatabaseUtils;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public final class PhoneProviders {

	private PhoneProviders() {
	}

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(IccProvider.class, "icc");
	}

	/** The rows a URI names (where, may be null) narrowed by a caller's selection, as the platform wraps it. */
	static String where(String uriWhere, String selection) {
		if (TextUtils.isEmpty(selection)) {
			return uriWhere;
		}
		return (uriWhere == null ? "" : uriWhere + " AND ") + "(" + selection + ")";
	}

	static String[] args(String[] uriArgs, String[] selectionArgs) {
		return selectionArgs == null ? uriArgs : DatabaseUtils.appendSelectionArgs(uriArgs, selectionArgs);
	}
}
