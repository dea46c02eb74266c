/*
 * Shows the details of one of two number services, picked by the "category" extra: "2" fills the
 * screen from stored SecondCallData, while "1", an empty value or a missing extra fills it from
 * stored DianxinRegisterData. On each resume, category "2" asks DXCallModel for a fresh balance
 * and passes it a Message from mHandler. When that message comes back as MSG_FRESH with arg1 0,
 * the handler reloads the stored data through setScData. Buttons open RechargeListActivity with a
 * URL chosen by category, or start recharging through recha. For categories other than "2",
 * recharging first goes through an identity-check prompt. The help button opens a WelcomePage
 * guide and clears a preference flag, so later visits hide that button.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;
import com.bririvia.bohaojingling.DataBin.SecondCallData;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.StorageData;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.PhoneNumberUtils;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 副号详情
 */
public class SecondaryNumberActivity extends Activity implements View.OnClickListener{
	private TextView mTvSecondaryNum;
	private TextView mTvRemain;
	private TextView mTvEffectTime;
	private Button mBtnBill;
	private Button mBtnRecharge;
	private Button mBtnBack;
	private RelativeLayout mContainerHelp, mContainerReadMe;
	private TextView mTvTitle;
	private LocalLogin mLocalLogin;
	private String mCategory;
	private Button mBtnShowHelp;
	private PreferenceUtil preferenceUtil;
	/**
	 * Read from preferences with a default of true, so the help button shows until the guide for
	 * that category has been opened once; false hides it.
	 */
	private boolean isGuHuaHelpRuned;
	private boolean isFuHaoHelpRuned;
    private Button mChangeNum;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_second_detail);
		preferenceUtil = PreferenceUtil.getInstance(this);
		isGuHuaHelpRuned = preferenceUtil.getBoolean("isGuHuaHelpRuned", true);
		isFuHaoHelpRuned = preferenceUtil.getBoolean("isFuHaoHelpRuned", true);
		mBtnBill = (Button)findViewById(R.id.btn_bill);
		mBtnRecharge = (Button)findViewById(R.id.btn_recharge);
		mBtnBack = (Button)findViewById(R.id.btn_back);
		mTvSecondaryNum = (TextView)findViewById(R.id.secondary_num);
		mTvRemain = (TextView)findViewById(R.id.remain_point);
		mTvEffectTime = (TextView)findViewById(R.id.effect_time);
		mContainerHelp = (RelativeLayout)findViewById(R.id.container_help_feedback);
		mContainerReadMe = (RelativeLayout)findViewById(R.id.container_read_me);
		mTvTitle = (TextView)findViewById(R.id.bar_title);
		mContainerReadMe.setOnClickListener(this);
		mBtnBill.setOnClickListener(this);
		mBtnRecharge.setOnClickListener(this);
		mLocalLogin = LocalLogin.getInstance();
		mBtnBack.setOnClickListener(this);
		mContainerHelp.setOnClickListener(this);
		mBtnShowHelp = (Button)findViewById(R.id.show_help);
		mBtnShowHelp.setOnClickListener(this);
        mChangeNum = (Button) findViewById(R.id.change_num);
        mChangeNum.setOnClickListener(this);

		// Any other non-empty category sets neither the title nor the data, so the layout's
		// defaults stay on screen.
		mCategory = getIntent().getStringExtra("category");
		if(!StringUtil.isEmpty(mCategory)){
			if(mCategory.equals("1")){
				mTvTitle.setText(getString(R.string.cheap_call));
				setDxData();
			}else if(mCategory.equals("2")){
				mTvTitle.setText(getString(R.string.second_num_yewu));
				setScData();
			}
		}else{
			// A missing or empty category is treated the same as "1".
			mTvTitle.setText(getString(R.string.cheap_call));
			setDxData();
		}
	}

	/**
	 * Fills the fields only when the service is active, the stored object reads back as non-null
	 * and its bound number is non-empty; in every other case the fields keep their current text.
	 * It runs in onCreate and again from mHandler after each balance refresh.
	 */
	public void setScData(){
		if(!isFuHaoHelpRuned)
			mBtnShowHelp.setVisibility(View.INVISIBLE);
		
		// 设置副号相关信息
		if(mLocalLogin.isActiveScCall(SecondaryNumberActivity.this)){
			SecondCallData data = (SecondCallData) new StorageData()
					.readOut(SecondaryNumberActivity.this, "second_call_data.obj");
			if(data != null){
				String number = data.getBind_number();
				if(!StringUtil.isEmpty(number)){
					String remain = data.getBalance();
					String effectTime = data.getEffect_date();
					mTvSecondaryNum.setText(number);
					mTvRemain.setText(remain);
					// The stored date can be the literal text "null" as well as empty; both cases
					// show "无".
					if(!StringUtil.isEmpty(effectTime) && !effectTime.equals("null"))
						mTvEffectTime.setText(effectTime);
					else
						mTvEffectTime.setText("无");
                    // The change-number button is shown only once a bound number has been
                    // displayed.
                    mChangeNum.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the stored number, points and effect date when the service is active, an error notice
	 * when the number can't be formatted, and a terms notice when the service isn't active.
	 */
	public void setDxData(){
		if(!isGuHuaHelpRuned)
			mBtnShowHelp.setVisibility(View.INVISIBLE);
		
		// 设置电信相关信息
		if(mLocalLogin.isActivedCheapCall(SecondaryNumberActivity.this)){
			DianxinRegisterData dxData = (DianxinRegisterData) new StorageData()
					.readOut(SecondaryNumberActivity.this, "cheap_call_data.obj");
			if(dxData != null){
				// A null result from the formatter is the only case that leads to the error text
				// in all three fields.
				String number = PhoneNumberUtils.dxNumberFormat(dxData.getIms(),true);
				if( number != null){
					String remain = dxData.getAllPoint();
					String effectTime = dxData.getEffectDate();
					mTvSecondaryNum.setText(number);
					mTvRemain.setText(remain);
					mTvEffectTime.setText(effectTime);
					// Any status other than "0" opens a warning dialog showing statusDesc;
					// confirming goes to recharge and cancelling just closes it.
					if(!dxData.status.equals("0")){
						AllDialogUtil dialogUtil = AllDialogUtil.getInstance(SecondaryNumberActivity.this);
						dialogUtil.titleMsgBtnStyle("警告", dxData.statusDesc , "充值", "取消");
						dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
							
							@Override
							public void onConfirmClick(Dialog lDialog) {
								recha();
								lDialog.dismiss();
							}
							
							@Override
							public void onCancelClick(Dialog lDialog) {
								lDialog.dismiss();
							}
						});
					}
				}else{
					mTvSecondaryNum.setText("无法显示,请发邮件联系客服人员!");
					mTvRemain.setText("无法显示,请发邮件联系客服人员!");
					mTvEffectTime.setText("无法显示,请发邮件联系客服人员!");
				}
			}
		}else{
			mTvSecondaryNum.setText("请遵守拨号精灵使用条款，正确使用！");
			mTvRemain.setText("请遵守拨号精灵使用条款，正确使用！");
			mTvEffectTime.setText("请遵守拨号精灵使用条款，正确使用！");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        // 10086 is the request code the help guide is started with; an OK result from it closes
        // this screen and passes RESULT_OK back to the caller.
        case 10086:
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
			break;
		// Result of the identity-check screen opened from showAuthAlert; any result other than OK
		// counts as a failed check.
		case REQUEST_AUTHED:
			if(resultCode == RESULT_OK){
				Toast.makeText(SecondaryNumberActivity.this, "上传成功，请等待验证结果。", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SecondaryNumberActivity.this, "没有正确认证，请重新认证!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so returning from recharge or number-change pages refreshes the
		// category "2" balance.
		freshInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Reads the "authentication" preference. The values 0 and 2, and -1 when the key is missing,
	 * bring up a prompt whose confirm button still recharges and whose other button opens the
	 * identity check. Any other value, such as 1, goes straight to recharge.
	 */
	private void showAuthAlert(){
		PreferenceUtil pre = PreferenceUtil.getInstance(SecondaryNumberActivity.this);
		int status = pre.getInt("authentication", -1);
		if(status == 0 || status == 2 || status == -1){
			AllDialogUtil allDialogUtil = AllDialogUtil.getInstance(this);
			allDialogUtil.titleMsgBtnStyle("温馨提示", getString(R.string.authentication_alert), "继续充值", "实名认证");
			allDialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
				@Override
				public void onConfirmClick(Dialog lDialog) {
					recha();
					lDialog.dismiss();
				}

				@Override
				public void onCancelClick(Dialog lDialog) {
					lDialog.dismiss();
					startActivityForResult(new Intent(SecondaryNumberActivity.this, AuthenticationActivity.class), REQUEST_AUTHED);
				}
			});
		}else{
			recha();
		}
	}

	public static final int MSG_FRESH = 1233;
	public static final int REQUEST_AUTHED = 1234;
	/**
	 * Created as the activity is built, so it runs on the looper of that thread, and setScData
	 * updates the views from there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRESH:
				// Only arg1 0 triggers a reload of the stored data; any other value leaves the
				// screen as it is.
				if(msg.arg1 == 0)
					setScData();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Only category "2" refreshes from the network; other categories show just what is stored.
	 */
	private void freshInfo(){
		if(!StringUtil.isEmpty(mCategory) && mCategory.equals("2")){
			DXCallModel dxCallModel = new DXCallModel(SecondaryNumberActivity.this);
			dxCallModel.getScBalance(SecondaryNumberActivity.this, mHandler.obtainMessage(MSG_FRESH));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.container_read_me:
			// The readme page is picked by category, with "2" getting its own page and every other
			// value getting the default one.
			Intent readme = new Intent(SecondaryNumberActivity.this, RechargeListActivity.class);
			if("2".equals(mCategory))
				readme.putExtra("intent_url", "http://www.dialhelper.example/biz/secondnum/readme");
			else
				readme.putExtra("intent_url", "http://www.dialhelper.example/biz/dianxin/readme?f=1");
			readme.setAction("action_none");
			startActivity(readme);
			break;
		case R.id.container_help_feedback:
			Intent intent = new Intent(SecondaryNumberActivity.this, RechargeListActivity.class);
			// Only the action differs by category here; the support URL is the same for both.
			if("2".equals(mCategory))
				intent.setAction("action_support_sc");
			else
				intent.setAction("action_support");
			intent.putExtra("intent_url", "http://www.dialhelper.example/support");
			startActivity(intent);
			break;
		case R.id.btn_bill:
			Intent billIntent = new Intent(SecondaryNumberActivity.this, RechargeListActivity.class);
			// Category "2" gets its own bill page; an empty value, a missing one or any other
			// value gets the default bill page.
			if(!StringUtil.isEmpty(mCategory) && mCategory.equals("2")){
				billIntent.putExtra("intent_url", "http://dx.callservice.example:8000/secondnum/bills");
			}else{
				billIntent.putExtra("intent_url", "http://dx.callservice.example:8000/dianxin/bills?");
			}
			billIntent.setAction("action_none");
			startActivity(billIntent);
			break;
        case R.id.change_num:
            // Reachable only after setScData has made this button visible for a bound number.
            Intent bindIntent = new Intent(SecondaryNumberActivity.this, RechargeListActivity.class);
            bindIntent.putExtra("intent_url", "http://dx.callservice.example:8000/secondnum/choose_number");
            bindIntent.setAction("action_none");
            startActivity(bindIntent);
            break;
		case R.id.btn_recharge:
			// Category "2" skips the identity-check prompt and goes straight to payment.
			if("2".equals(mCategory))
				recha();
			else
				showAuthAlert();
			break;
		case R.id.show_help:
			// Cleared after the guide is launched and never set again in this class, so each
			// instance of this screen opens the guide at most once.
			if(isHelpClickAble){
				Intent helpIntent = new Intent(SecondaryNumberActivity.this, WelcomePage.class);
				int[] ints = null;
				String[] descs = null;
				if("2".equals(mCategory)){
					// ints and descs are parallel arrays of equal length; each image pairs with
					// the caption at the same index, and the helpway images carry empty captions.
					ints = new int[7];
					descs = new String[7];
					ints[0] = R.drawable.helpway1;
					ints[1] = R.drawable.fuhao_help11;
					ints[2] = R.drawable.fuhao_help12;
					ints[3] = R.drawable.fuhao_help13;
					ints[4] = R.drawable.helpway2;
					ints[5] = R.drawable.fuhao_help21;
					ints[6] = R.drawable.fuhao_help22;
					descs[0] = "";
					descs[1] = "在拨号盘界面选个联系人";
					descs[2] = "进入联系人信息后,切换拨打方式";
					descs[3] = "点击副号拨打即可拨出";
					descs[4] = "";
					descs[5] = "输入陌生号码,长按拨号键";
					descs[6] = "在弹出的拨打选项中,选择副号拨打";
					helpIntent.putExtra("intent_title", "如何用副号拨打");
					// Saving false hides the help button the next time setScData runs in a new
					// instance.
					SharedPreferences.Editor editor = preferenceUtil.edit();
					editor.putBoolean("isFuHaoHelpRuned", false);
					editor.commit();
				}else{
					ints = new int[6];
					descs = new String[6];
					ints[0] = R.drawable.helpway1;
					ints[1] = R.drawable.guhua_help11;
					ints[2] = R.drawable.guhua_help12;
					ints[3] = R.drawable.helpway2;
					ints[4] = R.drawable.guhua_help21;
					ints[5] = R.drawable.guhua_help22;
					descs[0] = "";
					descs[1] = "在拨号盘界面选个联系人";
					descs[2] = "点击固话拨打即可播出";
					descs[3] = "";
					descs[4] = "输入陌生号码，长按拨号键";
					descs[5] = "在弹出的拨打选项中,选择固话拨打";
					helpIntent.putExtra("intent_title", "如何用固话拨打");
					// Same pattern as for category "2", but for the flag that setDxData reads.
					SharedPreferences.Editor editor = preferenceUtil.edit();
					editor.putBoolean("isGuHuaHelpRuned", false);
					editor.commit();
				}
				helpIntent.setAction("action_help");
				helpIntent.putExtra("intent_int", ints);
				helpIntent.putExtra("intent_string", descs);
				// Started for a result with 10086 so that onActivityResult can close this screen
				// when the guide reports OK.
				startActivityForResult(helpIntent, 10086);
				isHelpClickAble = false;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts true on each new instance; show_help sets it false once the guide is launched.
	 */
	boolean isHelpClickAble = true;

	private void recha(){
		// Logs the analytics event "click_charge" each time recharging starts, whether from the
		// button, the warning dialog or the identity prompt.
		MobclickAgent.onEvent(this, "click_charge");
		Intent intent = new Intent(SecondaryNumberActivity.this, SelectPayActivity.class);
		// SelectPayActivity always receives a category, with "1" used when this screen was started
		// without one.
		if(!StringUtil.isEmpty(mCategory))
			intent = intent.putExtra("category", mCategory);
		else
			intent = intent.putExtra("category", "1");
		startActivity(intent);
	}
}
