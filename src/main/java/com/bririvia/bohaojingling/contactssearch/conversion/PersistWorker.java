/*
 * Keeps the persisted contact records and the PinyinSearch index in step with the system contacts.
 * getChangesList walks every contact row, calling update for each, then removes index entries and
 * records whose ids were not seen. It stores the ids that were inserted, updated and deleted under
 * three preference keys. build forces the same work for a single id without recording it as a
 * change. Each pass shares the mInserted and mUpdated buffers, which are cleared at the start of
 * getChangesList.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * 让持久化的联系人记录（Addressbook.Person）和 PinyinSearch 的内存索引跟上通讯录：
 * 新增的联系人加入，raw contact 或版本号、姓名、头像变了的重新生成，已删除的去掉。
 * PinyinSearch 的 persist-interrupted 标志置位时中途返回。
 */
public class PersistWorker {
	/**
	 * update reads these columns by position (0 id, 1 name, 2 times contacted, 3 has phone, 4
	 * photo id), so reordering this array breaks it.
	 */
	private static final String[] CONTACTS_PROJECTION = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME, Contacts.TIMES_CONTACTED,
			Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID };
	private static final String[] DATA_PROJECTION = new String[] { Data.MIMETYPE, Data.DATA1 };

	private static PersistWorker sInstance;
	private final Context mContext;
	private final PinyinSearch mPinyinSearch;
	private final PreferenceUtil mPreferenceUtil;
	/** ids ("id|id|") of the contacts added and changed in this pass, for CommonService's cloud sync */
	private final StringBuilder mInserted = new StringBuilder(), mUpdated = new StringBuilder();

	private PersistWorker(Context context) {
		mContext = context;
		mPinyinSearch = PinyinSearch.getInstance(context);
		mPreferenceUtil = PreferenceUtil.getInstance(context);
	}

	public static synchronized PersistWorker getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new instance is made when the application context differs from the cached one, so the
		// singleton always holds the current application context.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PersistWorker(app);
		}
		return sInstance;
	}

	/**
	 * 服务启动后的第一遍重建全部索引节点；以后只重建姓名变了的。
	 */
	public void getChangesList(boolean firstPassAfterServiceCreate) {
		Cursor c = mContext.getContentResolver().query(Contacts.CONTENT_URI,
				CONTACTS_PROJECTION, null, null, null);
		if (c == null) {
			return;
		}
		// Collects every contact id seen in this pass; any index entry missing from it afterwards
		// is treated as deleted.
		HashSet<Long> present = new HashSet<Long>();
		// Clears the buffers per pass; because saveChanges skips empty buffers, a pass with no
		// inserts leaves the previously saved "contact_insert" value in place.
		mInserted.setLength(0);
		mUpdated.setLength(0);
		try {
			while (c.moveToNext()) {
				// An interrupted pass returns before the deletion sweep and before anything is
				// saved, so this pass deletes nothing and records no changes; the finally block
				// still closes the cursor.
				if (mPinyinSearch.isPersistInterrupted()) {
					return;
				}
				present.add(update(c, firstPassAfterServiceCreate, false));
			}
		} finally {
			c.close();
		}
		Map<Long, PinyinSearch.ContactInfoNode> index = mPinyinSearch.getContactInfo();
		StringBuilder deleted = new StringBuilder();
		// Iterates over a copy of the keys because entries are removed from the map inside the
		// loop.
		for (Long contactId : new ArrayList<Long>(index.keySet())) {
			if (!present.contains(contactId)) {
				// Removes the node and any highlight position; the name argument is ignored by
				// delPinyinDict.
				mPinyinSearch.delPinyinDict(null, contactId);
				mPreferenceUtil.deletePerson(contactId);
				// Ids are joined with a trailing separator, e.g. ids 12 and 34 give "12|34|".
				deleted.append(contactId).append('|');
			}
		}
		saveChanges("contact_insert", mInserted);
		saveChanges("contact_updated", mUpdated);
		saveChanges("contact_deleted", deleted);
	}

	private void saveChanges(String key, StringBuilder ids) {
		if (ids.length() > 0) {
			mPreferenceUtil.save(key, ids.toString());
		}
	}

	/** 立即重建一个联系人的记录和索引 */
	public void build(long contactId) {
		Cursor c = mContext.getContentResolver().query(Contacts.CONTENT_URI,
				CONTACTS_PROJECTION, Contacts._ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (c == null) {
			return;
		}
		try {
			if (c.moveToNext()) {
				// Both flags are true, so the node is always rebuilt, the record is always
				// rewritten, and the id is not added to mInserted or mUpdated.
				update(c, true, true);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Refreshes one contact from the current cursor row and returns its id. The index node is
	 * rebuilt when rebuildNode is set, when the node is absent, or when the name changed. The
	 * persisted record is rewritten when persist is set, when no record exists, or when the raw
	 * id, version, photo id or name differs from the stored one.
	 */
	private long update(Cursor c, boolean rebuildNode, boolean persist) {
		ContentResolver cr = mContext.getContentResolver();
		long contactId = c.getLong(0);
		String name = c.getString(1);
		int timesContacted = c.getInt(2);
		boolean hasPhone = c.getInt(3) > 0;
		long photoId = c.getLong(4);

		PinyinSearch.ContactInfoNode node = mPinyinSearch.getContactInfo().get(contactId);
		String fuzzyString;
		// When the name is unchanged, the pinyin readings are reused and only the contact count
		// and has-phone flag are updated in place on the existing node.
		if (rebuildNode || node == null || !TextUtils.equals(name, node.name)) {
			fuzzyString = mPinyinSearch.putContact(contactId, name, hasPhone, timesContacted);
		} else {
			node.contactedNumber = timesContacted;
			node.hasPhone = hasPhone;
			fuzzyString = node.pinyin;
		}

		// Element 0 is compared with the stored raw id and element 1 with the stored version.
		long[] rawIdAndVersion = ContactsDBReader.getRawContactIdAndVersion(cr, contactId);
		Addressbook.Person person = mPreferenceUtil.getPerson(contactId);
		// Example: the stored version is 3 and the raw contact now reports 4, so the record is
		// rebuilt and, during a full pass, the id is appended to mUpdated.
		if (persist || person == null || person.getRawId() != rawIdAndVersion[0]
				|| person.getVersion() != rawIdAndVersion[1] || person.getPhotoId() != photoId
				|| !TextUtils.equals(name, person.getDisplayName())) {
			// Outside build(), a contact with no stored record counts as inserted and any other
			// rewritten contact counts as updated.
			if (!persist) {
				(person == null ? mInserted : mUpdated).append(contactId).append('|');
			}
			PinyinSearch.ContactInPersist memory = new PinyinSearch.ContactInPersist();
			memory.fuzzyString = fuzzyString;
			memory.fullName = name;
			memory.photoId = photoId;
			memory.rawId = rawIdAndVersion[0];
			memory.version = rawIdAndVersion[1];
			// Fresh collections each time, so the new record holds only the data rows that exist
			// now and nothing from the old record.
			memory.phoneNumber = new ArrayList<String>();
			memory.phoneNumberArea = new ArrayList<String>();
			memory.groupIdSet = new HashSet<Long>();
			PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(mContext);
			Cursor data = cr.query(Data.CONTENT_URI, DATA_PROJECTION, Data.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactId) }, null);
			if (data != null) {
				try {
					while (data.moveToNext()) {
						String mimetype = data.getString(0);
						String value = data.getString(1);
						// Rows with an empty DATA1 contribute nothing.
						if (TextUtils.isEmpty(value)) {
							continue;
						}
						if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
							memory.phoneNumber.add(value);
							// Areas are deduplicated, so two numbers from the same area yield one
							// area entry.
							String area = phoneNumberArea.getArea(value, false);
							if (!TextUtils.isEmpty(area) && !memory.phoneNumberArea.contains(area)) {
								memory.phoneNumberArea.add(area);
							}
						} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
							// Only the first email and first organization row are kept; the query
							// gives no sort order, so which row is first is decided by the
							// provider.
							if (memory.email == null) {
								memory.email = value;
							}
						} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
							if (memory.organization == null) {
								memory.organization = value;
							}
						} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
							// The group membership row's DATA1 is parsed as a numeric group id.
							memory.groupIdSet.add(Long.valueOf(value));
						}
					}
				} finally {
					data.close();
				}
			}
			// PreferenceUtil converts this ContactInPersist into an Addressbook.Person and stores
			// it under the contact id.
			mPreferenceUtil.savePerson(contactId, memory);
		}
		return contactId;
	}
}
