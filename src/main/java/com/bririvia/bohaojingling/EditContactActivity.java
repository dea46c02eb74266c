/*
 * Edits one contact through a form whose phone and email entries are EditTexts that carry their
 * own type and label in a tag. onCreate fills the form either from the provider through load or
 * from intent extras, then makes sure each list has a field to type into. save turns the non-blank
 * fields into one batch of provider operations, applies it, maps the raw contact back to its
 * contact id and finishes. mRawContactId is the shared switch: -1 makes save insert a raw contact
 * and makes row point each data row at it by back reference; any other value targets that existing
 * raw contact.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.bririvia.bohaojingling.util.CloudGroupUtil;
import com.bririvia.bohaojingling.util.Constants;

import java.util.ArrayList;

/**
 * 新建/编辑联系人. action.INSERT fills the form from the extras ("name", "phone" and the other
 * Contents keys, "company", "job_title", "postal", "notes", "data1" url, "photo"); action.EDIT
 * loads content://com.android.contacts/contacts/<id>. Saving writes one raw contact through the
 * contacts provider (for EDIT the form's kinds of data rows of its first raw contact are
 * replaced) and returns RESULT_OK with the contact's uri. With "cloud_mode" the new contact is
 * also uploaded to cloud group "group_id".
 */
public class EditContactActivity extends Activity implements View.OnClickListener {
	/**
	 * The seven kinds the form owns: on EDIT only rows of these kinds are deleted, so rows of
	 * other kinds, such as a photo, are kept. The array length must match the seven ? placeholders
	 * in save's IN clause.
	 */
	private static final String[] FORM_MIMETYPES = { StructuredName.CONTENT_ITEM_TYPE,
			Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
			StructuredPostal.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE };

	private EditText mName, mCompany, mJobTitle, mPostal, mWebsite, mNotes;
	private LinearLayout mPhones, mEmails;
	/** EDIT: the raw contact whose rows the form replaces; -1 for a new contact */
	private long mRawContactId = -1;
	/**
	 * Set only from the INSERT extras; on EDIT it stays null, so save adds no photo row.
	 */
	private byte[] mPhoto;
	/**
	 * Like mCloudMode, read only from INSERT extras, so an EDIT never uploads.
	 */
	private String mGroupId;
	private boolean mCloudMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit);
		mName = (EditText) findViewById(R.id.edit_name);
		mPhones = (LinearLayout) findViewById(R.id.edit_phones);
		mEmails = (LinearLayout) findViewById(R.id.edit_emails);
		mCompany = (EditText) findViewById(R.id.edit_company);
		mJobTitle = (EditText) findViewById(R.id.edit_job_title);
		mPostal = (EditText) findViewById(R.id.edit_postal);
		mWebsite = (EditText) findViewById(R.id.edit_website);
		mNotes = (EditText) findViewById(R.id.edit_notes);
		findViewById(R.id.edit_add_phone).setOnClickListener(this);
		findViewById(R.id.edit_add_email).setOnClickListener(this);
		findViewById(R.id.edit_save).setOnClickListener(this);
		findViewById(R.id.edit_cancel).setOnClickListener(this);

		Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.edit_title);
		// Any action other than EDIT, including no action at all, is handled as an insert.
		if (Constants.EDIT_CONTACT_ACTION.equals(intent.getAction())) {
			title.setText(R.string.editContact_title_edit);
			// parseId reads the trailing number of the data uri, for example .../contacts/42 gives
			// 42.
			load(ContentUris.parseId(intent.getData()));
		} else {
			title.setText(R.string.editContact_title_insert);
			fillFromExtras(intent);
		}
		// Leaves one blank field to type into when neither source supplied a value; save drops
		// blank fields again.
		if (mPhones.getChildCount() == 0) {
			addField(mPhones, null, Phone.TYPE_MOBILE, null);
		}
		if (mEmails.getChildCount() == 0) {
			addField(mEmails, null, Email.TYPE_HOME, null);
		}
	}

	private void fillFromExtras(Intent intent) {
		mName.setText(intent.getStringExtra("name"));
		mCompany.setText(intent.getStringExtra("company"));
		mJobTitle.setText(intent.getStringExtra("job_title"));
		mPostal.setText(intent.getStringExtra("postal"));
		mWebsite.setText(intent.getStringExtra("data1"));
		mNotes.setText(intent.getStringExtra("notes"));
		// PHONE_KEYS and PHONE_TYPE_KEYS are read at the same index, so the i-th label belongs to
		// the i-th number and the type array must be at least as long. Empty numbers are skipped
		// without adding a field.
		for (int i = 0; i < Contents.PHONE_KEYS.length; i++) {
			String number = intent.getStringExtra(Contents.PHONE_KEYS[i]);
			if (!TextUtils.isEmpty(number)) {
				String label = intent.getStringExtra(Contents.PHONE_TYPE_KEYS[i]);
				addField(mPhones, number, phoneType(label), null);
			}
		}
		for (int i = 0; i < Contents.EMAIL_KEYS.length; i++) {
			String email = intent.getStringExtra(Contents.EMAIL_KEYS[i]);
			if (!TextUtils.isEmpty(email)) {
				String label = intent.getStringExtra(Contents.EMAIL_TYPE_KEYS[i]);
				// A label containing WORK in any case, such as "work", gives a work email; any
				// other label, or none, gives home.
				boolean work = label != null && label.toUpperCase().contains("WORK");
				addField(mEmails, email, work ? Email.TYPE_WORK : Email.TYPE_HOME, null);
			}
		}
		mPhoto = intent.getByteArrayExtra("photo");
		mGroupId = intent.getStringExtra("group_id");
		mCloudMode = intent.getBooleanExtra("cloud_mode", false);
	}

	/** card labels such as "CELL", "WORK", "HOME", "FAX" */
	private static int phoneType(String label) {
		// Tested in the order FAX, HOME, WORK, so "WORK FAX" gives TYPE_FAX_WORK and "HOME WORK"
		// gives TYPE_HOME; a null or unknown label falls through to mobile.
		String type = label == null ? "" : label.toUpperCase();
		if (type.contains("FAX")) {
			return Phone.TYPE_FAX_WORK;
		} else if (type.contains("HOME")) {
			return Phone.TYPE_HOME;
		} else if (type.contains("WORK")) {
			return Phone.TYPE_WORK;
		}
		return Phone.TYPE_MOBILE;
	}

	/** reads the rows of the contact's first raw contact into the form */
	private void load(long contactId) {
		// contacts/<id>/data lists the data rows of every raw contact joined into this contact.
		Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
				Contacts.Data.CONTENT_DIRECTORY);
		Cursor cursor = getContentResolver().query(uri, new String[] { Data.RAW_CONTACT_ID,
				Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4 }, null, null, null);
		// A null cursor leaves the form empty and mRawContactId at -1, so a later save inserts a
		// new contact.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// The first row's raw contact is adopted and rows of any other raw contact are
				// skipped, so a joined contact is edited through one raw contact only.
				if (mRawContactId == -1) {
					mRawContactId = cursor.getLong(0);
				} else if (mRawContactId != cursor.getLong(0)) {
					continue;
				}
				String mimeType = cursor.getString(1);
				String data1 = cursor.getString(2);
				// For the single-field kinds a later row overwrites an earlier one in the form, so
				// only the last name, organization, address, website or note is shown.
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					mName.setText(data1);
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// Column 3 is DATA2, the type, and column 4 is DATA3, the label; they go into
					// the field's tag so save writes them back unchanged.
					addField(mPhones, data1, cursor.getInt(3), cursor.getString(4));
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					addField(mEmails, data1, cursor.getInt(3), cursor.getString(4));
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
					mCompany.setText(data1);
					// Column 5 is DATA4, which holds the organization's title.
					mJobTitle.setText(cursor.getString(5));
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
					mPostal.setText(data1);
				} else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
					mWebsite.setText(data1);
				} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
					mNotes.setText(data1);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/** one EditText per number / email; its tag holds the row's type and label */
	private void addField(LinearLayout container, String value, int type, String label) {
		EditText field = new EditText(this);
		field.setSingleLine(true);
		field.setText(value);
		field.setHint(container == mPhones ? R.string.edit_phone_hint : R.string.edit_email_hint);
		// Keys are the provider's own column names, so save can hand the tag straight to
		// withValues; a null label is stored as a null value.
		ContentValues typeAndLabel = new ContentValues();
		typeAndLabel.put(Data.DATA2, type);
		typeAndLabel.put(Data.DATA3, label);
		field.setTag(typeAndLabel);
		container.addView(field, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_add_phone:
			addField(mPhones, null, Phone.TYPE_MOBILE, null);
			break;
		case R.id.edit_add_email:
			addField(mEmails, null, Email.TYPE_HOME, null);
			break;
		case R.id.edit_save:
			save();
			break;
		case R.id.edit_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void save() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		if (mRawContactId == -1) {
			// New contact: op 0 inserts a raw contact with null account type and name, and every
			// data row refers back to its result.
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
		} else {
			// Selection args are the raw contact id followed by the seven mimetypes, filling the
			// eight ? in order.
			String[] args = new String[FORM_MIMETYPES.length + 1];
			args[0] = String.valueOf(mRawContactId);
			System.arraycopy(FORM_MIMETYPES, 0, args, 1, FORM_MIMETYPES.length);
			ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
							+ " IN (?,?,?,?,?,?,?)", args).build());
		}
		// Exactly one op precedes the data rows, so this is 1; if the count is still 1 after the
		// rows, every field was blank.
		int firstDataOp = ops.size();
		String name = text(mName);
		if (name != null) {
			ops.add(row(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		}
		addRows(ops, mPhones, Phone.CONTENT_ITEM_TYPE);
		addRows(ops, mEmails, Email.CONTENT_ITEM_TYPE);
		String company = text(mCompany);
		String jobTitle = text(mJobTitle);
		if (company != null || jobTitle != null) {
			ops.add(row(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, company)
					.withValue(Organization.TITLE, jobTitle).build());
		}
		addRow(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, text(mPostal));
		addRow(ops, Website.CONTENT_ITEM_TYPE, Website.URL, text(mWebsite));
		addRow(ops, Note.CONTENT_ITEM_TYPE, Note.NOTE, text(mNotes));
		// Returning here also skips the delete on EDIT, so clearing every field leaves the stored
		// contact as it was.
		if (ops.size() == firstDataOp) {
			// 空联系人不保存
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Added after the emptiness check, so a photo alone does not make a contact worth saving.
		if (mPhoto != null) {
			ops.add(row(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, mPhoto).build());
		}
		long contactId;
		try {
			// Any exception from the batch or the id lookup lands in the catch, shows the error
			// toast and keeps the screen open with no result set.
			ContentProviderResult[] results = getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
			long rawContactId = mRawContactId == -1 ? ContentUris.parseId(results[0].uri)
					: mRawContactId;
			contactId = queryContactId(rawContactId);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.contactSavedErrorToast, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCloudMode) {
			CloudGroupUtil cloudGroupUtil = new CloudGroupUtil(this);
			// getArrayJson is built from a one-element id array, so only the contact just saved is
			// uploaded to mGroupId.
			cloudGroupUtil.uploadAllContacts(cloudGroupUtil.getArrayJson(new long[] { contactId }),
					mGroupId, null);
		}
		Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
		// The caller gets contacts/<contactId>, the aggregate contact, not the raw contact.
		setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
		finish();
	}

	/** a data row of the edited raw contact, or of the raw contact inserted by the first op */
	private ContentProviderOperation.Builder row(String mimeType) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI).withValue(Data.MIMETYPE, mimeType);
		if (mRawContactId == -1) {
			// The back reference takes the id from op 0's result uri, which is why the raw contact
			// insert must stay first in the list.
			return builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		}
		return builder.withValue(Data.RAW_CONTACT_ID, mRawContactId);
	}

	private void addRow(ArrayList<ContentProviderOperation> ops, String mimeType, String column,
			String value) {
		if (value != null) {
			ops.add(row(mimeType).withValue(column, value).build());
		}
	}

	private void addRows(ArrayList<ContentProviderOperation> ops, LinearLayout container,
			String mimeType) {
		for (int i = 0; i < container.getChildCount(); i++) {
			EditText field = (EditText) container.getChildAt(i);
			String value = text(field);
			if (value != null) {
				// The tag's DATA2 and DATA3 are applied first and DATA1 set after, so the type and
				// label read by load survive an edit.
				ops.add(row(mimeType).withValues((ContentValues) field.getTag())
						.withValue(Data.DATA1, value).build());
			}
		}
	}

	/** trimmed text, null when blank */
	private static String text(EditText field) {
		// Surrounding whitespace is removed, so a field holding only spaces counts as blank and
		// yields null.
		String value = field.getText().toString().trim();
		return value.length() == 0 ? null : value;
	}

	private long queryContactId(long rawContactId) {
		Cursor cursor = getContentResolver().query(
				ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
				new String[] { RawContacts.CONTACT_ID }, null, null, null);
		try {
			// -1 when the raw contact has no row.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
