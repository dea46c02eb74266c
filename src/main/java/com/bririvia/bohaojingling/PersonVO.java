/*
 * Parcelable holder for a contact's id, number, name and hasName flag, so it can be passed in
 * intents and bundles.
 */
package com.bririvia.bohaojingling;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonVO implements Parcelable{
	public long id; //people id
	public String number;
	public String name;
	public int hasName;
	
	public PersonVO(){
		
	}
	
	/**
	 * Reads long, string, string, int in exactly the order writeToParcel writes them; changing one
	 * order without the other scrambles the fields.
	 */
	public PersonVO(Parcel pv){
		id = pv.readLong();
		number = pv.readString();
		name = pv.readString();
		hasName = pv.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(number);
		dest.writeString(name);
		dest.writeInt(hasName);
	}
	
	public static final Creator<PersonVO> CREATOR = new Creator<PersonVO>() {
		@Override
		public PersonVO[] newArray(int size) {
			return new PersonVO[size];
		}
		
		@Override
		public PersonVO createFromParcel(Parcel source) {
			return new PersonVO(source);
		}
	};
}
