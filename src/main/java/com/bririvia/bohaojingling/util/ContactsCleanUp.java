/*
 * Finds contacts whose phone numbers repeat after normalization through
 * PhoneNumberArea.replaceIpCall, then merges each one down to a single raw contact.
 * getSameNumberContacts picks the candidates. For each one, combineContacts either keeps one raw
 * contact and deletes the others, or, when there is only one, deletes the phone rows
 * ContactsDBReader returns for it; it then writes the de-duplicated numbers back as mobile numbers
 * and calls BuildContacts. mSelectRaw carries the single raw contact id from leaveOneDeleteOthers
 * to combineSameAccount, so contacts are processed one at a time in that order.
 */
package com.bririvia.bohaojingling.util;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.bririvia.bohaojingling.contactssearch.BuildContacts;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.engine.AsyncAllContact;
import com.bririvia.bohaojingling.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsCleanUp {
	private static String TAG = "ContactsCleanUp";
	private Context mContext;
	/**
	 * Reset to -1 for each contact in combineContacts. leaveOneDeleteOthers sets it only for a contact
	 * with exactly one raw contact.
	 */
	private long mSelectRaw = -1;
	
	public ContactsCleanUp(Context context) {
		mContext = context;
	}
	
	/**
	 * Starts an AsyncAllContact task with every contact id from ContactsDBReader, the message and
	 * the progress bar.
	 */
	public void syncClearOneContact(Message message, RoundProgressBar roundProgressBar) {
		AsyncAllContact info = new AsyncAllContact(mContext,
				ContactsDBReader.getAllContactsId(mContext), 
				message, roundProgressBar);
		info.execute();
	}
	
	/**
	 * Compares every pair of normalized numbers and returns true at the first equal pair. Example:
	 * with three numbers where the second and third normalize alike, it returns at i = 1, j = 2. A
	 * list of zero or one number gives false.
	 */
	private boolean getSameNumber(List<String> numberList) {
		Log.d("same_contact", "getSameNumber");
		
		for (int i = 0; i < numberList.size(); i++) {
			if (numberList.size() > 1) {
				 String readyNum = getNormalNumber(numberList.get(i));
				 for(int j = i+1; j < numberList.size(); j++){
					String compareNum = getNormalNumber(numberList.get(j));
					if (readyNum.equals(compareNum)){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 计算出所有电话号码重复一次或者以上的人
	 * @param data 为所有用户电话号码集合
	 * @return 返回所有重复用户的人的集合以及存在重复的电话号码集合
	 */
	public Map<Long, ArrayList<String>> getSameNumberContacts(Map<Long, 
			ArrayList<String>> data) {
		/**
		 * 1.只对大于一个电话以上的人进行判断
		 * 2.一个电话以上的人进行判断，只要有相同的电话号码就是存在相同的
		 */
		Log.d("same_contact", "getSameNumberContacts");
		
		// Maps each qualifying contact id to its numbers with null and empty entries removed;
		// duplicates stay in the list and are collapsed later in combineContacts. Example: [a, "",
		// a] becomes [a, a] and is included, while a contact with one number is never checked.
		Map<Long, ArrayList<String>> set = new HashMap<Long, ArrayList<String>>();
		Iterator<Map.Entry<Long, ArrayList<String>>>  iter = data.entrySet().iterator();
		while(iter.hasNext()) {
			ArrayList<String> tempList = new ArrayList<String>();
			Map.Entry<Long, ArrayList<String>> entry = iter.next();
			long id = (long) entry.getKey();
			ArrayList<String> numberList = entry.getValue();
			Log.d("same_contact", "getSameNumberContacts is " + numberList);
			if (numberList != null && numberList.size() > 1) {
				//当一个人存在两个以上的电话时才判断
				for (String number: numberList) {
					if (number != null && number.length() > 0) {
						tempList.add(number);
					}
				}
			
			 if (getSameNumber(tempList)) {
				 set.put(id, tempList);
			  }
			}
		}

		return set;
	}
	
	public void combineContacts(Map<Long, ArrayList<String>> data) {
		BuildContacts contacts = new BuildContacts(mContext);
		Iterator iter = data.entrySet().iterator();
		mSelectRaw = -1;
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry) iter.next();
			long contactId = (long) entry.getKey();
			// Reset for each contact, so a single raw id left from the previous contact cannot be
			// reused.
			mSelectRaw = -1;
			long rawContactId = leaveOneDeleteOthers(contactId);
			ArrayList<String> numberList = (ArrayList<String>) entry.getValue();
			// numberSet holds normalized numbers, so variants that normalize alike are written
			// once. With several raw contacts, the kept one gets the missing numbers; with exactly
			// one, its phone rows are replaced; with none, nothing is written but BuildContacts
			// still runs.
			if (numberList != null && numberList.size() > 0) {
				Set<String> numberSet = new HashSet<String>();
				for (String number: numberList) {
						numberSet.add(getNormalNumber(number));
				}
				if (rawContactId != -1) {
                   updataContacts(rawContactId, numberSet);
				}else if(mSelectRaw != -1){
					combineSameAccount(numberSet);
				}
				contacts.startBuildContacts(contactId);
			}
		}
	}
	
	/**
	 * Inserts each number from numberSet that getRawNumbers does not list for rawId; when that
	 * list is null, every number is inserted.
	 */
	private void updataContacts(long rawId, Set<String> numberSet) {
		Iterator<String> it = numberSet.iterator();
		ArrayList<String> numberList = getRawNumbers(rawId);
		while(it.hasNext()){
			String tempNumber = it.next();
			if (numberList != null) {
				if(!numberList.contains(getNormalNumber(tempNumber))){
						insertPhoneNumbers(rawId, tempNumber);
				}
			}else {
				insertPhoneNumbers(rawId, tempNumber);
			}	
	    }
	}
	
	private void combineSameAccount(Set<String> numberSet){
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
		String where = ContactsContract.Data.RAW_CONTACT_ID+" = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND "
        + ContactsContract.CommonDataKinds.Phone._ID + " = ?";
        // Each returned data id is deleted with a selection that also requires this raw contact
        // and the phone mimetype. All deletes go in one batch and any exception is swallowed;
        // updataContacts then re-adds the numbers no longer present.
        ArrayList<Long> numberlist=ContactsDBReader.getDataIdByPhoneNumber(mContext, mSelectRaw);
        for(long id:numberlist){
        	String[] projectionPhone = {mSelectRaw + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
    				, id + ""};
        	opList.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(where, projectionPhone).build());	
        }
        try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
		} catch (Exception e) {
		}
		
		updataContacts(mSelectRaw,numberSet);
	}
	
	
	/**
	 * Writes one phone row directly, always typed as mobile and without the sync-adapter flag.
	 */
	private void insertPhoneNumbers(long rawId, String phoneNumber) {
		ContentValues cv = new ContentValues();
		cv.put(ContactsContract.Data.DATA1, phoneNumber);
		cv.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		cv.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		cv.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
	}
	
	private ArrayList<String> getRawNumbers(long rawId) {
		return ContactsDBReader.getPhoneNumberByRawContactId(mContext, rawId);
	}
	
	private Set<Long> queryRowContactId(long contact_id) {
		return ContactsDBReader.getRawContactIdSet(mContext.getContentResolver(), contact_id);
	}
	
	//合并一个联系人，保留一个联系人，其余的全部删除
	private long leaveOneDeleteOthers(long contactId) {
		// With more than one raw contact, returns the first id the set's iterator yields and
		// deletes the rest, leaving mSelectRaw unchanged. With exactly one, returns -1 and stores
		// that id in mSelectRaw. With an empty or null set, both stay -1.
		long ret = -1;
		Set<Long> rowIdSet = queryRowContactId(contactId);
		if (rowIdSet != null && rowIdSet.size() > 1) {
			Iterator<Long> it = rowIdSet.iterator();
			while(it.hasNext()){
				long rawId = (long) it.next();
				if (ret == -1) {
					ret = rawId;
				}else{
					deleteRowContact(rawId);
				}
			}
		}else if(rowIdSet != null && rowIdSet.size() <= 1){
			Iterator<Long> iter = rowIdSet.iterator();
			while(iter.hasNext()){
				long rawId = (long) iter.next();
				mSelectRaw = rawId;
			}
		}
		return ret;
	}
	
	private void deleteRowContact(long rowContactId) {
		
		Uri rowConatctUri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, rowContactId);
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
		Uri uri = rowConatctUri.buildUpon()
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
			.build();
		opList.add(ContentProviderOperation.newDelete(uri).build());
		// Deleting through the sync-adapter URI removes the raw contact row instead of only
		// flagging it; failures are ignored.
		try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Numbers are compared and inserted in the form this returns.
	 */
	private String getNormalNumber(String number) {
		PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(mContext);
	    return phoneNumberArea.replaceIpCall(number);
	}
}
