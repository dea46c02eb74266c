/*
 * Lists the call-log entries that belong to one phone number or one contact, and dials an entry's
 * number when its row is tapped. It runs as a child activity, reading the action, contact id,
 * numbers, name and an optional precomputed call-log id list from the parent's intent. Ids are
 * found by a suffix LIKE match on Calls.NUMBER, either for the first number passed with the
 * DISPLAY_ACTION_CALL_LOG action or for each number stored on the contact, and
 * CallLogDetailAdapter.getCallLogData turns them into rows. onCreate loads once from whatever the
 * intent provides, and onResume reloads in the number and contact cases.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.CommonCodeUtil;

import java.util.ArrayList;

public class CalllogDetailActivity extends Activity implements
		OnItemClickListener {

	private static String TAG = "CalllogDetailActivity";

	/**
	 * Only the row id is fetched here; full rows are loaded later by id.
	 */
	private static String[] CALL_LOG_PROJECTION = new String[] { Calls._ID };

	private long mContactID;
	private String mAction;
	private String[] mPhoneNumber;
	private String mDisplayName;

	private CallLogDetailAdapter mCalllogAdapter;
	private ListView mListView;
	private ArrayList<Long> mRealCallLogIdList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_detail_layout);

		// The intent comes from the parent activity, so this activity must have one; back presses
		// are forwarded to it as well.
		Intent intent = getParent().getIntent();
		getIntentData(intent);
		mCalllogAdapter = new CallLogDetailAdapter(this);
		mListView = (ListView) findViewById(R.id.calllog_detail_list);

		// A precomputed id list from the intent takes precedence over looking the contact up.
		if (mRealCallLogIdList == null && mContactID != -1) {
			mRealCallLogIdList = queryCalllogIDById(mContactID);
		}
		if (mRealCallLogIdList != null) {
			mCalllogAdapter.updateData(CallLogDetailAdapter.getCallLogData(
					this, mRealCallLogIdList));
		}
		mListView.setAdapter(mCalllogAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void getIntentData(Intent intent) {
		mAction = intent.getAction();
		mContactID = intent.getLongExtra("ContactID", -1);
		// Unchecked cast; the extra is expected to hold a list of Long call-log ids.
		mRealCallLogIdList = (ArrayList<Long>) intent
				.getSerializableExtra("intent_flag_real_call_log_id");
		if (mRealCallLogIdList != null) {
			Log.d(TAG, "calllogList 1 = " + mRealCallLogIdList.toString());
		}
		mPhoneNumber = intent.getStringArrayExtra("PhoneNumber");
		mDisplayName = intent.getStringExtra("ContactName");
	}

	/**
	 * Returns the contact's stored numbers, or null when contactId is -1.
	 */
	private ArrayList<String> queryNumber(long contactId) {

		ArrayList<String> contactNumbers = null;

		if (contactId != -1) {

			// 查询号码
			contactNumbers = ContactsDBReader.getContactNumbers(
					getContentResolver(), String.valueOf(contactId));

		}

		return contactNumbers;
	}

	/**
	 * query Calllog id by contact
	 */
	private ArrayList<Long> queryCalllogIDById(long contactId) {
		// An entry whose number matches more than one of the contact's numbers is added once per
		// match.
		ArrayList<Long> calllogIdList = new ArrayList<Long>();
		Cursor mCursor = null;

		ArrayList<String> contactNumbers = queryNumber(contactId);
		// A contact with no numbers yields an empty list, not null.
		if (contactNumbers == null) {
			return calllogIdList;
		}

		for (String number : contactNumbers) {

			// The number without separators is matched as a suffix ("%" + number), so stored
			// numbers that carry an extra prefix still match.
			String phoneNumber = PhoneNumberUtils.stripSeparators(number);
			try {
				// query call log database

				Log.d(TAG, "phone number is " + number);

				// Each number's matches come sorted by Calls.DEFAULT_SORT_ORDER, but the lists for
				// different numbers are simply appended one after another.
				mCursor = getContentResolver().query(
						Calls.CONTENT_URI,
						CALL_LOG_PROJECTION,
						Calls.NUMBER + " like ?",
						new String[] { "%" + phoneNumber },
						Calls.DEFAULT_SORT_ORDER);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {
							int calllogIdIndex = mCursor
									.getColumnIndex(Calls._ID);
							calllogIdList.add(mCursor.getLong(calllogIdIndex));
						} while (mCursor.moveToNext());
					}
				}
			} finally {
				// Closing in finally frees each cursor before the next number is queried, even if
				// reading throws.
				if (mCursor != null) {
					mCursor.close();
					mCursor = null;
				}
			}

		}
		return calllogIdList;
	}

	/**
	 * query Callog id by phone number
	 */
	private ArrayList<Long> queryCalllogIDByNumber(String phoneNumber) {
		ArrayList<Long> calllogIdList = new ArrayList<Long>();
		Cursor mCursor = null;

		try {
			// query call log database
			mCursor = this.getContentResolver().query(Calls.CONTENT_URI,
					CALL_LOG_PROJECTION,
					Calls.NUMBER + " like ?",
					new String[] { "%" + phoneNumber },
					Calls.DEFAULT_SORT_ORDER);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						int calllogIdIndex = mCursor.getColumnIndex(Calls._ID);
						calllogIdList.add(mCursor.getLong(calllogIdIndex));
					} while (mCursor.moveToNext());
				}
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return calllogIdList;
	}

	/**
	 * Re-queries on every resume so calls made while away show up; for a number action or a
	 * contact id this also replaces whatever onCreate loaded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The number action takes precedence over a contact id and reads mPhoneNumber[0], so at
		// least one number must have been passed.
		if ("com.bririvia.bohaojingling.DISPLAY_ACTION_CALL_LOG".equals(mAction)) {
			mRealCallLogIdList = queryCalllogIDByNumber(mPhoneNumber[0]);

			mCalllogAdapter.updateData(CallLogDetailAdapter.getCallLogData(
					this, mRealCallLogIdList));
		} else if (mContactID != -1) {
			mRealCallLogIdList = queryCalllogIDById(mContactID);

			mCalllogAdapter.updateData(CallLogDetailAdapter.getCallLogData(
					this, mRealCallLogIdList));
		}
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap dials the entry's number straight away, with no confirmation.
		CallLogDetailAdapter.CallLogItem item = mCalllogAdapter.getItem(position);

		CommonCodeUtil.launchCallByNumber(CalllogDetailActivity.this,
				item.number);
	}

}
