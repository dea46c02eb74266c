/*
 * Reads the whole call log into a list of CallLog objects, fetching every value as a string by
 * column name.
 */
package com.bririvia.bohaojingling.calllog;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

class CallLogReader {
	private static final String TAG = "CallLogReader";
	
	private final ContentResolver mResolver;
	public CallLogReader(ContentResolver resolver) {
		mResolver = resolver;
	}
	
	/**
	 * 获取所有的通话记录
	 * @return 返回记录的数组，没有记录时返回<code>null</code>
	 */
	public ArrayList<CallLog> getCallLogList() {
		// A null projection returns all columns, which is needed for the NEW lookup below. A null
		// sort order leaves rows in the provider's default order.
		Cursor cursor = mResolver.query(android.provider.CallLog.Calls.CONTENT_URI, null,
				null, null, null);
		
		ArrayList<CallLog> call_log_list = null;
		if (null != cursor) {
			try {
				// The list is created only once a first row exists, so a null cursor or an empty
				// log both give null.
				if (cursor.moveToNext()) {
					call_log_list = new ArrayList<CallLog>();
					do {
						CallLog info = new CallLog();
						info.setId(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls._ID)));
						info.setNumber(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
						info.setDate(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE)));
						info.setDuration(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION)));
						info.setType(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE)));
						info.setNew(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NEW)));
						info.setCachedName(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME)));
						info.setCachedNumberType(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE)));
						info.setCachedNumberLabel(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL)));
						call_log_list.add(info);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// ignored
			} finally {
				cursor.close();
				cursor = null;
			}
		}
		
		return call_log_list;
	}
}
