/*
 * Watches the SMS provider and, on each change, reads the newest unread received message, turns
 * its body into a contact card if it has the expected layout, and posts it to the handler as a
 * MessageItem. The static isRead flag is set when a card is posted and cleared by SMSHandler's
 * buttons, so further cards are ignored while one window is open.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.bririvia.bohaojingling.util.StringUtil;

public class SmsObserver extends ContentObserver {

	/**
	 * onChange reads columns by position, so this order matters: 0 id, 1 type, 2 address, 3 body,
	 * 6 read, 7 protocol.
	 */
	private static final String[] PROJECTION = new String[] { "_id",
		      "type", "address", "body", "date", "thread_id", "read", "protocol"};
	private static final String SELECTION = "_id > %s and (type = 1 or type = 2)";

	public static final String TAG = "SMSObserver";
	
	private ContentResolver mResolver;
	private Handler mHandler;
	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_TYPE = 1;
	private static final int COLUMN_INDEX_PHONE = 2;
	private static final int COLUMN_INDEX_BODY = 3;
	private static final int COLUMN_INDEX_READ = 6;
	private static final int COLUMN_INDEX_PROTOCOL = 7;
	/**
	 * Caps the names, phones and emails taken from one body; lines past the cap are dropped.
	 */
	private static final int MAX_NUMS = 10;
	private static int MAX_ID = 0;
	public static boolean isRead = false;
	
	public SmsObserver(ContentResolver reslover, Handler handler) {
		// The same handler receives the change callbacks and the posted MessageItem messages.
		super(handler);
		mResolver = reslover;
		mHandler = handler;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
	    try {
	      // Only unread received messages (type 1) qualify, and the descending date sort with
	      // LIMIT 1 keeps just the newest.
	      cursor =mResolver.query(SMS.CONTENT_URI, PROJECTION,
	    		  				"read=0 and type=1", null, "date DESC LIMIT 1");
	      if (cursor != null) {
	    	  if (cursor.getCount() > 0) {
	    		  cursor.moveToFirst();
	    		  int id = cursor.getInt(0);
	    		  int type = cursor.getInt(1);
	    		  String phone = cursor.getString(2);
	    		  String body = cursor.getString(3);
	    		  int read = cursor.getInt(6);
	    		  int protocol = cursor.getInt(7);
	    		 
	    		  // Requires protocol 0 and a body, and isRead stops a second window from opening
	    		  // while one is shown.
	    		  if (protocol == 0 && body != null && type == 1 && read == 0 && !isRead) {
	    			  AddressBookParsedResult addr = analysisBody(body);
	    			  
	    			  if(addr != null) {
	    				  isRead = true;
	    				  MessageItem item = new MessageItem();
	    				  item.setAddr(addr);
	    				  item.setId(id);
	    				  item.setType(type);
	    				  item.setPhone(phone);
	    				  item.setBody(body);
	    				  item.setProtocol(protocol);
	    				  
	    				  // Message.what stays 0; SMSHandler reads only obj.
	    				  Message message = new Message();
	    				  message.obj = item;
	    				  mHandler.sendMessage(message);
	    			  }
	    		  }
	    	  }
	      }
	    } finally {
	      if (cursor != null) {
	        cursor.close();
	      }
	    }		
	}
	
	private AddressBookParsedResult analysisBody(String body) {
		final String[] name = new String[MAX_NUMS];
		String org = null;
		String title = "", dep = "";
		final String[] tel = new String[MAX_NUMS];
		final String[] email = new String[MAX_NUMS];
		String url = null;
		
		int name_index = 0, tel_index = 0, email_index = 0;
		
		// Bodies that do not end with this fixed trailer are not treated as cards and yield null.
		if (body
		        .endsWith("通过“拨号精灵”发送")) {
			
			String[] array = body.split("\n");
			if (array != null && array.length > 0) {
				
				for (int i = 0; i < array.length; i++) {
					String str = array[i];
					// Each line is matched by its label prefix and the rest of the line is kept;
					// name, email and phone lines fill the next free slot, while later
					// single-value lines overwrite earlier ones.
					if (str.startsWith("姓名:")) {
						if (name_index < MAX_NUMS)
							name[name_index++] = str.substring("姓名:".length());
						
					} else if (str.startsWith("邮件:")) {
						if (email_index < MAX_NUMS)
							email[email_index++] = str.substring("邮件:".length());
	
					} else if (str.startsWith("电话:")) {
						if (tel_index < MAX_NUMS)
							tel[tel_index++] = str.substring("电话:".length());
						
					} else if (str.startsWith("职务:")) {
						title = str.substring("电话:".length());
					
					} else if (str.startsWith("部门:")) {
						dep= str.substring("部门:".length());
					
					} else if (str.startsWith("企业:")) {
						org= str.substring("企业:".length());
					
					} else if (str.startsWith("主页:")) {
						url= str.substring("主页:".length());
					}
				}
				// The department is joined directly before the title, so "Sales" and "Manager"
				// give "SalesManager"; two empty parts give null.
				title=dep+title;
				if (StringUtil.isEmpty(title))
					title = null;
				// Unfilled array slots stay null, and the url array holds one element even when no
				// url line was found.
				return new AddressBookParsedResult(name,null,null,tel, null, email,
												   null,null,null,null,null,org,
												   null,title,new String[]{url}, null);
			}
		}
		return null;
	}

}
