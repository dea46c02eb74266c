/*
 * Holds one contact's details with no logic of its own: each setter stores the reference it is
 * given and each getter returns that same object, so a caller that edits a returned map or list
 * changes this instance as well. Nothing is checked or copied, and a field never set reads as
 * null, or as 0 and false for the primitives.
 */
package com.bririvia.bohaojingling.DataBin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个联系人的详细信息, engine/GetContactInfo 填充. The maps are keyed by the value (number,
 * address, ...) and hold its label; fields nobody set stay null. getIntent is the QR card intent.
 */
public class ContactInfo {
	private String name;
	/**
	 * Keyed by the number, so putting the same number again with another label replaces the
	 * earlier entry instead of adding a second one.
	 */
	private HashMap<String, String> phoneNumbers;
	private HashMap<String, String> emails;
	private HashMap<String, String> addresses;
	private HashMap<String, String> iMs;
	private ArrayList<String> companys;
	private ArrayList<String> positions;
	private ArrayList<String> websites;
	private ArrayList<String> notes;
	private ArrayList<String> nicknames;
	/**
	 * Unlike phoneNumbers, this list keeps insertion order and may hold the same number twice.
	 */
	private ArrayList<String> arrayphoneNumbers;
	/**
	 * A primitive long: an id that was never set reads as 0, the same as a stored 0.
	 */
	private long wxChatId;
	private long wxFriendId;
	private String ringtongName;
	private String groupName;
	private Uri rowLookupUri;
	/**
	 * Reads false until setInBlackList(true) is called.
	 */
	private boolean inBlackList;
	private Intent intent;
	private Bitmap photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null when setPhoneNumbers was never called, so callers must check before iterating.
	 */
	public HashMap<String, String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(HashMap<String, String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public HashMap<String, String> getEmails() {
		return emails;
	}

	public void setEmails(HashMap<String, String> emails) {
		this.emails = emails;
	}

	public HashMap<String, String> getAddresses() {
		return addresses;
	}

	public void setAddresses(HashMap<String, String> addresses) {
		this.addresses = addresses;
	}

	public HashMap<String, String> getiMs() {
		return iMs;
	}

	public void setiMs(HashMap<String, String> iMs) {
		this.iMs = iMs;
	}

	public ArrayList<String> getCompanys() {
		return companys;
	}

	public void setCompanys(ArrayList<String> companys) {
		this.companys = companys;
	}

	public ArrayList<String> getPositions() {
		return positions;
	}

	public void setPositions(ArrayList<String> positions) {
		this.positions = positions;
	}

	public ArrayList<String> getWebsites() {
		return websites;
	}

	public void setWebsites(ArrayList<String> websites) {
		this.websites = websites;
	}

	public ArrayList<String> getNotes() {
		return notes;
	}

	public void setNotes(ArrayList<String> notes) {
		this.notes = notes;
	}

	public ArrayList<String> getNicknames() {
		return nicknames;
	}

	public void setNicknames(ArrayList<String> nicknames) {
		this.nicknames = nicknames;
	}

	public void setArrayphoneNumbers(ArrayList<String> arrayphoneNumbers) {
		this.arrayphoneNumbers = arrayphoneNumbers;
	}

	public long getWxChatId() {
		return wxChatId;
	}

	public void setWxChatId(long wxChatId) {
		this.wxChatId = wxChatId;
	}

	public long getWxFriendId() {
		return wxFriendId;
	}

	public void setWxFriendId(long wxFriendId) {
		this.wxFriendId = wxFriendId;
	}

	public String getRingtongName() {
		return ringtongName;
	}

	public void setRingtongName(String ringtongName) {
		this.ringtongName = ringtongName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Uri getRowLookupUri() {
		return rowLookupUri;
	}

	public void setRowLookupUri(Uri rowLookupUri) {
		this.rowLookupUri = rowLookupUri;
	}

	public boolean isInBlackList() {
		return inBlackList;
	}

	public void setInBlackList(boolean inBlackList) {
		this.inBlackList = inBlackList;
	}

	/**
	 * The intent given to setIntent, returned as-is; null if none was set.
	 */
	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	/**
	 * The same Bitmap object that was set, so recycling it elsewhere also affects this holder.
	 */
	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
