/*
 * Edits a phone contact's card fields and writes them to the Android contacts provider. The card
 * screen passes a contact id and a seven-entry list, and initCardData copies each entry into an
 * edit field and keeps it as an mOld* value. On save, savaCardData runs in an AsyncTask's
 * background step, looks up the raw contact id and calls one writer per field group. Each writer
 * compares the value from opening with the new text to choose an update, insert or delete of
 * ContactsContract.Data rows. The screen finishes after the writes, and the card screen reloads in
 * its onResume.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BusinessCardEditActivity extends Activity implements
		View.OnClickListener {

	private ArrayList<String> mContactDataList;
	private EditText mCardName;
	private EditText mCardPosition;
	private EditText mCardMobilePhone;
	private EditText mCardWorkPhone;
	private EditText mCardCompany;
	private EditText mCardEmail;
	private EditText mCardAddress;
	private long mContactId;
	/**
	 * The mOld* fields hold the values shown on open; an empty old value sends a writer to insert
	 * instead of update. They stay null when no list arrived, and null counts as non-empty in the
	 * "".equals checks.
	 */
	private String mOldNeme;
	private String mOldCompany;
	private String mOldPosition;
	private String mOldMobilePhone;
	private String mOldWorkPhone;
	private String mOldEmail;
	private String mOldAddress;
	private Context mContext;
	private Button mBtnSave;
	private Button mBtnCancel;
	private LinearLayout mMobilePhoneMore;
	private EditText mCardMobilePhoneMore;// 加号键多添加一个手机号码
	private TextView mBtnAddMore;
	/**
	 * Layout shown while the save runs.
	 */
	private RelativeLayout mSavaStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussiness_card_edit_layout);
		mContext = this;
		initView();
		// initView must run first because initCardData writes into the views it looks up.
		getIntentData();
		initCardData();
	}

	private void savaCardData() {
		String name = mCardName.getText().toString().trim();
		String position = mCardPosition.getText().toString().trim();
		String mobilePhone = mCardMobilePhone.getText().toString().trim();
		String mobilePhoneMore = mCardMobilePhoneMore.getText().toString()
				.trim();
		// Both mobile fields go in one array; insertMobilePhone skips empty entries, so a blank
		// second field adds no row.
		String[] arry = { mobilePhone, mobilePhoneMore };
		String workPhone = mCardWorkPhone.getText().toString().trim();
		String email = mCardEmail.getText().toString().trim();
		String company = mCardCompany.getText().toString().trim();
		String address = mCardAddress.getText().toString().trim();
		// All writers below match Data rows by the id returned here.
		long raw_contact_id = ContactsDBReader.getRawContactId(
				getContentResolver(), mContactId);
		updateNameInfo(name, raw_contact_id);
		updateJobInfo(company, position, raw_contact_id);
		updateEamilInfo(email, raw_contact_id);
		updateAddressInfo(address, raw_contact_id);
		updatePhoneInfo(arry, workPhone, raw_contact_id);
	}

	private void updateAddressInfo(String address, long raw_contact_id) {
		ContentValues values = new ContentValues();
		// Chooses update or insert by the address shown when the screen opened; a new row is
		// inserted only when the new text is non-empty. The update rewrites every postal row of
		// the raw contact.
		if (!"".equals(mOldAddress)) {
			// DATA1 and DATA2 are the formatted-address and type columns of a postal row.
			values.put(Data.DATA1, address);
			values.put(Data.DATA2, StructuredPostal.TYPE_WORK);
			this.mContext.getContentResolver().update(
					Data.CONTENT_URI,
					values,
					"raw_contact_id=? and mimetype=?",
					new String[] { "" + raw_contact_id,
							StructuredPostal.CONTENT_ITEM_TYPE });
		} else if (!"".equals(address)) {
			// RAW_CONTACT_ID and MIMETYPE are set only on insert; they tie the new row to the
			// contact and mark it as a postal address.
			values.put(Data.RAW_CONTACT_ID, raw_contact_id);
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(Data.DATA1, address);
			values.put(Data.DATA2, StructuredPostal.TYPE_WORK);
			this.mContext.getContentResolver().insert(Data.CONTENT_URI, values);
		}
	}

	private void updateEamilInfo(String email, long raw_contact_id) {
		ContentValues values = new ContentValues();
		// Same rule as the address: an email that was non-empty on open is updated in every email
		// row, otherwise a new row is inserted when the email is non-empty.
		if (!"".equals(mOldEmail)) {
			// DATA1 is the address column of an email row, and every matched row is set to
			// TYPE_WORK.
			values.put(Data.DATA1, email);
			values.put(Data.DATA2, Email.TYPE_WORK);
			this.mContext.getContentResolver().update(Data.CONTENT_URI, values,
					"raw_contact_id=? and mimetype=?",
					new String[] { "" + raw_contact_id, Email.CONTENT_ITEM_TYPE });
		} else if (!"".equals(email)) {
			values.put(Data.RAW_CONTACT_ID, raw_contact_id);
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Data.DATA1, email);
			values.put(Data.DATA2, Email.TYPE_WORK);
			this.mContext.getContentResolver().insert(Data.CONTENT_URI, values);
		}

	}

	/**
	 * 获取指定用户的联系电话
	 */
	public static List<String> getContactAllNumbers(
			ContentResolver mContentProvider, String rawContactId) {
		// Returns an empty list for a null id. Otherwise it collects DATA1, the same column as
		// Phone.NUMBER, from each phone row of that raw contact. The cursor is closed in finally
		// even if reading throws.
		List<String> listNumbers = new ArrayList<String>();

		if (rawContactId != null) {
			Cursor cursor = mContentProvider.query(Phone.CONTENT_URI,
					PHONE_NUMBER, "raw_contact_id = ?",
					new String[] { rawContactId }, null);
			try {
				while (cursor != null && cursor.moveToNext()) {
					String phoneNumber = cursor.getString(cursor
							.getColumnIndex(Data.DATA1));
					listNumbers.add(phoneNumber);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return listNumbers;
	}

	/**
	 * Projection used by getContactAllNumbers; as a static final array it is initialised with the
	 * class, before any call.
	 */
	public static final String[] PHONE_NUMBER = new String[] {
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.Data.MIMETYPE };

	public void insertMobilePhone(String[] arry, ContentValues values,
			long raw_contact_id) {
		// Writes one mobile row per non-empty entry, and a null or empty array writes nothing.
		// values is cleared for each row because the caller's object may still hold other keys.
		if (arry != null && arry.length > 0) {
			for (int i = 0; i < arry.length; i++) {
				if (!"".equals(arry[i])) {
					values.clear();
					values.put(Data.RAW_CONTACT_ID, raw_contact_id);
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Data.DATA1, arry[i]);
					values.put(Data.DATA2, Phone.TYPE_MOBILE);
					this.mContext.getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
			}
		}
	}

	private void updatePhoneInfo(String[] arry, String workPhone,
			long raw_contact_id) {
		ContentValues values = new ContentValues();
		// Existing mobile rows are deleted, and then the edited numbers are inserted
		// as new rows.
		if (!"".equals(mOldMobilePhone)) {
			values.put(Data.DATA1, "");
			values.put(Data.DATA2, Phone.TYPE_MOBILE);
			// Only rows typed TYPE_MOBILE are removed, and other phone rows stay. If both mobile
			// fields are now blank, insertMobilePhone adds nothing and the contact keeps no mobile
			// number.
			String mWhere = Data.RAW_CONTACT_ID + " = ?" + " AND "
					+ Data.MIMETYPE + " = ?" + " AND " + Data.DATA2 + "= ?";
			String[] mWhereParams = new String[] { "" + raw_contact_id,
					Phone.CONTENT_ITEM_TYPE,
					String.valueOf(Phone.TYPE_MOBILE) };
			this.mContext.getContentResolver().delete(Data.CONTENT_URI,
					mWhere, mWhereParams);
			insertMobilePhone(arry, values, raw_contact_id);
		} else {
			insertMobilePhone(arry, values, raw_contact_id);
		}

		// Cleared so keys left by the mobile step, such as RAW_CONTACT_ID and MIMETYPE, do not go
		// into the landline update.
		values.clear();
		// The landline is written with type TYPE_HOME, and the update matches only rows of that
		// type.
		if (!"".equals(mOldWorkPhone)) {
			values.put(Data.DATA1, workPhone);
			values.put(Data.DATA2, Phone.TYPE_HOME);
			String mWhere = Data.RAW_CONTACT_ID + " = ?" + " AND "
					+ Data.MIMETYPE + " = ?" + " AND " + Data.DATA2 + "= ?";
			String[] mWhereParams = new String[] { "" + raw_contact_id,
					Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_HOME) };
			this.mContext.getContentResolver().update(Data.CONTENT_URI, values,
					mWhere, mWhereParams);
		} else if (!"".equals(workPhone)) {
			values.put(Data.RAW_CONTACT_ID, raw_contact_id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Data.DATA1, workPhone);
			values.put(Data.DATA2, Phone.TYPE_HOME);
			this.mContext.getContentResolver().insert(Data.CONTENT_URI, values);
		}

	}

	private void updateJobInfo(String company, String position,
			long raw_contact_id) {
		ContentValues values = new ContentValues();
		// An insert happens only when company and position were both empty on open and at least
		// one now has text. Otherwise every organization row of the raw contact gets both fields,
		// so clearing them writes empty strings rather than removing the row.
		if ("".equals(mOldCompany) && "".equals(mOldPosition)) {
			values.put(Data.RAW_CONTACT_ID, raw_contact_id);
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.TITLE, position);
			values.put(Organization.COMPANY, company);
			values.put(Organization.TYPE, Organization.TYPE_WORK);
			if (!"".equals(company) || !"".equals(position)) {
				this.mContext.getContentResolver().insert(Data.CONTENT_URI, values);
			}
		} else {
			values.clear();
			values.put(Organization.TITLE, position);
			values.put(Organization.COMPANY, company);
			values.put(Organization.TYPE, Organization.TYPE_WORK);
			this.mContext.getContentResolver().update(
					Data.CONTENT_URI,
					values,
					"raw_contact_id=? and mimetype=?",
					new String[] { "" + raw_contact_id,
							Organization.CONTENT_ITEM_TYPE });
		}

	}

	private void updateNameInfo(String name, long raw_contact_id) {
		ContentValues values = new ContentValues();
		// The whole edited name goes into GIVEN_NAME, and FAMILY_NAME is then set to "", so a name
		// typed as two words is stored as one given name. Both steps are updates, so a raw contact
		// without a name row gets nothing written.
		values.put(StructuredName.GIVEN_NAME, name);
		this.mContext.getContentResolver().update(
				Data.CONTENT_URI,
				values,
				"raw_contact_id=? and mimetype=?",
				new String[] { "" + raw_contact_id,
						StructuredName.CONTENT_ITEM_TYPE });
		values.clear();
		values.put(StructuredName.FAMILY_NAME, "");
		this.mContext.getContentResolver().update(
				Data.CONTENT_URI,
				values,
				"raw_contact_id=? and mimetype=?",
				new String[] { "" + raw_contact_id,
						StructuredName.CONTENT_ITEM_TYPE });
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// These keys differ from the "contactId" extra the card screen reads; the id is -1 when
		// absent.
		mContactId = intent.getLongExtra("contact_id", -1);
		mContactDataList = intent.getStringArrayListExtra("contact_data");
	}

	private void initCardData() {
		// Reads indexes 0 to 6 in the order BusinessCardActivity fills them, so the list needs all
		// seven entries.
		if (mContactDataList != null) {
			// 姓名
			mOldNeme = mContactDataList.get(0);
			mCardName.setText(mOldNeme);
			// 公司
			mOldCompany = mContactDataList.get(1);
			mCardCompany.setText(mOldCompany);
			// 职位
			mOldPosition = mContactDataList.get(2);
			mCardPosition.setText(mOldPosition);
			// 手机
			mOldMobilePhone = mContactDataList.get(3);
			// Two spaces mark two numbers: "13812345678  13900001111" splits into the first and
			// second fields and shows the extra row. A single non-empty number also shows that
			// row, with the second field blank.
			if (mOldMobilePhone.contains("  ")) {
				String[] phones = mOldMobilePhone.split("  ");
				if (phones != null && phones.length > 0) {
					mMobilePhoneMore.setVisibility(View.VISIBLE);
					mCardMobilePhone.setText(phones[0]);
					mCardMobilePhoneMore.setText(phones.length > 1 ? phones[1] : "");
				}
			} else {
				mCardMobilePhone.setText(mOldMobilePhone);
				if (!StringUtil.isEmpty(mCardMobilePhone.getText().toString())) {
					mMobilePhoneMore.setVisibility(View.VISIBLE);
				}
			}
			// 固话
			mOldWorkPhone = mContactDataList.get(4);
			mCardWorkPhone.setText(mOldWorkPhone);
			// 邮箱
			mOldEmail = mContactDataList.get(5);
			mCardEmail.setText(mOldEmail);
			// 地址
			mOldAddress = mContactDataList.get(6);
			mCardAddress.setText(mOldAddress);
		}
	}

	private void initView() {
		mCardName = (EditText) findViewById(R.id.et_card_name);
		mCardPosition = (EditText) findViewById(R.id.et_card_position);
		mCardMobilePhone = (EditText) findViewById(R.id.et_card_mobile_phone);
		mCardWorkPhone = (EditText) findViewById(R.id.et_card_work_phone);
		mCardCompany = (EditText) findViewById(R.id.et_card_company);
		mCardEmail = (EditText) findViewById(R.id.et_card_email);
		mCardAddress = (EditText) findViewById(R.id.et_card_address);
		mMobilePhoneMore = (LinearLayout) findViewById(R.id.ll_card_mobilephone_more);
		mCardMobilePhoneMore = (EditText) findViewById(R.id.et_card_mobile_phone_more);
		mBtnCancel = (Button) findViewById(R.id.editcard_btn_cancel);
		mBtnSave = (Button) findViewById(R.id.editcard_btn_save);
		mSavaStatus = (RelativeLayout) findViewById(R.id.ll_sava_status);
		mBtnSave.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnAddMore = (TextView) findViewById(R.id.tv_addmore);
		mBtnAddMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editcard_btn_cancel:
			finish();
			break;
		case R.id.editcard_btn_save:
			// The provider writes run in doInBackground, off the main thread. onPreExecute shows
			// the progress layout first, and onPostExecute finishes the screen on the main thread
			// after all writes.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mSavaStatus.setVisibility(View.VISIBLE);
				}

				@Override
				protected Void doInBackground(Void... params) {
					savaCardData();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					finish();
				}
			}.execute();

			break;
		}
	}
}
