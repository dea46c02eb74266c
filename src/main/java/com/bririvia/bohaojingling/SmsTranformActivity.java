/*
 * Settings screen for SMS forwarding: a slip switch and a number field, both backed by the
 * preference keys "sms_forword_toggle" and "sms_forword". Turning the switch off hides the number
 * rows and saves the toggle as false at once, while turning it on only shows them. The settings
 * are saved when leaving through the back button or back key: a switch that is on with a non-empty
 * number saves both and posts an ongoing notification, and any other case clears the setting and
 * cancels that notification. The caller gets result -1 with the boolean extra "intent_boolean".
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.OnChangedListener;
import com.bririvia.bohaojingling.widget.SlipButton;

public class SmsTranformActivity extends Activity implements View.OnClickListener {
	private Button mBtnBack;
	private SlipButton mBtnSwitchSms;
	private View mContainerDivider;
	private RelativeLayout mContainerNum;
	private EditText mEtNum;
	private PreferenceUtil mPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_transform);
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		mBtnBack = (Button) this.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mContainerDivider = this.findViewById(R.id.container_divider);
		mContainerNum = (RelativeLayout) this.findViewById(R.id.container_num);
		mBtnSwitchSms = (SlipButton) this.findViewById(R.id.sms_forward_toggle);
		mEtNum = (EditText) this.findViewById(R.id.et_num);
		
		mBtnSwitchSms.SetOnChangedListener(mListener);
		// The initial switch state and number come from saved preferences; the number defaults to
		// an empty string.
		mBtnSwitchSms.setSwitch(mPreferenceUtil.get("sms_forword_toggle", Boolean.class));
		mEtNum.setText(mPreferenceUtil.getString("sms_forword", ""));
	}

	private OnChangedListener mListener = new OnChangedListener() {
		public void OnChanged(boolean CheckState, View v) {
			setContainerVisiablity(CheckState);
		}
	};

	/**
	 * Turning the switch on saves nothing yet; the number is only checked and stored when the
	 * screen is left.
	 */
	private void setContainerVisiablity(boolean state) {
		if (state) {
			mContainerDivider.setVisibility(View.VISIBLE);
			mContainerNum.setVisibility(View.VISIBLE);
		} else {
			// Switching off stores false immediately, so forwarding stays off even if the screen
			// is left another way; the saved number is cleared later on back.
			mPreferenceUtil.save("sms_forword_toggle", false);
			mContainerNum.setVisibility(View.GONE);
			mContainerDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * 短信转发通知栏服务
	 * 
	 * @param c
	 */
	public static void smsForwardNotification(Context c, PreferenceUtil pref,
			boolean show) {
		// When show is true, a silent, ongoing notification with id 1000 is built from the saved
		// number and opens HfxSettingActivity; when it is false, the notification with that same
		// id is cancelled.
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (show) {
			String inputForwardTo = pref.get("sms_forword", String.class);
			Intent intent = new Intent();
			intent.setClass(c, HfxSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent pi = PendingIntent.getActivity(c, 0, intent, 0);
			Notification n = new Notification();
			n.icon = R.drawable.sms_forward_stat_icon;
			// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user; defaults 0
			// together with null sound and vibrate keeps it silent.
			n.flags = Notification.FLAG_ONGOING_EVENT;
			n.defaults = 0;
			n.sound = null;
			n.vibrate = null;
			n.when = 0;
			n.tickerText = c.getString(R.string.sms_forward_title);

			n = NotificationUtil.setLatestEventInfo(c, n, c.getString(R.string.sms_forward_title),
					c.getString(R.string.sms_forward_number, inputForwardTo), pi);
			nm.notify(1000, n);
		} else {
			nm.cancel(1000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same saving path as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBtnBack.performClick();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent();
			boolean isSwitch = mBtnSwitchSms.getSwitch();
			// Three outcomes: switch on with a number saves and shows the notification; switch on
			// with a blank or all-space number turns the toggle off; switch off clears the number.
			// The last two both cancel the notification.
			if (isSwitch) {
				String num = mEtNum.getText().toString().trim();
				if (!StringUtil.isEmpty(num)) {
					mPreferenceUtil.save("sms_forword_toggle", true);
					mPreferenceUtil.save("sms_forword", num);
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1000);
					smsForwardNotification(this, mPreferenceUtil,true);
					intent.putExtra("intent_boolean", true);
				} else {
					mPreferenceUtil.save("sms_forword_toggle", false);
					smsForwardNotification(this, mPreferenceUtil,false);
					intent.putExtra("intent_boolean", false);
				}
			} else {
				mPreferenceUtil.save("sms_forword", "");
				smsForwardNotification(this, mPreferenceUtil,false);
				intent.putExtra("intent_boolean", false);
			}
			// -1 is the value of RESULT_OK.
			this.setResult(-1, intent);
			this.finish();
			break;

		default:
			break;
		}

	}

}
