/*
 * Defines the serializable persisted form of one contact. Each record is built from a
 * PinyinSearch.ContactInPersist by copying its scalars and wrapping each phone number, area and
 * group id in a small serializable object of its own. The getters return the live lists, so
 * changes made through them alter the record in place until it is saved again.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 持久化的联系人记录。列表取值后可直接修改，再用 PreferenceUtil.savePerson 保存。
 */
public class Addressbook {

	public static class Person implements Serializable {
		/**
		 * Fixed at 1, so stored records stay readable only while the serialized fields stay
		 * compatible with this layout.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Full pinyin of the name, matching ContactInfoNode.pinyin when PersistWorker builds the
		 * ContactInPersist.
		 */
		private String fuzzyString;
		/**
		 * The lists are created at construction, so they are never null even when the matching
		 * ContactInPersist list was null.
		 */
		private List<PhoneNumber> phoneList = new ArrayList<PhoneNumber>();
		private List<PhoneNumberArea> phoneNumberAreaList = new ArrayList<PhoneNumberArea>();
		private String organization;
		private List<GroupIdSet> groupIdSetList = new ArrayList<GroupIdSet>();
		private String email;
		private String displayName;
		private long photoId;
		private long rawId;
		private long version;

		/** 由内存中的 ContactInPersist 生成（PreferenceUtil.savePerson 用），为 null 的列表视为空 */
		public Person(PinyinSearch.ContactInPersist contact) {
			fuzzyString = contact.fuzzyString;
			if (contact.phoneNumber != null) {
				for (String number : contact.phoneNumber) {
					phoneList.add(new PhoneNumber(number));
				}
			}
			if (contact.phoneNumberArea != null) {
				for (String area : contact.phoneNumberArea) {
					phoneNumberAreaList.add(new PhoneNumberArea(area));
				}
			}
			organization = contact.organization;
			if (contact.groupIdSet != null) {
				// Each Long is unboxed into a long, so a null element in groupIdSet would throw
				// NullPointerException here.
				for (Long groupId : contact.groupIdSet) {
					groupIdSetList.add(new GroupIdSet(groupId));
				}
			}
			email = contact.email;
			// The display name comes from ContactInPersist.fullName, which PersistWorker compares
			// with the current contact name to detect renames.
			displayName = contact.fullName;
			photoId = contact.photoId;
			rawId = contact.rawId;
			// rawId, version and photoId are compared by PersistWorker against the live contact;
			// any difference causes the record to be rewritten.
			version = contact.version;
		}

		public String getFuzzyString() {
			return fuzzyString;
		}

		public List<PhoneNumber> getPhoneList() {
			return phoneList;
		}

		public List<PhoneNumberArea> getPhoneNumberAreaList() {
			return phoneNumberAreaList;
		}

		public String getOrganization() {
			return organization;
		}

		public List<GroupIdSet> getGroupIdSetList() {
			return groupIdSetList;
		}

		public String getEmail() {
			return email;
		}

		public String getDisplayName() {
			return displayName;
		}

		public long getPhotoId() {
			return photoId;
		}

		public long getRawId() {
			return rawId;
		}

		public long getVersion() {
			return version;
		}

		/**
		 * Each wrapper holds one immutable value and can only be created inside this file, through
		 * the Person constructor.
		 */
		public static class PhoneNumber implements Serializable {
			private static final long serialVersionUID = 1L;
			private final String number;

			PhoneNumber(String number) {
				this.number = number;
			}

			public String getNumber() {
				return number;
			}
		}

		public static class PhoneNumberArea implements Serializable {
			private static final long serialVersionUID = 1L;
			private final String area;

			PhoneNumberArea(String area) {
				this.area = area;
			}

			public String getArea() {
				return area;
			}
		}

		public static class GroupIdSet implements Serializable {
			private static final long serialVersionUID = 1L;
			private final long groupId;

			GroupIdSet(long groupId) {
				this.groupId = groupId;
			}

			public long getGroupId() {
				return groupId;
			}
		}
	}
}
