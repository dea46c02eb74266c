/*
 * ContentObserver that restarts NameConvertService: startService stops any running instance and
 * then starts it again with ACTION_START. Its onChange and stop do nothing. The nested
 * ListenDirtyThread polls raw contacts every two seconds for rows that are dirty and not deleted,
 * and keeps the last row count it saw.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.bririvia.bohaojingling.DialerApp;

public class NameConvertServiceStarter extends ContentObserver {
	/**
	 * One static Intent is shared; startService sets its target class on every call before using
	 * it.
	 */
	private static final Intent INTENT_START = new Intent(
			NameConvertService.ACTION_START);
	@SuppressWarnings("unused")
	private static final String TAG = "NameConvertServiceStarter";
	private Context mContext;

	DialerApp mDialerApp;
	ListenDirtyThread mListenThread;

	public NameConvertServiceStarter(Context context) {
		// With a null Handler, change notifications are not posted to any Handler's thread.
		super(null);

		mContext = context;
		mDialerApp=(DialerApp) mContext.getApplicationContext();
	}

	public void start() {
		startService();
	}

	public void startService() {
		INTENT_START.setClass(mContext, NameConvertService.class);
		mContext.stopService(INTENT_START);
		mContext.startService(INTENT_START);
	}

	public void stop() {
	}
			
	@Override
	public void onChange(boolean selfChange) {
	}
	
	public class ListenDirtyThread extends Thread {
		Context mContext;
		/**
		 * -1 means no poll has finished yet; the first query's row count replaces it.
		 */
		int mCount = -1;

		public ListenDirtyThread(Context context) {
			this.mContext = context;
		}

		private boolean initialize() {
			return true;
		}

		@Override
		public void run() {
			while (true) {
				Cursor rawContactCursor = null;
				// The selection built below becomes "dirty=1 AND deleted=0".
				String CLAUSE_ONLY_DIRTY =  "dirty=1";
				String CLAUSE_ONLY_NOT_DELETED = "deleted=0";
				
				StringBuilder selection = new StringBuilder();
				selection.append(CLAUSE_ONLY_DIRTY);
				selection.append(" AND ").append(CLAUSE_ONLY_NOT_DELETED);
				try {
 					rawContactCursor = mContext
							.getContentResolver()
							.query(RawContacts.CONTENT_URI, new String[]
								{
									RawContacts.CONTACT_ID, RawContacts.DIRTY,
									RawContacts.VERSION
								}, 
								selection.toString(), null, null);
 					
 					int currentCount=rawContactCursor.getCount();
					while (rawContactCursor.moveToNext()) {
						long contactId = rawContactCursor.getLong(0);
						long currentVersion = rawContactCursor.getLong(2);
					}
					
					if(mCount==-1){
						mCount=currentCount;
					} else{
						if(mCount!=currentCount){
							mCount=currentCount;
						}
						
					}
				} finally {
					// The cursor is closed even when the query or the row reading throws.
					if (rawContactCursor != null) {
						rawContactCursor.close();
					}
				}
				
				try {
					// Waits 2 * 1000 = 2000 ms between polls. An interrupt is only printed and the
					// loop goes on, so the thread never ends by itself.
					Thread.sleep(1000*2L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
