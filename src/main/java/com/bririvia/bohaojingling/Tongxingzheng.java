/*
 * Each request goes out through send, which builds a {sid, method, body} JSON object and hands it
 * to AsynHttpClient together with a Message from mHandler, so every reply comes back on the main
 * thread in handleMessage, keyed by a MSG_ code. A successful MSG_LOGIN reply drives onLogin,
 * which may chain a cheap-call activation whose reply arrives as MSG_CHEAP_ACTIVE. mProgress is
 * shown before the login and activation requests and dismissed in their handlers. showState
 * redraws the login or account view from LocalLogin after each change.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.Http.NameCardChangeMsg;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.ChatUtils;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.SerializeData;
import com.bririvia.bohaojingling.chat.StorageData;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.PhoneNumberUtils;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.WebkitCookieManagerProxy;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行证：用手机号和短信验证码登录（Sys.User/SendVerifyCode，再 Sys.User/MobileActive）。
 * 成功后把会话存入 key.obj，LocalLogin.login 据此设置 LocalLogin 与 Client 的 sid 和号码，
 * 发出 com.bririvia.bohaojingling.upload 广播（CommonService 上传本机号码），返回 RESULT_OK。
 * 已登录时显示号码、已开通的优惠拨打号码和注销按钮。
 * ACTION_CHEAP_ACTIVE / ACTION_CHEAP_MUITL：登录后接着开通优惠拨打；
 * ACTION_ACTIVED_CHEAP_CALL：开通成功后打开，提示已开通。
 */
public class Tongxingzheng extends Activity implements View.OnClickListener {

	/**
	 * Message codes for mHandler; a reply comes back under the code passed to send or to
	 * DXCallModel.cheapCallActive.
	 */
	private static final int MSG_SEND_CODE = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_CHEAP_ACTIVE = 3;

	private EditText mPhone;
	private EditText mVerifyCode;
	private View mLoginView;
	private View mAccountView;
	private TextView mNumber;
	private TextView mCheapCallNum;
	private Dialog mProgress;
	private String mAction;

	public static class User {
		public long contactId;
		public String number;
	}

	/**
	 * 云端用户 id 对应的本地联系人 id，没有时返回 -1。
	 */
	@SuppressWarnings("unchecked")
	public static long cloudId2ContactId(Context c, long cloudId) {
		// The stored map can hold several contact ids for one cloud id. Only the first one the
		// HashSet iterator yields is returned, and HashSet order is unspecified, so with several
		// ids the choice is not fixed.
		HashMap<Long, HashSet<Long>> map = (HashMap<Long, HashSet<Long>>) PreferenceUtil
				.getInstance(c).getCloudContact("cloud_id_2_contact_id");
		if (map != null) {
			HashSet<Long> ids = map.get(cloudId);
			if (ids != null && !ids.isEmpty()) {
				return ids.iterator().next();
			}
		}
		return -1;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_CODE:
				// No progress dialog is open for the send-code request, so none is dismissed here;
				// arg1 0 shows the wait message.
				Toast.makeText(Tongxingzheng.this, msg.arg1 == 0 ? R.string.get_active_code_wait
						: R.string.active_failure, Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN:
				// Dismissed before branching because onClick shows the dialog for every login
				// attempt.
				mProgress.dismiss();
				if (msg.arg1 == 0) {
					onLogin((JSONObject) msg.obj);
				} else {
					Toast.makeText(Tongxingzheng.this,
							msg.arg1 == ChatUtils.SC_SYSTEM_USER_INVALID_VERYFY_CODE ? R.string.active_code_error
									: R.string.active_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_CHEAP_ACTIVE:
				mProgress.dismiss();
				if (msg.arg1 == 0) {
					// Refreshes LocalLogin's cheap-call state so the showState call below can
					// display the activated number.
					LocalLogin.getInstance().loginCheapCall(Tongxingzheng.this);
					Toast.makeText(Tongxingzheng.this, R.string.active_cheap_call_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Tongxingzheng.this, R.string.active_failure, Toast.LENGTH_SHORT).show();
				}
				// Runs on failure too, so the view is redrawn after the progress dialog closes.
				showState();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxingzheng);
		mAction = getIntent().getAction();

		mPhone = (EditText) findViewById(R.id.tongxingzheng_phone);
		mVerifyCode = (EditText) findViewById(R.id.verifycode);
		mLoginView = findViewById(R.id.tongxingzheng_login);
		mAccountView = findViewById(R.id.tongxingzheng_account);
		mNumber = (TextView) findViewById(R.id.tongxingzheng_num);
		mCheapCallNum = (TextView) findViewById(R.id.cheap_call_active);
		findViewById(R.id.tongxingzheng_btn_back).setOnClickListener(this);
		findViewById(R.id.verifycode_btn).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		mProgress = AllDialogUtil.getInstance(this).styleProgress(getString(R.string.waiting));

		// Loads any saved session before showState, so a user who is already logged in sees the
		// account view at once.
		LocalLogin.getInstance().login(this);
		showState();
		if ("com.bririvia.bohaojingling.ACTION_ACTIVED_CHEAP_CALL".equals(mAction)) {
			Toast.makeText(this, R.string.active_cheap_call_success, Toast.LENGTH_SHORT).show();
		}
	}

	private void showState() {
		LocalLogin login = LocalLogin.getInstance();
		boolean logedin = login.isLogedin();
		mLoginView.setVisibility(logedin ? View.GONE : View.VISIBLE);
		mAccountView.setVisibility(logedin ? View.VISIBLE : View.GONE);
		mNumber.setText(login.mPhoneNum);
		// Set to empty when cheap call is not active, so no previously shown number stays in the
		// view.
		mCheapCallNum.setText(login.isActivedCheapCall(this)
				? PhoneNumberUtils.dxNumberFormat(login.getCheapCallNum(), true) : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tongxingzheng_btn_back:
			finish();
			break;
		case R.id.verifycode_btn:
			if (TextUtils.isEmpty(phone())) {
				Toast.makeText(this, R.string.active_code_empty, Toast.LENGTH_SHORT).show();
			} else {
				send("Sys.User/SendVerifyCode", null, MSG_SEND_CODE);
			}
			break;
		case R.id.btn_reg:
			String code = mVerifyCode.getText().toString().trim();
			if (TextUtils.isEmpty(phone()) || TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.active_code_empty, Toast.LENGTH_SHORT).show();
			} else {
				mProgress.show();
				send("Sys.User/MobileActive", code, MSG_LOGIN);
			}
			break;
		case R.id.btn_logout:
			JSONObject msg = new JSONObject();
			try {
				// The current sid is copied into the request here, before localDeactive runs
				// below.
				msg.put("sid", LocalLogin.getInstance().mSid);
				msg.put("method", "Sys.User/MobileDeactive");
				msg.put("body", new JSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NameCardChangeMsg deactive = new NameCardChangeMsg();
			deactive.mContent = msg;
			// The request is built without a callback Message, so the server's reply is never
			// handled.
			AsynHttpClient.getInstance(this).executeHttpPut(deactive);

			// Local logout does not wait for the server reply; cookies are cleared and
			// CommonService is restarted after it.
			LocalLogin.getInstance().localDeactive(this);
			WebkitCookieManagerProxy.clearAllCookie();
			CommonService.restartCommonService(this);
			Toast.makeText(this, R.string.deactive_success, Toast.LENGTH_SHORT).show();
			showState();
			break;
		}
	}

	private String phone() {
		return mPhone.getText().toString().trim();
	}

	/**
	 * The reply reaches mHandler as message what: arg1 0 and obj the reply, or arg1 the
	 * statusCode.
	 */
	private void send(String method, String verifyCode, int what) {
		JSONObject msg = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			body.put(ChatUtils.KEY_PHONE_NUMBER, phone());
			// Only MobileActive passes a code, so the code and device id are added only then;
			// SendVerifyCode carries just the phone number.
			if (verifyCode != null) {
				body.put(ChatUtils.KEY_VERIFY_CODE, verifyCode);
				body.put(ChatUtils.DEVICE_ID, Constants.getDeviceId(this));
			}
			// If mSid is null, JSONObject.put removes the key, so the request then has no sid
			// field.
			msg.put("sid", LocalLogin.getInstance().mSid);
			msg.put("method", method);
			msg.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NameCardChangeMsg m = new NameCardChangeMsg(mHandler.obtainMessage(what));
		m.mContent = msg;
		AsynHttpClient.getInstance(this).executeHttpPut(m);
	}

	private void onLogin(JSONObject reply) {
		SerializeData data = new SerializeData();
		try {
			// A reply without body.Sid counts as a failure: nothing is saved and the activity
			// stays open.
			data.mSid = reply.getJSONObject("body").getString("Sid");
		} catch (JSONException e) {
			Toast.makeText(this, R.string.active_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// The number is read from the input field again, so it is whatever the field holds when
		// the reply arrives.
		data.number = phone();
		// Must be written before the login call below, because that call reads key.obj; in the
		// other order login would load the old session or none.
		new StorageData(data).writeIn(this, "key.obj");
		LocalLogin.getInstance().login(this);
		sendBroadcast(new Intent("com.bririvia.bohaojingling.upload"));
		Toast.makeText(this, R.string.active_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);

		// cheapCallActive is evaluated only for the two cheap-call actions. When it returns true,
		// the activity stays open with the progress dialog until MSG_CHEAP_ACTIVE arrives.
		// Otherwise the activity finishes, as it does after a plain login.
		if (("com.bririvia.bohaojingling.ACTION_CHEAP_ACTIVE".equals(mAction)
				|| "com.bririvia.bohaojingling.ACTION_CHEAP_MUITL".equals(mAction))
				&& DXCallModel.cheapCallActive(this, mHandler.obtainMessage(MSG_CHEAP_ACTIVE))) {
			mProgress.show();
			showState();
		} else {
			finish();
		}
	}
}
