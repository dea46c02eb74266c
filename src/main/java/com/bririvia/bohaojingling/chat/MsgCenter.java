/*
 * Stores app messages in the ContactsSearchDB message table through the ContentResolver and
 * notifies registered OnContentChange listeners after every insert, update, delete or erase. It is
 * a lazily created singleton that keeps the Context from its first getInstance call and uses it
 * for every query. Rows map to MsgDataItem by column name; list reads come back newest first by
 * date_time, and counts use count(*) queries. Listeners run synchronously on the thread that made
 * the change.
 */
package com.bririvia.bohaojingling.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;

import java.util.ArrayList;

public class MsgCenter {

	private static MsgCenter sMsgCenter;
	/**
	 * Listeners are kept in registration order; the same listener can be added twice and is then
	 * called twice, and remove drops only one entry.
	 */
	private ArrayList<OnContentChange> mListenerList = new ArrayList<OnContentChange>();
	private Context mContext;
	
	/**
	 * Column list shared by getDataList and getMsgItem; values are read by column name, so the
	 * order here does not matter to them.
	 */
	private static String[] PROJECTION = new String[] {
		"_id",
		"cloud_id",
		"phone_num", 
		"is_readed", 
		"date_time", 
		"display_text",
		"execcode",
		"arg_list",
		"msg_type_drawable_id",
		"next_action_drawable_id",
		"cloud_group_id",
		"cloud_group_invitecode",
		};
	
	public static MsgCenter getInstance(Context c){
		// Later calls with a different Context return the same instance and ignore their argument.
		if(sMsgCenter == null) sMsgCenter = new MsgCenter(c);
		return sMsgCenter;
	}
	
	private MsgCenter(Context c){
		mContext = c;
	}
	
	public void addContentChangeListener(OnContentChange listener){
		mListenerList.add(listener);
	}
	
	public void removeContentChangeListener(OnContentChange listener){
		mListenerList.remove(listener);
	}
	
	private void notifyUi(){
		// Listeners must not add or remove listeners from inside onContentChange, since this list
		// is being iterated at that moment.
		for(OnContentChange listener : mListenerList){
			listener.onContentChange();
		}
	}
	
	/**
	 *  添加一条消息
	 * @param item
	 */
	public void addNewMsg(MsgDataItem item){
		// Writes every column, including the group id and invite code, and leaves _id to the
		// provider.
		ContentValues values = new ContentValues();
		values.put("cloud_id", item.cloudId);
		values.put("phone_num", item.phoneNum);
		values.put("is_readed", item.isReaded);
		values.put("execcode", item.execCode);
		values.put("arg_list", item.argList);
		values.put("date_time", item.dateTime);
		values.put("display_text", item.displayText);
		values.put("msg_type_drawable_id", item.msgTypeDrawableId);
		values.put("next_action_drawable_id", item.nextActionDrawableId);
		values.put("cloud_group_id", item.cloudGroupId);
		values.put("cloud_group_invitecode", item.cloudGroupInviteCode);

		/**
		 * 在消息表里面插入一条记录
		 */
		mContext.getContentResolver().insert(ContactsSearchDB.MsgItem.CONTENT_URI, values);
		notifyUi();
	}
	
	/**
	 * 判断当前云ID和事件类型的消息是否存在，有，返回ID，没，返回-1
	 * @param cloudId
	 * @param execCode
	 * @return
	 */
	public long typeMsgExist(long cloudId, int execCode){
		
		// Returns the _id of the first row matching both the cloud id and the exec code, or -1
		// when none does; with no sort order, which of several matches comes first is up to the
		// provider. For example, cloudId 42 and execCode 7 build the filter cloud_id=42 AND
		// execcode=7.
		long ret = -1;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(ContactsSearchDB.MsgItem.CONTENT_URI,
					new String[]{"_id"}, "cloud_id=" + cloudId + " AND execcode=" + execCode,
					null, null);
			if (c != null && c.moveToNext()) {
				ret = c.getLong(0);
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}
	
	
	/**
	 * 更新消息（不含群ID和群邀请码）
	 * @param item
	 */
	public void updateMsg(MsgDataItem item){
		
		// The row is picked by item.msgId, so it must hold an existing _id; cloud_group_id and
		// cloud_group_invitecode are left out and keep their stored values.
		ContentValues values = new ContentValues();
		values.put("cloud_id", item.cloudId);
		values.put("phone_num", item.phoneNum);
		values.put("is_readed", item.isReaded);
		values.put("execcode", item.execCode);
		values.put("arg_list", item.argList);
		values.put("date_time", item.dateTime);
		values.put("display_text", item.displayText);
		values.put("msg_type_drawable_id", item.msgTypeDrawableId);
		values.put("next_action_drawable_id", item.nextActionDrawableId);
		
		mContext.getContentResolver().update(ContactsSearchDB.MsgItem.CONTENT_URI, values, 
				"_id=" + item.msgId , null);
		
		notifyUi();
	}
	
	/**
	 * 更新消息的已读状态
	 * @param item
	 */
	public void updateMsgReaded(MsgDataItem item){
		// Only the read flag, the type icon and the time change; other columns stay as stored.
		ContentValues values = new ContentValues();
		values.put("is_readed", item.isReaded);
		values.put("msg_type_drawable_id", item.msgTypeDrawableId);
		values.put("date_time", item.dateTime);
		mContext.getContentResolver().update(ContactsSearchDB.MsgItem.CONTENT_URI, values, 
				"_id=" + item.msgId , null);
		
		notifyUi();
	}
	
	/**
	 * 删除一条消息
	 * @param msgId
	 */
	public void deleteMsg(long msgId){
		// Listeners are notified even when no row had that id.
		mContext.getContentResolver().delete(ContactsSearchDB.MsgItem.CONTENT_URI, 
				"_id=" + msgId, null);
		notifyUi();
	}
	
	/**
	 * 擦除消息数据，保留执行码为10004、10005、10006的消息
	 */
	public void eraseMsgData(){
		// Builds the filter execcode not in (10004,10005,10006), so every row with any other exec
		// code is deleted.
		StringBuilder sb = new StringBuilder();
		sb.append("execcode")
		.append(" not in ")
		.append("(")
		.append(10004)
		.append(",")
		.append(10005)
		.append(",")
		.append(10006)
		.append(")");
		
		
		mContext.getContentResolver().delete(ContactsSearchDB.MsgItem.CONTENT_URI, sb.toString(), null);
		notifyUi();
	}
	
	public ArrayList<MsgDataItem> getDataList(){
		ArrayList<MsgDataItem> dataList = new ArrayList<MsgDataItem>();
		Cursor c =null;
		try {
			c = mContext.getContentResolver().query(
					ContactsSearchDB.MsgItem.CONTENT_URI, PROJECTION, 
					null, null, "date_time DESC");
			// A null cursor yields an empty list rather than null.
			if (c == null) {
				return dataList;
			}
			int indexMsgId = c.getColumnIndex("_id");
			int indexCloudId = c.getColumnIndex("cloud_id");
			int indexPhoneNum = c.getColumnIndex("phone_num");
			int indexIsReaded = c.getColumnIndex("is_readed");
			int indexDateTime = c.getColumnIndex("date_time");
			int indexDisplayText = c.getColumnIndex("display_text");
			int indexExecCode = c.getColumnIndex("execcode");
			int indexArgList = c.getColumnIndex("arg_list");
			int indexMsgTypeDrawableId = c.getColumnIndex("msg_type_drawable_id");
			int indexNextActionDrawableId = c.getColumnIndex("next_action_drawable_id");
			
			while(c.moveToNext()){
				MsgDataItem item = new MsgDataItem();
				item.msgId = c.getLong(indexMsgId);
				item.cloudId = c.getLong(indexCloudId);
				item.phoneNum = c.getString(indexPhoneNum);
				item.isReaded = c.getInt(indexIsReaded);
				item.dateTime = c.getLong(indexDateTime);
				item.displayText = c.getString(indexDisplayText);
				item.execCode = c.getInt(indexExecCode);
				item.argList = c.getString(indexArgList);
				item.msgTypeDrawableId = c.getInt(indexMsgTypeDrawableId);
				item.nextActionDrawableId = c.getInt(indexNextActionDrawableId);
				item.cloudGroupInviteCode = c.getString(c.getColumnIndex("cloud_group_invitecode"));
				item.cloudGroupId = c.getString(c.getColumnIndex("cloud_group_id"));
				dataList.add(item);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return dataList;
	}
	
	
	public MsgDataItem getMsgItem(long msgId) {
		// Stays null both when the query gives no cursor and when no row has this id.
		MsgDataItem item = null;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					ContactsSearchDB.MsgItem.CONTENT_URI, PROJECTION, 
					"_id=" + msgId, null, "date_time DESC");
			if (c == null) {
				return item;
			}
			int indexCloudId = c.getColumnIndex("cloud_id");
			int indexPhoneNum = c.getColumnIndex("phone_num");
			int indexIsReaded = c.getColumnIndex("is_readed");
			int indexDateTime = c.getColumnIndex("date_time");
			int indexDisplayText = c.getColumnIndex("display_text");
			int indexExecCode = c.getColumnIndex("execcode");
			int indexArgList = c.getColumnIndex("arg_list");
			int indexMsgTypeDrawableId = c.getColumnIndex("msg_type_drawable_id");
			int indexNextActionDrawableId = c.getColumnIndex("next_action_drawable_id");
			
			if(c.moveToNext()){
				item = new MsgDataItem();
				// msgId is taken from the argument, since _id is not among the columns indexed
				// here.
				item.msgId = msgId;
				item.cloudId = c.getLong(indexCloudId);
				item.phoneNum = c.getString(indexPhoneNum);
				item.isReaded = c.getInt(indexIsReaded);
				item.dateTime = c.getLong(indexDateTime);
				item.displayText = c.getString(indexDisplayText);
				item.execCode = c.getInt(indexExecCode);
				item.argList = c.getString(indexArgList);
				item.msgTypeDrawableId = c.getInt(indexMsgTypeDrawableId);
				item.nextActionDrawableId = c.getInt(indexNextActionDrawableId);
				item.cloudGroupInviteCode = c.getString(c.getColumnIndex("cloud_group_invitecode"));
				item.cloudGroupId = c.getString(c.getColumnIndex("cloud_group_id"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return item;
	}
	
	
	/**
	 * 获取未读消息数目
	 * @return
	 */
	public int getUnreadMsgCount(){
		int number = 0;
		// count(*) yields a single row, so the value is read from column 0 of the first row; rows
		// with is_readed=0 are the unread ones.
		Cursor cursor = mContext.getContentResolver().query(ContactsSearchDB.MsgItem.CONTENT_URI, new String[]{"count(*)"}, "is_readed=0", null, null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				number = cursor.getInt(0);
			}
			cursor.close();
		}
		return number;
	}
	
	/**
	 * 获取消息总数
	 * @return
	 */
	public int getMsgCount(){
		// Same count(*) query with no filter, giving the total number of rows.
		int number = 0;
		Cursor cursor = mContext.getContentResolver().query(ContactsSearchDB.MsgItem.CONTENT_URI,
				new String[]{"count(*)"},
				null,
				null,
				null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				number = cursor.getInt(0);
				cursor.close();
			}
		}
		return number;
	}
	
	
	/**
	 * Plain holder mirroring one message row; msgId maps to _id, and isReaded is 0 for unread, as
	 * getUnreadMsgCount counts.
	 */
	public static class MsgDataItem{
		public long msgId;
		public long cloudId;
		public String phoneNum;
		public int isReaded;
		public long dateTime;
		public int execCode;
		public String argList;
		public String displayText;
		public int msgTypeDrawableId;
		public int nextActionDrawableId;
		
		public String cloudGroupId;
		public String cloudGroupInviteCode;
	}
	
	/**
	 * Callback run by notifyUi after each change to the message table.
	 */
	public interface OnContentChange{
		public void onContentChange();
	}
}
