/*
 * Handles three broadcasts: starting and stopping incoming-call-to-SMS mode, and network
 * connectivity changes. Start sets the toggle preference, ensures CommonService is running and
 * shows an ongoing notification. Stop pushes the saved status to the server, clears the toggle and
 * the stored time window, and removes the notification. The push goes through AsynHttpClient and
 * replies to mHandler with message 1002, which records in "my_status_sync_disturb" whether a retry
 * is needed. A later connectivity broadcast with an available network retries while that flag is
 * true.
 */
package com.bririvia.bohaojingling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OneShotAlarm extends BroadcastReceiver {
	
	private static final String TAG = "OneShotAlarm";
	private PreferenceUtil mPrefUtil;
	
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that creates this
	 * receiver, so replies are handled on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1002:
				// arg1 of 0 means success, which clears the retry flag and drops
				// "my_status_disturb"; any other value sets the flag.
				if (msg.arg1 == 0) {
					mPrefUtil.save("my_status_sync_disturb", false);
					mPrefUtil.delete("my_status_disturb");
				}else {
					//if failed, retry when next network change detected.
					mPrefUtil.save("my_status_sync_disturb", true);
				}
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(context);
		// Kept in a field because the handler runs after onReceive has returned and still needs
		// the preferences.
		mPrefUtil = prefUtil;
		
		if ("com.bririvia.bohaojingling.IncomingCall2SmsSettingActivity.action_start".equals(intent.getAction())){
			prefUtil.save("incoming_call_2_sms_toggle", Boolean.TRUE);
			CommonService.ensureServiceRunning(context);
			incall2SmsNotification(context, true);
		} else if ("com.bririvia.bohaojingling.IncomingCall2SmsSettingActivity.action_stop"
				.equals(intent.getAction())) {
			// The status push is sent before the toggle and time-window keys are cleared.
			setStatusAfterAlarm(context, prefUtil);
			
			prefUtil.save("incoming_call_2_sms_toggle", Boolean.FALSE);
			prefUtil.delete("time_expired");
			prefUtil.delete("time_start_hour");
			prefUtil.delete("time_start_minute");
			prefUtil.delete("time_stop_hour");
			prefUtil.delete("time_stop_minute");
			incall2SmsNotification(context, false);
			
		} else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo info = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				Log.w(TAG, "unexpected NetworkInfo null...");
				return;
			}
			boolean available = info.isAvailable();
			if (available) {
				// Retries only while the last push failed, so every other network change makes no
				// request.
				if (prefUtil.get("my_status_sync_disturb",
						Boolean.class)) {
					setStatusAfterAlarm(context, prefUtil);
				}
			}
		}
		
	}

	/**
	 * Set myStatus on the server; also retried after network up detected.
	 */
	private void setStatusAfterAlarm(Context context, PreferenceUtil prefUtil){
		Client client = Client.getInstance(context);
		String status = prefUtil.get("my_status",
				String.class);

		JSONObject msg = new JSONObject();
		JSONObject msgBody = new JSONObject();
		try {
			// The server value is "0" followed by the saved status, e.g. a saved "2" is sent as
			// "02".
			msgBody.put("Status", "0" + status);
			msgBody.put("StatusUrl", "");
			msg.put("sid", client.mSid);
			msg.put("method", "Sys.User/SetStatus");
			msg.put("body", msgBody);
		} catch (JSONException e) {
			Log.e(TAG, "setStatusAfterAlarm: ", e);
		}

		AsynHttpClient asynHttpClient = AsynHttpClient.getInstance(context);
		// The reply comes back as message 1002 on mHandler, whose arg1 decides whether to retry.
		MyStateActivity.SetStatusMsg mMsg = new MyStateActivity.SetStatusMsg(context, mHandler
				.obtainMessage(1002));

		mMsg.mContent = msg;
		asynHttpClient.executeHttpPut(mMsg);
	}
	/**
	 * 显示或取消通知
	 * @param c
	 * @param show
	 */
	public static void incall2SmsNotification(Context c, boolean show) {
		// Notification id 1001 is used for both notify and cancel, so hiding removes exactly what
		// showing posted.
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (show){
			Intent intent = new Intent();
			intent.setClass(c, MyStateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						  | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tapping opens MyStateActivity; CLEAR_TOP with SINGLE_TOP reuses an instance already
			// in the task instead of stacking a new one.
			PendingIntent pi = PendingIntent.getActivity(c, 0, intent, 0);
			
			Notification n = new Notification();
			n.icon = R.drawable.incall_2_sms_stat_icon;
			// Ongoing, so the user cannot swipe it away; sound, vibration and timestamp are left
			// empty.
			n.flags = Notification.FLAG_ONGOING_EVENT;
			n.defaults = 0;
			n.sound = null;
			n.vibrate = null;
			n.when = 0;
			n.tickerText = c.getString(R.string.incall_2_sms_on);
			n = NotificationUtil.setLatestEventInfo(c, n, c.getString(R.string.incall_2_sms_on),
					c.getString(R.string.incoming_call_2_sms_desc), pi);
			nm.notify(1001, n);
		}else {
			nm.cancel(1001);
		}
	}
	
}
