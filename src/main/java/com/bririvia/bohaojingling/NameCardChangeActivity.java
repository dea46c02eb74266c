/*
 * Shows a dialog-style screen for a chat message that carries a shared name card, and writes that
 * card into the device contacts. onCreate loads the message item named by the "_id" intent extra.
 * The chosen button then parses the item's JSON argument into a NameCardContact and either
 * overwrites the contact linked to the item's cloud id or inserts a new contact. Both writes build
 * a list of ContentProviderOperations and apply it as one ContactsContract batch, so the rows of
 * one card are sent to the provider together. Every button path ends by finishing the activity,
 * and the write paths show a toast with the outcome.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.DataBin.NameCardContact.KeyValue;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import org.json.simple.parser.ParseException;
import com.bririvia.bohaojingling.util.NameCardUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own click listener for its three buttons; mItem must be loaded in onCreate
 * before any click arrives, since both write paths read its argList and the replace path also
 * reads its cloudId.
 */
public class NameCardChangeActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "NameCardChangeActivity";
	/**
	 * Message item chosen by the "_id" extra; its displayText is shown on screen, and its argList
	 * and cloudId feed the two write paths.
	 */
	private MsgCenter.MsgDataItem mItem;
	private MsgCenter mMsgCenter;
	private Button mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to -1 when the extra is missing; the message lookup below still runs with
		// that value.
		long _ID = getIntent().getLongExtra("_id", -1);
		setContentView(R.layout.name_card_change_activity);
		mMsgCenter = MsgCenter.getInstance(this);
		// Fetched once here and kept for the activity's life; no null check follows, so setting
		// displayText below and both write handlers assume the lookup found an item.
		mItem = mMsgCenter.getMsgItem(_ID);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		// Keeps the slide-in on the container at 300 ms whatever the animation resource itself
		// declares.
		anim.setDuration(300);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mContainer.startAnimation(anim);

		mActionInfo = (TextView) findViewById(R.id.action_info);
		mActionInfo.setText(mItem.displayText);

		mReplaceOldNameCard = (Button) findViewById(R.id.replace_old_name_card);
		mReplaceOldNameCard.setOnClickListener(this);

		mSaveAsNewNameCard = (Button) findViewById(R.id.save_as_new_name_card);
		mSaveAsNewNameCard.setOnClickListener(this);

		mCancel = (Button) findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(this);
	}

	private Button mReplaceOldNameCard;
	private Button mSaveAsNewNameCard;
	private LinearLayout mContainer;
	private TextView mActionInfo;

	@Override
	public void onClick(View v) {
		// Cancel only reports RESULT_CANCELED and closes. The other two buttons set RESULT_OK
		// before doing any work, so the caller receives RESULT_OK even when the replace or save
		// later fails and shows a failure toast.
		switch (v.getId()){
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.replace_old_name_card:
			setResult(RESULT_OK);
			replaceOldNameCard();
			break;
		case R.id.save_as_new_name_card:
			setResult(RESULT_OK);
			saveAsNew();
			break;
		default:
			break;
		}
	}
	/**
	 * Overwrites the existing contact tied to the item's cloud id. It parses argList as an object
	 * whose "Name" is the display name and whose "Details" is itself a JSON string, parsed a
	 * second time. NameCardUtil.jsonToObject then fills the rest of the NameCardContact. Next it
	 * maps the cloud id to a contact id and that to a raw contact id, and hands the raw contact id
	 * and the card to updateOneContact.
	 */
	private void replaceOldNameCard() {
		NameCardContact name = new NameCardContact();

		try {
			// Parse errors are logged and reported as a failure, and the contact is left
			// untouched.
			JSONObject nameCard = new JSONObject(mItem.argList);
			// getString throws JSONException when "Name" or "Details" is absent, which takes the
			// failure branch below; a "Details" value that is not valid JSON text fails the same
			// way.
			name.displayName = nameCard.getString("Name");
			JSONObject overall = new JSONObject(nameCard.getString("Details"));
			NameCardUtil.jsonToObject(name, overall);
		} catch (org.json.JSONException e) {
			Log.e(TAG, "JSONException", e);
			Toast.makeText(this, R.string.replace_failure, Toast.LENGTH_LONG).show();
			finish();
			return;
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
			Toast.makeText(this, R.string.replace_failure, Toast.LENGTH_LONG).show();
			finish();
			return;
		} 
		// A result of -1 means no local contact is linked to the cloud id; the short-circuit below
		// then skips both the raw contact lookup and the update, reports failure, and leaves the
		// contacts database untouched.
		long _ID = Tongxingzheng.cloudId2ContactId(this, mItem.cloudId);
		if (_ID == -1 || !updateOneContact(
				ContactsDBReader.getRawContactId(getContentResolver(), _ID), name)) {
			Toast.makeText(this, R.string.replace_failure, Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(this, R.string.replace_success, Toast.LENGTH_LONG)
					.show();
		}
		finish();
	}

	// 另存联系人
	private void saveAsNew() {
		NameCardContact name = new NameCardContact();

		try {
			// As in replaceOldNameCard, a parse failure is logged and reported as a failure, and
			// nothing is imported.
			JSONObject nameCard = new JSONObject(mItem.argList);
			name.displayName = nameCard.getString("Name");
			JSONObject overall = new JSONObject(nameCard.getString("Details"));
			NameCardUtil.jsonToObject(name, overall);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			Toast.makeText(this, R.string.save_as_new_failure, Toast.LENGTH_LONG).show();
			finish();
			return;
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
			Toast.makeText(this, R.string.save_as_new_failure, Toast.LENGTH_LONG).show();
			finish();
			return;
		} 
		// No cloud-id lookup is needed here: importOneContact builds a fresh raw contact on each
		// call, so saving the same card twice yields two separate contacts.
		if (!importOneContact(name)){
			Toast.makeText(this, R.string.save_as_new_failure, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.save_as_new_success, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * Shared ContentValues with no entries, used for the raw contact insert, so that row is
	 * created with no columns set and its account fields are left to the provider.
	 */
	static final ContentValues sEmptyContentValues = new ContentValues();

	/**
	 * Inserts the card as a brand-new contact in one batch. Operation 0 inserts the RawContacts
	 * row; every later operation is a Data insert whose raw contact id is a back reference to
	 * index 0, so the provider substitutes the id produced by that first insert. The RawContacts
	 * insert must therefore stay first in the list, or every data row would point at another
	 * operation's result. Returns true when applyBatch completes and false when it throws.
	 */
	public boolean importOneContact(NameCardContact name) {

		ContentProviderOperation.Builder builder;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		// Create our RawContact
		builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		builder.withValues(sEmptyContentValues);
		operationList.add(builder.build());

		// name
		builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		// Back reference 0 resolves to the id of the raw contact inserted by operation 0.
		builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		// The structured-name row is added unconditionally, even when every name field is null,
		// unlike updateOneContact, which skips it when all four are empty.
		builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		builder.withValue(StructuredName.DISPLAY_NAME, name.displayName);
		builder.withValue(StructuredName.GIVEN_NAME, name.firstName);
		builder.withValue(StructuredName.FAMILY_NAME, name.lastName);
		builder.withValue(StructuredName.MIDDLE_NAME, name.middleName);
		operationList.add(builder.build());

		// phoneArray, emailArray and urlArray are dereferenced without a null check, so
		// NameCardContact must hold them non-null; an empty list simply adds no rows.
		if (name.phoneArray.size() > 0) {
			Iterator<KeyValue> phoneArrayIterator = name.phoneArray.iterator();
			while (phoneArrayIterator.hasNext()) {
				KeyValue phone = phoneArrayIterator.next();
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

				// Phone labels are compared ignoring case, so "_$!<MOBILE>!$_" and "iphone" both
				// give TYPE_MOBILE. Any label not listed, for example "Car", becomes TYPE_CUSTOM
				// with the label text kept in Phone.LABEL. A null key throws here and aborts the
				// whole import.
				String type = phone.key;
				if (type.equalsIgnoreCase("_$!<Mobile>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
				}else if (type.equalsIgnoreCase("iPhone")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_MOBILE);
				} else if (type.equalsIgnoreCase("_$!<Main>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_MAIN);
				} else if (type.equalsIgnoreCase("_$!<HomeFAX>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_FAX_HOME);
				} else if (type.equalsIgnoreCase("_$!<WorkFAX>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_FAX_WORK);
				} else if (type.equalsIgnoreCase("_$!<Pager>!$_")) {
					builder
							.withValue(Phone.TYPE,
									Phone.TYPE_PAGER);
				} else if (type.equalsIgnoreCase("_$!<Work>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_WORK);
				} else if (type.equalsIgnoreCase("_$!<Home>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_HOME);
				} else if (type.equalsIgnoreCase("_$!<Other>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_OTHER);
				} else {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_CUSTOM);
					builder
							.withValue(
									Phone.LABEL, type);

				}
				builder.withValue(Phone.NUMBER, phone.value);
				operationList.add(builder.build());
			}
		}

		if (name.pic != null) {
			// The photo bytes go into the row exactly as the card supplied them; no scaling or
			// format check happens here.
			byte[] photo = name.pic;
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(
					StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE,
					Photo.CONTENT_ITEM_TYPE);
			builder.withValue(Photo.PHOTO, photo);
			operationList.add(builder.build());
		}

		if (name.emailArray.size() > 0) {
			Iterator<KeyValue> emailArrayIterator = name.emailArray.iterator();
			while (emailArrayIterator.hasNext()) {
				KeyValue email = emailArrayIterator.next();
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Email.RAW_CONTACT_ID, 0);
				builder
						.withValue(Data.MIMETYPE,
								Email.CONTENT_ITEM_TYPE);

				// Same pattern as phones with a shorter list: only the Work, Home and Other labels
				// map to built-in types, case-insensitively; anything else is custom with its
				// label kept.
				String type = email.key;
				if (type.equalsIgnoreCase("_$!<Work>!$_")) {
					builder.withValue(Email.TYPE,
							Email.TYPE_WORK);
				} else if (type.equalsIgnoreCase("_$!<Home>!$_")) {
					builder.withValue(Email.TYPE,
							Email.TYPE_HOME);
				} else if (type.equalsIgnoreCase("_$!<Other>!$_")) {
					builder.withValue(Email.TYPE,
							Email.TYPE_OTHER);
				} else {
					builder.withValue(Email.TYPE,
							Email.TYPE_CUSTOM);
					builder
							.withValue(
									Email.LABEL, type);
				}
				builder.withValue(Email.DATA, email.value);
				operationList.add(builder.build());
			}
		}

		// company
		if (!StringUtil.isEmpty(name.jobTitle)
				|| !StringUtil.isEmpty(name.department)
				|| !StringUtil.isEmpty(name.organization)) {
			// One organization row, typed as work, is written if any of the three fields has text.
			// Each column is set only when its field is non-empty, so a card with just a job title
			// yields a row carrying TITLE alone.
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(Organization.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE,
					Organization.CONTENT_ITEM_TYPE);
			builder.withValue(Organization.TYPE,
					Organization.TYPE_WORK);
			if (!StringUtil.isEmpty(name.jobTitle)) {
				builder.withValue(
						Organization.TITLE, name.jobTitle);
			}
			if (!StringUtil.isEmpty(name.department)) {
				builder
						.withValue(Organization.DEPARTMENT,
								name.department);
			}
			if (!StringUtil.isEmpty(name.organization)) {
				builder.withValue(Organization.COMPANY,
						name.organization);
			}
			operationList.add(builder.build());
		}

		if (!StringUtil.isEmpty(name.note)) {
			String discription = name.note;
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(Note.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE,
					Note.CONTENT_ITEM_TYPE);
			builder.withValue(Note.NOTE, discription);
			operationList.add(builder.build());
		}

		// groups
		boolean bgrp = false;
		// Each group name is matched by exact, case-sensitive title against the shared
		// ContactsDBReader.mGroupList; the first matching entry adds a membership row and stops
		// the scan. When mGroupList is null, no membership is written and no group is created for
		// any name.
		if (name.groupNameArray != null) {
			HashMap<String, GroupInfo> groupList = ContactsDBReader.mGroupList;

			for (int i = 0; i < name.groupNameArray.length; i++) {
				String groupNameTemp = name.groupNameArray[i];

				bgrp = false;
				if (groupList != null) {
					Set<String> keys = groupList.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						GroupInfo groupInfo = groupList.get(key);
						if (groupInfo.mGroupTitle.equals(groupNameTemp)) {
							builder = ContentProviderOperation
									.newInsert(Data.CONTENT_URI);
							builder.withValueBackReference(
									ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
									0);
							builder.withValue(
									Data.MIMETYPE,
									GroupMembership.CONTENT_ITEM_TYPE);
							builder.withValue(
									GroupMembership.GROUP_ROW_ID,
									groupInfo.mGroupID);
							operationList.add(builder.build());
							bgrp = true;
							break;
						}
					}

					if (!bgrp) { // 如果组名不存在且不为空，则创建这个组
						if (null != groupNameTemp && 0 < groupNameTemp.length()) {
							// createGroup runs right away through the content resolver, outside
							// the batch, so the new group exists even if applyBatch later throws.
							// Its returned id is written directly into the membership row rather
							// than as a back reference, and the contact counts are reset after
							// each creation.
							long groupId = ContactsDBReader.createGroup(
									getContentResolver(), groupNameTemp);
							ContactsDBReader.resetAllContactsNumber(this);

							builder = ContentProviderOperation
									.newInsert(Data.CONTENT_URI);
							builder.withValueBackReference(
									ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
									0);
							builder.withValue(Data.MIMETYPE,
									GroupMembership.CONTENT_ITEM_TYPE);
							builder.withValue(
									GroupMembership.GROUP_ROW_ID, groupId);
							operationList.add(builder.build());
						}
					}
				}
			}
		}

		// Website labels are compared with equals, so unlike phones and emails the case must match
		// exactly: "_$!<home>!$_" does not become TYPE_HOME but a custom type labelled with that
		// text.
		if (name.urlArray.size() > 0) { // url
			Iterator<KeyValue> urlArrayIterator = name.urlArray.iterator();
			while (urlArrayIterator.hasNext()) {
				KeyValue url = urlArrayIterator.next();
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Email.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE,
						Website.CONTENT_ITEM_TYPE);
				String type = url.key;
				if (type.equals("_$!<HomePage>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_HOMEPAGE);
				} else if (type.equals("_$!<Home>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_HOME);
				} else if (type.equals("_$!<Work>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_WORK);
				} else if (type.equals("_$!<Other>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_OTHER);
				} else {
					builder.withValue(Website.TYPE,
							Website.TYPE_CUSTOM);
					builder.withValue(Website.LABEL,
							type);
				}
				builder.withValue(Website.URL, url.value);
				operationList.add(builder.build());
			}
		}

		// street/city/state/zipcode/country/countrycode
		if (name.address != null) {
			// Each address map entry becomes one postal row; the map key picks the row's type and
			// the value array fills its columns.
			Set<String> keySet = name.address.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String[] value = name.address.get(key);
				if (value != null) {
					int i = 0;

					builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(
							StructuredPostal.RAW_CONTACT_ID, 0);
					builder.withValue(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);

					// value holds pairs of (text, field label)
					String d;
					// The bound length - 1 stops before a trailing unpaired element. Example: {"1
					// Main St","Street","Springfield","City","x"} has length 5; the pairs at 0 and
					// 2 set STREET and CITY, then i is 4 and 4 < 4 fails, so "x" is dropped.
					// Unknown labels and "CountryCode" set nothing, and a null label throws from
					// equals.
					while (i < value.length - 1) {
						d = value[i++];
						String type = value[i++];
						if (type.equals("Street")) {
							builder.withValue(
									StructuredPostal.STREET, d);
						} else if (type.equals("City")) {
							builder.withValue(
									StructuredPostal.CITY, d);
						} else if (type.equals("State")) {
							builder.withValue(
									StructuredPostal.REGION, d);
						} else if (type.equals("ZIP")) {
							builder.withValue(
									StructuredPostal.POSTCODE, d);
						} else if (type.equals("Country")) {
							builder.withValue(
									StructuredPostal.COUNTRY, d);
						} else if (type.equals("CountryCode")) {
							// ignore
						}
					}

					// Key matching is case-sensitive; any key other than the Work, Home and Other
					// labels is stored as the custom label, so the row shows under that key text.
					if (key.equals("_$!<Work>!$_")) {
						builder.withValue(
								StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK);
					} else if (key.equals("_$!<Home>!$_")) {
						builder.withValue(
								StructuredPostal.TYPE,
								StructuredPostal.TYPE_HOME);
					} else if (key.equals("_$!<Other>!$_")) {
						builder.withValue(
								StructuredPostal.TYPE,
								StructuredPostal.TYPE_OTHER);
					} else {
						builder
								.withValue(
										StructuredPostal.TYPE,
										StructuredPostal.TYPE_CUSTOM);
						builder.withValue(
								StructuredPostal.LABEL, key);
					}
					operationList.add(builder.build());
				}
			}
		}

		if (name.sharedAddress != null) { // 分享到地址
			String key = "MeetAddress";
			// Parsed like the address arrays above into a single custom postal row labelled
			// "MeetAddress", except that pairs with a null or empty label are skipped.
			String[] value = name.sharedAddress;
			if (value != null) {
				int i = 0;

				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(
						StructuredPostal.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);

				String d;
				while (i < value.length - 1) {
					d = value[i++];
					String type = value[i++];
					// Checking the label first keeps equals from running on a null; the text of
					// such a pair is ignored.
					if (StringUtil.isEmpty(type)) {
						continue;
					} else if (type.equals("Street")) {
						builder.withValue(StructuredPostal.STREET,
								d);
					} else if (type.equals("City")) {
						builder.withValue(StructuredPostal.CITY,
								d);
					} else if (type.equals("State")) {
						builder.withValue(
								StructuredPostal.REGION, d);
					} else if (type.equals("ZIP")) {
						builder.withValue(
								StructuredPostal.POSTCODE, d);
					} else if (type.equals("Country")) {
						builder.withValue(
								StructuredPostal.COUNTRY, d);
					} else if (type.equals("CountryCode")) {
						// ignore
					}
				}

				builder.withValue(StructuredPostal.TYPE,
						StructuredPostal.TYPE_CUSTOM);
				builder.withValue(StructuredPostal.LABEL, key);

				operationList.add(builder.build());
			}
		}

		// The sender name has no column of its own: it is written into COUNTRY of a custom postal
		// row labelled "ShareBy", so it appears in the contact as an address with that label.
		if (name.senderName != null) {
			String key = "ShareBy";
			String value;
			if ((value = name.senderName) != null) {
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(
						StructuredPostal.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredPostal.COUNTRY,
						value);
				builder.withValue(StructuredPostal.TYPE,
						StructuredPostal.TYPE_CUSTOM);
				builder.withValue(StructuredPostal.LABEL, key);
				operationList.add(builder.build());
			}
		}

		// add
		try {
			// applyBatch either returns results or throws; a RemoteException or
			// OperationApplicationException is only printed and becomes a false return, which the
			// caller turns into a failure toast.
			ContentProviderResult[] res = getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operationList);
			if (res != null) {
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces all data of an existing raw contact with the card's contents. The first operation
	 * deletes every Data row of that raw contact, and the inserts that follow use rawContactId
	 * directly instead of back references, since the raw contact row itself is kept. The delete
	 * must stay at index 0: inserts placed before it would be wiped by it, and the size check at
	 * the end relies on it being the only operation when the card adds nothing. Returns true only
	 * when the batch is applied.
	 */
	public boolean updateOneContact(long rawContactId, NameCardContact contact) {

		ContentProviderOperation.Builder builder;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		builder = ContentProviderOperation.newDelete(Data.CONTENT_URI);
		// The selection covers every MIME type, so rows of kinds this method never rewrites, such
		// as events or nicknames, are removed along with phones, photos and the rest.
		builder.withSelection(Data.RAW_CONTACT_ID + "=" + rawContactId, null);
		operationList.add(builder.build());

		// name
		if (!TextUtils.isEmpty(contact.displayName)
				|| !TextUtils.isEmpty(contact.firstName)
				|| !TextUtils.isEmpty(contact.lastName)
				|| !TextUtils.isEmpty(contact.middleName)) {
			// The name row is written only if at least one of the four name fields has text; with
			// all four empty the contact ends up with no structured name once the delete runs.
			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
			builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			builder.withValue(StructuredName.DISPLAY_NAME, contact.displayName);
			builder.withValue(StructuredName.GIVEN_NAME, contact.firstName);
			builder.withValue(StructuredName.FAMILY_NAME, contact.lastName);
			builder.withValue(StructuredName.MIDDLE_NAME, contact.middleName);
			operationList.add(builder.build());
		}

		if (contact.phoneArray.size() > 0) {
			Iterator<KeyValue> phoneArrayIterator = contact.phoneArray
					.iterator();
			while (phoneArrayIterator.hasNext()) {
				KeyValue phone = phoneArrayIterator.next();
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValue(Phone.RAW_CONTACT_ID, rawContactId);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

				// Same label mapping as importOneContact, ignoring case; a change to the mapping
				// belongs in both methods to keep import and replace consistent.
				String type = phone.key;
				if (type.equalsIgnoreCase("_$!<Mobile>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
				}else if (type.equalsIgnoreCase("iPhone")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_MOBILE);
				} else if (type.equalsIgnoreCase("_$!<Main>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_MAIN);
				} else if (type.equalsIgnoreCase("_$!<HomeFAX>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_FAX_HOME);
				} else if (type.equalsIgnoreCase("_$!<WorkFAX>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_FAX_WORK);
				} else if (type.equalsIgnoreCase("_$!<Pager>!$_")) {
					builder
							.withValue(Phone.TYPE,
									Phone.TYPE_PAGER);
				} else if (type.equalsIgnoreCase("_$!<Work>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_WORK);
				} else if (type.equalsIgnoreCase("_$!<Home>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_HOME);
				} else if (type.equalsIgnoreCase("_$!<Other>!$_")) {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_OTHER);
				} else {
					builder.withValue(Phone.TYPE,
							Phone.TYPE_CUSTOM);
					builder
							.withValue(
									Phone.LABEL, type);

				}
				builder.withValue(Phone.NUMBER, phone.value);
				operationList.add(builder.build());
			}
		}

		if (contact.pic != null) {

			byte[] photo = contact.pic;

			// The photo row is rebuilt from the card alone, so a card without a picture leaves the
			// contact with no photo after the delete.
			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			builder
					.withValue(StructuredName.RAW_CONTACT_ID,
							rawContactId);
			builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			builder.withValue(Photo.PHOTO, photo);
			operationList.add(builder.build());
		}

		if (contact.emailArray.size() > 0) {
			Iterator<KeyValue> emailArrayIterator = contact.emailArray
					.iterator();
			while (emailArrayIterator.hasNext()) {
				KeyValue email = emailArrayIterator.next();
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValue(Email.RAW_CONTACT_ID, rawContactId);
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

				// Email labels map as in importOneContact: Work, Home and Other ignoring case,
				// everything else custom.
				String type = email.key;
				if (type.equalsIgnoreCase("_$!<Work>!$_")) {
					builder.withValue(Email.TYPE,
							Email.TYPE_WORK);
				} else if (type.equalsIgnoreCase("_$!<Home>!$_")) {
					builder.withValue(Email.TYPE,
							Email.TYPE_HOME);
				} else if (type.equalsIgnoreCase("_$!<Other>!$_")) {
					builder.withValue(Email.TYPE,
							Email.TYPE_OTHER);
				} else {
					builder.withValue(Email.TYPE,
							Email.TYPE_CUSTOM);
					builder
							.withValue(
									Email.LABEL, type);
				}
				builder.withValue(Email.DATA, email.value);
				operationList.add(builder.build());
			}
		}

		// company
		if (!StringUtil.isEmpty(contact.jobTitle)
				|| !StringUtil.isEmpty(contact.department)
				|| !StringUtil.isEmpty(contact.organization)) {
			// Same rule as the import path: one work-typed row, with only the non-empty fields
			// set.
			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			builder.withValue(Organization.RAW_CONTACT_ID, rawContactId);
			builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
			if (!StringUtil.isEmpty(contact.jobTitle)) {
				builder.withValue(Organization.TITLE, contact.jobTitle);
			}
			if (!StringUtil.isEmpty(contact.department)) {
				builder.withValue(Organization.DEPARTMENT,
						contact.department);
			}
			if (!StringUtil.isEmpty(contact.organization)) {
				builder.withValue(Organization.COMPANY, contact.organization);
			}
			operationList.add(builder.build());
		}

		if (!StringUtil.isEmpty(contact.note)) {
			String discription = contact.note;
			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			builder.withValue(Note.RAW_CONTACT_ID, rawContactId);
			builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			builder.withValue(Note.NOTE, discription);
			operationList.add(builder.build());
		}

		// groups
		boolean bgrp = false;
		// Memberships are also cleared by the delete above, so groups are rebuilt only from the
		// card's names; a group the contact was in but the card does not list is dropped.
		if (contact.groupNameArray != null) {
			HashMap<String, GroupInfo> groupList = ContactsDBReader.mGroupList;

			for (int i = 0; i < contact.groupNameArray.length; i++) {
				String groupNameTemp = contact.groupNameArray[i];

				bgrp = false;
				if (groupList != null) {
					Set<String> keys = groupList.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						GroupInfo groupInfo = groupList.get(key);
						if (groupInfo.mGroupTitle.equals(groupNameTemp)) {
							builder = ContentProviderOperation
									.newInsert(Data.CONTENT_URI);
							builder
									.withValue(
											ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
											rawContactId);
							builder.withValue(Data.MIMETYPE,
									GroupMembership.CONTENT_ITEM_TYPE);
							builder.withValue(GroupMembership.GROUP_ROW_ID,
									groupInfo.mGroupID);
							operationList.add(builder.build());
							bgrp = true;
							break;
						}
					}

					if (!bgrp) { // 如果组名不存在且不为空，则创建这个组
						if (null != groupNameTemp && 0 < groupNameTemp.length()) {
							// The group is created at once, independent of the batch, exactly as
							// in importOneContact, so it remains even if applyBatch fails.
							long groupId = ContactsDBReader.createGroup(
									getContentResolver(), groupNameTemp);
							ContactsDBReader.resetAllContactsNumber(this);

							builder = ContentProviderOperation
									.newInsert(Data.CONTENT_URI);
							builder
									.withValue(
											ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
											rawContactId);
							builder.withValue(Data.MIMETYPE,
									GroupMembership.CONTENT_ITEM_TYPE);
							builder.withValue(GroupMembership.GROUP_ROW_ID,
									groupId);
							operationList.add(builder.build());
						}
					}
				}
			}
		}

		if (contact.urlArray.size() > 0) { // url
			Iterator<KeyValue> urlArrayIterator = contact.urlArray.iterator();
			while (urlArrayIterator.hasNext()) {
				KeyValue url = urlArrayIterator.next();
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValue(Email.RAW_CONTACT_ID, rawContactId);
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				// Case-sensitive website label matching, identical to importOneContact.
				String type = url.key;
				if (type.equals("_$!<HomePage>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_HOMEPAGE);
				} else if (type.equals("_$!<Home>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_HOME);
				} else if (type.equals("_$!<Work>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_WORK);
				} else if (type.equals("_$!<Other>!$_")) {
					builder.withValue(Website.TYPE,
							Website.TYPE_OTHER);
				} else {
					builder.withValue(Website.TYPE,
							Website.TYPE_CUSTOM);
					builder
							.withValue(
									Website.LABEL,
									type);
				}
				builder.withValue(Website.URL, url.value);
				operationList.add(builder.build());
			}
		}

		// street/city/state/zipcode/country/countrycode
		if (contact.address != null) {
			// One postal row per address map entry, built with the same pair walk and key mapping
			// as importOneContact.
			Set<String> keySet = contact.address.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String[] value = contact.address.get(key);
				if (value != null) {
					int i = 0;

					builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValue(StructuredPostal.RAW_CONTACT_ID,
							rawContactId);
					builder.withValue(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);

					// value holds pairs of (text, field label)
					String d;
					// Pairs are read two at a time, and a trailing unpaired element is dropped
					// because of the length - 1 bound.
					while (i < value.length - 1) {
						d = value[i++];
						String type = value[i++];
						if (type.equals("Street")) {
							builder.withValue(
									StructuredPostal.STREET, d);
						} else if (type.equals("City")) {
							builder.withValue(
									StructuredPostal.CITY, d);
						} else if (type.equals("State")) {
							builder.withValue(
									StructuredPostal.REGION, d);
						} else if (type.equals("ZIP")) {
							builder.withValue(
									StructuredPostal.POSTCODE, d);
						} else if (type.equals("Country")) {
							builder.withValue(
									StructuredPostal.COUNTRY, d);
						} else if (type.equals("CountryCode")) {
							// ignore
						}
					}

					if (key.equals("_$!<Work>!$_")) {
						builder.withValue(
								StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK);
					} else if (key.equals("_$!<Home>!$_")) {
						builder.withValue(
								StructuredPostal.TYPE,
								StructuredPostal.TYPE_HOME);
					} else if (key.equals("_$!<Other>!$_")) {
						builder.withValue(
								StructuredPostal.TYPE,
								StructuredPostal.TYPE_OTHER);
					} else {
						builder
								.withValue(
										StructuredPostal.TYPE,
										StructuredPostal.TYPE_CUSTOM);
						builder.withValue(
								StructuredPostal.LABEL, key);
					}
					operationList.add(builder.build());
				}
			}
		}

		if (contact.sharedAddress != null) { // 分享到地址
			String key = "MeetAddress";
			// Written as a custom postal row labelled "MeetAddress", skipping pairs whose label is
			// null or empty.
			String[] value = contact.sharedAddress;
			if (value != null) {
				int i = 0;

				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValue(StructuredPostal.RAW_CONTACT_ID,
						rawContactId);
				builder.withValue(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);

				String d;
				while (i < value.length - 1) {
					d = value[i++];
					String type = value[i++];
					// Prevents equals on a null label; the pair's text is ignored.
					if (StringUtil.isEmpty(type)) {
						continue;
					} else if (type.equals("Street")) {
						builder.withValue(StructuredPostal.STREET,
								d);
					} else if (type.equals("City")) {
						builder.withValue(StructuredPostal.CITY,
								d);
					} else if (type.equals("State")) {
						builder.withValue(
								StructuredPostal.REGION, d);
					} else if (type.equals("ZIP")) {
						builder.withValue(
								StructuredPostal.POSTCODE, d);
					} else if (type.equals("Country")) {
						builder.withValue(
								StructuredPostal.COUNTRY, d);
					} else if (type.equals("CountryCode")) {
						// ignore
					}
				}

				builder.withValue(StructuredPostal.TYPE,
						StructuredPostal.TYPE_CUSTOM);
				builder.withValue(StructuredPostal.LABEL, key);

				operationList.add(builder.build());
			}
		}

		// Stored in the COUNTRY column of a custom postal row labelled "ShareBy", as in
		// importOneContact.
		if (contact.senderName != null) {
			String key = "ShareBy";
			String value;
			if ((value = contact.senderName) != null) {
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValue(StructuredPostal.RAW_CONTACT_ID,
						rawContactId);
				builder.withValue(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredPostal.COUNTRY,
						value);
				builder.withValue(StructuredPostal.TYPE,
						StructuredPostal.TYPE_CUSTOM);
				builder.withValue(StructuredPostal.LABEL, key);
				operationList.add(builder.build());
			}
		}

		// Returning before applyBatch when only the delete is queued keeps a card with no usable
		// fields from erasing the contact's existing data.
		try {
			// only the delete operation: nothing to write
			if (operationList.size() == 1) {
				Log.e(TAG, "no update...");
				return false;
			}
			// Any RemoteException or OperationApplicationException is printed and falls through to
			// the false return below.
			ContentProviderResult[] res = getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operationList);
			if (res != null) {
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}

}
