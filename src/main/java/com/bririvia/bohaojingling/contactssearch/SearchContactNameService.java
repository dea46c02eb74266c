/*
 * Background service that runs a name-conversion helper for its lifetime and lets clients talk to
 * it over a Messenger. onBind returns the Messenger's binder, so bound clients send messages: what
 * 1 registers msg.replyTo, 2 unregisters it, and 3 carries an int[] of raw contact ids that
 * updateSearchScope stores as a comma-separated string. onDestroy stops the helper and closes any
 * contact-name cursor under mLock.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.bririvia.bohaojingling.contactssearch.conversion.NameConvertServiceStarter;

import java.util.ArrayList;

public class SearchContactNameService extends Service {
    private static final String TAG = "SearchContactNameService";
    private Cursor mContactNameCursor;
    private Object mLock = new Object();
    private ContentResolver mResolver;
    private NameConvertServiceStarter mStarter;
    private String mVisibleRawContactIds;
    
    private final IBinder mBinder = new SearchContactNameServiceBinder();
    /**
     * The list permits the same Messenger twice, and unregistering removes only its first
     * occurrence.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
    /**
     * The handler is created along with the service on the main thread, so client messages are
     * handled there.
     */
    Messenger mMessenger = new Messenger(new IncomingHandler());
    
    /**
     * Class for clients to access.
     */
    public class SearchContactNameServiceBinder extends Binder {
    	/**
    	 * onBind hands out the Messenger binder rather than this Binder, so getService is
    	 * reachable only through mBinder.
    	 */
    	public SearchContactNameService getService() {
            // Return this instance so clients can call public methods
            return SearchContactNameService.this;
        }
    }
    
    
    @Override
    public void onCreate() {    	
    	mResolver = getContentResolver();
		startNameConvertService();
    }

    @Override
    public void onDestroy() {
    	stopNameConvertService();
        mResolver = null;
        // Closing and clearing happen under mLock so that code synchronizing on mLock never sees a
        // half-closed cursor.
        synchronized (mLock) {
            if (mContactNameCursor != null) {
                mContactNameCursor.close();
                mContactNameCursor = null;
            }
        }
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }
    
    private void startNameConvertService() {
		if (mStarter == null) {
			mStarter = new NameConvertServiceStarter(this);
			mStarter.start();
		}
    }
    
    private void stopNameConvertService() {
    	if (mStarter != null) {
			mStarter.stop();
			mStarter = null;
		}
    }
    
    /**
     * For {4, 7, 9} the loop builds "4,7,9," and trimming one character gives "4,7,9"; an empty
     * array leaves "" and skips the trim, and a null array throws.
     */
    public void updateSearchScope(int[] visibleRawContactIds) {
    	StringBuilder sb = new StringBuilder();
        for (int contactId : visibleRawContactIds) {
            sb.append(contactId).append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        mVisibleRawContactIds = sb.toString();
    }
    
    public void filteCursor() {
    	
    }
    

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // register client
                    mClients.add(msg.replyTo);
                    break;
                case 2: // unregister client
                    mClients.remove(msg.replyTo);
                    break;
                case 3: // update search scope
                	int[] visibleRawContactIds = (int[])msg.obj;
                	updateSearchScope(visibleRawContactIds);
                	break;
                default:
                    super.handleMessage(msg);
            }
        }
    }	

}
