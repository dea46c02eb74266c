/*
 * Links contacts that have no phone number but carry a chat-profile or timeline data row to a
 * same-named contact that has a number, by writing "wx_contact:" plus the numberless row's data id
 * into DATA14 (chat) or DATA13 (timeline) of that contact's phone rows. executeSyntx drives the
 * work: it counts chat-profile rows, clears all markers through removeData when there are none,
 * and otherwise runs the chat pass before the timeline pass. getSameNameContact and isNullNum do
 * the lookups each pass needs. Apart from mContext, all state lives in the contacts provider.
 */
package com.bririvia.bohaojingling.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;

public class UpdataWeiXinContact {
	
	public static final int ERROR_NO_CHAT_REPEAT = -1;		//聊天记录重复
	public static final int ERROR_NO_FRIEND_REPEAT = -2;	//朋友圈重复
	public static final int ERROR_NO_WX_CONTACT = -3;	//没有微信同步联系人数据
	
	private static final String TAG = "UpdataWeiXinContact";
	private Context mContext;
	public UpdataWeiXinContact(Context context){
		mContext = context;
	}
	
	/**
	 * Returns the count of chat-profile rows when both passes find candidates, otherwise one of
	 * the negative codes. The timeline pass runs only if the chat list is non-empty, so an empty
	 * chat list gives -1 even when timeline rows exist. Existing markers are not cleared first, so
	 * a new write simply overwrites them.
	 */
	public int executeSyntx() {
		int res = getWXContactNumber(mContext);
		if(res > 0){
			// The list is null when the query gave no rows, and empty when every chat-profile row
			// belongs to a contact that has a number.
			ArrayList<ContactInfo> wxContacts = getDataIdWithoutNumber(mContext, true);
			if(wxContacts != null && wxContacts.size() != 0){
				for (ContactInfo contactInfo : wxContacts) {
					// Rows with no same-named contact that has a number are skipped, and the loop
					// goes on.
					ContactInfo rt = getSameNameContact(mContext, contactInfo.name);
					if(rt == null || rt.id == -1 || rt.name == null){
						continue;
					}
					updataData14Flag(mContext, rt.id, contactInfo.id);
				}
				wxContacts = getDataIdWithoutNumber(mContext, false);
				if(wxContacts != null && wxContacts.size() != 0){
					for (ContactInfo contactInfo : wxContacts) {
						ContactInfo rt = getSameNameContact(mContext, contactInfo.name);
						if(rt == null || rt.id == -1 || rt.name == null){
							continue;
						}
						updataData13Flag(mContext, rt.id, contactInfo.id);
					}
				}else{
					res = ERROR_NO_FRIEND_REPEAT;
				}
			}else{
				res = ERROR_NO_CHAT_REPEAT;
			}
		}else{
			// getWXContactNumber never returns less than zero, so this branch means zero
			// chat-profile rows; any markers left from earlier runs are wiped.
			removeData(mContext);
			res = ERROR_NO_WX_CONTACT;
		}
		return res;
	}
	
	/**
	 * Does the same clearing as the no-data branch of executeSyntx, without writing any markers or
	 * returning a code.
	 */
	public void removeWXFlag(){
		int res = getWXContactNumber(mContext);
		if(res <= 0){
			removeData(mContext);
		}
	}
	
	/**
	 * Only the first data row with this display name is inspected. If that row is a chat-profile
	 * row, or its contact has no number, the result is null even when later rows would match. For
	 * example, if the first row for the name "Li" is a chat-profile row, the method returns null.
	 * On success, id holds a contact id, not a data row id.
	 */
	public ContactInfo getSameNameContact(Context context, String name){
		ContactInfo mMap = null;
		ContentResolver res = null;
		Cursor rCursor = null;
		res = context.getContentResolver();
		rCursor = res.query(ContactsContract.Data.CONTENT_URI, ContactsDBReader.DATA_PROJECTION, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+"=?", new String[]{name}, null);
		// The brace-less if owns the whole if/else below it, so a null cursor falls straight
		// through to return null.
		if(rCursor != null)
		if(rCursor.getCount()>0){
			try {
				if(rCursor.moveToFirst()){
					String dataValueChild = rCursor.getString(rCursor.getColumnIndex(Data.MIMETYPE));
					boolean flag = "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile".equals(dataValueChild);
					if(!flag && !isNullNum(context.getContentResolver(),rCursor.getLong(rCursor.getColumnIndex(Data.CONTACT_ID)))){
						mMap = new ContactInfo();
						mMap.id = rCursor.getLong(rCursor.getColumnIndex(Data.CONTACT_ID));
						mMap.name = rCursor.getString(rCursor.getColumnIndex(Data.DISPLAY_NAME));
						return mMap;
					}
				}
			} finally{
				if(rCursor != null)rCursor.close();
			}
		}else{
			rCursor.close();
		}
		return mMap;
	}
	
	/**
	 * hasNumId is a contact id from getSameNameContact, while noNumId is a data row _ID from
	 * getDataIdWithoutNumber.
	 */
	public void updataData14Flag(Context context, long hasNumId, long noNumId){
		Uri uri = null;
		ContentValues values = null;
		uri = Uri.parse("content://com.android.contacts/data");
		values = new ContentValues();
		values.put(Data.DATA14, "wx_contact:"+noNumId);
		ContentResolver res = context.getContentResolver();
		// This writes the phone rows of contact hasNumId only. For example, noNumId 57
		// stores "wx_contact:57" in DATA14 of that contact's phone rows.
		res.update(uri, values, Data.CONTACT_ID+"="+hasNumId+" AND "+Data.MIMETYPE+"=?", new String[]{Phone.CONTENT_ITEM_TYPE});
	}	
	
	public void updataData13Flag(Context context, long hasNumId, long noNumId){
		Uri uri = null;
		ContentValues values = null;
		uri = Uri.parse("content://com.android.contacts/data");
		values = new ContentValues();
		values.put(Data.DATA13, "wx_contact:"+noNumId);
		ContentResolver res = context.getContentResolver();
		res.update(uri, values, Data.CONTACT_ID+"="+hasNumId+" AND "+Data.MIMETYPE+"=?", new String[]{Phone.CONTENT_ITEM_TYPE});
	}
	
	/**
	 * Blanks DATA13 on every row of the contact whose DATA13 contains the marker, whatever its
	 * MIME type. Rows holding other text are left alone.
	 */
	public void removeData13Flag(Context context, long hasId){
		Uri uri = null;
		ContentValues values = null;
		uri = Uri.parse("content://com.android.contacts/data");
		values = new ContentValues();
		values.put(Data.DATA13, "");	//删除wx数据标示为空
		ContentResolver res = context.getContentResolver();
		res.update(uri, values, Data.CONTACT_ID+"="+hasId+" AND "+Data.DATA13+" LIKE ?", new String[]{"%wx_contact:%"});
	}
	
	public void removeData14Flag(Context context, long hasId){
		Uri uri = null;
		ContentValues values = null;
		uri = Uri.parse("content://com.android.contacts/data");
		values = new ContentValues();
		values.put(Data.DATA14, "");	//删除wx数据标示为空
		ContentResolver res = context.getContentResolver();
		res.update(uri, values, Data.CONTACT_ID+"="+hasId+" AND "+Data.DATA14+" LIKE ?", new String[]{"%wx_contact:%"});
	}
	
	/**
	 * Scans every data row in the provider and only reads, from each row, whether DATA13 or DATA14
	 * carries the marker.
	 */
	public void removeData(Context context){
		ContentResolver res = null;
		Cursor rCursor = null;
		res = context.getContentResolver();
		rCursor = res.query(ContactsContract.Data.CONTENT_URI, ContactsDBReader.DATA_PROJECTION, null, null, null);
		if(rCursor != null)
		if(rCursor.getCount()>0){
			try {
				boolean flag = rCursor.moveToFirst();
				// Each flagged row clears every flagged row of its contact, so a contact with several flagged
				// rows is updated once per row.
				while(flag){
					long id13 = -1;
					long id14 = -1;
					String data13 = rCursor.getString(rCursor.getColumnIndex(Data.DATA13));
					String data14 = rCursor.getString(rCursor.getColumnIndex(Data.DATA14));
					//13中有wx_ 则是微信数据
					if(!StringUtil.isEmpty(data13) && data13.contains("wx_contact:")){
						id13 = rCursor.getLong(rCursor.getColumnIndex(Data.CONTACT_ID));
						removeData13Flag(context, id13);
					}
					//14中有wx_ 则是微信数据
					if(!StringUtil.isEmpty(data14) && data14.contains("wx_contact:")){
						id14 = rCursor.getLong(rCursor.getColumnIndex(Data.CONTACT_ID));
						removeData14Flag(context, id14);
					}
					flag = rCursor.moveToNext();
				}
			} finally{
				if(rCursor != null)rCursor.close();
			}
		}else{
			rCursor.close();
		}
	}
	
	/**
	 * Collects rows of one MIME type, chat-profile when isChatRecord is true and timeline
	 * otherwise, whose contact has no phone number and whose display name is not empty. Unlike
	 * getSameNameContact, it stores the data row _ID rather than the contact id. It returns null
	 * when the query yields no rows.
	 */
	public ArrayList<ContactInfo> getDataIdWithoutNumber(Context context, boolean isChatRecord){
		ArrayList<ContactInfo> contact_map = new ArrayList<ContactInfo>();
		ContentResolver res = null;
		Cursor rCursor = null;
		res = context.getContentResolver();
		rCursor = res.query(ContactsContract.Data.CONTENT_URI, ContactsDBReader.DATA_PROJECTION, null, null, null);
		if(rCursor != null && rCursor.getCount()>0){
			try {
				// The fresh cursor starts before the first row, so moveToNext also visits row one.
				while(rCursor.moveToNext()){
					ContactInfo mMap = new ContactInfo();
					String dataValueChild = rCursor.getString(rCursor.getColumnIndex(Data.MIMETYPE));
					String name = null;
					if(isChatRecord){//如果是聊天记录 只找聊天记录联系人
						if("vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile".equals(dataValueChild) && StringUtil.isEmpty(name)){
							name = rCursor.getString(rCursor.getColumnIndex(Data.DISPLAY_NAME));
							long mContactId = rCursor.getLong(rCursor.getColumnIndex(Data.CONTACT_ID));//原始联系
							if(isNullNum(context.getContentResolver(), mContactId) && !StringUtil.isEmpty(name)){
								mMap.id = rCursor.getLong(rCursor.getColumnIndex(Data._ID));
								mMap.name = name;
								contact_map.add(mMap);
							}
						}
					}else{//朋友圈
						if("vnd.android.cursor.item/vnd.com.tencent.mm.plugin.sns.timeline".equals(dataValueChild) && StringUtil.isEmpty(name)){
							name = rCursor.getString(rCursor.getColumnIndex(Data.DISPLAY_NAME));
							long mContactId = rCursor.getLong(rCursor.getColumnIndex(Data.CONTACT_ID));
							if(isNullNum(context.getContentResolver(), mContactId) && !StringUtil.isEmpty(name)){
								mMap.id = rCursor.getLong(rCursor.getColumnIndex(Data._ID));
								mMap.name = name;
								contact_map.add(mMap);
							}
						}
					}
				}
			} finally{
				if(rCursor != null)rCursor.close();
			}
		}else{
			if(rCursor != null)rCursor.close();
			contact_map = null;
		}
		return contact_map;
	}
	
	/**
	 * Counts every chat-profile row, whether or not its contact has a number. The list is built
	 * only so that its size can be returned. The result is zero when there are no rows.
	 */
	private int getWXContactNumber(Context context){
		ArrayList<ContactInfo> contact_map = new ArrayList<ContactInfo>();
		ContentResolver res = null;
		Cursor rCursor = null;
		res = context.getContentResolver();
		rCursor = res.query(ContactsContract.Data.CONTENT_URI, ContactsDBReader.DATA_PROJECTION, null, null, null);
		if(rCursor != null)
		if(rCursor.getCount()>0){
			try {
				while(rCursor.moveToNext()){
					ContactInfo mMap = new ContactInfo();
					String dataValueChild = rCursor.getString(rCursor.getColumnIndex(Data.MIMETYPE));
					String name = null;
					if("vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile".equals(dataValueChild) && StringUtil.isEmpty(name)){
						name = rCursor.getString(rCursor.getColumnIndex(Data.DISPLAY_NAME));
						mMap.id = rCursor.getLong(rCursor.getColumnIndex(Data._ID));
						mMap.name = name;
						contact_map.add(mMap);
					}
				}
			} finally{
				if(rCursor != null)rCursor.close();
			}
		}else{
			rCursor.close();
		}
		return contact_map.size();
	}
	
	/**
	 * An id of -1 means unset, and callers test for it before using a result.
	 */
	public static class ContactInfo{
		public long id = -1;
		public String name = null;
	}
	
	/**
	 * A single-column projection, so isNullNum reads only the phone number.
	 */
	private static final String[] NUM = new String[]{
		Phone.NUMBER,
	};
	
	/**
	 * 判断是否有电话号码
	 * @param mContentProvider
	 * @param mContactId
	 * @return	当没有电话号码时则返回true，否则返回false
	 */
	public boolean isNullNum(ContentResolver mContentProvider, long mContactId){
			// do/while(false) lets each break jump straight to the return. A contact id of -1 or a
			// null cursor yields false, so the contact is treated as having a number. Only the
			// last number row decides the result: numbers "123" then "" give true. A contact with
			// no phone rows leaves mNum null, which also gives true.
			Cursor cur = null;
			boolean isNull = false;
			String mNum = null;
			do{
				if(mContactId == -1) break;
				
				cur = mContentProvider.query(Phone.CONTENT_URI, NUM, Phone.CONTACT_ID + " = " + mContactId, null, null);
				
				try{
					if(cur == null) break;
					
					while(cur.moveToNext()){
						mNum = cur.getString(cur.getColumnIndex(Phone.NUMBER));
					}
					if(StringUtil.isEmpty(mNum)){
						isNull = true;
					}
				}finally{
					if(cur != null)cur.close();
				}
			} while(false);
			return isNull;
	}
}
