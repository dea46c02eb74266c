/*
 * Reads contacts from the Android contacts provider: one contact's full details into a
 * ContactInfo, or the phone numbers of those contacts, among many, that have more than one.
 * getInfo walks every data row of the contact, dispatches on its mimetype and fills instance
 * collections plus a Bundle for QR encoding. It then copies the non-empty collections into the
 * record and adds lookup URI, ringtone, groups, blacklist flag, encode intent and photo. Its
 * collection fields are reused across calls and reset by clearArrays, so one instance should run
 * one getInfo at a time; getAllNumbers uses only local state.
 */
package com.bririvia.bohaojingling.engine;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.bririvia.bohaojingling.DataBin.ContactInfo;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.bririvia.bohaojingling.util.ContactsUtils;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取一个联系人的信息
 */
public class GetContactInfo {
	/**
	 * Every phone number in row order, repeats kept, unlike the keyed map below.
	 */
	private ArrayList<String> mPhoneNumbers;
	/**
	 * Phone number to display tag (type label plus area in parentheses); a number seen twice keeps
	 * the later tag.
	 */
	private HashMap<String, String> map_phoneNumbers;
	/**
	 * Email address to type label; filled only for the first 20 non-empty emails.
	 */
	private HashMap<String, String> map_emails;
	private HashMap<String, String> map_address;
	private HashMap<String, String> map_iMs;
	private ArrayList<String> array_websites;
	private ArrayList<String> array_nickName;
	private ArrayList<String> array_notes;
	private ArrayList<String> companys;
	private ArrayList<String> positions;
	private String mName;
	private Context mContext;
	/**
	 * -1 means no matching row was seen; getInfo copies these to the record only when they
	 * changed.
	 */
	private long mWxChatId = -1;
	private long mWxFriendId = -1;
	/**
	 * Rebuilt on every getInfo call and handed to the record as its QR-encode intent.
	 */
	private Intent mDataIntent;
	/**这个联系人所属组信息**/
	private StringBuilder groupString;
	/**
	 * Lookup URI of the contact's raw contact, or null when getRowId returned -1; reset on each
	 * getInfo.
	 */
	private Uri mRowPhoneLookUpUri;
	public GetContactInfo(Context context) {
		this.mContext = context;
	}

	/**
	 * Resets per-contact state so one instance can serve several getInfo calls. mPhoneNumbers and
	 * groupString are replaced by new objects while the maps and other lists are emptied in place;
	 * fields never created stay null, which the lazy creation in getInfo handles.
	 */
	public void clearArrays() {
		if (mPhoneNumbers != null) {
			mPhoneNumbers = new ArrayList<String>();
		}
		if (map_phoneNumbers != null) {
			map_phoneNumbers.clear();
		}
		if (map_emails != null) {
			map_emails.clear();
		}
		if (map_address != null) {
			map_address.clear();
		}
		if (map_iMs != null) {
			map_iMs.clear();
		}
		if (array_websites != null) {
			array_websites.clear();
		}
		if (array_nickName != null) {
			array_nickName.clear();
		}
		if (array_notes != null) {
			array_notes.clear();
		}
		if (companys != null) {
			companys.clear();
		}
		if (positions != null) {
			positions.clear();
		}
		if (groupString != null) {
			groupString = new StringBuilder();
		}
		mName = null;
		mWxChatId = -1;
		mWxFriendId = -1;
	}

	/**
	 * 根据ID获取联系人信息
	 *
	 * @param contactId
	 * @return
	 * @throws IllegalArgumentException
	 */
	public ContactInfo getInfo(long contactId)
			throws IllegalArgumentException {
		// Must run first, or the collection fields would still hold the previous contact's data.
		clearArrays();
		Uri uri = getContactUri(contactId);
		// Builds Contacts/{id}/data, the directory of all data rows of this contact.
		uri = getMethodUri(uri);
		Cursor cursor = null;
		ContactInfo record = null;
		try {
			cursor = mContext.getContentResolver().query(uri,ContactsDBReader.DATA_PROJECTION, null, null, null);

			// With no rows the method returns null rather than an empty record.
			if(cursor != null && cursor.getCount() > 0) {
				record = new ContactInfo();
				// Used below to keep only group rows of this raw contact and to build the lookup
				// URI; -1 disables both.
				long rowId = getRowId(contactId);
				boolean isTrue = cursor.moveToFirst();
				// Indexes into the Contents key arrays; each pair always moves together.
				int phoneNum = 0;
				int phoneType = 0;
				int emailNum =  0;
				int emailType = 0;
				mDataIntent = new Intent();
				// Fields for the QR encode intent; contactId goes in first, so the bundle is never
				// empty.
				Bundle mMecardMap = new Bundle();
				mMecardMap.putLong("contactId", contactId);
				while (isTrue) {
					String mimetype = cursor.getString(cursor
							.getColumnIndex("mimetype"));
					if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
						int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
						String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
						String phoneNumber = cursor.getString(cursor
								.getColumnIndex(Phone.NUMBER));
						String typeLabel = Phone.getTypeLabel(mContext.getResources(), type, label).toString();
						// Empty numbers are skipped before the area lookup and never reach any
						// collection.
						if ((StringUtil.isEmpty(phoneNumber))) {
							isTrue = cursor.moveToNext();
							continue;
						}
						PhoneNumberArea instance = PhoneNumberArea.getInstance(mContext);
						String area = instance.getArea(phoneNumber, true);
						// Example: type label "Mobile" with a non-empty area A gives "Mobile(A)";
						// with no area it is just "Mobile", and a label reading "null" is dropped,
						// leaving "(A)" or "".
						StringBuffer tag = new StringBuffer();
						if ((!"null".equalsIgnoreCase(typeLabel) && !StringUtil.isEmpty(typeLabel))) {
							tag.append(typeLabel);
						}
						if (!StringUtil.isEmpty(area)) {
							tag.append("(").append(area).append(")");
						}
						if (map_phoneNumbers == null) {
							map_phoneNumbers = new HashMap<String, String>();
						}
						map_phoneNumbers.put(phoneNumber, tag.toString());

						if (mPhoneNumbers == null) {
							mPhoneNumbers = new ArrayList<String>();
						}
						mPhoneNumbers.add(phoneNumber);
						// Past 20 numbers the bundle stops growing, but the number is already in
						// the map and the list above.
						if (! (phoneNum < 20 && phoneType < 20)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						// The raw LABEL column goes into the bundle here, not the resolved type
						// label used for emails.
						mMecardMap.putString(Contents.PHONE_TYPE_KEYS[phoneType], label);
						mMecardMap.putString(Contents.PHONE_KEYS[phoneNum], massageContactData(phoneNumber));
						phoneNum ++;
						phoneType ++;

					} else if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
						String emailString = cursor.getString(cursor
								.getColumnIndex(Email.DATA));
						int type = cursor.getInt(cursor
								.getColumnIndex(Email.TYPE));
						String label = cursor.getString(cursor.getColumnIndex(Email.LABEL));
						String typeLabel = Email.getTypeLabel(mContext.getResources(), type, label).toString();
						if (StringUtil.isEmpty(emailString)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						if (map_emails == null) {
							map_emails = new HashMap<String, String>();
						}
						// Unlike phones, an email past the 20th is left out of map_emails as well
						// as the bundle.
						if (! (emailType < 20 && emailNum < 20)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						mMecardMap.putString(Contents.EMAIL_TYPE_KEYS[emailType], typeLabel);
						mMecardMap.putString(Contents.EMAIL_KEYS[emailNum], massageContactData(emailString));
						map_emails.put(emailString, typeLabel);
						emailNum ++;
						emailType ++;

					} else if ("vnd.android.cursor.item/website".equals(mimetype)) {
						String websiteString = cursor.getString(cursor
								.getColumnIndex(Website.URL));
						if (StringUtil.isEmpty(websiteString)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						if (array_websites == null) {
							array_websites = new ArrayList<String>();
						}
						array_websites.add(websiteString);
						// A single key, so with several websites the bundle keeps only the last.
						mMecardMap.putString("URL_KEY", websiteString);

					} else if ("vnd.android.cursor.item/nickname".equals(mimetype)) {
						String nickNameString = cursor.getString(cursor
								.getColumnIndex(Nickname.NAME));
						if (StringUtil.isEmpty(nickNameString)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						if (array_nickName == null) {
							array_nickName = new ArrayList<String>();
						}
						array_nickName.add(nickNameString);

					} else if ("vnd.android.cursor.item/im".equals(mimetype)) {
						// Empty IM values are skipped before the protocol and label columns are
						// read.
						String imString = cursor.getString(cursor.getColumnIndex(Im.DATA));
						if(StringUtil.isEmpty(imString)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						int imType = cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL));
						String label = cursor.getString(cursor.getColumnIndex(Im.LABEL));
						String typeLabel = Im.getProtocolLabel(mContext.getResources(), imType,
								label).toString();
						if (map_iMs == null) {
							map_iMs = new HashMap<String, String>();
						}
						map_iMs.put(imString, typeLabel);

					} else if ("vnd.android.cursor.item/postal-address_v2".equals(mimetype)) {
						String addrString = cursor.getString(cursor
								.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));// data1
						int type = cursor.getInt(cursor
								.getColumnIndex(StructuredPostal.TYPE));
						String label = cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
						String typeLabel = StructuredPostal.getTypeLabel(mContext.getResources(), type, label).toString();
						if(StringUtil.isEmpty(addrString)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						if (map_address == null) {
							map_address = new HashMap<String, String>();
						}
						// Single key: the last address row wins in the bundle, while the map keeps
						// every address.
						mMecardMap.putString("postal", massageContactData(addrString));
						map_address.put(addrString, typeLabel);

					} else if ("vnd.android.cursor.item/organization".equals(mimetype)) {
						String companyString = cursor.getString(cursor
								.getColumnIndex(Organization.COMPANY));// data1
						String jobTitleString = cursor.getString(cursor
								.getColumnIndex(Organization.TITLE));
						// Company and job title enter the bundle together and only when the
						// company is non-empty; a title can still be recorded in positions without
						// a company.
						if(!StringUtil.isEmpty(companyString)){
							if (companys == null) {
								companys = new ArrayList<String>();
							}
							companys.add(companyString);
							mMecardMap.putString("company", companyString);
							mMecardMap.putString("job_title", jobTitleString);
						}

						if(!StringUtil.isEmpty(jobTitleString)) {
							if (positions == null) {
								positions = new ArrayList<String>();
							}
							positions.add(jobTitleString);
						}

					} else if ("vnd.android.cursor.item/note".equals(mimetype)) {
						String noteString = cursor.getString(cursor
								.getColumnIndex(Note.NOTE));// data1
						if(StringUtil.isEmpty(noteString)) {
							isTrue = cursor.moveToNext();
							continue;
						}
						if (array_notes == null) {
							array_notes = new ArrayList<String>();
						}
						array_notes.add(noteString);

					} else if ("vnd.android.cursor.item/name".equals(mimetype)) {
						// With several name rows, the last one sets mName and the bundle entry.
						mName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
						if(!StringUtil.isEmpty(mName)) {
							Log.d("same_contact", "name " + mName);
							mMecardMap.putString("name", massageContactData(mName));
						} else {
							// A fixed placeholder keeps the bundle's name entry present when the
							// display name is empty.
							mMecardMap.putString("name", massageContactData("无名称"));
						}
					}  else if ("vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile".equals(mimetype)) {
						String wx_data2 = cursor.getString(cursor
								.getColumnIndex("data2"));
						String wx_data3 = cursor.getString(cursor
								.getColumnIndex("data3"));
						// Only a row whose data2 and data3 match these fixed labels counts; its
						// row _id is kept, the last match winning.
						if (("微信".equals(wx_data2))
								&& (("聊天".equals(wx_data3)) || "发送消息"
										.equals(wx_data3))) {
							mWxChatId = cursor.getLong(cursor
									.getColumnIndex("_id"));
						}
					} else if ("vnd.android.cursor.item/vnd.com.tencent.mm.plugin.sns.timeline".equals(mimetype)) {
						String wx_data2 = cursor.getString(cursor
								.getColumnIndex("data2"));
						String wx_data3 = cursor.getString(cursor
								.getColumnIndex("data3"));
						if (("微信".equals(wx_data2))
								&& (("朋友圈".equals(wx_data3)) || "查看朋友圈"
										.equals(wx_data3))) {
							mWxFriendId = cursor.getLong(cursor
									.getColumnIndex("_id"));
						}
					} else if ("vnd.android.cursor.item/group_membership".equals(mimetype)) {
						long groupRowId = cursor.getLong(cursor
								.getColumnIndex("raw_contact_id"));
						// Group rows from other raw contacts merged into this contact are skipped,
						// as are all group rows when rowId is -1.
						if (groupRowId == -1 || groupRowId != rowId) {
							isTrue = cursor.moveToNext();
							continue;
						}
						// data1 of a membership row is the group's row id, the key into the group
						// table.
						String threadId = cursor.getString(cursor
								.getColumnIndex("data1"));
						// If the group table cannot be loaded, the membership row is ignored.
						if (!isInitGroup()) {
							isTrue = cursor.moveToNext();
							continue;
						}
						// read after isInitGroup(), which may load the group list
						HashMap<String, GroupInfo> mGroupList = ContactsDBReader.mGroupList;
						GroupInfo findGroup = mGroupList.get(threadId);
						if (findGroup != null) {
							String group = findGroup.mGroupTitle;
							if (!StringUtil.isEmpty(group)) {
								if (groupString == null) {
									groupString = new StringBuilder();
								}
								// Titles are joined with a trailing comma that is trimmed after
								// the loop: "A," then "A,B," ends as "A,B".
								groupString.append(group).append(",");
							}
						} else {
							// An unknown group id discards titles collected so far and replaces
							// them with the non-group text; later known groups append after it.
							groupString = new StringBuilder();
							groupString.append(mContext.getResources().getString(R.string.non_group));
						}
					}
					isTrue = cursor.moveToNext();
				}
				// Strips the final comma; the non-group text alone is left unchanged.
				if (null != groupString && !groupString.toString().equals(mContext.getResources().getString(R.string.non_group))
						&& groupString.length() > 0 && groupString.charAt(groupString.length() - 1) == ',') {
					groupString.deleteCharAt(groupString.length() - 1);
				}

				// 封装数据
				if( null!= map_address && map_address.size() > 0){
					// Each collection is passed on only when non-empty, so kinds the contact lacks
					// are never set on the record.
					record.setAddresses(map_address);
				}
				if( null!= map_phoneNumbers && map_phoneNumbers.size() > 0 ){
					record.setPhoneNumbers(map_phoneNumbers);
				}
				if( null!= map_emails && map_emails.size() > 0 ){
					record.setEmails(map_emails);
				}
				if( null!= map_iMs && map_iMs.size() > 0 ){
					record.setiMs(map_iMs);
				}
				if( null!= companys && companys.size() > 0 ){
					record.setCompanys(companys);
				}
				if( null!= positions && positions.size() > 0 ){
					record.setPositions(positions);
				}
				if( null!= array_websites && array_websites.size() > 0 ){
					record.setWebsites(array_websites);
				}
				if( null!= array_notes && array_notes.size() > 0 ){
					record.setNotes(array_notes);
				}
				if( null!= array_nickName && array_nickName.size() > 0 ){
					record.setNicknames(array_nickName);
				}
				if(!StringUtil.isEmpty(mName)){
					record.setName(mName);
				}
				if( mWxFriendId != -1){
					record.setWxFriendId(mWxFriendId);
				}
				if( mWxChatId != -1){
					record.setWxChatId(mWxChatId);
				}

				// Cleared first so the previous call's URI cannot carry into this record.
				mRowPhoneLookUpUri = null;
				if(rowId != -1){
					mRowPhoneLookUpUri = getRowLookUpUri(rowId);
				}

				if(mRowPhoneLookUpUri != null){
					// Ringtone and lookup URI are set only when a raw contact was found.
					String ringName = getRing(mRowPhoneLookUpUri, contactId);
					if(!StringUtil.isEmpty(ringName)) {
						record.setRingtongName(ringName);
					}
					record.setRowLookupUri(mRowPhoneLookUpUri);
				}

				if( null!= groupString && groupString.length() > 0 ){
					String subGroup = groupString.toString();
					if(!StringUtil.isEmpty(subGroup)){
						record.setGroupName(subGroup);
					}
				}

				// The blacklist check runs only when there is at least one number; otherwise the
				// flag is set false directly.
				if( null!= mPhoneNumbers && mPhoneNumbers.size() > 0 ){
					record.setArrayphoneNumbers(mPhoneNumbers);
					boolean isBlack = ContactsDBReader.isInBlackList(mContext, mPhoneNumbers);
					record.setInBlackList(isBlack);
				} else {
					record.setInBlackList(false);
				}

				// True on every call because the bundle holds contactId, so each record gets an
				// intent asking for a QR code with USE_VCARD false.
				if(mMecardMap != null && mMecardMap.size() > 0){
					mDataIntent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
					mDataIntent.putExtra("ENCODE_DATA", mMecardMap);
					if(!StringUtil.isEmpty(mName)){
						mDataIntent.putExtra("name", mName);
					}
					mDataIntent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
					mDataIntent.putExtra("USE_VCARD", false);
					record.setIntent(mDataIntent);
				}
				// Set without a null check on the returned bitmap.
				Bitmap photo = ContactsDBReader.getPhotoByContactId(mContext, contactId);
				record.setPhoto(photo);
				Log.d("same_contact","_______________");
			}
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}

		return record;
	}

	/**
	 * Returns, for each id with two or more non-empty phone numbers, those numbers in row order;
	 * ids with zero or one number are left out. Example: ids {5, 9} where 5 has one number and 9
	 * has two give {9: [n1, n2]}. The bar is set to the index before each id is read, 0 then 1
	 * here, never reaching the id count. Repeated ids collapse into one key.
	 */
	public Map<Long,ArrayList<String>> getAllNumbers(long contactId[],RoundProgressBar progressBar) {
		Map<Long,ArrayList<String>> map = new HashMap<>();
		int progress = 0;
		for (long id : contactId) {
			Log.d("same_contact","_____________");
			progressBar.setProgress(progress++);
			Uri uri = getContactUri(id);
			uri = getMethodUri(uri);
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(uri, ContactsDBReader.DATA_PROJECTION, null, null, null);
				if ((cursor != null) && (cursor.getCount() > 0)) {
					boolean isTrue = cursor.moveToFirst();
					ArrayList<String> numbers = new ArrayList<>();
					while (isTrue) {
						String mimetype = cursor.getString(cursor
								.getColumnIndex("mimetype"));
						if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
							String phoneNumber = cursor.getString(cursor
									.getColumnIndex(Phone.NUMBER));
							if (phoneNumber!=null && phoneNumber.length() > 0) {
								numbers.add(phoneNumber);
							    Log.d("same_contact", "phoneNumber " + phoneNumber);
							}
						}
						isTrue = cursor.moveToNext();
					}
					if (numbers!=null && numbers.size() >1) {
						map.put(id, numbers);
					}
				}
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			Log.d("same_contact","_____________");
		}
		return map;
	}

	/**
	 * @return 是否初始化和本地分组
	 */
	private boolean isInitGroup() {
		// The group table is a static field on ContactsDBReader, loaded on first need and shared
		// afterwards; false only when loading still leaves it null.
		if (null == ContactsDBReader.mGroupList) {
			ContactsDBReader.getGroupHash(mContext.getContentResolver());
		}
		if (null == ContactsDBReader.mGroupList) {
			return false;
		}
		return true;
	}

	/**
	 * 获取联系人的自定义铃声
	 *
	 * @param rowLookUpUri
	 * @param id
	 * @return 联系人的自定义铃声
	 */
	private String getRing(Uri rowLookUpUri, long id) {
		// Stays null when the lookup query finds no row; becomes the default-ringtone string when
		// the custom ringtone column is null; otherwise the ringtone's title, or the raw URI
		// string if RingtoneManager cannot resolve it.
		String customRington = null;
		Uri uri = getContactUri(id);
		if (null != uri) {
			Cursor ringCursor = mContext.getContentResolver().query(rowLookUpUri, new String[] {
					Contacts.CUSTOM_RINGTONE, Contacts.SEND_TO_VOICEMAIL}, null, null, null);
			try {
				if (ringCursor.moveToFirst()) {
					customRington = ringCursor.getString(0);
					// 无自定义铃声
					if (customRington == null) {
						customRington = mContext.getResources().getString(R.string.moren);
					} else {
						Uri ringtoneUri = Uri.parse(customRington);
						Ringtone ringtone = RingtoneManager.getRingtone(mContext, ringtoneUri);
						if (ringtone != null) {
							customRington = ringtone.getTitle(mContext);
						}
					}
				}
			} finally {
				ringCursor.close();
			}
		}
		return customRington;

	}

	/**
	 * 获取联系人主URI
	 *
	 * @param id
	 * @return 联系人主URI
	 */
	private Uri getContactUri(long id) {
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	/**
	 * 获取联系人附加URI
	 *
	 * @param contactUri
	 * @return 联系人附加URI
	 */
	private Uri getMethodUri(Uri contactUri) {
		return Uri.withAppendedPath(contactUri, "data");
	}

	/**
	 * getInfo treats -1 from this as having no raw contact.
	 */
	private long getRowId(long id){
		return ContactsUtils.queryForRawContactId(mContext.getContentResolver(), id);
	}

	private Uri getRowUri(long rowId){
		return ContentUris.withAppendedId(RawContacts.CONTENT_URI, rowId);
	}

	private Uri getRowLookUpUri(long rowId){
		// Turns the raw contact's URI into the aggregate contact's lookup URI.
		return RawContacts.getContactLookupUri(mContext.getContentResolver(), getRowUri(rowId));
	}

	/**
	 * Replaces line feeds (char 10) and carriage returns (char 13) with spaces, keeping each value
	 * on one line; "a\r\nb" becomes "a  b" with two spaces. Input must be non-null, which getInfo
	 * ensures by checking emptiness first.
	 */
	private static String massageContactData(String data) {
		if (data.indexOf(10) >= 0) {
			data = data.replace("\n", " ");
		}
		if (data.indexOf(13) >= 0) {
			data = data.replace("\r", " ");
		}
		return data;

	}
}
