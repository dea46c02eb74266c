/*
 * Reads the chosen contacts from the Android contacts provider in the background, turns each raw
 * contact into a JSON card of Base64-encoded fields, gzip-compresses the card array and hands a
 * backup request to BackupActivity.httpSend. onPreExecute broadcasts the stop action,
 * doInBackground builds the cards through getContactsNoPhoto, which passes each data row by MIME
 * type to a send helper, and onPostExecute broadcasts the same action with is_run set to true.
 * Multi-valued fields such as emails, phones, URLs, addresses and groups are kept on a card as
 * JSON strings that each helper parses, appends to and writes back, so repeated rows of one kind
 * build up. The wait dialog's progress rises by one for each contact id processed.
 */
package com.bririvia.bohaojingling.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.EntityIterator;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bririvia.bohaojingling.BackupActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import android.util.Base64;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WeakAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer is the progress unit sent to onProgressUpdate, and BackupActivity is the target handed
 * to each callback.
 */
public class UploadContactsTask extends WeakAsyncTask<Void, Integer, Void, BackupActivity>{
	
	private static final String KEY_CARD_INFO = "CardInfo"; // 联系人的属性
	private static final String KEY_CONTACT_COUNT = "ContactCount"; // 联系人的总数目
	/**
	 * Sent under the "method" key of the request, next to "sid" and "body".
	 */
	private static final String METHOD_BACKUP = "App.ContactsBackup/Backup";
	
	private NotificationManager notifyMgr;
	private final int mTotalCountContactsToReceive;
	/**
	 * Contact ids to back up, in the order they are queried; each id advances the progress bar by
	 * one step.
	 */
	long[] mContactId2Send = null;
	String[] mReceiversId = null;
	/**
	 * Display name from the most recent StructuredName row read, overwritten row by row across all
	 * contacts.
	 */
	String mCurrentDisplayName = null;
	String mPutString = null; // 保存要发送的数据
	/**
	 * Session id, written into the request under "sid".
	 */
	String mSid ;
	private int currentCount = 0;
	private Activity mActivity;

	// 构造方法
	public UploadContactsTask(BackupActivity aTarget, long[] contactId2Send, String sid) {
		// The id array must be non-null, since its length is read right away.
		super(aTarget);
		mActivity = aTarget;
		mTotalCountContactsToReceive = contactId2Send.length;
		mContactId2Send = contactId2Send;
		mSid = sid;
	}
	/**
	 * 发送广播,关闭动态接收
	 */
	@Override
	protected void onPreExecute(BackupActivity aTarget) {
		// 发送一个广播,关闭动态接收
		Intent intent = new Intent("com.bririvia.bohaojingling.stop_recieve");
		// onPostExecute sends this same action again with is_run set to true, so the two
		// broadcasts bracket the reading of contacts.
		aTarget.sendBroadcast(intent);
	}
	/**
	 * 在后台打包联系人并上传到服务器
	 */
	@Override
	protected Void doInBackground(BackupActivity aTarget, Void... aParams) {
		// 将备份的联系人信息封装成一个个JSONOject保存到JSONArray中
		JSONArray jArr = getContactsNoPhoto(mContactId2Send,aTarget);
		// 对JSONArray对象进行gzip压缩
		String compressedCardInfo = StringUtil.compressByGzip(jArr.toString());
		// An empty string means compression produced nothing; in that case no request is built or
		// sent, and the error is shown on the UI thread.
		if(TextUtils.isEmpty(compressedCardInfo)){
			// The dialog and the Toast belong to the UI, so this work is posted to the UI thread
			// rather than run on the background thread.
			aTarget.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// no reply will come to close the wait dialog, which cannot be cancelled
					aTarget.mAddBackupWaitDlg.dismiss();
					Toast.makeText(aTarget, R.string.backup_compress_error, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// 将要备份的数据全部封装到JSONObject中
			JSONObject msg = new JSONObject();
			// The body carries the compressed card array and the number of cards in it.
			JSONObject msgBody = new JSONObject();
			try {
				msgBody.put(KEY_CARD_INFO, compressedCardInfo);
				// This counts cards, not ids: a contact with two raw contacts yields two cards,
				// and an id with no rows yields none.
				msgBody.put(KEY_CONTACT_COUNT, jArr.length());
				
			    msg.put("body", msgBody);
			    msg.put("sid", mSid);
			    msg.put("method", METHOD_BACKUP);
			} catch (JSONException e) {
				Log.e("upload", "JSONException: ", e);
			}
			// Keeps the serialized request on the task.
			mPutString = msg.toString();
			// 发送封装好的联系人信息到服务器
			// 服务器的回复由 BackupActivity 的 ADD_BACKUP 处理(关闭进度框)
			aTarget.httpSend(msg);
		}
		// The result type is Void, so onPostExecute always receives null.
		return null;
	}

	/** 获取联系人，除了头象 */
	public JSONArray getContactsNoPhoto(final long[] contactID, Context context) {
		JSONArray jArr = null;
		// A null or empty id array yields null rather than an empty JSONArray.
		if (contactID == null || contactID.length < 1) {
			return null;
		}
		String selection;
		StringBuilder sb = new StringBuilder();
		sb.append(ContactsContract.Data.CONTACT_ID).append(" in (")
				.append(contactID[0]);
		for (int i = 1; i < contactID.length; i++) {
			sb.append(',').append(contactID[i]);
		}
		sb.append(")");
		selection = sb.toString();
		jArr = new JSONArray();
		// One query per id against RawContactsEntity, filtered by contact_id; each row there is
		// one data row joined with its raw contact.
		for (int i = 0; i < contactID.length; i++) {
			// newEntityIterator groups the rows by raw contact, so each Entity is one raw contact
			// together with all of its data rows as sub-values.
			final EntityIterator ei = RawContacts.newEntityIterator(context
					.getContentResolver()
					.query(ContactsContract.RawContactsEntity.CONTENT_URI,
							null, "contact_id=" + contactID[i], null, null));

			try {
				// 循环每个实体类
				while (ei.hasNext()) {
					Entity entity = ei.next();
					int emailCount = 0;
					// One card per raw contact, not per contact, so every data row of that raw
					// contact lands on the same card.
					JSONObject jNameCard = new JSONObject();
					try {
						for (NamedContentValues subval : entity.getSubValues()) {
							ContentValues cv = subval.values;
							// Rows with no MIME type cannot be matched to a helper and are
							// skipped.
							String mimeType = cv.getAsString(ContactsContract.Data.MIMETYPE);
							if (mimeType == null) {
								continue;
							}
							if (mimeType
									.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {	
								sendEmail(cv, emailCount, jNameCard);
								emailCount++;
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
								sendNickname(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
								this.sendWebpage(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
								sendPhone(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
								// If several StructuredName rows occur, the last one processed
								// sets the display name.
								mCurrentDisplayName = sendStructuredName(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
								sendOnePostal(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
								sendOrganization(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
								sendNote(cv, jNameCard);
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
								// 头象不发送
							} else if (mimeType
									.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
								// 发送组信息
								sendGroup(cv, jNameCard);
							}
						} // 结束逐个实体类循环
						// Every card is stamped with a "dataversion" field, Base64-encoded like
						// the other values.
						jNameCard.put("dataversion",Base64.encodeToString(("0001").getBytes(), Base64.NO_WRAP));
 					
						// A card is added only when no JSONException was thrown while filling it;
						// a failing card is dropped and the loop goes on with the next raw
						// contact.
						jArr.put(jNameCard);
					} catch (JSONException e) {
						Log.e("tag", "sendContactsNoPhoto : ", e);
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// Closing the iterator in finally releases the underlying cursor even when reading
				// stops early.
				if (ei != null) {
					ei.close();
				}
			
			}
			// Progress goes up by one per id, whatever the number of cards it produced; with three
			// ids the dialog advances three steps.
			publishProgress(1);
		} // 结束逐个联系人循环
		return jArr;
	}

	

	private void sendPhoto(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		if (cv.containsKey(Photo.PHOTO)) {
			byte[] b = cv.getAsByteArray(Photo.PHOTO);
			String pic = Base64.encodeToString(b, Base64.NO_WRAP);
			userNameCard.put("image", pic);
		}
	}

	/**
	 * "demails" holds a JSON string of flat address and label pairs; for a home row followed by a
	 * work row, the second call parses ["addr1","label1"] and writes back four elements.
	 */
	private void sendEmail(ContentValues cv, int count, JSONObject userNameCard)
			throws JSONException {
		// emails: [emial1, type1,...]
		org.json.simple.JSONArray array = null;
		if (userNameCard.has("demails")) {
			// 由于出现多个属性，所以必须先将已有的取出来，然后将新的加上，最后放回去
			JSONParser parser = new JSONParser();
			try {
				
				array = (org.json.simple.JSONArray) parser.parse(userNameCard
						.getString("demails"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			userNameCard.remove("demails");
		} else {
			array = new org.json.simple.JSONArray();
		}
		// A null address makes getBytes throw, and the catch then stores an empty string so that
		// each address still has a label after it.
		String emailAddr = cv.getAsString(Email.DATA1);
		try {
			emailAddr = Base64.encodeToString(emailAddr.getBytes(),
					Base64.NO_WRAP);
			array.add(emailAddr);
		} catch (NullPointerException e) {
			array.add("");
		}
 
		String label;
		// 设置标签类型
		if (cv.containsKey(Email.TYPE)
				&& (cv.getAsInteger(Email.TYPE) != null)) {
			int labelId = cv.getAsInteger(Email.TYPE);
			// 1 and 2 are Email.TYPE_HOME and Email.TYPE_WORK; any other type, or a missing or
			// null type, gets the Other label.
			if (labelId == 1) {
				label = "_$!<Home>!$_";// 家
			} else if (labelId == 2) {
				label = "_$!<Work>!$_";// 公司
			} else {
				label = "_$!<Other>!$_";// 其他
			}
			// Labels are Base64-encoded just like the values, so a reader decodes both in the same
			// way.
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);
		} else {
			label = "_$!<Other>!$_";
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);
		}
		// The array is stored as a string, not as a nested JSON array, which is why the next call
		// has to parse it again.
		String jsonString = array.toJSONString();
		userNameCard.put("demails", jsonString);
	}

	/**
	 * Group titles are looked up by row id in the shared group list; if the list is null or has no
	 * match, "dgroups" is written back with the titles collected so far.
	 */
	private void sendGroup(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		org.json.simple.JSONArray array = null;
		if (userNameCard.has("dgroups")) {
			JSONParser parser = new JSONParser();
			try {
				
				array = (org.json.simple.JSONArray) parser.parse(userNameCard
						.getString("dgroups"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			userNameCard.remove("dgroups"); 
		} else {
			array = new org.json.simple.JSONArray();
		}
		long groupId = cv.getAsLong(GroupMembership.GROUP_ROW_ID);
		// 如果当前联系人已分组，则加载组名信息
		String groupTitle = null;
		// 在接收者收到的数据中加上这个联系人的组名
		HashMap<String, ContactsDBReader.GroupInfo> groupList = 
				ContactsDBReader.mGroupList;
		// The map is keyed by strings, so every entry is scanned and mGroupID is compared; if
		// several entries match, the last one visited in iteration order wins.
		if (groupList != null) {
			Set<String> groupIdSet = groupList.keySet();
			Iterator<String> i = groupIdSet.iterator();
			GroupInfo group;
			String groupIdKey;
			while (i.hasNext()) {
				groupIdKey = i.next();
				group = groupList.get(groupIdKey);
				if (group.mGroupID == groupId) {
					groupTitle = group.mGroupTitle;
				}
			}
		}
		// The group title is added as it is, without Base64, and groups carry no label entries, so
		// "dgroups" is a plain list of titles.
		if (!StringUtil.isEmpty(groupTitle)) {
			array.add(groupTitle);
		}
		String jsonString = array.toJSONString();
		userNameCard.put("dgroups", jsonString);
	}

	@SuppressLint("InlinedApi")
	private void sendOnePostal(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		org.json.simple.JSONArray array = null;
		if (userNameCard.has("daddresses")) {
			JSONParser parser = new JSONParser();
			try {
				
				array = (org.json.simple.JSONArray) parser.parse(userNameCard
						.getString("daddresses"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			userNameCard.remove("daddresses");
		} else {
			array = new org.json.simple.JSONArray();
		}
		// 一个地址为一组，格式为[[address1(,type1)],...]
		org.json.simple.JSONArray addressArray = new org.json.simple.JSONArray();
		if (cv.containsKey(StructuredPostal.CITY)) {
			String city = cv.getAsString(StructuredPostal.CITY);
			if (!StringUtil.isEmpty(city)) {
				city = Base64.encodeToString(city.getBytes(), Base64.NO_WRAP);
				addressArray.add(city);
				String label = "City";
				label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
				addressArray.add(label);
			}
		}
		if (cv.containsKey(StructuredPostal.COUNTRY)) {
			String country = cv.getAsString(StructuredPostal.COUNTRY);
			if (!StringUtil.isEmpty(country)) {
				country = Base64.encodeToString(country.getBytes(),
						Base64.NO_WRAP);
				addressArray.add(country);
				String label = "Country";
				label = Base64
						.encodeToString(label.getBytes(), Base64.NO_WRAP);
				addressArray.add(label);
			}
		}
		if (cv.containsKey(StructuredPostal.POSTCODE)) {
			String postcode = cv.getAsString(StructuredPostal.POSTCODE);
			if (!StringUtil.isEmpty(postcode)) {
				postcode = Base64.encodeToString(postcode.getBytes(),
						Base64.NO_WRAP);
				addressArray.add(postcode);
				String label = "ZIP";
				label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
				addressArray.add(label);
			}
		}
		if (cv.containsKey(StructuredPostal.REGION)) {
			String region = cv.getAsString(StructuredPostal.REGION);
			if (!StringUtil.isEmpty(region)) {
				region = Base64.encodeToString(region.getBytes(), Base64.NO_WRAP);
				addressArray.add(region);
				String label = "State";
				label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
				addressArray.add(label);
			}
		}
		if (cv.containsKey(StructuredPostal.STREET)) {
			String street = cv.getAsString(StructuredPostal.STREET);
			if (!StringUtil.isEmpty(street)) {
				street = Base64
						.encodeToString(street.getBytes(), Base64.NO_WRAP);
				addressArray.add(street);
				String label = "Street";
				label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
				addressArray.add(label);
			}
		}

		// The inner array is appended even when every part was empty, so each postal row always
		// adds exactly two entries to "daddresses".
		array.add(addressArray);
		String label;
		// 设置标签类型
		if (cv.containsKey(StructuredPostal.TYPE)
				&& (cv.getAsInteger(StructuredPostal.TYPE) != null)) {
			int labelId = cv.getAsInteger(StructuredPostal.TYPE);
			// 1 and 2 are StructuredPostal.TYPE_HOME and TYPE_WORK; anything else, or a missing
			// type, maps to Other.
			if (labelId == 1) {
				label = "_$!<Home>!$_";// 家
			} else if (labelId == 2) {
				label = "_$!<Work>!$_";// 公司
			} else {
				label = "_$!<Other>!$_";// 其他
			}
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);

		} else {
			label = "_$!<Other>!$_";
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);

		}
		String jsonString = array.toJSONString();
		userNameCard.put("daddresses", jsonString);

	}

	@SuppressLint("InlinedApi")
	private String sendStructuredName(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		String displayName = null;
		// 姓名

		if (cv.containsKey(StructuredName.FAMILY_NAME)) {
			// Each name part is written only when its column is present, so a card can lack any of
			// lastname, firstname or middlename.
			userNameCard.put(
					"lastname",
					Base64.encodeToString(cv
							.getAsString(StructuredName.FAMILY_NAME).getBytes(),
							Base64.NO_WRAP));
		}
		if (cv.containsKey(StructuredName.GIVEN_NAME)) {
			userNameCard.put(
					"firstname",
					Base64.encodeToString(cv
							.getAsString(StructuredName.GIVEN_NAME).getBytes(),
							Base64.NO_WRAP));
		}
		if (cv.containsKey(StructuredName.MIDDLE_NAME)) {
			userNameCard.put(
					"middlename",
					Base64.encodeToString(cv
							.getAsString(StructuredName.MIDDLE_NAME)
							.getBytes(), Base64.NO_WRAP));
		}
		// prefix
		if (cv.containsKey(StructuredName.PREFIX)) {
		}
		// suffix
		if (cv.containsKey(StructuredName.SUFFIX)) {
		}
		if (cv.containsKey(StructuredName.PHONETIC_FAMILY_NAME)) {
		}
		if (cv.containsKey(StructuredName.PHONETIC_GIVEN_NAME)) {
		}
		// The display name is returned unencoded and is never written to the card.
		if (cv.containsKey(StructuredName.DISPLAY_NAME)) {
			displayName = cv.getAsString(StructuredName.DISPLAY_NAME);
		}
		return displayName;

	}

	@SuppressLint("InlinedApi")
	private void sendOrganization(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		// These fields are single values; a second Organization row replaces the earlier values
		// for any key it contains.
		if (cv.containsKey(Organization.TITLE)) { // jobtitle
			userNameCard.put(
					"jobtitle",
					Base64.encodeToString(cv.getAsString(Organization.TITLE)
							.getBytes(), Base64.NO_WRAP));
		}
		if (cv.containsKey(Organization.COMPANY)) { // organization
			userNameCard.put(
					"organization",
					Base64.encodeToString(cv.getAsString(Organization.COMPANY)
							.getBytes(), Base64.NO_WRAP));
		}
		if (cv.containsKey(Organization.DEPARTMENT)) {
			userNameCard.put(
					"department",
					Base64.encodeToString(
							cv.getAsString(Organization.DEPARTMENT).getBytes(),
							Base64.NO_WRAP));
		}
		if (cv.containsKey(Organization.OFFICE_LOCATION)) {
		}

	}

	private void sendNickname(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		// A later Nickname row overwrites an earlier one, since put replaces the existing key.
		if (cv.containsKey(Nickname.NAME)) { // Nickname
			userNameCard.put(
					"nickname",
					Base64.encodeToString(cv.getAsString(Nickname.NAME)
							.getBytes(), Base64.NO_WRAP));
		}
	}

	private void sendWebpage(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		org.json.simple.JSONArray array = null;
		if (userNameCard.has("durls")) {
			JSONParser parser = new JSONParser();
			try {
				
				array = (org.json.simple.JSONArray) parser.parse(userNameCard
						.getString("durls"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			userNameCard.remove("durls");
		} else {
			array = new org.json.simple.JSONArray();
		}
		String urlAddress = null;

		// "durls" uses the same flat pairs of URL and label as emails and phones.
		urlAddress = cv.getAsString(Website.URL);
		urlAddress = Base64.encodeToString(urlAddress.getBytes(), Base64.NO_WRAP);
		array.add(urlAddress);

		// 设置标签类型
		String label;
		if (cv.containsKey(Website.TYPE)
				&& (cv.getAsInteger(Website.TYPE) != null)) {
			int labelId = cv.getAsInteger(Website.TYPE);
			// Website type constants are used here, so HOMEPAGE, HOME and WORK get their own
			// labels and every other type falls back to Other.
			if (labelId == Website.TYPE_HOMEPAGE) {
				label = "_$!<HomePage>!$_"; // 首页
			} else if (labelId == Website.TYPE_HOME) {
				label = "_$!<Home>!$_"; // 家
			} else if (labelId == Website.TYPE_WORK) {
				label = "_$!<Work>!$_"; // 公司
			} else {
				label = "_$!<Other>!$_"; // 其他
			}
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);
		} else {
			label = "_$!<Other>!$_";
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);
		}
		String jsonString = array.toJSONString();
		userNameCard.put("durls", jsonString);
	}

	private void sendNote(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		if (cv.containsKey(Note.NOTE)) {
			String note = cv.getAsString(Note.NOTE);
			// Line feeds become CRLF before encoding, so "a\nb" is sent as Base64 of "a\r\nb"; a
			// later Note row overwrites the earlier note.
			note = note.replaceAll("\n", "\r\n");
			userNameCard.put("note",
					Base64.encodeToString(note.getBytes(), Base64.NO_WRAP));
		}

	}

	private void sendPhone(ContentValues cv, JSONObject userNameCard)
			throws JSONException {
		org.json.simple.JSONArray array = null;
		if (userNameCard.has("dphones")) {
			JSONParser parser = new JSONParser();
			try {
				
				array = (org.json.simple.JSONArray) parser.parse(userNameCard
						.getString("dphones"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			userNameCard.remove("dphones");
		} else {
			array = new org.json.simple.JSONArray();
		}
		// A null number is caught below and stored as an empty string, which keeps the number and
		// label pairs aligned.
		String phoneNumber = cv.getAsString(Phone.NUMBER);
		try {
			phoneNumber = Base64.encodeToString(phoneNumber.getBytes(),
					Base64.NO_WRAP);
			array.add(phoneNumber);
		} catch (NullPointerException e) {
			String phoneNumber1 = "";
			array.add(phoneNumber1);
		}
		String label;
		if (cv.containsKey(Phone.TYPE)
				&& (cv.getAsInteger(Phone.TYPE) != null)) {
			int labelId = cv.getAsInteger(Phone.TYPE);
			// Only the seven listed types get their own label; any other type, such as assistant
			// or car, is labelled Other.
			switch (labelId) {
			case Phone.TYPE_FAX_WORK:
				label = "_$!<WorkFAX>!$_"; // 公司传真
				break;
			case Phone.TYPE_HOME:
				label = "_$!<Home>!$_"; // 家
				break;
			case Phone.TYPE_WORK:
				label = "_$!<Work>!$_"; // 公司固话
				break;
			case Phone.TYPE_MOBILE:
				label = "_$!<Mobile>!$_";// 移动电话
				break;
			case Phone.TYPE_FAX_HOME:
				label = "_$!<HomeFAX>!$_"; // 家庭传真
				break;
			case Phone.TYPE_PAGER:
				label = "_$!<Pager>!$_"; // 传呼机
				break;
			case Phone.TYPE_COMPANY_MAIN:
				label = "_$!<Main>!$_"; // 总机
				break;
			default:
				label = "_$!<Other>!$_";
				break;
			}
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);
		} else {
			label = "_$!<Other>!$_";
			label = Base64.encodeToString(label.getBytes(), Base64.NO_WRAP);
			array.add(label);
		}
		// As with emails, the pairs are stored as a string and parsed again when the next phone
		// row arrives.
		String jsonString = array.toJSONString();
		userNameCard.put("dphones", jsonString);
	}
	/**
	 * 对话框数值累加
	 */
	@Override
	protected void onProgressUpdate(Integer... aValues) {
		 // Runs on the UI thread with the values passed to publishProgress, which is always 1 in
		 // this class.
		 BackupActivity target = (BackupActivity) mTarget.get();	 
		 // The dialog may be null, in which case the update is simply skipped.
		 if (target.mAddBackupWaitDlg != null) {
			  target.mAddBackupWaitDlg.incrementProgressBy(aValues[0]);
		  }
	}

	/**
	 * The is_run extra is what tells this broadcast apart from the one in onPreExecute, which
	 * sends the same action without it.
	 */
	@Override
	protected void onPostExecute(BackupActivity aTarget, Void aResult) {
		// 联系人已读完,重新打开动态接收
		aTarget.sendBroadcast(new Intent("com.bririvia.bohaojingling.stop_recieve").putExtra("is_run", true));
	}	
	
}
