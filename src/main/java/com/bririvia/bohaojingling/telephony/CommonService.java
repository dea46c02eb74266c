/*
 * Runs in the background to react to the phone's call state and to carry the client side of a
 * server push channel for cloud contacts. PhoneCallListener receives each call state change: a
 * ringing call may be ended by the block rules or answered with an SMS, or it gets a floating
 * caller card, and an outgoing call may get a floating end-call button, a vibration when the radio
 * log shows it connected, and an automatic redial when the call log records zero duration. Worker
 * threads never touch the floating views themselves; they post to mUiHandler, which adds and
 * removes them on the main thread. Text pushed over the socket goes through mHandler to sendAck,
 * which acknowledges it and then dispatches its channel codes in analysisJson. Preference keys
 * written elsewhere for contact insert, update, delete and name card change reach
 * onSharedPreferenceChanged, which keeps the two saved cloud-id/contact-id maps in step and sends
 * the matching server requests.
 */
package com.bririvia.bohaojingling.telephony;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;
import com.bririvia.bohaojingling.DataBin.SecondCallData;
import com.bririvia.bohaojingling.DialerApp;
import com.bririvia.bohaojingling.DisplayCommunication;
import com.bririvia.bohaojingling.HfxSettingActivity;
import com.bririvia.bohaojingling.Http.GetMsgHttpReceiver;
import com.bririvia.bohaojingling.Http.GetStatusMsg;
import com.bririvia.bohaojingling.Http.NameCardChangeMsg;
import com.bririvia.bohaojingling.MyStateActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.RechargeListActivity;
import com.bririvia.bohaojingling.Tongxingzheng;
import com.bririvia.bohaojingling.Tongxingzheng.User;
import com.bririvia.bohaojingling.VipGroup;
import com.bririvia.bohaojingling.adapter.ActionCloudContactsCenter;
import com.bririvia.bohaojingling.adapter.MyStateListAdapter;
import com.bririvia.bohaojingling.adapter.StateDBOperation;
import com.bririvia.bohaojingling.chat.AbsMsgStructure;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.chat.GetPointMessage;
import com.bririvia.bohaojingling.chat.ISocketResponse;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.NioClient;
import com.bririvia.bohaojingling.chat.StorageData;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.SMS;
import com.bririvia.bohaojingling.contactssearch.SMSHandler;
import com.bririvia.bohaojingling.contactssearch.SmsObserver;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.engine.observer.FreshContactObserver;
import com.bririvia.bohaojingling.task.CreateRelationShipTask;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.ContactsSend;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.LocaleUtil;
import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PhoneNumberUtils;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WebkitCookieManagerProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started service, since onBind returns null. onCreate wires up every listener, observer
 * and receiver, and onDestroy undoes them. The static sIsRunning flag mirrors that lifetime for
 * the static start, stop and restart helpers.
 */
public class CommonService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int BATCH_DB_OP_LIMIT = 50;
	private static final String TAG = "CommonService";
	private static final boolean DBG = false;

	/**
	 * Preference keys that hold the last screen position of each floating view. Each close method
	 * saves the position before it removes the view, and onCreate reads it back through
	 * getShowRedialWmParams and getShowContactWmParams.
	 */
	private static final String FLOAT_POSITION = "Float_position";
	private static final String SHOW_CONTACT_X = "show_contact_x";
	private static final String SHOW_CONTACT_Y = "show_contact_y";
	private static final String SHOW_REDIAL_X = "show_redial_x";
	private static final String SHOW_REDIAL_Y = "show_redial_y";
	/**
	 * Default window offset in density-independent units, multiplied by the display density when
	 * no position is saved. At density 2.0 both x and y default to 400 px.
	 */
	private static final float GRAVITY_X = 200;
	private static final float GRAVITY_Y = 200;
	
	/**
	 * Vibration pattern in milliseconds, alternating off and on: wait 0, buzz 300, pause 100, buzz
	 * 300. Every caller passes repeat index -1, so the pattern plays once.
	 */
	private static final long[] PATTERN = new long[] { 0L, 300L, 100L, 300L };

	/**
	 * Gates the floating end-call button for outgoing calls. The OFFHOOK branch clears it once the
	 * button is scheduled. It is set again when the button is tapped, or on IDLE when no redial
	 * follows.
	 */
	private volatile static boolean floatEndCall = true;

	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mWmRedialParams = null;
	private WindowManager.LayoutParams mWmShowContactParams = null;
	private View mRedialView = null;
	private View mContactInfoView = null;
	private View mAddContactView = null;

	private PhoneCallListener mListener;// 电话状态监听器
	private ActivityManager mActivityManager;
	/**
	 * Set in onCreate and cleared in onDestroy, so it only reflects this process's view of the
	 * service. ensureServiceRunning, ensureServiceStop and restartCommonService decide from it
	 * whether to start or stop.
	 */
	private static boolean sIsRunning = false;

	/**
	 * mRedialX/Y hold the raw screen point of the latest touch and mRedialTouchX/Y the touch point
	 * inside the redial view at ACTION_DOWN. The window is placed at raw minus inner offset, so
	 * the grabbed spot stays under the finger.
	 */
	private float mRedialX;
	private float mRedialY;
	private float mRedialTouchX;
	private float mRedialTouchY;

	private Button endcall;
	private Vibrator mVibrator;
	private Thread gsmThread;
	private TelephonyManager mTelManager;

	private Random mRandom;

	PreferenceUtil mPreferenceUtil;

	/**
	 * mShowContactX/Y hold the raw point of the previous touch event, and each drag step of the
	 * contact card moves it by the difference from that point.
	 */
	private float mShowContactX;
	private float mShowContactY;
	private float mShowContactTouchX;
	private float mShowContactTouchY;

	/**
	 * Same values as the platform's MATCH_PARENT (-1) and WRAP_CONTENT (-2) layout sizes.
	 */
	private static final int FILL_PARENT = -1;
	private static final int WRAP_CONTENT = -2;

	/** Operation to do, which type is int. */
	public static final String OPERATION = "operation";
	/** Operation to show floating window. */
	public static final int OPERATION_SHOW = 4001;

	/** Operation to hide floating window. */
	public static final int OPERATION_HIDE = 101;
	
	/** Message to get point info. */
	public static final int MSG_GET_POINT = 400011;

	private LocaleUtil mLocationUtil;
	/**
	 * mArea, mContactId and currentPhoneNumber are written by showContactInfo and read by
	 * getContactInfoView when it fills the caller card. mContactId is -1 when the number matches
	 * no local contact.
	 */
	private String mArea;
	private long mContactId;
	DialerApp mDialerApp;
	String currentPhoneNumber;
	private Client mClient;
	private AsynHttpClient mAsynClient;
	private MsgCenter mMsgCenter;
	private NotificationUtil notificationUtil;
	private ContentObserver mObserver;
	ContentResolver resolver;
	private FreshContactObserver mFreshContactObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both content observers are registered before anything else; onDestroy unregisters them
		// through stopSMSObserver and stopContactsObserver.
		addSMSObserver();
		addContactsObserver();
		sIsRunning = true;

		mPreferenceUtil = PreferenceUtil.getInstance(this);
		mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mListener = new PhoneCallListener();
		// Call-state callbacks start here. onDestroy stops them by passing this same listener with
		// LISTEN_NONE, so mListener must not be replaced while the service lives.
		mTelManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Both window layouts are computed once from the display metrics and reused for every
		// call. Only the redial layout is switched to TYPE_SYSTEM_ALERT; the contact card keeps
		// the TYPE_PRIORITY_PHONE set in getWMParams.
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mWmRedialParams = getShowRedialWmParams(dm);
		mWmRedialParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		mWmShowContactParams = getShowContactWmParams(dm);
		MyStateActivity.ensureAlarmAfterBoot(mPreferenceUtil, getApplicationContext());

		// get(key, Boolean.class) is unboxed directly, so this assumes PreferenceUtil returns a
		// non-null Boolean. The forwarding notification is only refreshed when the toggle is on.
		if(mPreferenceUtil.get("sms_forword_toggle", Boolean.class)){
			HfxSettingActivity.smsForwardNotification(this, mPreferenceUtil, true);
		}
		// The redial notification is refreshed on every start, shown or hidden to match the saved
		// "isredial" value.
		if(mPreferenceUtil.get("isredial", Boolean.class)){
			HfxSettingActivity.notifyRedial(this, true);
		}else{
			HfxSettingActivity.notifyRedial(this, false);
		}
		
		
		mClient = Client.getInstance(this);
		mAsynClient = AsynHttpClient.getInstance(this);
		mMsgCenter = MsgCenter.getInstance(this);

		// The four keys handled in onSharedPreferenceChanged; onDestroy unregisters exactly the
		// same four.
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"namecard_changed", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"contact_insert", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"contact_updated", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"contact_deleted", this);

		mRandom = new Random();

		// With a logged-in user and cheap calling active, call log entries for the formatted
		// cheap-call number are removed.
		if (LocalLogin.getInstance().isLogedin()) {
			if (LocalLogin.getInstance().isActivedCheapCall(this)) {
				String ims = PhoneNumberUtils.dxNumberFormat(LocalLogin
						.getInstance().getCheapCallNum(), false);
				ContactsDBReader.removeAllCallLogByNumber(this, ims);
			}
		}

		// Same cleanup for the bound second-call number, read from a stored object file; nothing
		// happens when the file yields null.
		if (LocalLogin.getInstance().isLogedin()) {
			if (LocalLogin.getInstance().isActiveScCall(this)) {
				SecondCallData call = (SecondCallData) new StorageData()
						.readOut(this, "second_call_data.obj");
				if (call != null) {
					ContactsDBReader.removeAllCallLogByNumber(this,
							call.getBind_number());
				}
			}
		}

		// Location is used once: the first fix is sent with the device registration in
		// pushDeviceInfoMsg, and the callback then destroys the location client. Any exception
		// during setup is caught so the two receivers below still get registered.
		try {
			mLocationUtil = new LocaleUtil(this);
			mLocationUtil.resumeLocation();
			mLocationUtil.setListener(new LocaleUtil.LocationStatus() {
				@Override
				public void onLocated(BDLocation location) {
					pushDeviceInfoMsg(location);
					mLocationUtil.destoryLocation();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		createBroadCastListener();
		createStopRecieverListener();
	}

	/**
	 * Reacts only to the upload action registered in createBroadCastListener; a null intent is
	 * skipped.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.bririvia.bohaojingling.upload")) {
				uploadContext();
			}
		}
	};
	/**
	 * The boolean extra "is_run" defaults to false, so an intent without it stops the contacts
	 * observer and one with true registers a new one.
	 */
	private BroadcastReceiver mShopListenerReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.d("FreshContactObserver", "shopreceiver onreceive");
			// addContactsObserver builds and registers a new observer on each call and overwrites
			// mFreshContactObserver, and stopContactsObserver unregisters only the instance held
			// there.
			boolean runObserver = intent.getBooleanExtra("is_run", false);
			if(runObserver){
				addContactsObserver();
			}else{
				stopContactsObserver();
			}
		}
	};

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * the catch keeps onDestroy going in that case.
	 */
	private void unregist() {
		try {
			if(mBroadcastReceiver != null){
				this.unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createBroadCastListener() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.bririvia.bohaojingling.upload");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	private void createStopRecieverListener(){
		IntentFilter myIntentFilter=new IntentFilter();
		myIntentFilter.addAction("com.bririvia.bohaojingling.stop_recieve");
		registerReceiver(mShopListenerReceiver, myIntentFilter);
	}
	private void unregistStopReceiver(){
		try {
			if(mShopListenerReceiver != null){
				this.unregisterReceiver(mShopListenerReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The relationship upload is delegated to CreateRelationShipTask each time the upload
	 * broadcast arrives.
	 */
	private void uploadContext(){
		CreateRelationShipTask createRelationShipTask = new CreateRelationShipTask(CommonService.this);
		createRelationShipTask.executeUpload();
	}

	/**
	 * Hands each pushed text to mHandler as MSG_ACK, so parsing, acknowledging and dispatch in
	 * sendAck run on mHandler's thread rather than inside the socket callback.
	 */
	private ISocketResponse socketListener = new ISocketResponse() {
		public void onSocketResponse(String txt) {
			Log.d("NioClient", "value: txt :" + txt);
			Message msg = new Message();
			msg.what = MSG_ACK;
			msg.obj = txt;
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * Only reached from mHandler on MSG_INIT_PUSH_CONN. pushDeviceInfoMsg passes that message to
	 * GetMsgHttpReceiver, so the socket opens after the register request and not in onCreate.
	 */
	private void initNioSocket() {
		mNioClient = new NioClient(this, socketListener);
		mNioClient.open("sync.cloudcontacts.example", 9010);
	}

	/**
	 * Posts the device id, client type "2", the app version code and the fix's longitude and
	 * latitude as form fields to the register API. The callback message targets mHandler with
	 * MSG_INIT_PUSH_CONN.
	 */
	private void pushDeviceInfoMsg(BDLocation location) {
		GetMsgHttpReceiver msgHttpReceiver = new GetMsgHttpReceiver(
				mHandler.obtainMessage(MSG_INIT_PUSH_CONN));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id",
				Constants.getDeviceId(this)));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("client_ver", ""
				+ Constants.getVersionCode(this)));
		params.add(new BasicNameValuePair("last_lng", "" + location.getLongitude()));
		params.add(new BasicNameValuePair("last_lat", "" + location.getLatitude()));
		msgHttpReceiver.mApi = "/api/pn/register";
		msgHttpReceiver.mParams = params;
		AsynHttpClient.getInstance(this).execCcHttp(msgHttpReceiver);
	}

	/**
	 * Response holder whose two callbacks only write a log line for success or failure.
	 */
	static class InitPushConnMsg extends AbsMsgStructure {

		private Context mmContext;
		private Message mmMessage;

		InitPushConnMsg(Context c, Message msg) {
			mmContext = c;
			mmMessage = msg;
		}

		@Override
		public void onReceive(JSONObject data) {
			Log.d("CommonService", "value: initpush success");
		}

		@Override
		public void onError(int error, Object ret) {
			Log.d("CommonService", "value: initpush error");
		}
	}

	private NioClient mNioClient = null;

	/**
	 * Runs every add, remove and refresh of the floating views on the main thread. Worker threads
	 * and the call listener send it the four codes below and never touch the window manager
	 * themselves.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETUP_REDIAL_VIEW:
				setupRedialView();
				break;
			case MSG_CLOSE_REDIAL_VIEW:
				closeRedialView();
				break;
			case MSG_SHOW_CONTACTS_INFO:
				getContactInfoView();
				break;
			case MSG_CLOSE_SHOW_CONTACTS_INFO:
				closeShowContactView();
			default:
				break;
			}
		}
	};

	/**
	 * Codes for mUiHandler only.
	 */
	private static final int MSG_SETUP_REDIAL_VIEW = 1;
	private static final int MSG_CLOSE_REDIAL_VIEW = 2;
	private static final int MSG_SHOW_CONTACTS_INFO = 11;
	private static final int MSG_CLOSE_SHOW_CONTACTS_INFO = 12;

	/**
	 * Codes for mHandler; the public MSG_GET_POINT is handled there as well.
	 */
	private static final int MSG_USER_NAME_PHOTO = 7;
	private static final int MSG_INIT_PUSH_CONN = 101;
	private static final int MSG_ACK = 333;
	private static final int MSG_TO_PUSH = 10001;


	/**
	 * Handles socket text (MSG_ACK), the replies to HTTP requests that carry one of its messages
	 * (MSG_USER_NAME_PHOTO, MSG_INIT_PUSH_CONN, MSG_GET_POINT), and the delayed retries posted by
	 * the relationship checks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACK: {
				String txt = (String) msg.obj;
				sendAck(txt);
				break;
			}
			case MSG_TO_PUSH:
				Toast.makeText(CommonService.this, "状态发生改变", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_USER_NAME_PHOTO:
				// AddContactsMessage puts a nonzero code in arg1 on failure (1001 or the error it
				// was given). On success arg1 stays 0 and obj holds the JSONArray of returned
				// cloud ids, whose status is then requested.
				if (msg.arg1 != 0) {
					// add contact failed.
				} else {
					JSONArray cloudIdList = (JSONArray) msg.obj;
					getUserStatus(cloudIdList);
				}
				break;
			case MSG_INIT_PUSH_CONN:
				initNioSocket();
				break;
			// arg1 0 means the balance request succeeded, and the returned data is written to the
			// cheap-call object file.
			case MSG_GET_POINT:
				if (msg.arg1 == 0) {
					DianxinRegisterData data = (DianxinRegisterData) msg.obj;
					StorageData storage = new StorageData(data);
					storage.writeIn(CommonService.this,
							"cheap_call_data.obj");
				}
			default:
				break;
			}
		}

		// Sends a Sys.User/GetStatus request for the given cloud ids with the current session id;
		// the reply goes to GetStatusMsg.
		private void getUserStatus(JSONArray cloudIdList) {
			JSONObject msg = new JSONObject();
			JSONObject msgBody = new JSONObject();
			try {
				msgBody.put("UserIds", cloudIdList);

				msg.put("sid", mClient.mSid);
				msg.put("method", "Sys.User/GetStatus");
				msg.put("body", msgBody);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException: ", e);
			}
			GetStatusMsg getStatusMsg = new GetStatusMsg(CommonService.this,
					null);
			getStatusMsg.mContent = msg;
			mAsynClient.executeHttpPut(getStatusMsg);
		}

	};

	/**
	 * Texts that carry "relatesTo", or that have no "body", are neither acknowledged nor
	 * dispatched. Otherwise the body picks the ack: {"p":120,"msgId":"7"} goes to the HTTP ack
	 * API, {"p":5,"msgId":"7"} or {"msgId":"7"} to the sync ack, and a body with neither key is
	 * not acknowledged. analysisJson runs in all three cases.
	 */
	private void sendAck(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (!json.has("relatesTo") && json.has("body")) {
				JSONObject body = json.getJSONObject("body");
				// When p is below 100 but msgId is absent, getString in sendAckMsg throws, and the
				// catch below then also skips analysisJson.
				if (body.has("p")) {
					if (body.getInt("p") >= 100) {
						sendNewAckMsg(body);
					} else {
						sendAckMsg(body);
					}
				}else if(body.has("msgId")) {
					sendAckMsg(body);
				}
				analysisJson(json);
			}
		} catch (JSONException e) {
			Log.e(TAG, "handleData: ", e);
		}
	}

	/**
	 * Reads the channel list "c" and the optional attachment "a" from the body. Each channel code
	 * is parsed to an int and dispatched, and every code in one message receives the same
	 * attachment. Example: c ["10002","20001"] runs userStatusChange and then pushAlert on the
	 * same array.
	 */
	private void analysisJson(JSONObject data) {
		try {
			JSONObject body = data.getJSONObject("body");
			// A missing "c" throws here and the message is only logged. Because the catch is
			// outside the loop, a JSONException in any handler also skips the remaining codes.
			JSONArray channel = body.getJSONArray("c");
			JSONArray attachment = null;
			if (body.has("a")) {
				attachment = body.optJSONArray("a");
			}
			for (int i = 0; i < channel.length(); ++i) {
				int channelCode = Integer.parseInt(channel.getString(i));
				Log.i("code", channelCode + "");
				switch (channelCode) {
				case 101:
					break;
				case 10001: {
					userActiveLocalCloudRelationshipCheck(attachment);
					break;
				}
				case 10003:
					nameCardChange(attachment);
					break;
				case 10002:
					userStatusChange(attachment);
					break;
				case 10005:
					localCloudRelationshipCheck();
					break;
				case 10006:
					inviteJoinGroup(attachment);
					break;
				case 20001: {
					pushAlert(attachment, channelCode);
					break;
				}
				case 21001:
					Log.d(TAG, "来邀请通知啦～" + attachment.toString());
					pushCloudMemberAlert(attachment, channelCode);
					break;
				case 20002:
					pushUrl(attachment);
					break;
				// Stores the first attachment element, parsed as an Integer, under
				// "authentication".
				case 30001:
					PreferenceUtil.getInstance(this).save(
							"authentication",
							Integer.valueOf(attachment.getString(0)));
					break;
				// Both codes refresh the balance the same way.
				case 40001:
				case 40002: {
					getDxBalance();
					break;
				}
				// Codes 41001 to 41003 each raise the attachment alert and add a message-center
				// entry with a fixed text for that code.
				case 41001:
					pushAlert(attachment, channelCode);
					addToMsgCenter(41001,
							"固话有效期过期，号码即将回收","","");
					break;
				case 41002:
					pushAlert(attachment, channelCode);
					addToMsgCenter(41002,
							"固话号码已经回收","","");
					break;
				case 41003:
					pushAlert(attachment, channelCode);
					addToMsgCenter(41003,
							"固话号码余额不足，请充值","","");
					break;
				// Codes 1001 to 1003 all reset local state: local deactivation, all web cookies
				// and the saved authentication value are cleared, the service is restarted, and a
				// long toast shows the user_disabled text.
				case 1001:
				case 1002:
				case 1003:
					/**
					 * 重置本地数据
					 */
					LocalLogin.getInstance().localDeactive(this);
					WebkitCookieManagerProxy.clearAllCookie();
					PreferenceUtil.getInstance(this).delete("authentication");
					restartCommonService(this);
					Toast.makeText(this, R.string.user_disabled, Toast.LENGTH_LONG).show();
					break;
				default:
					Log.w(TAG, "handleMsg unknown channel: "
							+ channelCode);
					break;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "handleMsg: ", e);
		}
	}

	/**
	 * The attachment's first element is itself an array [username, groupName, groupId,
	 * inviteCode]; with fewer than four entries nothing happens.
	 */
	private void inviteJoinGroup(JSONArray attachMent) throws JSONException {
		JSONArray attachment = attachMent.getJSONArray(0);
		if(attachment == null || attachment.length() < 4)
			return;
		try {
			String username = attachment.getString(0);
			String groupName = attachment.getString(1);
			String groupId = attachment.getString(2);
			String inviteCode = attachment.getString(3);
			// mLastGroupId holds "last" until the first group notice, and afterwards the id of the
			// latest one. Only a group id different from the previous one produces a
			// message-center entry and a notification, so invites for groups 5, 5, 7 notify twice.
			// pushCloudMemberAlert shares the same field.
			if ("last".equals(mLastGroupId)) {
				mLastGroupId = groupId;
				addToMsgCenter(21001,
						"您的朋友邀请您加入云号码群", groupId,inviteCode);
				NotificationUtil notifier = new NotificationUtil(this);
				notifier.pushCloudAlertNotifycation("云号码群通知", "“" + username + "” 邀请您加入 ["
						+ groupName + "], 邀请码为:" + inviteCode, "com.bririvia.bohaojingling.DialerContactsActivity",
						groupId, inviteCode);
			} else if (!mLastGroupId.equals(groupId)) {
				mLastGroupId = groupId;
				addToMsgCenter(
						21001,
						"您的朋友邀请您加入云号码群", groupId,inviteCode);
				NotificationUtil notifier = new NotificationUtil(this);
				notifier.pushCloudAlertNotifycation("云号码群通知", "“" + username + "” 邀请您加入 ["
						+ groupName + "], 邀请码为:" + inviteCode, "com.bririvia.bohaojingling.DialerContactsActivity",
						groupId, inviteCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds an unread entry (isReaded 0) with no cloud id or phone number, stamped with the
     * current time and no next-action icon (-1), and carries the group id and invite code through
     * to the message center.
     */
    public void addToMsgCenter(int code,String description,String cloudGroupId,String cloudGroupInviteCode) {
		MsgCenter mc = MsgCenter.getInstance(this);
		MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
		item.cloudId = 0;
		item.phoneNum = null;
		item.isReaded = 0;
		item.dateTime = System.currentTimeMillis();
		item.execCode = code;
		item.displayText = description;
		item.argList = "";
		item.msgTypeDrawableId = R.drawable.ic_msg_type;
		item.nextActionDrawableId = -1;
		item.cloudGroupId = cloudGroupId;
		item.cloudGroupInviteCode = cloudGroupInviteCode;
		mc.addNewMsg(item);
	}

	
	private void deleteData(){
		StorageData data = new StorageData();
		data.deleteDxCall(this);
	}
	
	/**
	 * Acknowledges a pushed message by its msgId with the sync-protocol method Sys.Sync/Ack and
	 * the current session id, sent as an HTTP PUT.
	 */
	private void sendAckMsg(JSONObject body) throws JSONException {
		JSONObject msg = new JSONObject();
		JSONObject msgBody = new JSONObject();
		msgBody.put("msgId", body.getString("msgId"));
		msg.put("sid", mClient.mSid);
		msg.put("method", "Sys.Sync/Ack");
		msg.put("body", msgBody);

		Client.AckMsg ack = new Client.AckMsg();
		ack.mContent = msg;

		mAsynClient.executeHttpPut(ack);

	}
	
	/**
	 * Acknowledges through the form-based ack API with the device id and message id. The receiver
	 * gets a null message, so no reply is passed back.
	 */
	private void sendNewAckMsg(JSONObject body) throws JSONException{
		GetMsgHttpReceiver msgHttpReceiver = new GetMsgHttpReceiver(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id",
				Constants.getDeviceId(this)));
		params.add(new BasicNameValuePair("msg_id",body.getString("msgId")));
		msgHttpReceiver.mApi = "/api/pn/ack";
		msgHttpReceiver.mParams = params;
		AsynHttpClient.getInstance(this).execCcHttp(msgHttpReceiver);
	}
	
	/**
	 * notifyForDescendants is true, so changes to any URI under the SMS content URI also reach
	 * SmsObserver.
	 */
	public void addSMSObserver(){
		Log.i(TAG, "add a SMS observer. ");
		// The resolver is fetched lazily and cached in the field, which both stop methods reuse.
		if(resolver==null){
			resolver = getContentResolver(); 
		}
		SMSHandler handler=new SMSHandler(this);
		mObserver=new SmsObserver(resolver, handler);
        //注册短信变化监听
		resolver.registerContentObserver(SMS.CONTENT_URI, true, mObserver);
	}
	public void stopSMSObserver(){
		if(mObserver!=null){
			if(resolver==null){
				resolver = getContentResolver();
			}
			resolver.unregisterContentObserver(mObserver);
		}
	}
	/**
	 * Watches the contacts data table with notifyForDescendants false, handing
	 * FreshContactObserver an empty Handler bound to the calling thread.
	 */
	public void addContactsObserver(){
		mFreshContactObserver=new FreshContactObserver(CommonService.this, new Handler(){
			
		});
		Uri uri = Uri.parse("content://com.android.contacts/data");
		getContentResolver().registerContentObserver(uri, false, mFreshContactObserver);
	}
	public void stopContactsObserver(){
		if(mFreshContactObserver!=null){
			if(resolver==null){
				resolver = getContentResolver();
			}
			resolver.unregisterContentObserver(mFreshContactObserver);
		}
	}

	/**
	 * Looks for this class among the running services. If found, it sets sIsRunning and then stops
	 * and starts it. If not found, it starts it only when sIsRunning is false, so a true flag with
	 * no running service starts nothing.
	 */
	public static void restartCommonService(Context context) {
		Intent intent = new Intent(context, CommonService.class);
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		// getRunningServices(Integer.MAX_VALUE) asks for every running service the platform will
		// report.
		for (ActivityManager.RunningServiceInfo info : services) {
			if ("com.bririvia.bohaojingling.telephony.CommonService"
					.equals(info.service.getClassName())) {
				sIsRunning = true;
				context.stopService(intent);
				context.startService(intent);
			}
		}

		if (!sIsRunning) {
			intent = new Intent(context, CommonService.class);
			context.startService(intent);
		}
	}

	/**
	 * Watches the radio log during an outgoing call and vibrates once with PATTERN when the call
	 * state moves from dialing through alerting to active. It holds the vibrator and telephony
	 * manager it is given and is started only from the OFFHOOK branch when connect vibration is
	 * enabled.
	 */
	class GsmPhoneStatusThread implements Runnable {
		Vibrator mVibrator;
		TelephonyManager telManager;

		public GsmPhoneStatusThread(Vibrator mVibrator,
				TelephonyManager telManager) {
			this.mVibrator = mVibrator;
			this.telManager = telManager;
		}

		@Override
		public void run() {
			// The state at thread start is kept so the loop can stop once that OFFHOOK state has
			// turned to IDLE.
			int callState = telManager.getCallState();
			long threadStart = System.currentTimeMillis();
			long dialingStart = 0;
			boolean isAlert = false;
			boolean enableVibrator = false;

			Process process = null;
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;

			// The radio buffer is cleared first, so lines left from an earlier call cannot match
			// the patterns below.
			try {
				Runtime.getRuntime().exec("logcat -c");
				process = Runtime.getRuntime().exec("logcat -b radio");
				inputStream = process.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				String logString = null;

				// readLine blocks, so the hang-up and five-minute (300000 ms) limits are only
				// checked when a new log line arrives.
				while ((logString = bufferedReader.readLine()) != null) {
					if (callState == TelephonyManager.CALL_STATE_OFFHOOK
							&& telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						break;
					} else if ((System.currentTimeMillis() - threadStart) > 5 * 60 * 1000) {
						break;
					}
					// A DIALING line restarts the timer unless an ALERTING line has already been
					// seen after a recorded DIALING time. Later DIALING lines therefore keep the
					// first start.
					if (logString.contains("GET_CURRENT_CALLS")
							&& logString.contains("DIALING")) {
						if (!(isAlert && dialingStart != 0)) {
							dialingStart = System.currentTimeMillis();
							isAlert = false;
						}
					} else if (logString.contains("GET_CURRENT_CALLS")
							&& logString.contains("ALERTING") && !enableVibrator) {
						// ALERTING enables the vibration only if it arrives between 1.5 s and 20 s
						// after dialingStart. Example: DIALING at 0 and ALERTING at 3000 ms
						// enables it; ALERTING at 800 ms does not, but a second ALERTING at 2000
						// ms still can. With no DIALING yet, dialingStart 0 makes the gap huge, so
						// it stays off.
						long temp = System.currentTimeMillis() - dialingStart;
						isAlert = true;
						if (temp > 1500 && temp < 20000) {
							enableVibrator = true;
						}
					} else if (logString.contains("GET_CURRENT_CALLS")
							&& logString.contains("ACTIVE") && enableVibrator) {
						// Vibrates once on the first ACTIVE line after vibration was enabled, then
						// ends the loop.
						mVibrator.vibrate(PATTERN, -1);
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Reader and stream are closed only when both were created.
				if (bufferedReader != null && inputStream != null) {
					try {
						bufferedReader.close();
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uses the saved position or density times 200. The gravity is TOP only, unlike the contact
	 * card's LEFT|TOP.
	 */
	private WindowManager.LayoutParams getShowRedialWmParams(DisplayMetrics dm) {
		int x = mPreferenceUtil.getInt(SHOW_REDIAL_X, (int) (dm.density * GRAVITY_X));
		int y = mPreferenceUtil.getInt(SHOW_REDIAL_Y, (int) (dm.density * GRAVITY_Y));
		return getWMParams(x, y, Gravity.TOP, WRAP_CONTENT);
	}

	/**
	 * LEFT|TOP gravity makes x and y offsets from the top-left corner, which the drag clamp in
	 * getContactInfoView depends on.
	 */
	private WindowManager.LayoutParams getShowContactWmParams(DisplayMetrics dm) {

		int x = mPreferenceUtil.getInt(SHOW_CONTACT_X, (int) (dm.density * GRAVITY_X));
		int y = mPreferenceUtil.getInt(SHOW_CONTACT_Y, (int) (dm.density * GRAVITY_Y));
		return getWMParams(x, y, Gravity.LEFT | Gravity.TOP, WRAP_CONTENT);
	}

	/**
	 * Shared layout for both floating views. The window never takes focus, touches outside it go
	 * to windows behind it, and the screen stays on while it shows. size is used for both width
	 * and height, and both callers pass WRAP_CONTENT.
	 */
	private WindowManager.LayoutParams getWMParams(int x, int y, int gravity,
			int size) {
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.format = 1;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.gravity = gravity;
		params.x = x;
		params.y = y;
		params.width = size;
		params.height = size;
		return params;
	}

	/**
	 * The position is saved before removal so the button reappears at the same place next call.
	 * Since mRedialView is cleared afterwards, a second close does nothing; failures from the
	 * window manager are caught.
	 */
	private void closeRedialView() {
		try {
			if (mRedialView != null) {
				mPreferenceUtil.save(SHOW_REDIAL_X, mWmRedialParams.x);
				mPreferenceUtil.save(SHOW_REDIAL_Y, mWmRedialParams.y);
				mWindowManager.removeView(mRedialView);
				mRedialView = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 获取悬浮挂断按钮的自定义View
	private View getRedialView() {
		// Each new button resets "hangup" to false. A tap sets it to true, which the IDLE branch
		// reads to skip the redial, re-arms floatEndCall, ends the call through TelecomManager and
		// closes the button. When inflation throws, null is returned.
		View ccview = null;

		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			ccview = inflater.inflate(R.layout.show_endcall, null);
			endcall = (Button) ccview.findViewById(R.id.end_call);
			mPreferenceUtil.save("hangup", false);
			endcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 点击挂断电话
					floatEndCall = true;
					mPreferenceUtil.save("hangup", true);
					endCall();
					closeRedialView();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ccview;
	}

	private void enterManageView(){
		Intent intent = new Intent();
		intent.setClass(this,RechargeListActivity.class);
		intent.setAction("action_multi_call_add_contact");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("intent_url", "http://dx.cloudcontacts.example:8000/dianxin/talking?");
		intent.putExtra("session_id", mPreferenceUtil.getString("session_id", ""));
		startActivity(intent);
	}

	/**
	 * Builds a fresh button view, makes it draggable and adds it with mWmRedialParams. The touch
	 * listener returns true, so the root view consumes its own touch events.
	 */
	private void setupRedialView() {
		mRedialView = getRedialView();

		mRedialView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View paramView, MotionEvent event) {
				// Every event records the raw point first. Example: a finger down at (30,20)
				// inside the view that then moves to raw (330,520) places the window at (300,500).
				mRedialX = event.getRawX();
				mRedialY = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRedialTouchX = event.getX();
					mRedialTouchY = event.getY();
					break;
				// After the final placement the inner offset is zeroed.
				case MotionEvent.ACTION_UP:
					updateRedialViewPosition();
					mRedialTouchX = mRedialTouchY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					updateRedialViewPosition();
					break;
				default:
					break;
				}
				return true;
			}

		});
		mWindowManager.addView(mRedialView, mWmRedialParams);
	}

	/**
	 * Places the window at raw point minus inner touch offset; it does nothing once the view is
	 * closed.
	 */
	private void updateRedialViewPosition() {
		if (mRedialView != null) {
			mWmRedialParams.x = (int) (mRedialX - mRedialTouchX);
			mWmRedialParams.y = (int) (mRedialY - mRedialTouchY);
			mWindowManager.updateViewLayout(mRedialView, mWmRedialParams);
		}
	}

	private void updateViewPosition(View view) {
		if (view != null) {
			mWmRedialParams.x = (int) (mRedialX - mRedialTouchX);
			mWmRedialParams.y = (int) (mRedialY - mRedialTouchY);
			mWindowManager.updateViewLayout(view, mWmRedialParams);
		}
	}

	/**
	 * Saves the card's position, then removes it synchronously with removeViewImmediate; it does
	 * nothing when no card is showing.
	 */
	private void closeShowContactView() {
		try {
			if (mContactInfoView != null) {
				mPreferenceUtil.save(SHOW_CONTACT_X, mWmShowContactParams.x);
				mPreferenceUtil.save(SHOW_CONTACT_Y, mWmShowContactParams.y);
				mWindowManager.removeViewImmediate(mContactInfoView);
				mContactInfoView = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the caller card once and reuses it while it is attached, then fills the photo and
	 * name from mContactId, mArea and currentPhoneNumber. Any exception is caught and the card
	 * stays as it is.
	 */
	private void getContactInfoView() {
		try {
			if (mContactInfoView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				mContactInfoView = inflater.inflate(R.layout.show_contact, null);
				mContactInfoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View paramView, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mShowContactX = (int) event.getRawX();
							mShowContactY = (int) event.getRawY();
							break;
						case MotionEvent.ACTION_UP:
							break;
						// Drag moves the card by the difference from the previous raw point, then
						// clamps it to [0, display size minus card size] on each axis. Example:
						// display 1080 wide and card 400 wide keep x between 0 and 680.
						case MotionEvent.ACTION_MOVE:
							float newX = event.getRawX();
							float newY = event.getRawY();

							float dX = newX - mShowContactX;
							float dY = newY - mShowContactY;

							mWmShowContactParams.x += dX;
							mWmShowContactParams.y += dY;

							if (mWmShowContactParams.x < 0) {
								mWmShowContactParams.x = 0;
							}
							if (mWmShowContactParams.y < 0) {
								mWmShowContactParams.y = 0;
							}

							if (mWmShowContactParams.x > mWindowManager
									.getDefaultDisplay().getWidth()
									- mContactInfoView.getWidth()) {
								mWmShowContactParams.x = mWindowManager
										.getDefaultDisplay().getWidth()
										- mContactInfoView.getWidth();
							}

							if (mWmShowContactParams.y > mWindowManager
									.getDefaultDisplay().getHeight()
									- mContactInfoView.getHeight()) {
								mWmShowContactParams.y = mWindowManager
										.getDefaultDisplay().getHeight()
										- mContactInfoView.getHeight();
							}

							mWindowManager.updateViewLayout(mContactInfoView,
									mWmShowContactParams);

							mShowContactX = event.getRawX();
							mShowContactY = event.getRawY();
							break;
						}
						return true;
					}
				});
				mWindowManager.addView(mContactInfoView, mWmShowContactParams);
			}

			// Without a contact, or when the contact has no photo (photoId 0), the app icon is
			// shown.
			ImageView photo = (ImageView) mContactInfoView
					.findViewById(R.id.show_photo_view);
			long photoId = 0;
			if (mContactId != -1) {
				photoId = ContactsDBReader.getPhotoId(mContactId, this);
			}
			if (photoId == 0) {
				photo.setImageResource(R.drawable.icon);
			} else {
				Bitmap bitmap = ContactsDBReader.getPhoto(this, photoId);
				Drawable drawable = new BitmapDrawable(bitmap);
				photo.setImageDrawable(drawable);
			}

			// Unknown callers show "number(area)", even when the area is empty.
			if (mContactId == -1) {
				TextView nameText = (TextView) mContactInfoView
						.findViewById(R.id.view_contact_name);
				String unknowNumberArea = currentPhoneNumber + "(" + mArea + ")";
				nameText.setText(unknowNumberArea);
				nameText.setVisibility(View.VISIBLE);
			} else {
				// Reads every data row of the contact. An organization row fills the company line,
				// and a structured-name row fills the name, adding "(area)" only when the area is
				// non-empty.
				Uri name_uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, mContactId);
				Uri name_Uri = Uri.withAppendedPath(name_uri,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
				Cursor c = null;
				try {
					c = getContentResolver().query(name_Uri,
							ContactsDBReader.DATA_PROJECTION, null, null, null);
				} catch (IllegalArgumentException ex) {
					if (c != null) {
						c.close();
					}
				}

				// When the query failed and left c null, the card falls back to "number(area)". An
				// exception while reading rows returns early, and the finally still closes the
				// cursor.
				if (c != null) {
					try {
						while (c.moveToNext()) {
							String mimeType = c.getString(c
									.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
							if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
									.equals(mimeType)) {
								String strCompany = c.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
								TextView companyText = (TextView) mContactInfoView
										.findViewById(R.id.view_contact_company);
								companyText.setText(strCompany);
								companyText.setVisibility(View.VISIBLE);
							} else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
									.equals(mimeType)) {
								String strDisplayName = c
										.getString(c
												.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
								if (!StringUtil.isEmpty(mArea)) {
									strDisplayName += "(";
									strDisplayName += mArea;
									strDisplayName += ")";
								}
								TextView nameText = (TextView) mContactInfoView
										.findViewById(R.id.view_contact_name);
								nameText.setText(strDisplayName);
								nameText.setVisibility(View.VISIBLE);
							} else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
									.equals(mimeType)) {
								// TODO NickName
							}
						}
					} catch (Exception e) {
						return;
					} finally {
						c.close();
					}
				} else {
					TextView nameText = (TextView) mContactInfoView
							.findViewById(R.id.view_contact_name);
					String unknowNumberArea = currentPhoneNumber + "(" + mArea
							+ ")";
					nameText.setText(unknowNumberArea);
					nameText.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateViewPosition() {
		if (mContactInfoView != null) {
			mWmShowContactParams.x = (int) (mShowContactX - mShowContactTouchX);
			mWmShowContactParams.y = (int) (mShowContactY - mShowContactTouchY);
			mWindowManager.updateViewLayout(mContactInfoView,
					mWmShowContactParams);
		}
	}


	/**
	 * Starts the service only when sIsRunning is false in this process.
	 */
	public static void ensureServiceRunning(Context context) {
		if (!sIsRunning) {
			Intent intent = new Intent(context, CommonService.class);
			context.startService(intent);
		}
	}

	/**
	 * Stops the service only when sIsRunning is true in this process.
	 */
	public static void ensureServiceStop(Context context) {
		if (sIsRunning) {
			Intent intent = new Intent(context, CommonService.class);
			context.stopService(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Undoes onCreate: call-state updates, push socket, location client, both content observers,
	 * the four preference listeners and both receivers.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTelManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
		Log.d("test_tag", "Commonservice onDestory");
		sIsRunning = false;
		if (mNioClient != null) {
			mNioClient.close();
			System.gc();
		}

		if (mLocationUtil != null) {
			mLocationUtil.destoryLocation();
			mLocationUtil = null;
		}
		stopSMSObserver();
		stopContactsObserver();
		mPreferenceUtil
				.unregisterOnSharedPreferenceChangeListener(
						"namecard_changed", this);
		mPreferenceUtil
				.unregisterOnSharedPreferenceChangeListener(
						"contact_insert", this);
		mPreferenceUtil
				.unregisterOnSharedPreferenceChangeListener(
						"contact_updated", this);
		mPreferenceUtil
				.unregisterOnSharedPreferenceChangeListener(
						"contact_deleted", this);
		unregist();
		unregistStopReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 通过TelecomManager挂断电话
	private void endCall() {
		// TelecomManager.endCall needs the phone-call permission and throws SecurityException
		// without it; the catch lets callers go on to send the SMS or record the block anyway.
		try {
			((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps call state across callbacks: ringing means the last event was RINGING, offhook that a
	 * call went off hook, outGoingCall that OFFHOOK came without a prior ring. Only RINGING clears
	 * offhook and outGoingCall, and IDLE clears only ringing, so both flags keep their values
	 * after a call until the next ringing or answered call.
	 */
	public class PhoneCallListener extends PhoneStateListener {
		boolean isHasFloatWindow;
		ContentResolver mContentResolver;
		DialerApp mDialerApp;
		/**
		 * hangup copies the "hangup" preference on IDLE, is cleared on OFFHOOK and is read by
		 * showEndcall.
		 */
		boolean ringing = false;// 是否电话处于零响阶段
		boolean offhook = false;// 判断是否有通话
		boolean outGoingCall = false;// 是否是呼出电话
		boolean isRedial;
		boolean hangup;
		/**
		 * 180000 ms, the window for repeated calls in notInEmergencyMode.
		 */
		private static final int THREE_MINUTE_MILLIS = 3 * 60 * 1000;
		private int mNamesort;
		Cursor cursor = null;
		/**
		 * Set only when a matching outgoing call log row is found, so without one it keeps the
		 * previous call's value, starting from -1.
		 */
		int durationT = -1;
		private String[] PROJECTION = new String[] { CallLog.Calls.DURATION, };
		String comingNumber = "";

		/**
		 * Re-reads every setting on each callback, so a changed preference takes effect at the
		 * next state change.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			mContentResolver = CommonService.this.getContentResolver();
			boolean connectVibrate = mPreferenceUtil.getBoolean(
					"connect_vibrate", true);
			boolean hangupVibrate = mPreferenceUtil.getBoolean(
					"hangup_vibrate", true);
			isHasFloatWindow = mPreferenceUtil.getBoolean(
					"float_window", true);

			// Unboxed directly, like the other typed get calls here.
			isRedial = mPreferenceUtil.get("isredial", Boolean.class);
			boolean multiCallFlag = PreferenceUtil.getInstance(
					CommonService.this)
					.getBoolean("multi_call_flag", false);
			boolean normalCall = PreferenceUtil.getInstance(CommonService.this)
					.getBoolean("normal_call_flag", false);
			boolean normalCall_sc = PreferenceUtil.getInstance(
					CommonService.this).getBoolean(
					"normal_call_flag_sc", false);
			String sessionId = PreferenceUtil.getInstance(CommonService.this)
					.getString("session_id", "");

			// RINGING decides block, auto-reply or caller card. OFFHOOK tells an answered incoming
			// call from an outgoing one by the ringing flag. IDLE runs the per-direction cleanup
			// and then the steps shared by both.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				ringing = true;
				offhook = false;
				outGoingCall = false;
				// Both checks are computed before branching, and blocking wins over the SMS reply.
				boolean needBlock = needBlackListBlock(incomingNumber);
				boolean needReplySms = needReplyWithSms(incomingNumber);
				comingNumber = incomingNumber;
				// A blocked call is ended with no SMS and no message-center record.
				if (needBlock) {
					endCall();
				} else if (needReplySms) {
					String smsContent = mPreferenceUtil.get("my_status",
							String.class);
					// The status text, followed by the incall_2_sms_prefix string, is sent only
					// when status SMS is enabled and a status text exists; in both cases the call
					// is ended and the block is recorded.
					if (useStatusSms() && !TextUtils.isEmpty(smsContent)) {
						smsContent = smsContent
								+ getString(R.string.incall_2_sms_prefix);
						endCall();
						sendSms4IncomingCall(smsContent, incomingNumber);
					} else {
						endCall();
					}
					// 记录拦截记录
					addBlockRecord(incomingNumber);
				} else {
					// A call that passes both checks gets the floating caller card when the
					// float_window setting is on, which it is by default.
					if (isHasFloatWindow) {
						showContactInfo(incomingNumber, CommonService.this);
					}
				}
				break;
			// ringing true here means an incoming call was answered. It vibrates 300 ms when
			// connect vibration is on, then handles the call flags.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (ringing) {// 之前处于响铃状态，说明是呼入电话
					outGoingCall = false;
					if (connectVibrate) { 
						Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE); 
						vibrator.vibrate(300); 
					}
					// With the multi-call flag set, the meeting-control notification is shown when
					// the incoming number is empty or equals the formatted cheap-call number. Each
					// time a fresh random int goes to "end_call_message", so the stored value
					// changes from the previous one.
					if (multiCallFlag) {
						String cloudNumber = PhoneNumberUtils
								.dxNumberFormat(new StorageData()
										.readCheapCall(CommonService.this), false);
						if(StringUtil.isEmpty(comingNumber)){
							notificationUtil = new NotificationUtil(
									CommonService.this);
							notificationUtil.multiMeettingControl("拨号精灵会议控制",
									"点击查看会议详情");
							int random = mRandom.nextInt();
							PreferenceUtil.getInstance(CommonService.this).save(
									"end_call_message", random);
						}else{
							comingNumber = PhoneNumberUtils
									.dxNumberFormat(comingNumber, false);
							if (comingNumber.equals(cloudNumber)) {
								notificationUtil = new NotificationUtil(
										CommonService.this);
								notificationUtil.multiMeettingControl("拨号精灵会议控制",
										"点击查看会议详情");
								int random = mRandom.nextInt();
								PreferenceUtil.getInstance(CommonService.this).save(
										"end_call_message", random);
							}
						}
						
					} else if (normalCall) {
						// For a normal call only the random "end_call_message" value is written.
						int random = mRandom.nextInt();
						PreferenceUtil.getInstance(CommonService.this).save(
								"end_call_message", random);
					}
				} else {// 之前未响铃，说明是呼出电话
					// No prior ring means an outgoing call. The end-call button is shown once per
					// armed floatEndCall while redial is on, and the radio-log thread is started
					// when connect vibration is on.
					outGoingCall = true;
					if (floatEndCall && isRedial) {// 如果发起电话就设置为呼出电话,showendcall
						showEndcall();
						floatEndCall = false;
					}
					if (connectVibrate) { // 振动;
						gsmThread = new Thread(new GsmPhoneStatusThread(
								mVibrator, mTelManager));
						gsmThread.start();
					}
				}
				// Set after the branches, so both paths above still see the ringing value from
				// before this event.
				offhook = true;
				ringing = false;
				hangup = false;
				break;
			// The outgoing branch below checks for a redial and writes the cached cloud name into
			// the call log. The incoming branch ends any active call session on the server side.
			// Both paths then close the caller card and clear the call flags.
			case TelephonyManager.CALL_STATE_IDLE:
				String mPhoneNumber;
				if (outGoingCall) {
					mDialerApp = (DialerApp) CommonService.this.getApplication();
					DisplayCommunication.check2UpdateCloudContactedCount(CommonService.this);
					// Only when the call went off hook is the last outgoing number read and the
					// call log queried. An exception on that read returns from the callback,
					// skipping every later IDLE step.
					if (offhook) {
						try {
							mPhoneNumber = CallLog.Calls
									.getLastOutgoingCall(CommonService.this);
						} catch (Exception e) {
							Log.e(TAG, "Exception & return ", e);
							return;
						}

						// Pauses this callback for 500 ms before querying the call log for the
						// row.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Selects outgoing rows (type 2) for the number, newest first, and keeps
						// the duration of the first one in durationT.
						try {
							cursor = mContentResolver.query(
									CallLog.Calls.CONTENT_URI, PROJECTION,
									"number=? and type=2",
									new String[] { String.valueOf(mPhoneNumber) },
									"date DESC");
							if (cursor != null && cursor.getCount() > 0) {
								int index = cursor
										.getColumnIndex(CallLog.Calls.DURATION);
								cursor.moveToFirst();
								durationT = cursor.getInt(index);
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Redials the last outgoing number when the call went off hook, logged 0 s and
					// redial is on, unless the floating button was tapped; in that case "hangup"
					// is reset instead. Example: unanswered call with duration 0 redials; a 42 s
					// call closes the button and re-arms it.
					if (!ringing && offhook && durationT == 0 && isRedial) {
						hangup = mPreferenceUtil.get("hangup",
								Boolean.class);
						if (!hangup) {
							CommonCodeUtil.launchCallByNumber(
									CommonService.this, CallLog.Calls.getLastOutgoingCall(CommonService.this));
						} else {
							mPreferenceUtil.save("hangup", false);
						}
					} else {
						floatEndCall = true;
						mUiHandler
								.sendEmptyMessage(MSG_CLOSE_REDIAL_VIEW);
					}

					// A cloud display name cached by ActionCloudContactsCenter becomes the cached
					// name of every call log row with that number, and both static fields are then
					// cleared so it is applied once.
					if (!TextUtils.isEmpty(ActionCloudContactsCenter.sCloudDisplayName)) {
						ContentValues values = new ContentValues();
						values.put(CallLog.Calls.CACHED_NAME, ActionCloudContactsCenter.sCloudDisplayName);
						CommonService.this.getContentResolver().update(
								CallLog.Calls.CONTENT_URI, values,
								"number = ?",
								new String[] { String.valueOf(ActionCloudContactsCenter.sPhoneNum) });
						ActionCloudContactsCenter.sPhoneNum = null;
						ActionCloudContactsCenter.sCloudDisplayName = null;
					}
				} else {
					// The notification is cancelled only if one was created during this service's
					// lifetime.
					if (notificationUtil != null) {
						notificationUtil.cancelNotifications();
					}

					multiCallFlag = PreferenceUtil.getInstance(
							CommonService.this).getBoolean(
							"multi_call_flag", false);
					normalCall = PreferenceUtil.getInstance(CommonService.this)
							.getBoolean("normal_call_flag", false);
					normalCall_sc = PreferenceUtil.getInstance(
							CommonService.this).getBoolean(
							"normal_call_flag_sc", false);

					// The flags are read again here. A multi-call ends the server session with
					// type 0 and a normal call with type 1, both using the session id read at the
					// start of this callback; each writes a new random "end_call_message".
					if (multiCallFlag) {
						DXCallModel model = new DXCallModel();
						model.endCall(0, sessionId, CommonService.this, null);
						int random = mRandom.nextInt();
						PreferenceUtil.getInstance(CommonService.this).save(
								"end_call_message", random);
					} else if (normalCall || normalCall_sc) {
						DXCallModel model = new DXCallModel();
						model.endCall(1, sessionId, CommonService.this, null);
						int random = mRandom.nextInt();
						PreferenceUtil.getInstance(CommonService.this).save(
								"end_call_message", random);
					}
				}
				// An analytics event is sent for a call that rang, was never answered and had the
				// normal-call flag set.
				if (ringing && !offhook && PreferenceUtil.getInstance(CommonService.this).getBoolean("normal_call_flag",false)) {
					MobclickAgent.onEvent(CommonService.this, "end_call");
				}
				// Runs for every IDLE: the card is closed and the per-call flags and session id
				// are deleted. normal_call_flag_sc is not among the deleted keys.
				mUiHandler.sendEmptyMessage(MSG_CLOSE_SHOW_CONTACTS_INFO);
				mPreferenceUtil.delete("multi_call_flag");
				mPreferenceUtil.delete("normal_call_flag");
				mPreferenceUtil.delete("session_id");
				// Hang-up vibration plays only when the last call rang or went off hook and the
				// hangup_vibrate setting is on, which it is by default.
				if (hangupVibrate) {
					if (ringing || offhook) {
						Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(PATTERN, -1);
					}
				}
				// Only ringing is reset here; offhook and outGoingCall stay until the next ringing
				// or answered call.
				ringing = false;
				break;
			}
		}

		/**
		 * Decides from "blockmode" whether to end a ringing call. Modes 0 and 1 never block. Mode
		 * 2 blocks numbers in rule rows with bit 4 set, mode 3 blocks every number not in a rule
		 * row with bit 8 set, and mode 4 blocks numbers with no local contact.
		 */
		private boolean needBlackListBlock(String incomingNumber) {
			boolean result = false;

			mNamesort = mPreferenceUtil.get("blockmode",
					Integer.class);
			// Any other mode value queries the rule table; columns 1 and 2 of its projection are
			// read as number and pattern flags.
			if (mNamesort == 1 || mNamesort == 0) {// 这两种模式不查黑白名单
				result = false;
			} else {
				Cursor cursor = getContentResolver().query(
						ContactsSearchDB.CommunicationRule.CONTENT_URI,
						Constants.COMMUNICATION_RULE_PROJECTION, null, null,
						null);

				if (mNamesort == 2) {// 黑名单
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String phoneNumber = cursor.getString(1);
							int pattern = cursor.getInt(2);
							// A row matches when its number contains the incoming number and that
							// number is longer than 3 characters, or when the platform number
							// comparison says they are equal. Example: row "5550123" matches
							// incoming "550123" by containment, while "123" can only match by
							// comparison.
							if ((pattern & 4) != 0) {
								if (phoneNumber.contains(incomingNumber)
										&& incomingNumber.length() > 3) {
									result = true;
									break;
								} else if (android.telephony.PhoneNumberUtils
										.compare(phoneNumber, incomingNumber)) {
									result = true;
									break;
								}
							}
						}
					}
				} else if (mNamesort == 3) {// 白名单

					// An empty rule table, or one without a matching bit-8 row, blocks the call;
					// one matching row lets it ring.
					if (cursor != null && cursor.getCount() > 0) { // 有白名单条目
						result = true;
						while (cursor.moveToNext()) {
							String phoneNumber = cursor.getString(1);
							int pattern = cursor.getInt(2);
							if ((pattern & 8) != 0) { // 在白名单中,可以通话
								if (phoneNumber.contains(incomingNumber)
										&& incomingNumber.length() > 3) {
									result = false;
									break;
								} else if (android.telephony.PhoneNumberUtils
										.compare(phoneNumber, incomingNumber)) {
									result = false;
									break;
								}
							}
						}
					} else {
						result = true;
					}
				} else if (mNamesort == 4) {// 拒绝陌生

					// Only the first contact id in the returned set is looked at, and any id
					// counts as known.
					long contactId = -1;
					HashSet<Long> contactIdSet = ContactsDBReader
							.getContactIdByPhoneNumber(CommonService.this,
									incomingNumber);
					if (contactIdSet != null && contactIdSet.size() > 0) {
						contactId = (Long) contactIdSet.toArray()[0];
					}
					if (contactId == -1) {
						result = true;
					} else {
						result = false;
					}
				}
			}
			return result;
		}

		/**
		 * Returns whether the caller is outside the VIP set for "vip_group_mode". 1003 treats
		 * every caller as VIP, 1001 treats none as VIP, and 1002 treats any local contact as VIP.
		 * Any other value checks the contact's groups against the saved VIP group ids.
		 */
		private boolean notInVipGroup(String incomingNumber) {
			boolean notInVip = true;
			int vipGroupMode = mPreferenceUtil.get("vip_group_mode", Integer.class);
			if (vipGroupMode == 1003) {
				notInVip = false;
			} else if (vipGroupMode == 1001) {
			} else {
				if (vipGroupMode == 1002) {
					long contactId = -1;
					HashSet<Long> contactIdSet = ContactsDBReader
							.getContactIdByPhoneNumber(CommonService.this,
									incomingNumber);
					if (contactIdSet != null && contactIdSet.size() > 0) {
						contactId = (Long) contactIdSet.toArray()[0];
					}
					if (contactId == -1) {
						notInVip = true;
					} else {
						notInVip = false;
					}
				} else {
					// With no local contact, -1 is passed to the group lookup. An empty saved VIP
					// set returns true before any group is compared.
					long contactId = -1;
					HashSet<Long> contactIdSet = ContactsDBReader
							.getContactIdByPhoneNumber(CommonService.this,
									incomingNumber);
					if (contactIdSet != null && contactIdSet.size() > 0) {
						contactId = (Long) contactIdSet.toArray()[0];
					}
					
					ArrayList<Long> groupIdList = ContactsDBReader
							.getGroupIdByContactId(getContentResolver(), contactId);
					HashSet<Long> set = new HashSet<Long>();
					VipGroup.parseGroupIds(mPreferenceUtil, set);
					if (set.size() == 0) {
						return notInVip;
					}
					for (Long id : groupIdList) {
						if (set.contains(id)) {
							notInVip = false;
							break;
						}
					}
				}
			}

			return notInVip;
		}

		/**
		 * Returns false when the emergency toggle is on and the newest call log entry for this
		 * number is at most 180000 ms old, so a second call within three minutes is not
		 * auto-answered. Example: a call from 2 minutes ago gives false; no history leaves
		 * lastCallTime 0 and gives true.
		 */
		private boolean notInEmergencyMode(String incomingNumber) {
			boolean notExceedTimes = true;
			boolean toggle = mPreferenceUtil.get(
					"emergency_mode_toggle", Boolean.class);
			if (toggle) {
				Cursor cursor = getContentResolver().query(
						CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DATE },
						"number=?", new String[] { incomingNumber },
						"date DESC");
				long lastCallTime = 0;
				try {
					if (cursor != null && cursor.moveToNext()) {
						lastCallTime = cursor.getLong(0);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				notExceedTimes = !(toggle
						& ((System.currentTimeMillis() - lastCallTime) <= THREE_MINUTE_MILLIS));
			}

			return notExceedTimes;
		}

		/**
		 * Needs both "use_status_sms" and "my_status_check" equal to 3, the value setMyStatus
		 * stores.
		 */
		private boolean useStatusSms() {
			boolean useSms = mPreferenceUtil.get(
					"use_status_sms", Boolean.class);
			return useSms
					&& mPreferenceUtil.get("my_status_check",
							Integer.class) == 3;
		}

		/**
		 * The reply is used only when the toggle is on, the caller is not VIP and is not repeating
		 * within three minutes. The later checks run only while the result is still true.
		 */
		private boolean needReplyWithSms(String incomingNumber) {
			boolean replyWithSms;
			replyWithSms = mPreferenceUtil.get(
					"incoming_call_2_sms_toggle", Boolean.class);

			if (replyWithSms) {// notInVip
				replyWithSms &= notInVipGroup(incomingNumber);
				if (replyWithSms) {// notExceedTimes
					replyWithSms &= notInEmergencyMode(incomingNumber);
				}
			}
			return replyWithSms;
		}

		/**
		 * 通用的显示通讯录联系人详细信息的方法
		 * 
		 * @param phoneNumber
		 *            要显示联系人详细信息的电话号码
		 * @param context
		 *            调用该方法的Context实例
		 */
		private void showContactInfo(String phoneNumber, final Context context) {
			if (phoneNumber == null || "".equals(phoneNumber)) {
				return;
			}
			// The area and contact id are looked up on the callback's thread. The worker then
			// waits 500 ms before publishing them and asking mUiHandler for the card, so the card
			// is filled after the fields are set.
			currentPhoneNumber = phoneNumber;
			mDialerApp = (DialerApp) CommonService.this.getApplication();
			final PhoneNumberArea phoneNumberArea = PhoneNumberArea
					.getInstance(context.getApplicationContext());
			final String phoneArea = phoneNumberArea.getArea(
					currentPhoneNumber, true);
			final long contactId = getContactIdByPhoneNumber(context,
					currentPhoneNumber);
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						mContactId = contactId;
						mArea = phoneArea;
						if (isHasFloatWindow) {
							mUiHandler.sendEmptyMessage(MSG_SHOW_CONTACTS_INFO);
						} else {
							mUiHandler.sendEmptyMessage(MSG_CLOSE_SHOW_CONTACTS_INFO);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();

			// The card is closed 20 s after ringing starts, even while the call still rings.
			new FloatingWindowTimer(20000, 1000).start();
		}

		/**
		 * Only onFinish acts; the tick interval passed in is not used.
		 */
		public class FloatingWindowTimer extends CountDownTimer {
			@Override
			public void onFinish() {
				mUiHandler.sendEmptyMessage(MSG_CLOSE_SHOW_CONTACTS_INFO);
			}

			public FloatingWindowTimer(long l, long i) {
				super(l, i);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}

		private void showEndcall() {
			new Thread() {
				@Override
				public void run() {
					try {
						// The 500 ms wait lets the OFFHOOK branch reset hangup to false after
						// calling this, so the check sees that reset value.
						Thread.sleep(500);
						if (!hangup && isRedial) {
							mUiHandler.sendEmptyMessage(MSG_SETUP_REDIAL_VIEW);
						} else {
							mUiHandler
									.sendEmptyMessage(MSG_CLOSE_REDIAL_VIEW);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * Looks the number up through PhoneLookup and returns the first row's contact id, or -1
		 * for an empty number or no match.
		 */
		private long getContactIdByPhoneNumber(Context context,
				String phoneNumber) {
			long contactId = -1;
			if (!StringUtil.isEmpty(phoneNumber)) {
				Cursor c = context
						.getContentResolver()
						.query(Uri
								.withAppendedPath(
										ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
										Uri.encode(phoneNumber)),
								new String[] { ContactsContract.PhoneLookup._ID,
										ContactsContract.PhoneLookup.DISPLAY_NAME,
										ContactsContract.PhoneLookup.PHOTO_ID }, null, null,
								null);
				try {
					if (c.moveToFirst()) {
						contactId = c.getLong(0);
					}
				} finally {
					c.close();
				}
			}
			return contactId;
		}

		private void sendSms4IncomingCall(String smsContent,
				String incomingNumber) {
			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts, each sent on its own with
			// no sent or delivery intents. Example: 100 Chinese characters exceed the 70-character
			// single-message limit and go out as two parts.
			List<String> messages = sms.divideMessage(smsContent);
			for (String message : messages) {
				sms.sendTextMessage(incomingNumber, null, message, null, null);
			}
		}
		
		/**
		 * Records a blocked or auto-answered call as an unread entry with code 10007, the caller's
		 * display name and a next-action icon.
		 */
		private void addBlockRecord(String incomingNumber) {
			MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
			item.cloudId = 0;
			item.phoneNum = incomingNumber;
			item.isReaded = 0;
			item.dateTime = System.currentTimeMillis();
			item.execCode = 10007;
			item.displayText = getString(R.string.msg_center_block_user,
					ContactsDBReader.getDisplayNameByNumber(CommonService.this,
							incomingNumber));
			item.argList = "";
			item.msgTypeDrawableId = R.drawable.ic_msg_type;
			item.nextActionDrawableId = R.drawable.into_normal;
			MsgCenter.getInstance(CommonService.this).addNewMsg(item);
		}
	}

	/**
	 * Asks for the balance only for a logged-in user with cheap calling active; the reply comes
	 * back to mHandler as MSG_GET_POINT.
	 */
	private void getDxBalance(){
		if(LocalLogin.getInstance().isLogedin()){
			if(LocalLogin.getInstance().isActivedCheapCall(this)){
				GetPointMessage getPoint = new GetPointMessage(
						mHandler.obtainMessage(MSG_GET_POINT));
				getPoint.mApi = "/api/dianxin/getbalance";
				getPoint.mParams = null;
				AsynHttpClient.getInstance(CommonService.this).exeDxHttp(getPoint);
			}
		}
	}
	
	private void userActiveLocalCloudRelationshipCheck(final JSONArray attachment) {
		boolean isReady = mPreferenceUtil.get("local_cloud_relationship_ready", Boolean.class);
		// Retries every 1000 ms through mHandler until "local_cloud_relationship_ready" is true,
		// with no limit on attempts, keeping the same attachment.
		if (isReady) {
			try {
				userActived(attachment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// repost.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					userActiveLocalCloudRelationshipCheck(attachment);
				}
			}, 1000);
		}
	}

	/**
	 * Same 1000 ms retry loop, ending in setMyStatus once the relationship is ready.
	 */
	private void localCloudRelationshipCheck() {
		boolean isReady = mPreferenceUtil.get(
				"local_cloud_relationship_ready", Boolean.class);
		if (isReady) {
			setMyStatus();
		} else {
			// repost.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					localCloudRelationshipCheck();
				}
			}, 1000);
		}
	}

	/**
	 * Uses the first attachment element as the notification text; a null or empty attachment shows
	 * nothing.
	 */
	private void pushAlert(JSONArray attachment, int pushCode)
			throws JSONException {
		if (attachment != null) {
			int size = attachment.length();
			if (size != 0) {
				String titleText = attachment.getString(0);
				Log.i(TAG, "alertTitleText:" + titleText);
				NotificationUtil notifier = new NotificationUtil(this);
				notifier.pushAlertNotifycation("拨号精灵",
						titleText, "com.bririvia.bohaojingling.DialerContactsActivity", pushCode);
			}
		}
	}

	/**
	 * Starts as the "last" marker and then tracks the group id of the most recent group notice,
	 * shared by inviteJoinGroup and pushCloudMemberAlert.
	 */
	private String mLastGroupId = "last";

	private void pushCloudMemberAlert(JSONArray attachment, int pushCode)
			throws JSONException {
		if (attachment != null && attachment.length() >= 2) {
			String titleText = attachment.getString(0);
			String group_id = attachment.getString(1);
			// Expects [title, groupId]; as with invites, a repeat of the previous group id adds no
			// entry and no notification.
			if ("last".equals(mLastGroupId)) {
				mLastGroupId = group_id;
				addToMsgCenter(
						21001,
						"您的朋友将您加入了云号码群", group_id, "");
				NotificationUtil notifier = new NotificationUtil(this);
				notifier.pushCloudAlertNotifycation("云号码群通知", titleText,
						"com.bririvia.bohaojingling.DialerContactsActivity", group_id);
			}else if(!mLastGroupId.equals(group_id)){
				mLastGroupId = group_id;
				addToMsgCenter(
						21001,
						"您的朋友将您加入了云号码群", group_id, "");
				NotificationUtil notifier = new NotificationUtil(this);
				notifier.pushCloudAlertNotifycation("云号码群通知", titleText,
						"com.bririvia.bohaojingling.DialerContactsActivity", group_id);
			}
		}
	}

	/**
	 * Expects [title, url]; shorter attachments are ignored.
	 */
	private void pushUrl(JSONArray attachment) throws JSONException {
		if (attachment != null && attachment.length() >= 2) {
			String titleText = attachment.getString(0);
			String url = attachment.getString(1);
			Log.i(TAG, "urlTitleText:" + titleText);
			NotificationUtil notifier = new NotificationUtil(this);
			notifier.pushUrlNotifycation("拨号精灵",
					titleText, url);
		}
	}

	/**
	 * Received a message to notify the info change of some contact.
	 * 
	 * @param attachment:
	 *            the cloud ids of the changed contacts. A GetUserInfos message
	 *            is sent for those that are not linked with the own name card.
	 */
	private void nameCardChange(JSONArray attachment) throws JSONException {
		// Without the saved cloud-to-contact map nothing is requested. Otherwise cloud ids linked
		// to the user's own name card contact ("contactid") are filtered out. Example: attachment
		// ["12","34"] with 12 mapped to the own card requests infos only for 34.
		HashMap<Long, HashSet<Long>> cloudId2ContactId = (HashMap<Long, HashSet<Long>>) mPreferenceUtil
				.getCloudContact("cloud_id_2_contact_id");
		if (cloudId2ContactId == null) {
			Log.e(TAG, "nameCardChange is null");
			return;
		} else {
			Long myNameCardId = mPreferenceUtil.getLong("contactid", -1L);
			JSONArray filterAttach = new JSONArray();
			for (int i = 0; i < attachment.length(); ++i) {
				String cid = attachment.getString(i);
				HashSet<Long> contactId = cloudId2ContactId.get(Long
						.parseLong(cid));
				boolean needAdd = true;
				if (contactId != null && contactId.contains(myNameCardId)) {
					needAdd = false;
				}
				if (needAdd) {
					filterAttach.put(cid);
				}
			}
			// Sys.User/GetUserInfos is sent only when at least one id is left; GetUserInfosMsg
			// turns the reply into message-center entries.
			if (filterAttach.length() != 0) {
				JSONObject msg = new JSONObject();
				JSONObject msgBody = new JSONObject();
				try {
					msgBody.put("UserIds", filterAttach);
					msg.put("sid", mClient.mSid);
					msg.put("method", "Sys.User/GetUserInfos");
					msg.put("body", msgBody);
				} catch (JSONException e) {
					Log.e(TAG, "nameCardChange: ", e);
				}
				GetUserInfosMsg getUserInfoMsg = new GetUserInfosMsg(this,
						mMsgCenter);
				getUserInfoMsg.mContent = msg;
				mAsynClient.executeHttpPut(getUserInfoMsg);
			}
		}
	}

	private void userActived(JSONArray attachment) throws JSONException {
		if (attachment != null) {
			for (int i = 0; i < attachment.length(); ++i) {
				String attach = attachment.getString(i);
				// attach is "cloudId|phoneNum"
				int index = attach.indexOf('|');
				// An entry that ends with '|' has no phone number and is skipped. Example:
				// "1234|5550100" splits into cloud id "1234" and number "5550100".
				if (index == (attach.length() - 1)) {
					Log.e(TAG, "error attach: " + attach);
					continue;
				}
				String cloudId = attach.substring(0, index);
				String phoneNum = attach.substring(index + 1);
				HashSet<Long> phoneNumContactIdSet = ContactsDBReader
						.getContactIdByPhoneNumber(this, phoneNum);

				// Only numbers that match a local contact are processed further.
				if (phoneNumContactIdSet == null
						|| phoneNumContactIdSet.size() == 0) {
					continue;
				}

				// Add an item into MsgCenter
				MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
				// The entry is stored with isReaded 2 and code 10001, showing the contact's
				// display name.
				item.cloudId = Integer.parseInt(cloudId);
				item.phoneNum = phoneNum;
				item.isReaded = 2;
				item.dateTime = System.currentTimeMillis();
				item.execCode = 10001;
				item.displayText = getString(R.string.user_actived_info,
						getUserDisplayName(phoneNumContactIdSet));
				item.argList = "";
				item.msgTypeDrawableId = R.drawable.ic_msg_type;
				item.nextActionDrawableId = -1;
				mMsgCenter.addNewMsg(item);

				// The status request is sent only when the relationship could be saved, which
				// needs both saved maps to exist.
				if (updateUserRelationShip(item, phoneNumContactIdSet)) {
					// Try to send friend status msg
					JSONObject msg = new JSONObject();
					JSONObject msgBody = new JSONObject();
					try {
						JSONArray cloudIdList = new JSONArray();
						cloudIdList.put(item.cloudId);
						msgBody.put("UserIds", cloudIdList);

						msg.put("sid", mClient.mSid);
						msg.put("method", "Sys.User/GetStatus");
						msg.put("body", msgBody);
					} catch (JSONException e) {
						Log.e(TAG, "JSONException: ", e);
					}
					GetStatusMsg getStatusMsg = new GetStatusMsg(this, null);
					getStatusMsg.mContent = msg;
					mAsynClient.executeHttpPut(getStatusMsg);
				}
			}
		}
	}

	/**
	 * Update the relationship of [Contact_ID - Cloud_ID].
	 * 
	 * @param item
	 *            the message item holding the cloudId.
	 * @param phoneNumContactIdSet
	 *            :contactId got from phoneNum.
	 * @return true if the relationship has been saved.
	 */
	private boolean updateUserRelationShip(MsgCenter.MsgDataItem item,
			HashSet<Long> phoneNumContactIdSet) {
		boolean updated = false;
		// Unlike persistContact, this method never creates the maps; if either saved map is
		// missing it returns false. Both directions are updated and both maps saved together.
		if (phoneNumContactIdSet != null && phoneNumContactIdSet.size() != 0) {

			HashMap<Long, HashSet<Long>> contactId2CloudId = (HashMap<Long, HashSet<Long>>) mPreferenceUtil
					.getCloudContact("contact_id_2_cloud_id");
			HashMap<Long, HashSet<Long>> cloudId2ContactId = (HashMap<Long, HashSet<Long>>) mPreferenceUtil
					.getCloudContact("cloud_id_2_contact_id");

			if (contactId2CloudId == null || cloudId2ContactId == null) {
				return updated;
			}

			/**
			 * Add these contact entry into contactId2CloudId relationship list.
			 */
			for (Long contactId : phoneNumContactIdSet) {
				// Every contact for the number gets the cloud id added to its set, and the cloud
				// id's set gets all of those contacts.
				HashSet<Long> cloudIdSet = contactId2CloudId.get(contactId);
				if (cloudIdSet == null) {
					cloudIdSet = new HashSet<Long>();
					cloudIdSet.add(item.cloudId);
					contactId2CloudId.put(contactId, cloudIdSet);
				} else {
					cloudIdSet.add(item.cloudId);
				}
			}
			HashSet<Long> contactIdSet = cloudId2ContactId.get(item.cloudId);
			if (contactIdSet == null) {
				contactIdSet = new HashSet<Long>();
				contactIdSet.addAll(phoneNumContactIdSet);
				cloudId2ContactId.put(item.cloudId, contactIdSet);
			} else {
				contactIdSet.addAll(phoneNumContactIdSet);
			}
			// save contact id to cloud id list
			mPreferenceUtil.saveCloudContact(
					"cloud_id_2_contact_id", cloudId2ContactId);
			mPreferenceUtil.saveCloudContact(
					"contact_id_2_cloud_id", contactId2CloudId);
			updated = true;
		}

		return updated;
	}

	private String getUserDisplayName(HashSet<Long> phoneNumContactIdSet) {
		String displayName = getString(R.string.unknown_name);
		if (phoneNumContactIdSet != null) {
			long contactId = -1;
			// Takes the first id in the set's iteration order that is not -1. HashSet order is
			// unspecified, so with several contacts any of them may supply the name.
			for (Long id : phoneNumContactIdSet) {
				contactId = id;
				if (contactId != -1L) {
					break;
				}
			}
			if (contactId != -1L) {
				Addressbook.Person p = mPreferenceUtil.getPerson(contactId);
				if (p != null) {
					displayName = p.getDisplayName();
				} else {
					displayName = getString(R.string.unknown_name);
				}
			}
			return displayName;
		} else {
			return displayName;
		}
	}

	/**
	 * GetUserInfosMsg is only sent when we detect that some user has changed
	 * their name card info, and the corresponding UserName for these contacts
	 * is required.
	 * 
	 * 
	 */

	static class GetUserInfosMsg extends AbsMsgStructure {
		/**
		 * Each entry of body.Infos becomes one name-card message. An existing message with the
		 * same cloud id and code 10003 is updated, otherwise a new one is added, so repeated
		 * changes keep one entry per user.
		 */
		private Context mmContext;
		private MsgCenter mmMsgCenter;

		public GetUserInfosMsg(Context c, MsgCenter msgCenter) {
			mmContext = c;
			mmMsgCenter = msgCenter;
		}

		@Override
		public void onReceive(JSONObject data) {
			// A reply without body.Infos is logged and dropped; a bad single entry is skipped and
			// the loop goes on.
			JSONArray jInfoArr = null;
			try {
				jInfoArr = data.getJSONObject("body").getJSONArray("Infos");
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
			if (jInfoArr == null) {
				Log.e(TAG, " jInfoArr is null...");
				return;
			}

			for (int i = 0; i < jInfoArr.length(); ++i) {
				try {
					JSONObject jInfo = (JSONObject) jInfoArr.get(i);
					long cloudId = Long.parseLong(jInfo.getString("UserId"));
					MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
					item.cloudId = cloudId;
					item.phoneNum = jInfo.getString("UserName");
					item.isReaded = 0; //read status
					item.dateTime = System.currentTimeMillis();
					item.execCode = 10003;
					item.displayText = mmContext.getString(R.string.namecard_change_info, jInfo.getString("Name"));
					item.argList = jInfo.toString();
					item.msgTypeDrawableId = R.drawable.ic_namecard;
					item.nextActionDrawableId = R.drawable.into_normal;

					// check if a similar msg exists.
					long msgId = mmMsgCenter.typeMsgExist(cloudId, item.execCode);
					// typeMsgExist returns -1 when no such message exists; the id is copied into
					// the item so updateMsg can target the existing row.
					item.msgId = msgId;
					if (msgId == -1L) {
						mmMsgCenter.addNewMsg(item);
					} else {
						mmMsgCenter.updateMsg(item);
					}
				} catch (JSONException e) {
					Log.e(TAG, "JSONException for.", e);
				}
			}
		}

		@Override
		public void onError(int error, Object ret) {
		}
	}

	/**
	 * Requests the status of the cloud users that are linked with a local
	 * contact and removes the others at the server.
	 * 
	 * @param attachment
	 */
	private void userStatusChange(JSONArray attachment) {
		// Ids that resolve to a local contact (an id above 0) get a status request; the others are
		// removed at the server. Example: [100, 200] with only 100 linked sends GetStatus for 100
		// and RemoveContacts for 200.
		HashSet<Long> contactToRemove = new HashSet<Long>();
		JSONArray contactToGetStatus = new JSONArray();
		for (int i = 0; i < attachment.length(); ++i) {
			try {
				Long cloudId = Long.parseLong(attachment.getString(i));
				if (Tongxingzheng.cloudId2ContactId(this, cloudId) > 0) {
					contactToGetStatus.put(cloudId);
				} else {
					contactToRemove.add(cloudId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (contactToRemove.size() > 0) {
			removeContactAtServer(this, contactToRemove);
		}
		if (contactToGetStatus.length() > 0) {
			JSONObject msg = new JSONObject();
			JSONObject msgBody = new JSONObject();
			try {
				msgBody.put("UserIds",contactToGetStatus);
				msg.put("sid", mClient.mSid);
				msg.put("method", "Sys.User/GetStatus");
				msg.put("body", msgBody);
			} catch (JSONException e) {
				Log.e(TAG, "userStatusChange: ", e);
			}
			GetStatusMsg getStatusMsg = new GetStatusMsg(this, null);
			getStatusMsg.mContent = msg;
			mAsynClient.executeHttpPut(getStatusMsg);
		}
	}

	/**
	 * Builds the user's name card JSON from the given contact id with ContactsSend and sends it,
	 * with the contact name that sendContacts leaves in mContactName, as Sys.User/SetDetails.
	 */
	private void nameCardChanged(long contactId) {
		ContactsSend sender = new ContactsSend();
		JSONObject nameCard = sender.sendContacts(this, contactId);
		JSONObject jMsg = new JSONObject();
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("Name", sender.mContactName);
			jBody.put("Details", nameCard.toString());
			jMsg.put("body", jBody);
			jMsg.put("sid", mClient.mSid);
			jMsg.put("method", "Sys.User/SetDetails");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NameCardChangeMsg nameCardChangeMsg = new NameCardChangeMsg();
		nameCardChangeMsg.mContent = jMsg;
		mAsynClient.executeHttpPut(nameCardChangeMsg);

	}

	/**
	 * Each handled key works as a one-shot signal: it is processed and then removed with commit.
	 * The removal triggers this callback again, but the key then reads as null or false, so that
	 * pass does nothing.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref,
			String key) {
		// contactid defaults to 0 when it is not stored.
		if ("namecard_changed".equals(key)) {
			boolean changed = sharedPref.getBoolean(
					"namecard_changed", false);
			if (changed) {
				long contactId = sharedPref.getLong("contactid", 0);
				nameCardChanged(contactId);
				sharedPref.edit().remove("namecard_changed")
						.commit();
			}
		} 
		/**
		 * Here is the block to deal with the change of some contact within the
		 * local phone, such as changed phoneNumber, deleted, added, etc.
		 */
		else if ("contact_updated".equals(key)) {
			/*
			 * Send the numbers of the updated contacts to the server so that
			 * the server can build the relationship among this client, these
			 * contacts and their corresponding cloud users.
			 */
			String idStr = sharedPref.getString(
					"contact_updated", null);
			// The value is a '|' separated list of contact ids. Their phone rows are collected
			// into a map keyed by formatted number, so two contacts sharing a number keep the row
			// read last.
			if (idStr != null) {
				String[] idArr = idStr.split("\\|");
				if (idArr == null || idArr.length < 1) {
					Log.e(TAG, "contact updated id array error.");
					sharedPref.edit().remove("contact_updated")
							.commit();
					return;
				}
				HashMap<String, Long> contactDbMap = new HashMap<String, Long>();
				Cursor cursor = null;
				// The ids are inserted into the selection text as stored, for example "contact_id
				// in (3,7)".
				String selection = consNumSelection("contact_id", idArr);
				try {
					cursor = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
									selection, null, null);
					while (cursor.moveToNext()) {
						contactDbMap.put(
								PhoneNumberArea.formatNum(this,
										cursor.getString(1)),
								cursor.getLong(0)
								);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// The map is sent through addContactsToServer; the key is removed right after the
				// request is started, not after the reply arrives.
				addContactsToServer(contactDbMap);
				sharedPref.edit().remove("contact_updated")
						.commit();
			}
		} else if ("contact_deleted".equals(key)) {
			// Deleting contacts updates both saved maps. A cloud id is removed locally and at the
			// server only when no remaining contact links to it.
			String idStr = sharedPref.getString(
					"contact_deleted", null);
			if (idStr != null) {
				String idArr[] = idStr.split("\\|");
				if (idArr == null || idArr.length < 1) {
					Log.e(TAG, "contact deleted id array error.");
					sharedPref.edit().remove("contact_deleted")
							.commit();
					return;
				}
				HashMap<Long, HashSet<Long>> contactId2CloudId = (HashMap<Long, HashSet<Long>>)mPreferenceUtil
						.getCloudContact("contact_id_2_cloud_id");
				HashMap<Long, HashSet<Long>> cloudId2ContactId = (HashMap<Long, HashSet<Long>>)mPreferenceUtil
						.getCloudContact("cloud_id_2_contact_id");
				// Without both maps the key is cleared and nothing else happens.
				if (contactId2CloudId == null || cloudId2ContactId == null) {
					Log.e(TAG, "cloud contact null");
					sharedPref.edit().remove("contact_deleted")
							.commit();
					return;
				}
				HashSet<Long> contactDeleted = new HashSet<Long>();
				/*
				 * Cloud Id to remove from the cloudId2ContactDb due to this
				 * local contact deletion.
				 */
				HashSet<Long> cloudIdToRemove = new HashSet<Long>();
				/*
				 * Cloud ids that are still linked with other contacts. They
				 * are kept locally and not removed from the server.
				 */
				HashSet<Long> cloudIdToRemoveLocal = new HashSet<Long>();
				// iterate all the deleted id
				for (String idDeleted : idArr) {
					// Each deleted id is dropped from contactId2CloudId and its cloud ids are
					// collected. When none had cloud ids the method returns before the key is
					// removed.
					Long idLong = Long.parseLong(idDeleted);
					contactDeleted.add(idLong);
					HashSet<Long> cloudIdSet = contactId2CloudId.remove(idLong);
					if (cloudIdSet == null) {
						continue;
					}
					cloudIdToRemove.addAll(cloudIdSet);
				}
				if (cloudIdToRemove.size() == 0) {
					return;
				}
				Iterator<Long> cloudIdToRemoveIterator = cloudIdToRemove
						.iterator();
				// Each collected cloud id loses its contact set. With more than one contact,
				// deleted ids are taken out of the set and consumed from contactDeleted. At the
				// first contact that was not deleted, the cloud id moves from the removal list to
				// the local-only list and the trimmed set is put back.
				while (cloudIdToRemoveIterator.hasNext()) {
					Long cloudId = cloudIdToRemoveIterator.next();
					HashSet<Long> contactIdSet = cloudId2ContactId
							.remove(cloudId);
					boolean isRemoved = true;
					// Example: contact 5 deleted and cloud 900 maps to {5, 8}. The set becomes
					// {8}, 900 stays and is not removed at the server. If 900 mapped only to {5},
					// it is dropped locally and RemoveContacts is sent for it.
					if (contactIdSet.size() > 1) {
						Iterator<Long> contactIdIterator = contactIdSet
								.iterator();
						while (contactIdIterator.hasNext()) {
							Long id = contactIdIterator.next();
							if (contactDeleted.remove(id)) {
								contactIdIterator.remove();
							} else {
								if (isRemoved) {
									isRemoved = false;
									cloudIdToRemoveIterator.remove();
									cloudIdToRemoveLocal.add(cloudId);
								}
							}
						}
						if (!isRemoved) {
							cloudId2ContactId.put(cloudId, contactIdSet);
						}
					}
				}
				// save the updated relationship
				mPreferenceUtil.saveCloudContact(
						"contact_id_2_cloud_id", contactId2CloudId);
				mPreferenceUtil.saveCloudContact(
						"cloud_id_2_contact_id",
						cloudId2ContactId);

				// Remove from the server side
				removeContactAtServer(this, cloudIdToRemove);

				// Both maps are saved and the server removal requested before the signal key is
				// removed.
				sharedPref.edit().remove("contact_deleted")
						.commit();
			}
		} else if ("contact_insert".equals(key)) {
			/*
			 * Contacts added into the local phone book are pushed to the
			 * server.
			 */
			String idStr = sharedPref.getString(
					"contact_insert", null);
			// Same flow as contact_updated: phone numbers of the new contacts are collected and
			// pushed to the server.
			if (idStr != null) {
				String idArr[] = idStr.split("\\|");
				if (idArr == null || idArr.length < 1) {
					Log.e(TAG, "contact deleted id array error.");
					sharedPref.edit().remove("contact_insert")
							.commit();
					return;
				}
				HashMap<String, Long> contactDbMap = new HashMap<String, Long>();
				Cursor cursor = null;
				String selection = consNumSelection("contact_id", idArr);
				try {
					cursor = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
									selection, null, null);
					while (cursor.moveToNext()) {
						contactDbMap.put(
								PhoneNumberArea.formatNum(this,
										cursor.getString(1)),
								cursor.getLong(0)
								);
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
				addContactsToServer(contactDbMap);
				sharedPref.edit().remove("contact_insert")
						.commit();
			}
		}
	}

	/**
	 * Joins the ids into an IN clause. Example: column "contact_id" and ["3","7","9"] give
	 * "contact_id in (3,7,9)". idArr must hold at least one element.
	 */
	private String consNumSelection(String column, String[] idArr) {
		StringBuilder selection = new StringBuilder();
		selection.append(column).append(" in (").append(idArr[0]);
		for (int i = 1; i < idArr.length; ++i) {
			selection.append(',').append(idArr[i]);
		}
		selection.append(')');
		return selection.toString();
	}

	private void fillContactList(JSONArray userNames, HashMap<String, Long> contactNew,
			HashMap<String, User> contactPendindAdd) {
		SystemClock.uptimeMillis();
		// Every non-empty number gets the next sequential id "1", "2", and so on, and the array
		// alternates number and id. Example: two numbers give [n1,"1",n2,"2"] in HashMap iteration
		// order. The pending map keeps id to User so the reply's data ids can be resolved.
		Iterator<String> iterator = contactNew.keySet().iterator();
		int idValue = 0;
		while (iterator.hasNext()) {
			String phoneNum = (String)iterator.next();
			Long contactid = (Long)contactNew.get(phoneNum);
			if (TextUtils.isEmpty(phoneNum)) {
				continue;
			}
			User u = new User();
			u.contactId = contactid;
			u.number = phoneNum;
			++idValue;
			String id = String.valueOf(idValue);
			contactPendindAdd.put(id, u);
			userNames.put(phoneNum);
			userNames.put(id);
		}
	}

	/**
	 * Builds the request body on a background thread, then sends Sys.User/AddContacts from
	 * onPostExecute. The reply reaches AddContactsMessage and then mHandler as
	 * MSG_USER_NAME_PHOTO, which asks for the status of the returned cloud ids.
	 */
	private void addContactsToServer(final HashMap<String, Long> contactNew) {
		// each request keeps its own pending map, which its reply reads
		final HashMap<String, Tongxingzheng.User> contactsPendingAdd = new HashMap<String, Tongxingzheng.User>();
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				JSONArray userNames = new JSONArray();
				fillContactList(userNames, contactNew, contactsPendingAdd);
				return userNames;
			}

			@Override
			protected void onPostExecute(JSONArray userNames) {
				// When no numbers were valid, no request is sent.
				if (userNames.length() == 0) {
					Log.w(TAG, "Add Contcts : no valid contact...");
				} else {
					JSONObject msg = new JSONObject();
					JSONObject msgBody = new JSONObject();
					try {
						msgBody.put("UserNames", userNames);
						msg.put("body", msgBody);
						msg.put("sid", mClient.mSid);
						msg.put("method", "Sys.User/AddContacts");
						
					} catch (JSONException e) {
						Log.e(TAG, "JSONException: ", e);
					}
					AddContactsMessage addContactsMsg = new AddContactsMessage(
							CommonService.this,
							mHandler.obtainMessage(MSG_USER_NAME_PHOTO),
							contactsPendingAdd);
					addContactsMsg.mContent = msg;
					mAsynClient.executeHttpPut(addContactsMsg);	
				}
			}
		}.execute();
	}

	/**
	 * Fire-and-forget reply holder: success is ignored and errors are only logged.
	 */
	static class RemoveContactsMessage extends AbsMsgStructure {
		public RemoveContactsMessage() {
		}

		@Override
		public void onReceive(JSONObject data) {
		}

		@Override
		public void onError(int error, Object ret) {
			Log.d(TAG, "RemoveContactsMessage.onError: " + error);
		}
	}

	public static void removeContactAtServer(Context context,
			Collection<Long> cloudIds) {
		// Static so other classes can call it with their own Context; a null or empty collection
		// sends nothing.
		if (cloudIds == null || cloudIds.size() == 0) {
			Log.e(TAG, "removeContactAtServer no cloudDbMap...");
			return;
		}
		JSONObject msg = new JSONObject();
		JSONObject msgBody = new JSONObject();
		try {
			JSONArray jPhoneNumList = new JSONArray();
			for (Long v : cloudIds) {
				jPhoneNumList.put(v);
			}
			msgBody.put("UserIds", jPhoneNumList);
			msg.put("body", msgBody);
			msg.put("sid", Client.getInstance(context).mSid);
			msg.put("method", "Sys.User/RemoveContacts");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException: ", e);
		}
		RemoveContactsMessage removeContactsMsg = new RemoveContactsMessage();
		removeContactsMsg.mContent = msg;
		AsynHttpClient.getInstance(context).executeHttpPut(
				removeContactsMsg);
	}

	/**
	 * The response of AddContacts is a list of [cloudId, data id] pairs. We
	 * record the relationship between the cloudIds and the local contacts.
	 * 
	 */
	static class AddContactsMessage extends AbsMsgStructure {
		/**
		 * Holds the pending id-to-User map built by fillContactList and the mHandler message to
		 * report back through. The same Message object is sent at most once per reply.
		 */
		private Context mmContext;
		private Message mmCallback;
		private HashMap<String, Tongxingzheng.User> mmContactToAdd;

		public AddContactsMessage(Context context, Message callback,
				HashMap<String, Tongxingzheng.User> contactToAdd) {
			mmContext = context;
			mmCallback = callback;
			mmContactToAdd = contactToAdd;
		}

		@Override
		public void onReceive(JSONObject data) {
			boolean ret = false;
			JSONArray jCloudIdList = null;
			try {
				JSONObject jBody = data.getJSONObject("body");
				JSONArray userIds = jBody.getJSONArray("UserIds");
				// The UserIds array must hold [cloudId, dataId] pairs, so an odd length reports
				// code 1001 without touching the saved maps.
				if (userIds.length() % 2 != 0) {
					/**
					 * the returned array must contains the pair of [cloudId,
					 * data id].
					 */
					if (mmCallback != null) {
						mmCallback.arg1 = 1001;
						mmCallback.sendToTarget();
					}
					return;
				}
				// On success arg1 keeps the 0 that obtainMessage gave it and obj carries the cloud
				// id list. A JSONException instead reports 1001.
				jCloudIdList = new JSONArray();
				persistContact(data, jCloudIdList);
				ret = true;
			} catch (JSONException e) {
				Log.e(TAG, "JSONException: ", e
	);
			}
			if (mmCallback != null) {
				if (ret) {
					mmCallback.obj = jCloudIdList;
				} else {
					mmCallback.arg1 = 1001;
				}
				mmCallback.sendToTarget();
			}
		}

		/**
		 * Transport errors are passed on as arg1 with no obj.
		 */
		@Override
		public void onError(int error, Object ret) {
			if (mmCallback != null) {
				mmCallback.arg1 = error;
				mmCallback.sendToTarget();
			}
		}

		/**
		 * Records every returned pair in both directions. Unlike updateUserRelationShip it creates
		 * either map when none is saved, then saves both maps once after the loop.
		 */
		private boolean persistContact(JSONObject respJson,
				JSONArray jCloudIdList) throws JSONException {
			boolean ret = false;
			JSONObject jBody = respJson.getJSONObject("body");
			JSONArray userIds = jBody.getJSONArray("UserIds");
			PreferenceUtil prefUtil = PreferenceUtil.getInstance(mmContext);
			HashMap<Long, HashSet<Long>> cloudId2ContactId = (HashMap<Long, HashSet<Long>>)prefUtil
					.getCloudContact("cloud_id_2_contact_id");
			if (cloudId2ContactId == null) {
				cloudId2ContactId = new HashMap<Long, HashSet<Long>>();
			}
			HashMap<Long, HashSet<Long>> contactId2CloudId = (HashMap<Long, HashSet<Long>>)prefUtil
					.getCloudContact("contact_id_2_cloud_id");
			if (contactId2CloudId == null) {
				contactId2CloudId = new HashMap<Long, HashSet<Long>>();
			}
			/**
			 * Record every returned pair in both maps.
			 */
			for (int i = 0; i < userIds.length(); i += 2) {
				// Every cloud id goes into the returned list, even when its data id is unknown.
				// Example: ["9001","1","9002","5"] with pending {"1": contact 3} links 9001 to 3,
				// logs 9002 as unknown, and returns [9001, 9002].
				Long cloudId = Long.parseLong(userIds.getString(i));
				String dataId = userIds.getString(i + 1);

				/*
				 * Record in the cloudIds array.
				 */
				jCloudIdList.put(cloudId);

				// The matched User is removed from the pending map, so a repeated data id in the
				// same reply is linked only once.
				User u = mmContactToAdd.remove(dataId);
				// ignore this cloudId.
				if (u == null) {
					Log.w(TAG, "persistContact with unkonw data id : " + dataId);
					continue;
				}
				/*
				 * Cache the information in the HashMap. CloudId -> Set(ContactId)
				 */
				HashSet<Long> contactIdSet = cloudId2ContactId.get(cloudId);
				if (contactIdSet == null) {
					contactIdSet = new HashSet<Long>();
					contactIdSet.add(u.contactId);
					cloudId2ContactId.put(cloudId, contactIdSet);
				} else {
					contactIdSet.add(u.contactId);
				}
				/*
				 * Cache the information in the HashMap. ContactId -> Set(cloudId)
				 */
				HashSet<Long> cloudIdSet = contactId2CloudId.get(u.contactId);
				if (cloudIdSet == null) {
					HashSet<Long> newCloudIdSet = new HashSet<Long>();
					newCloudIdSet.add(cloudId);
					contactId2CloudId.put(u.contactId, newCloudIdSet);
				} else {
					cloudIdSet.add(cloudId);
				}
			}

			prefUtil.saveCloudContact(
					"cloud_id_2_contact_id", cloudId2ContactId);
			/**
			 * Update the entries in the cache all at one time.
			 */
			prefUtil.saveCloudContact(
					"contact_id_2_cloud_id", contactId2CloudId);

			return ret;
		}
	}

	static class PhoneItem {
		long contactId;
		String phoneNum;
	}

	/**
	 * 设置自己的状态
	 */
	private void setMyStatus() {
		// Applies the first stored status as the user's own status and sends it to the server as
		// Sys.User/SetStatus.
		StateDBOperation dbOperation = new StateDBOperation(this);
		// The four default status texts are inserted only once, guarded by "need_write_status",
		// which defaults to true.
		if (mPreferenceUtil.getBoolean("need_write_status", true)) {
			dbOperation.insertData(getResources().getString(
					R.string.string_state_text1));
			dbOperation.insertData(getResources().getString(
					R.string.string_state_text2));
			dbOperation.insertData(getResources().getString(
					R.string.string_state_text3));
			dbOperation.insertData(getResources().getString(
					R.string.string_state_text4));
			mPreferenceUtil.save("need_write_status", false);
		}
		// Without any stored status nothing is saved or sent.
		MyStateListAdapter.StateDataHolder holder = dbOperation.getFirstStatus();
		if (holder == null) {
			Log.e(TAG, "setMyStatus error when user active. ");
			return;
		}
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(this);
		// Saving 3 under "my_status_check" is what useStatusSms requires before a status SMS reply
		// is sent.
		prefUtil.save("my_status_check", 3);
		prefUtil.save("my_status_id", holder.stateId);
		prefUtil.save("my_status", holder.stateText);
		JSONObject msg = new JSONObject();
		JSONObject msgBody = new JSONObject();
		try {
			// The status text is sent with a "0" prefix and an empty StatusUrl.
			msgBody.put("Status", "0" + holder.stateText);
			msgBody.put("StatusUrl", "");

			msg.put("sid", mClient.mSid);
			msg.put("method", "Sys.User/SetStatus");
			msg.put("body", msgBody);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException: ", e);
		}
		MyStateActivity.SetStatusMsg setStatusMsg = new MyStateActivity.SetStatusMsg(
				this, null);
		setStatusMsg.mContent = msg;
		mAsynClient.executeHttpPut(setStatusMsg);
	}

}
