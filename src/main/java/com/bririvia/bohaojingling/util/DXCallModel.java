/*
 * Drives the cheap-call and second-number call features. Before placing a single call, a
 * multi-party call or a cloud-group call, it checks the network, the login state and the
 * activation state. Depending on the result, it either starts the call screen or shows a dialog
 * that leads the user to activation, to the Tongxingzheng login or to a readme page. Every server
 * request puts a parameter list and an API path on a receiver object and passes it to
 * AsynHttpClient.exeDxHttp, which reports back through a Message. Activation replies come back to
 * mHandler, which dismisses the shared progress dialog and reads the stored registration object to
 * show the new number. The no-argument constructor leaves mContext and localLogin null, so the
 * call entry points, isReclaim, chooseNumber and endCall without a callback need the Activity
 * constructor.
 */
package com.bririvia.bohaojingling.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bririvia.bohaojingling.CheapCallActivity;
import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;
import com.bririvia.bohaojingling.DataBin.SecondCallData;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.Http.CheapCallActiveMsg;
import com.bririvia.bohaojingling.Http.GetMsgHttpReceiver;
import com.bririvia.bohaojingling.Http.SecondNumActiveMsg;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.RechargeListActivity;
import com.bririvia.bohaojingling.Tongxingzheng;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.SerializeData;
import com.bririvia.bohaojingling.chat.StorageData;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.AllDialogUtil.DialogOnClickListener;
import com.bririvia.bohaojingling.util.AllDialogUtil.DialogTextOnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DXCallModel {

	/**
	 * Message.what codes for mHandler. Each one is put on a Message obtained from mHandler, so the
	 * asynchronous HTTP reply is delivered back to handleMessage.
	 */
	private static final int MSG_ACTIVED_CHEAP_CALL = 1000;
	
	private static final int MSG_END_CALL = 1001;
	private static final int MSG_ACTIVE_SC_CALL = 1002;
	
	/**
	 * Holds the latest prompt helper and is replaced on each prompt. Some branches create a new
	 * AllDialogUtil, others take the shared one from getInstance.
	 */
	AllDialogUtil allDialogUtil;
	/**
	 * Progress dialog shown after an activation request is sent; the activation reply in mHandler
	 * dismisses it if it is set. Each new activation overwrites the reference.
	 */
	private Dialog mProgressActive;
	private LocalLogin localLogin;
	private Activity mContext;
	
	/**
	 * Parameter names used only by secondNumActive; cheapCallActive writes the "phone_num" key as
	 * a literal instead.
	 */
	private String MAC = "mac";
	private String VERSION_NAME = "version_name";
	private String PHONE_NUM = "phone_num";
	
	/**
	 * A Handler built without an explicit Looper binds to the thread that constructs this object.
	 * The model must therefore be created on the UI thread, because handleMessage shows dialogs.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ACTIVED_CHEAP_CALL:
				if (mProgressActive != null){
					mProgressActive.dismiss();
				}
				// An arg1 of 0 is treated as success and any other value as failure; EndCall
				// follows the same rule, setting 0 in onReceive and the error code in onError.
				if (msg.arg1 == 0) {
					// The local cheap-call login is marked first, then the registration object
					// saved under "cheap_call_data.obj" is read to show the number. dx is
					// dereferenced without a check, so this branch requires that file to hold a
					// DianxinRegisterData.
					LocalLogin.getInstance().loginCheapCall(mContext);

					StorageData data = new StorageData();
					final DianxinRegisterData dx = (DianxinRegisterData) data
							.readOut(mContext, "cheap_call_data.obj");
					AllDialogUtil dialogUtil = AllDialogUtil
							.getInstance(mContext);
					dialogUtil.titleMsgBtnStyle(
							"您已成功开通手机变固话业务!",
							"您的号码是:" + PhoneNumberUtils.dxNumberFormat(dx.getIms(), true),
							"确定");
					dialogUtil
							.setOnDialogListener(new DialogOnClickListener() {

								@Override
								public void onConfirmClick(Dialog lDialog) {
									lDialog.dismiss();
								}

								@Override
								public void onCancelClick(Dialog lDialog) {
								}
							});

				} else {
					// Failure branch: shows a retry notice, and its confirm button only dismisses
					// it, so the user has to start activation again from a call entry point.
					AllDialogUtil dialogUtil = AllDialogUtil
							.getInstance(mContext);
					dialogUtil.titleMsgBtnStyle("激活失败!", "请重新激活试试看^_^",
							"确定");
					dialogUtil
							.setOnDialogListener(new DialogOnClickListener() {

								@Override
								public void onConfirmClick(Dialog lDialog) {
									lDialog.dismiss();
								}

								@Override
								public void onCancelClick(Dialog lDialog) {
								}
							});

				}
				break;
			// End-call replies routed through endCall's default callback arrive here and are
			// consumed without any UI change for either result.
			case MSG_END_CALL:
				if (msg.arg1 == 0) {
					
				} else {
					
				}
				break;
			// Second-number activation result. On success it marks the local sc login, reads the
			// SecondCallData saved under "second_call_data.obj" and passes its bound number to
			// ContactsDBReader.insertNumber before showing the formatted number.
			case MSG_ACTIVE_SC_CALL:
				if (msg.arg1 == 0) {
					LocalLogin.getInstance().loginScCall(mContext);
					
					StorageData data = new StorageData();
					final SecondCallData sc = (SecondCallData) data.readOut(mContext, "second_call_data.obj");
					ContactsDBReader.insertNumber(mContext, sc.getBind_number());
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mContext);
					dialogUtil.titleMsgBtnStyle("您已成功开通精灵副号XN业务!", "您的号码是:" + PhoneNumberUtils.dxNumberFormat(sc.getBind_number(), true), "确定");
					dialogUtil.setOnDialogListener(new DialogOnClickListener() {
						
						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
						}
						
						@Override
						public void onCancelClick(Dialog lDialog) {
						}
					});
				}else {
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mContext);
					dialogUtil.titleMsgBtnStyle("激活失败!", "请重新激活试试看^_^", "确定");
					dialogUtil.setOnDialogListener(new DialogOnClickListener() {
						
						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
						}
						
						@Override
						public void onCancelClick(Dialog lDialog) {
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	
	/**
	 * Leaves mContext and localLogin null. Only the request builders that take their own Context,
	 * plus getScBalance, are usable from an instance built this way.
	 */
	public DXCallModel(){}
	/**
	 * The Activity is used for dialogs, toasts and starting activities. dxMutilCall also casts it
	 * to DialerContactsActivity.
	 */
	public DXCallModel(Activity context){
		this.mContext = context;
		localLogin = LocalLogin.getInstance();
	}
	
	
	
	/**
	 * ---------------------------------------Cheap Call------------------------------------------
	 */
	
	/**
	 * 激活电信业务
	 */
	public static boolean cheapCallActive(Activity c,Message m){
		// Reads the SerializeData stored under "key.obj" and rewrites its number through
		// replaceIpCall. A request is posted to the activation path only if the result is
		// non-empty. Returns true only when the request was handed to AsynHttpClient; on false
		// nothing is sent and m is never delivered. It is static, so it can be called from the
		// dialog callbacks without an instance reference.
		boolean ok = false;
		StorageData data = new StorageData();
		SerializeData serialData = (SerializeData) data.readOut(c, "key.obj");
		String number = null;
		if (serialData != null) {
			number = serialData.number;
			number = PhoneNumberArea.getInstance(c).replaceIpCall(number);
		}
		if (!TextUtils.isEmpty(number)) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The auth token is read from the LocalLogin singleton's mSid at call time, so the
			// login session must already exist for the server to accept it.
			nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
			nvps.add(new BasicNameValuePair("phone_num", number));
			
			CheapCallActiveMsg cheapCallActiveMsg = new CheapCallActiveMsg(c, m);
			cheapCallActiveMsg.mApi = "/api/dianxin/active";
			cheapCallActiveMsg.mParams = nvps;
			AsynHttpClient.getInstance(c).exeDxHttp(cheapCallActiveMsg);
			
			ok = true;
		}
		return ok;
	}
	
	
	/**
	 * 激活第二号码业务
	 */
	public boolean secondNumActive(Activity c,Message m){
		// Same key file, number rewrite and empty check as cheapCallActive. It also sends the app
		// version code and device id, which needs instance helpers, so this method is not static.
		// Returns false and sends nothing when no stored number is available.
		boolean ok = false;
		StorageData data = new StorageData();
		SerializeData serialData = (SerializeData) data.readOut(c, "key.obj");
		String number = null;
		if (serialData != null) {
			number = serialData.number;
			number = PhoneNumberArea.getInstance(c).replaceIpCall(number);
		}
		if (!TextUtils.isEmpty(number)) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
			nvps.add(new BasicNameValuePair(PHONE_NUM, number));
			// Sent under the "version_name" key but filled with the package versionCode; this may
			// be null if the package lookup fails.
			nvps.add(new BasicNameValuePair(VERSION_NAME, getVersionCode(c)));
			nvps.add(new BasicNameValuePair(MAC, getDeviceId(c)));
			
			SecondNumActiveMsg  msg = new SecondNumActiveMsg(c, m);
			msg.mApi = "/api/secondnum/active";
			msg.mParams = nvps;
			AsynHttpClient.getInstance(c).exeDxHttp(msg);
			
			ok = true;
		}
		return ok;
	}
	
	
	/**
	 * 获取第二号码的余额
	 */
	public void getScBalance(Context context,Message msg){
		// Sends no parameters. The reply reaches msg through SecondNumActiveMsg, the same receiver
		// type used for second-number activation.
		SecondNumActiveMsg  activeMsg = new SecondNumActiveMsg(context, msg);
		activeMsg.mApi = "/api/secondnum/getbalance";
		activeMsg.mParams = null;
		AsynHttpClient.getInstance(context).exeDxHttp(activeMsg);
	}
	
	/**
	 * When offline, only a toast is shown and msg is never sent. dial_id is added only when dialID
	 * is not -1: dialID -1 sends two parameters, while dialID 42 sends three, with dial_id "42".
	 */
	public void secondCallCALL(final String dialName, final String dialNumber, final long dialID,Message msg){
		
		if(!localLogin.isNetworkEnable(mContext)){
			Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}else{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("dial_num",dialNumber));
		    params.add(new BasicNameValuePair("dial_name",dialName));
		    if(dialID != -1){ 
		    	params.add(new BasicNameValuePair("dial_id", String.valueOf(dialID)));
		    }
		    GetMsgHttpReceiver receiver = new GetMsgHttpReceiver(msg);
			receiver.mApi = "/api/secondnum/dial";
			receiver.mParams = params;
		    AsynHttpClient.getInstance(mContext).exeDxHttp(receiver);
		}
	}
	
	
	/**
	 * Checks run in a fixed order: network, then the reclaimed number, then login, then cheap-call
	 * activation. Each reachable branch except the offline and reclaimed ones records a
	 * "click_second_call" event whose flags show how far the user got.
	 */
	public void dxMutilCall() {
		if (!localLogin.isNetworkEnable(mContext)) {
			Toast.makeText(mContext, R.string.network_unavailable,
					Toast.LENGTH_SHORT).show();
		} else if (isReclaim()) {
			// The reclaimed-number prompt has two actions. The text link opens
			// RechargeListActivity on the readme page, and confirm sends a new activation request.
			allDialogUtil = new AllDialogUtil(mContext);
			allDialogUtil.checkTextClick("该号码已被系统回收,请重新开通!",
					mContext.getString(R.string.click_to_show_login), "开通", "取消");
			allDialogUtil.setOnClickListner(new DialogTextOnClick() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext,
							RechargeListActivity.class);
					intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=1");
					intent.setAction("action_none");
					mContext.startActivity(intent);
				}
			});
			allDialogUtil.setOnDialogListener(new DialogOnClickListener() {

				@Override
				public void onConfirmClick(Dialog lDialog) {
					lDialog.dismiss();
					// The request is sent before the progress dialog is assigned. Because the
					// reply is delivered through mHandler on the same looper thread as this click
					// callback, handleMessage cannot run until the callback returns, so
					// mProgressActive is already set when the reply dismisses it.
					cheapCallActive(mContext, mHandler.obtainMessage(MSG_ACTIVED_CHEAP_CALL));
					mProgressActive = AllDialogUtil.getInstance(mContext).styleProgress("正在开通...");
					mProgressActive.show();
				}

				@Override
				public void onCancelClick(Dialog lDialog) {
					lDialog.dismiss();
				}
			});
		} else {
			if (localLogin.isLogedin()) {
				if(localLogin.isActivedCheapCall(mContext)){
					// getTJStatus takes the activation flag first and the login flag second. Here
					// it yields login_status=yes, second_call_status=yes, entrance=multi_call.
					MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(true, true,"multi_call"));
					
					// mContext must be a DialerContactsActivity, or the casts below throw
					// ClassCastException. The result code 15 and the meeting label are passed on
					// into its batch selection screen.
					int resultCode = 15;
					String meeting = mContext.getString(R.string.batch_to_cheap_meeting);
					((DialerContactsActivity)mContext).dmg.setSelect(1, true);
					((DialerContactsActivity) mContext).batchOperation(resultCode);
					((DialerContactsActivity)mContext).setFullScreen(meeting);
				}else{
					MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(false, true,"multi_call"));
					allDialogUtil = new AllDialogUtil(mContext);
					allDialogUtil.checkTextClick("此功能需要开通手机变固话业务",
							mContext.getString(R.string.click_to_show_login), "开通", "取消");
					allDialogUtil.setOnClickListner(new DialogTextOnClick() {

						@Override
						public void onClick() {
							Intent intent = new Intent(mContext,RechargeListActivity.class);
							intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=1");
							intent.setAction("action_none");
							mContext.startActivity(intent);
						}
					});
					allDialogUtil.setOnDialogListener(new DialogOnClickListener() {

						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
							cheapCallActive(mContext, mHandler.obtainMessage(MSG_ACTIVED_CHEAP_CALL));
							mProgressActive = AllDialogUtil.getInstance(mContext).styleProgress("正在开通...");
							mProgressActive.show();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
						}
					});
				}
			} else {
				// Not logged in. The text link opens the readme with f=2, and confirm starts
				// Tongxingzheng with the ACTION_CHEAP_MUITL action so that screen knows which flow
				// it came from.
				MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(false, false,"multi_call"));
				AllDialogUtil util = new AllDialogUtil(mContext);
				util.titleMsgBtnStyleTextClick("此功能需要启用通行证",
						mContext.getString(R.string.click_to_show_telephony_meetting), "启用", "取消");
				util.setOnClickListner(new DialogTextOnClick() {

					@Override
					public void onClick() {
						Intent intent = new Intent(mContext, RechargeListActivity.class);
						intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=2");
						intent.setAction("action_none");
						mContext.startActivity(intent);
					}
				});
				util.setOnDialogListener(new DialogOnClickListener() {

					@Override
					public void onConfirmClick(Dialog lDialog) {
						lDialog.dismiss();
						Intent intent = new Intent(mContext, Tongxingzheng.class);
						intent.setAction("com.bririvia.bohaojingling.ACTION_CHEAP_MUITL");
						mContext.startActivity(intent);
					}

					@Override
					public void onCancelClick(Dialog lDialog) {
						lDialog.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * Same check order as dxMutilCall. When cheap call is active, it opens RechargeListActivity on
	 * the talks page instead of the batch screen. groupItem is only dereferenced on that path, so
	 * a null group fails only for an activated user.
	 */
	public void dxMutilCloudCall(final CloudGroup groupItem) {
		if (!localLogin.isNetworkEnable(mContext)) {
			Toast.makeText(mContext, R.string.network_unavailable,
					Toast.LENGTH_SHORT).show();
		} else if (isReclaim()) {
			allDialogUtil = new AllDialogUtil(mContext);
			allDialogUtil.checkTextClick("该号码已被系统回收,请重新开通!",
					mContext.getString(R.string.click_to_show_login), "开通", "取消");
			allDialogUtil.setOnClickListner(new DialogTextOnClick() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext,
							RechargeListActivity.class);
					intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=1");
					intent.setAction("action_none");
					mContext.startActivity(intent);
				}
			});
			allDialogUtil.setOnDialogListener(new DialogOnClickListener() {

				@Override
				public void onConfirmClick(Dialog lDialog) {
					lDialog.dismiss();
					cheapCallActive(mContext, mHandler.obtainMessage(MSG_ACTIVED_CHEAP_CALL));
					mProgressActive = AllDialogUtil.getInstance(mContext).styleProgress("正在开通...");
					mProgressActive.show();
				}

				@Override
				public void onCancelClick(Dialog lDialog) {
					lDialog.dismiss();
				}
			});
		} else {
			if (localLogin.isLogedin()) {
				if(localLogin.isActivedCheapCall(mContext)){
					MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(true, true,"cloud_multi_call"));
					Intent intent = new Intent(mContext, RechargeListActivity.class);					
					intent.putExtra("intent_url", "http://dx.cloud-talks.example:8000/dianxin/talks?");
					// The group id is sent as a string extra; for example, groupId 12 becomes
					// "12". The action "action_choud_cheap_call" tells RechargeListActivity to
					// treat the page as a cloud call.
					intent.putExtra("intent_gid", String.valueOf(groupItem.groupId));
					intent.setAction("action_choud_cheap_call");
					mContext.startActivity(intent);
				}else{
					MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(false, true,"cloud_multi_call"));
					allDialogUtil = new AllDialogUtil(mContext);
					allDialogUtil.checkTextClick("此功能需要开通手机变固话业务",
							mContext.getString(R.string.click_to_show_login), "确定", "取消");
					allDialogUtil.setOnClickListner(new DialogTextOnClick() {

						@Override
						public void onClick() {
							Intent intent = new Intent(mContext,
								RechargeListActivity.class);
							// The readme link's f value differs by prompt: 1 for a reclaimed
							// number and the multi-call activation prompt, 2 and 4 for the
							// multi-call and cloud login prompts, 3 for cloud activation, and 5
							// and 6 in dxCall.
							intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=3");
							intent.setAction("action_none");
							mContext.startActivity(intent);
						}
					});
					allDialogUtil.setOnDialogListener(new DialogOnClickListener() {

						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
							cheapCallActive(mContext, mHandler.obtainMessage(MSG_ACTIVED_CHEAP_CALL));
							mProgressActive = AllDialogUtil.getInstance(mContext).styleProgress("正在开通...");
							mProgressActive.show();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
						}
					});
				}
			} else {
				MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(false, false,"cloud_multi_call"));
				AllDialogUtil util = new AllDialogUtil(mContext);
				util.titleMsgBtnStyleTextClick("此功能需要启用通行证",
						mContext.getString(R.string.click_to_show_telephony_meetting), "启用", "取消");
				util.setOnClickListner(new DialogTextOnClick() {

					@Override
					public void onClick() {
						Intent intent = new Intent(mContext, RechargeListActivity.class);
						intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=4");
						intent.setAction("action_none");
						mContext.startActivity(intent);
					}
				});
				util.setOnDialogListener(new DialogOnClickListener() {

					@Override
					public void onConfirmClick(Dialog lDialog) {
						lDialog.dismiss();
						Intent intent = new Intent(mContext, Tongxingzheng.class);
						intent.setAction("com.bririvia.bohaojingling.ACTION_CHEAP_MUITL");
						mContext.startActivity(intent);
					}

					@Override
					public void onCancelClick(Dialog lDialog) {
						lDialog.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * Returns true only when the user is logged in, cheap call is active, and the stored
	 * registration status is "7". It reads the file on every call. In that state the stored object
	 * and its status must be non-null, or a NullPointerException is thrown.
	 */
	public boolean isReclaim() {
		boolean isReclaim = false;
		if (LocalLogin.getInstance().isLogedin()) {
			if (LocalLogin.getInstance().isActivedCheapCall(mContext)) {
				StorageData data = new StorageData();
				DianxinRegisterData dx = (DianxinRegisterData) data
						.readOut(mContext, "cheap_call_data.obj");
				// 状态 "7" 表示号码已被系统回收
				if (dx.getStatus().equals("7")) {
					isReclaim = true;
				}
			}
		}
		return isReclaim;
	}
	
	
	/**
	 * Builds the analytics properties. For example, (false, true, "direct_call") gives
	 * login_status=yes, second_call_status=no, entrance=direct_call.
	 */
	private Map<String, String> getTJStatus(boolean activeSecondCall,boolean isLogin,String entrance) {
		Map<String, String> property = new HashMap<String, String>();
		if(isLogin){
			property.put("login_status", "yes");
		}else{
			property.put("login_status", "no");
		}
		if(activeSecondCall){
			property.put("second_call_status", "yes");
		}else{
			property.put("second_call_status", "no");
		}
		property.put("entrance", entrance);
		return property;
	}
	
	/**
	 * Used for dialog button and hang-up events, where only the entry point is recorded.
	 */
	private Map<String, String> getTJEndCallStatus(String entrance) {
		Map<String, String> property = new HashMap<String, String>();
		property.put("entrance", entrance);
		return property;
	}
	
	/**
	 * Same check order as the multi-call methods. An activated user goes straight to
	 * CheapCallActivity with the ContactName, ContactID and PhoneNumber extras and no action set.
	 * Unlike the other entry points, the activation and login prompts here also record
	 * "dialog_click_ok" and "dialog_click_cancel" events.
	 */
	public void dxCall(String number,String name,long contactID) {
		
		if (!localLogin.isNetworkEnable(mContext)) {
			Toast.makeText(mContext, R.string.network_unavailable,
					Toast.LENGTH_SHORT).show();
		} else if (isReclaim()) {
			allDialogUtil = new AllDialogUtil(mContext);
			allDialogUtil.checkTextClick("该号码已被系统回收,请重新开通!",
					mContext.getString(R.string.click_to_show_login), "开通", "取消");
			allDialogUtil.setOnClickListner(new DialogTextOnClick() {
				@Override
				public void onClick() {
					Intent intent = new Intent(mContext,RechargeListActivity.class);
					intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=1");
					intent.setAction("action_none");
					mContext.startActivity(intent);
				}
			});
			allDialogUtil.setOnDialogListener(new DialogOnClickListener() {
				@Override
				public void onConfirmClick(Dialog lDialog) {
					lDialog.dismiss();
					cheapCallActive(mContext, mHandler.obtainMessage(MSG_ACTIVED_CHEAP_CALL));
					mProgressActive = AllDialogUtil.getInstance(mContext).styleProgress("正在开通...");
					mProgressActive.show();
				}

				@Override
				public void onCancelClick(Dialog lDialog) {
					lDialog.dismiss();
				}
			});
		} else {
			if (localLogin.isLogedin()) {
				if(localLogin.isActivedCheapCall(mContext)){
					MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(true, true,"direct_call"));
					Intent intent = new Intent(mContext, CheapCallActivity.class);
					intent.putExtra("ContactName", name);
					intent.putExtra("ContactID", contactID);
					intent.putExtra("PhoneNumber", number);
					mContext.startActivity(intent);
				}else{
					MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(false, true,"direct_call"));
					// Takes the shared helper from getInstance, as the handler result dialogs do,
					// rather than creating a new one like the other prompts in this class.
					allDialogUtil = AllDialogUtil.getInstance(mContext);
					allDialogUtil.checkTextClick(mContext.getString(R.string.active_cheap_call), 
							mContext.getString(R.string.click_to_show_login), "开通", "取消");
					allDialogUtil.setOnClickListner(new DialogTextOnClick() {
						@Override
						public void onClick() {
							Intent intent = new Intent(mContext,RechargeListActivity.class);
							intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=5");
							intent.setAction("action_none");
							mContext.startActivity(intent);
						}
					});
					allDialogUtil.setOnDialogListener(new DialogOnClickListener() {
						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
							MobclickAgent.onEvent(mContext,"dialog_click_ok",getTJEndCallStatus("active"));
							cheapCallActive(mContext, mHandler.obtainMessage(MSG_ACTIVED_CHEAP_CALL));
							mProgressActive = AllDialogUtil.getInstance(mContext).styleProgress("正在开通...");
							mProgressActive.show();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							MobclickAgent.onEvent(mContext,"dialog_click_cancel",getTJEndCallStatus("active"));
							lDialog.dismiss();
						}
					});
				}
			} else {
				MobclickAgent.onEvent(mContext, "click_second_call", getTJStatus(false, false,"direct_call"));
				AllDialogUtil util = new AllDialogUtil(mContext);
				util.titleMsgBtnStyleTextClick("此功能需要启用通行证",
						mContext.getString(R.string.click_to_show), "启用", "取消");
				util.setOnClickListner(new DialogTextOnClick() {
					@Override
					public void onClick() {
						Intent intent = new Intent(mContext, RechargeListActivity.class);
						intent.putExtra("intent_url", "http://www.dialer-vendor.example/biz/dianxin/readme?f=6");
						intent.setAction("action_none");
						mContext.startActivity(intent);
					}
				});
				util.setOnDialogListener(new DialogOnClickListener() {
					@Override
					public void onConfirmClick(Dialog lDialog) {
						lDialog.dismiss();
						MobclickAgent.onEvent(mContext, "dialog_click_ok", getTJEndCallStatus("login"));
						Intent intent = new Intent(mContext, Tongxingzheng.class);
						// ACTION_CHEAP_ACTIVE here, not the ACTION_CHEAP_MUITL used by the
						// multi-call prompts, so Tongxingzheng can tell a single call from a
						// multi-party one.
						intent.setAction("com.bririvia.bohaojingling.ACTION_CHEAP_ACTIVE");
						mContext.startActivity(intent);
					}

					@Override
					public void onCancelClick(Dialog lDialog) {
						MobclickAgent.onEvent(mContext, "dialog_click_cancel", getTJEndCallStatus("login"));
						lDialog.dismiss();
					}
				});
			}
		}
		
	}
	
	
	/**
	 * With a null msg, it records a "block" hang-up event and routes the reply to mHandler as
	 * MSG_END_CALL; otherwise the caller's message receives the reply. sessionid is sent only when
	 * it is non-empty. mutil 0 stops all talks and mutil 1 stops a single dial. Any other value
	 * leaves mApi at whatever EndCall starts with.
	 */
	public void endCall(int mutil ,String sessionid,Context context ,Message msg) {
		EndCall call = null;
		if(msg == null){
			MobclickAgent.onEvent(mContext, "click_second_call", getTJEndCallStatus("block"));
			call = new EndCall(context, mHandler.obtainMessage(MSG_END_CALL));
		}else{
			call = new EndCall(context, msg);
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!StringUtil.isEmpty(sessionid)) {
			params.add(new BasicNameValuePair("sessionid", sessionid));
		}
		switch (mutil) {
		case 0:
			call.mApi = "/api/dianxin/talks/stopall";
			break;
		case 1:
			call.mApi = "/api/dianxin/dialstop";
			break;
		default:
			break;
		}
		call.mParams = params;
		AsynHttpClient.getInstance(context).exeDxHttp(call);
	}
	
	
	/**
	 * category and pay_channel are always sent, and num_type only when it is non-empty. For
	 * example, an empty num_type sends two parameters and "1" sends three.
	 */
	public void getGoodsList(Context context,Message msg, String category,String pay_channel,String num_type) {
		GetMsgHttpReceiver getList = new GetMsgHttpReceiver(msg);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("category",category));
		params.add(new BasicNameValuePair("pay_channel",pay_channel));
		if(!StringUtil.isEmpty(num_type)){ 
			params.add(new BasicNameValuePair("num_type",num_type));
		}
		getList.mParams = params;
		getList.mApi = "/api/get_goods_list";
		AsynHttpClient.getInstance(context).exeDxHttp(getList);
	}

	/**
	 * Uses mContext for the HTTP client, so it needs the Activity constructor even though the
	 * other goods methods take a Context.
	 */
	public void chooseNumber(String second_num,Message msg){
		GetMsgHttpReceiver getList = new GetMsgHttpReceiver(msg);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("second_num",second_num));
		getList.mParams = params;
		getList.mApi = "/api/secondnum/choose_Second_num";
		AsynHttpClient.getInstance(mContext).exeDxHttp(getList);
	}

	/**
	 * goods_id, pay_channel and category are always sent; extra_info is added only when it is
	 * non-empty.
	 */
	public void createGoodsOrder(Context context,Message msg,String goods_id,String pay_channel,String category,String extra_info){
		GetMsgHttpReceiver getList = new GetMsgHttpReceiver(msg);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id",goods_id));
		params.add(new BasicNameValuePair("pay_channel",pay_channel));
		params.add(new BasicNameValuePair("category",category));
		if(!StringUtil.isEmpty(extra_info)){ 
			params.add(new BasicNameValuePair("extra_info",extra_info));
		}
		getList.mParams = params;
		getList.mApi = "/api/create_goods_order";
		AsynHttpClient.getInstance(context).exeDxHttp(getList);
	}

	/**
	 * Posts the given data string to the payment signing path. The signed result comes back to msg
	 * through GetMsgHttpReceiver.
	 */
	public void sign(Context context,Message msg,String data){
		GetMsgHttpReceiver getList = new GetMsgHttpReceiver(msg);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data",data));
		getList.mParams = params;
		getList.mApi = "/pay/alipay/rsasign";
		AsynHttpClient.getInstance(context).exeDxHttp(getList);
	}
	
	
	/**
	 * Only a logged-in user with the sc service active reaches CheapCallActivity. That path uses
	 * the literal action string "CheapCallActivity.ACTION_SC_DIAL" to select second-number
	 * dialing. Every other case shows the same notice, and both of its buttons only dismiss it.
	 */
	public void scCallAction(String number,long mContactID,String mDisplayName) {
		if(LocalLogin.getInstance().isLogedin()){
			if(LocalLogin.getInstance().isActiveScCall(mContext)){
				Intent intent = new Intent(mContext, CheapCallActivity.class);
				intent.putExtra("ContactID", mContactID);
				intent.putExtra("PhoneNumber", number);
				intent.putExtra("ContactName", mDisplayName);
				intent.setAction("CheapCallActivity.ACTION_SC_DIAL");
				mContext.startActivity(intent);
			}else{
				allDialogUtil = AllDialogUtil.getInstance(mContext);
				allDialogUtil.titleMsgBtnStyle(mContext.getString(R.string.active_sc_call), mContext.getString(R.string.pause_service), "取消");
				allDialogUtil.setOnDialogListener(new DialogOnClickListener() {
					@Override
					public void onConfirmClick(Dialog lDialog) {
						lDialog.dismiss();
					}
					
					@Override
					public void onCancelClick(Dialog lDialog) {
						lDialog.dismiss();
					}
				});
			}
		}else{
			allDialogUtil = AllDialogUtil.getInstance(mContext);
			allDialogUtil.titleMsgBtnStyle(mContext.getString(R.string.active_sc_call), mContext.getString(R.string.pause_service), "取消");
			allDialogUtil.setOnDialogListener(new DialogOnClickListener() {
				@Override
				public void onConfirmClick(Dialog lDialog) {
					lDialog.dismiss();
				}
				@Override
				public void onCancelClick(Dialog lDialog) {
					lDialog.dismiss();
				}
			});
		}
	}
	
	
	/**
	 * Returns PackageInfo.versionCode as a decimal string (versionCode 37 gives "37"). It returns
	 * null if the package manager cannot find this package, and only logs the exception.
	 */
	private String getVersionCode(Context c) {
		String versionName = null;
		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			versionName =  info.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	/**
	 * Reads the id from TelephonyManager, which requires the platform's phone-state permission. If
	 * the telephony service is unavailable, it shows a toast and returns the fixed fallback value
	 * instead.
	 */
	private String getDeviceId(Activity c){
		String deviveId = null;
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			deviveId = tm.getDeviceId();
		}else{
			Toast.makeText(mContext, "tm equals null", Toast.LENGTH_SHORT).show();
			deviveId = "5523";
		}
		return deviveId;
	}
	
	
	/**
	 * Adapts a CcMsgStructure reply to a Message. Success sends arg1 0. Failure sends the error
	 * code in arg1 and the server's "msg" text in obj. A Message can be sent only once, so each
	 * EndCall needs its own Message.
	 */
	static class EndCall extends CcMsgStructure{
		private Message mmCallback;
		
		public EndCall(Context c,Message callback) {
			mmCallback = callback;
		}
		@Override
		public void onReceive(JSONObject jobj) {
			if (mmCallback != null) {	
				mmCallback.arg1 = 0;
				mmCallback.sendToTarget();
			}
		}
		@Override
		public void onError(int error, Object ret) {
			String errorMsg = "";
			if (ret != null) {	
				try {
					// The error body is parsed as JSON: {"msg":"busy"} gives obj "busy". A null
					// body or a body without a "msg" field leaves obj as the empty string.
					JSONObject jerrorobj = new JSONObject(ret.toString());
					errorMsg = jerrorobj.getString("msg");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
			if (mmCallback != null) {	
				mmCallback.arg1 = error;
				mmCallback.obj = errorMsg;
				mmCallback.sendToTarget();
			}
		}
	}
}
