package com.bririvia.bohaojingling.adapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bririvia.bohaojingling.DialerApp;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * Ends incoming calls according to the block mode:
 *  2 - reject numbers of the black list
 *  3 - reject every number not in the white list
 */
@Deprecated
public class BlacklistService extends Service {
	private static final String TAG = "BlacklistService";
	private int mNamesort;
	TelephonyManager tManager;
	CustomPhoneCallListener cpListener;

	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 *  save messenger to this array until client disconnects
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();	
	

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		cpListener = new CustomPhoneCallListener();
		tManager.listen(cpListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		if (tManager != null && cpListener != null) {
			tManager.listen(cpListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
	

	/**
	 * Reads the block mode again on each state change, so a preference change applies without
	 * restarting the service. Modes 0 and 1 block nothing.
	 */
	public class CustomPhoneCallListener extends PhoneStateListener {
		DialerApp mDialerApp;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			mDialerApp = (DialerApp) getApplication();
			mNamesort = PreferenceUtil.getInstance(mDialerApp).get(
					"blockmode", Integer.class);
			if (mNamesort == 1 || mNamesort == 0)
				return;

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				boolean needBlock = false;
				// Column 1 is the number and column 2 the pattern, following
				// COMMUNICATION_RULE_PROJECTION.
				Cursor cursor = getContentResolver().query(
						ContactsSearchDB.CommunicationRule.CONTENT_URI,
						Constants.COMMUNICATION_RULE_PROJECTION, null, null,
						null);
				// black list mode
				if (mNamesort == 2) {
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String number = cursor.getString(1);
							int pattern = cursor.getInt(2);
							// i.e. telephony need to be blocked
							if ((pattern & 0x04) != 0) {
								// match strictly
								if (number.contains(incomingNumber)
										&& incomingNumber.length() > 3) {
									needBlock = true;
									break;
								}
								// compare numbers in different formats
								if (PhoneNumberUtils.compare(number,
										incomingNumber)) {
									needBlock = true;
									break;
								}
							}
						}
					}
				} else if (mNamesort == 3) {
					// White list mode blocks by default, so an empty or null cursor rejects every
					// call.
					needBlock = true;
					// white list mode
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String number = cursor.getString(1);
							int pattern = cursor.getInt(2);
							// match white listed telephony
							if ((pattern & 0x08) != 0) {
								// match strictly
								if (number.contains(incomingNumber)
										&& incomingNumber.length() > 3) {
									needBlock = false;
									break;
								}
								// compare numbers in different formats
								if (PhoneNumberUtils.compare(number,
										incomingNumber)) {
									needBlock = false;
									break;
								}
							}
						}
					}
				}
				// Closed before ending the call so the cursor is released even if endCall throws.
				if (cursor != null) {
					cursor.close();
				}

				if (needBlock) {
					// end the ringing call
					try {
						// Any failure is only printed and the call keeps ringing.
						((TelecomManager) getSystemService(Context.TELECOM_SERVICE))
								.endCall();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	

	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what 1 registers a reply messenger and what 2 removes it.
			switch (msg.what) {
			case 1:
				mClients.add(msg.replyTo);
				break;
			case 2:
				mClients.remove(msg.replyTo);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
