/*
 * Serializable holder for a contact card received by shake. It holds the sender and name fields,
 * photo bytes, addresses and group names, plus phone, email and URL lists whose entries pair a
 * type label with a value.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 摇一摇收到的名片。用 PreferenceUtil.saveObject 保存，所以可序列化。
 */
public class SimpleContact implements Serializable {
	private static final long serialVersionUID = 1L;

	public String senderName;
	public String displayName;
	public String jobTitle;
	public String department;
	public String organizationName;
	public String note;
	public byte[] pic;
	/** 对方不许回复名片时为 true */
	public boolean huidizi;
	public String[] sharedAddress;
	public HashMap<String, String[]> address;
	public String[] groupNameArray;
	/**
	 * The three lists start empty; every other field stays null or false until assigned.
	 */
	public ArrayList<KeyValue> phoneArray = new ArrayList<KeyValue>();
	public ArrayList<KeyValue> emailArray = new ArrayList<KeyValue>();
	public ArrayList<KeyValue> urlArray = new ArrayList<KeyValue>();

	/** key 为类型标签，value 为号码、邮箱或网址 */
	public static class KeyValue implements Serializable {
		private static final long serialVersionUID = 1L;
		public String key;
		public String value;
	}
}
