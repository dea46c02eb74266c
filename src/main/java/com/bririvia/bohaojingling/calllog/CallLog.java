/*
 * A plain mutable holder for one call-log row, filled through its setters by CallLogReader. Every
 * field is kept as the raw string read from the provider, including date, duration, type and the
 * new flag, so callers that need numbers must parse them. The getters return the fields exactly as
 * they were set, and any field left unset stays null.
 */
package com.bririvia.bohaojingling.calllog;

public class CallLog {
	private String mId;
	private String mNumber;
	private String mDate;
	private String mDuration;
	private String mType;
	/**
	 * Holds the provider's NEW column as text, so it is compared as a string rather than as a
	 * boolean.
	 */
	private String mNew;
	private String mCachedName;
	private String mCachedNumberType;
	private String mCachedNumberLabel;

	public String getId() {
		return mId;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getDate() {
		return mDate;
	}

	public String getDuration() {
		return mDuration;
	}

	public String getType() {
		return mType;
	}

	public String getNew() {
		return mNew;
	}

	public String getCachedName() {
		return mCachedName;
	}

	public String getCachedNumberType() {
		return mCachedNumberType;
	}

	public String getCachedNumberLabel() {
		return mCachedNumberLabel;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setNumber(String number) {
		this.mNumber = number;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public void setDuration(String duration) {
		this.mDuration = duration;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void setNew(String aNew) {
		this.mNew = aNew;
	}

	public void setCachedName(String name) {
		this.mCachedName = name;
	}

	public void setCachedNumberType(String numbertype) {
		this.mCachedNumberType = numbertype;
	}

	public void setCachedNumberLabel(String numberlabel) {
		this.mCachedNumberLabel = numberlabel;
	}

}
