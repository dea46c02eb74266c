/*
 * Builds and drives the call-log detail view of the contact info screen for a number that has no
 * saved contact. It reads the number, name and call-log ids from the launching Intent, fills one
 * phone row, and wires buttons to save the number as a new or existing contact, create a shortcut,
 * delete the log entries and toggle the blacklist. The dialing mode is kept in the "call_status"
 * preference: the popup writes it, updataPhoneLabel shows it on the row icon and stores it as that
 * icon's tag, and a tap on the icon reads the tag back to pick IP, fixed-line or secondary-number
 * dialing. calllogOnCreate must run first, and it builds the views only when the Intent carries no
 * contact id. Blacklist state is read on a background task and applied to the button on the UI
 * thread.
 */
package com.bririvia.bohaojingling.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.ContactInfoActivity;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.DisplayPhoneOperation;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.SelectIPCallActivity;
import com.bririvia.bohaojingling.Tongxingzheng;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves one ContactInfoActivity; the title views it touches belong to that
 * activity's parent, reached through getParent().
 */
public class ActionCalllogCenter {

	private LinearLayout mContent;
	private LayoutInflater mInflater;
	/**
	 * Holds -1 when the Intent has no "ContactID"; only then are the views built, and it also
	 * decides whether times_contacted is reset on delete.
	 */
	private long mContactID;
	private String mAction;
	/**
	 * Only the first entry is shown, dialed, copied, blacklisted or saved as a new contact; the
	 * whole array goes only to DisplayPhoneOperation.
	 */
	private String[] mPhoneNumber;
	private DisplayContactActivity.ContainerDataHolder dataHolder;
	private CalllogClickListener clickListener;
	/**
	 * Ids of the call-log rows removed on confirmed delete; when null or empty, confirming only
	 * closes the screen.
	 */
	private ArrayList<Long> mRealCallLogIdList = null;
	/**
	 * Comes from the "isthrow_call" preference, defaulting to true, and gates dialing by shake in
	 * initShake.
	 */
	private boolean throwCall;
	private PhoneNumberArea mPhoneNumberArea;
	private PreferenceUtil mPreferenceUtil;
	private String mIpcall;
	private String mIpcall2;
	private String mIpPostfix;
	private String mIpPostfix2;
	/**
	 * True only when both the prefix and the postfix of the first IP setting are blank after
	 * trimming; these flags stay false if initIpData never ran.
	 */
	private boolean isIp1Empty;
	private boolean isIp2Empty;
	private String mDisplayName;
	/**
	 * Written by isInBlackList's onPostExecute and read by addToBlackList to choose between
	 * removing and inserting the rule.
	 */
	private boolean isInBlackListFlag;
	private LinearLayout otherContent;
	private LinearLayout mContactDetail;

	private Button mAddBlackBtn;
	private Button mEditButton;
	private Button mSaveToOld;
	Button mCreateSCBtn;
	// 电话号码布局
	private View phoneItem;
	// 拨号方式图标
	private RelativeLayout mContainerArrow;
	// 类型文本
	private TextView mPhoneArea;
	// 电话号码
	private TextView mPhoneNumView;
	// 短信
	private ImageView mSmsView;
	// IP图标
	private TextView mTvIcon;
	private ImageView mIcon;

	private RelativeLayout mContainerIcon;
	/**
	 * A new popup is built on every arrow tap and replaces this reference.
	 */
	private PopupWindow mCallWindow;
	private RelativeLayout mMainLayout;

	/**
	 * Reassigned on each popup, so clearCheck and updataCheck act only on the views of the most
	 * recent popup.
	 */
	ImageView check_sc;
	ImageView check_dx;
	ImageView check_ip;
	
    ContactInfoActivity mActivity;
    
    /**
     * Blocks repeated blacklist taps: it is cleared when a toggle starts and set again once the
     * background check has refreshed the button.
     */
    boolean isClick = true;
    
    /**
     * At most one progress dialog is kept; showWaitDlg dismisses any showing one before it creates
     * the next.
     */
    private ProgressDialog mDialog = null;

	private ActionCalllogCenter(ContactInfoActivity activity) {
		mActivity = activity;
	}

	/**
	 * Returns a fresh object on every call, not a shared instance.
	 */
	public static ActionCalllogCenter getInstance(
			ContactInfoActivity activity) {
		return new ActionCalllogCenter(activity);
	}

	public DisplayContactActivity.ContainerDataHolder getHolder() {
		return this.dataHolder;
	}

	public long getContactID() {
		return this.mContactID;
	}

	public String getDisplayName() {
		return this.mDisplayName;
	}

	/**
	 * The holder, listener and inflater made here are used by initCalllogView and the popup, so
	 * this must run before any other view work.
	 */
	public void calllogOnCreate(Intent intent) {
		this.dataHolder = new DisplayContactActivity.ContainerDataHolder();
		this.clickListener = new CalllogClickListener();
		this.mInflater = mActivity.getLayoutInflater();
		this.mAction = intent.getAction();
		this.mRealCallLogIdList = (ArrayList<Long>) intent
				.getSerializableExtra("intent_flag_real_call_log_id");
		this.throwCall = PreferenceUtil.getInstance(mActivity).getBoolean(
				"isthrow_call", true);
		this.mPhoneNumberArea = PhoneNumberArea.getInstance(mActivity);
		this.mPreferenceUtil = PreferenceUtil.getInstance(mActivity);
		this.mContactID = intent.getLongExtra("ContactID", -1);
		this.mPhoneNumber = intent.getStringArrayExtra("PhoneNumber");
		this.mDisplayName = intent.getStringExtra("ContactName");

		// Example: an Intent without "ContactID" gives -1, so the single-number view is built; a
		// real id leaves this method without touching the views.
		if (this.mContactID == -1) {
			setDisplayName(mDisplayName);

			this.dataHolder.phoneNumber = this.mPhoneNumber[0];
			// The area text from getArea becomes the row label set in initCalllogView.
			this.dataHolder.phoneType = PhoneNumberArea.getInstance(mActivity)
					.getArea(this.dataHolder.phoneNumber, true);

			// IP settings load only when there is a number; otherwise mIpcall stays null and both
			// empty flags stay false.
			if (this.mPhoneNumber.length > 0) {
				initIpData();
			}
			this.initCalllogView();
		}
	}

	/**
	 * The name view sits in the parent activity's layout; a null or empty name is replaced with
	 * the unknown-name string.
	 */
	private void setDisplayName(String displayName) {
		TextView nameText = (TextView) mActivity.getParent().findViewById(R.id.view_contact_name);
		String name = displayName;
		if (!StringUtil.isEmpty(name)) {
			nameText.setText(name);
		} else {
			name = mActivity.getString(R.string.unknown);
			nameText.setText(name);
		}

		nameText.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses views from the activity layout and inflates one phone row; removeAllViews runs first
	 * so repeated calls do not stack rows.
	 */
	private void initCalllogView() {
		mContent = (LinearLayout) mActivity
				.findViewById(R.id.views);
		mMainLayout = (RelativeLayout) mActivity
				.findViewById(R.id.display_main);
		mContent.removeAllViews();

		 mCreateSCBtn = (Button) mActivity.findViewById(R.id.views_shortcut_btn);
		mCreateSCBtn.setOnClickListener(this.clickListener);
		mContactDetail = (LinearLayout) mActivity.findViewById(R.id.contact_detail_info);
		// The detail and other sections are hidden because there is no saved contact to show.
		mContactDetail.setVisibility(View.GONE);

		((Button) mActivity.findViewById(R.id.views_delete))
				.setOnClickListener(this.clickListener);
		((Button) mActivity.findViewById(R.id.views_delete)).setText("删除通话记录");

		mEditButton = (Button) mActivity.findViewById(R.id.view_contact_title_edit);
		mEditButton.setText(mActivity.getString(R.string.save2_new_contact));
		mEditButton.setOnClickListener(this.clickListener);
		mSaveToOld = (Button) mActivity.findViewById(R.id.control_save2_old_contact);
		mSaveToOld.setVisibility(View.VISIBLE);
		mSaveToOld.setOnClickListener(this.clickListener);
		otherContent = (LinearLayout) mActivity.findViewById(R.id.views_others);
		otherContent.setVisibility(View.GONE);

		View itemView = mInflater.inflate(R.layout.display_phone_list, null);
		phoneItem = itemView.findViewById(R.id.phone_item);
		mPhoneNumView = (TextView) itemView.findViewById(R.id.phone_num);
		mPhoneNumView.setTextColor(Color.BLACK);
		mSmsView = (ImageView) itemView.findViewById(R.id.sms);
		mPhoneArea = (TextView) itemView.findViewById(R.id.phone_label);
		mPhoneArea.setTextColor(0xff005ca4);
		mActivity.getParent().findViewById(R.id.view_contact_title_share).setVisibility(View.GONE);
		mAddBlackBtn = (Button) mActivity.findViewById(R.id.add_to_blacklist);
		mAddBlackBtn.setVisibility(View.VISIBLE);
		mAddBlackBtn.setOnClickListener(clickListener);
		// Starts the asynchronous check; until it completes, isInBlackListFlag keeps its previous
		// value and the button keeps its layout text.
		isInBlackList(mPhoneNumber[0]);
		mSmsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number passes through replaceIpCall before it is used for SMS or dialing.
				CommonCodeUtil.launchSendMessage(
						mActivity,
						PhoneNumberArea
								.getInstance(mActivity)
								.replaceIpCall(dataHolder.phoneNumber),
						null);
			}
		});
		phoneItem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click listener does not also
				// dial.
				confirmCopy(dataHolder.phoneNumber);
				return true;
			}
		});
		phoneItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonCodeUtil.launchCallByNumber(
						mActivity,
						PhoneNumberArea
								.getInstance(mActivity)
								.replaceIpCall(dataHolder.phoneNumber));
			}
		});

		mContainerArrow = (RelativeLayout) itemView
				.findViewById(R.id.container_arrow);
		mContainerArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCallAction(dataHolder.phoneNumber);
			}
		});
		mIcon = (ImageView) itemView.findViewById(R.id.iv_icon_view);
		mTvIcon = (TextView) itemView.findViewById(R.id.icon_text);
		mContainerIcon = (RelativeLayout) itemView
				.findViewById(R.id.container_icon);
		mContainerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The Integer tag is set by updataPhoneLabel at the end of initCalllogView, so it
				// exists before any tap can arrive.
				int status_tag = (Integer)view.getTag();	
				iconOnClick(status_tag, dataHolder.phoneNumber);
			}
		});

		mPhoneArea.setText(dataHolder.phoneType);
		mPhoneNumView.setText(dataHolder.phoneNumber);

		itemView.setBackgroundResource(R.drawable.list_bg_normal);
		mContent.addView(itemView);

		updataPhoneLabel();
	}
	
	/**
	 * Shows a bottom popup with three dialing modes; each choice stores code 1, 2 or 3 under
	 * "call_status", closes the popup and refreshes the row icon.
	 */
	private void showCallAction(String number) {

		View mainView = mInflater.inflate(R.layout.item_call_action_layout, null);
		mCallWindow = new PopupWindow(mActivity);
		// A background drawable is set so that the outside-touch setting can close the window.
		mCallWindow.setBackgroundDrawable(new BitmapDrawable());
		mCallWindow.setFocusable(true);
		mCallWindow.setTouchable(true);
		mCallWindow.setOutsideTouchable(true);
		mCallWindow.setContentView(mainView);
		mCallWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		mCallWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mCallWindow.setAnimationStyle(R.style.bottomStyle);

		RelativeLayout ipcall = (RelativeLayout) mainView.findViewById(R.id.btn_ip_call);
		// The IP option is hidden when neither IP setting has a prefix or a postfix.
		if(isIp1Empty & isIp2Empty){
			ipcall.setVisibility(View.GONE);
		}
		check_sc = (ImageView) mainView.findViewById(R.id.check_sc);
		check_dx = (ImageView) mainView.findViewById(R.id.check_dx);
		check_ip = (ImageView) mainView.findViewById(R.id.check_ip);
		RelativeLayout dxCall = (RelativeLayout) mainView.findViewById(R.id.btn_dx_call);
		RelativeLayout scCall = (RelativeLayout) mainView.findViewById(R.id.btn_sc_call);
		Button cancel = (Button) mainView.findViewById(R.id.btn_cancel);
		// Runs after the three check views are found, because it sets their visibility.
		updataCheck();
		ipcall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 1);
				updataPhoneLabel();

			}
		});
		dxCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 2);
				updataPhoneLabel();
			}
		});
		scCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 3);
				updataPhoneLabel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
			}
		});
		mCallWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
		mCallWindow.update();

	}
	/**
	 * Maps the stored code to icon and label, with 2 as the default; a fresh install therefore
	 * shows fixed-line dialing and tag 2. Codes outside 1 to 3 leave the icon as it was but still
	 * become the tag, and iconOnClick then does nothing.
	 */
	private int updataPhoneLabel() {
		int CallStatus = mPreferenceUtil.getInt("call_status", 2);
		switch (CallStatus) {
		case 1:
			mIcon.setImageResource(R.drawable.ip_icon_normal);
			mTvIcon.setText("IP拨打");
			
			break;
		case 2:
			mIcon.setImageResource(R.drawable.fixed_line);
			mTvIcon.setText("固话拨打");
			break;
		case 3:
			mIcon.setImageResource(R.drawable.second_call_icon);
			mTvIcon.setText("副号拨打");
			break;
		default:
			break;
		}
		mContainerIcon.setTag(CallStatus);
		return CallStatus;
	}
	private void clearCheck(){
		check_dx.setVisibility(View.GONE);
		check_ip.setVisibility(View.GONE);
		check_sc.setVisibility(View.GONE);
		
	}
	/**
	 * Shows the one check mark that matches the stored code; other codes leave all three marks as
	 * inflated.
	 */
	private void updataCheck() {
		int CallStatus = mPreferenceUtil.getInt("call_status", 2);
		switch (CallStatus) {
		case 1:
			clearCheck();
			check_ip.setVisibility(View.VISIBLE);
			break;
		case 2:
			clearCheck();
			check_dx.setVisibility(View.VISIBLE);
			break;
		case 3:
			clearCheck();
			check_sc.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Tag 1 dials through bindIpClick, 2 through DXCallModel.dxCall, and 3 through scCallAction,
	 * each with this screen's name and contact id.
	 */
	private void iconOnClick(int status_tag,String number){
		switch (status_tag) {
		case 1:
			bindIpClick(number);
			break;
		case 2:
			DXCallModel dxModel = new DXCallModel(mActivity);
			dxModel.dxCall(number,mDisplayName,mContactID);
			break;
		case 3:
			DXCallModel model = new DXCallModel(mActivity);
			model.scCallAction(number, mContactID, mDisplayName);
			break;
		default:
			break;
		}
	
	}
	/**
	 * Picks a route by which IP settings are present: with both, SelectIPCallActivity receives
	 * both settings and chooses; with one, that prefix, the number and the postfix are joined,
	 * e.g. "12" + "3456" + "#" dials "123456#".
	 */
	private void bindIpClick(String phoneNum){
		if (phoneNum != null) {
			String number = mPhoneNumberArea
					.replaceIpCall(phoneNum);
			// 双IP
			if (!isIp2Empty && !isIp1Empty) {
				Intent intent = new Intent(this.mActivity,
						SelectIPCallActivity.class);
				intent.putExtra("phone_num", number);
				intent.putExtra("ip_call", mIpcall);
				intent.putExtra("ip_call2", mIpcall2);
				intent.putExtra("ip_call_postfix", mIpPostfix);
				intent.putExtra("ip_call_postfix2", mIpPostfix2);
				this.mActivity.startActivity(intent);
			} else if (!isIp1Empty) { // 有IP1
				String ipcall = this.mIpcall + number + this.mIpPostfix;
				CommonCodeUtil.launchCallByNumber(this.mActivity,ipcall);
			} else if (!isIp2Empty) {
				String ipcall = this.mIpcall2 + number + this.mIpPostfix2;
				CommonCodeUtil.launchCallByNumber(this.mActivity,ipcall);
			} else {
				// With no IP setting, the number is dialed as is.
				CommonCodeUtil.launchCallByNumber(this.mActivity,number);
			}
			// The result code is set on the parent only after a dial was launched; a null number
			// does nothing at all.
			this.mActivity.getParent().setResult(10003);
		}
	}
	/**
	 * When "ip_call" is absent, the first prefix falls back to getIpcallNum(null); the second
	 * setting has no fallback and defaults to "". Trimming makes whitespace-only values count as
	 * empty.
	 */
	private void initIpData() {
		String ip = mPreferenceUtil.getString("ip_call", null);
		String ipPostfix = mPreferenceUtil.getString("ip_call_postfix", "");
		if (null == ip) {
			ip = mPhoneNumberArea.getIpcallNum(null);
		}
		mIpcall = ip.trim();
		mIpPostfix = ipPostfix.trim();
		isIp1Empty = StringUtil.isEmpty(mIpcall)
				&& StringUtil.isEmpty(mIpPostfix);

		ip = mPreferenceUtil.getString("ip_call2", "");
		ipPostfix = mPreferenceUtil.getString("ip_call_postfix2", "");

		mIpcall2 = ip.trim();
		mIpPostfix2 = ipPostfix.trim();

		isIp2Empty = StringUtil.isEmpty(mIpcall2)
				&& StringUtil.isEmpty(mIpPostfix2);
	}

	/**
	 * One listener serves the five action buttons and dispatches on the view id.
	 */
	class CalllogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent;
			switch (id) {
			case R.id.view_contact_title_edit:// 另存为新联系人
				// Only the first number is passed to the insert screen, and this activity finishes
				// once the screen is launched.
				Intent insert = new Intent("com.bririvia.bohaojingling.action.INSERT",
						ContactsContract.Contacts.CONTENT_URI);
				if (ActionCalllogCenter.this.mPhoneNumber != null
						&& ActionCalllogCenter.this.mPhoneNumber.length > 0) {
					insert.putExtra("phone",
							ActionCalllogCenter.this.mPhoneNumber[0]);
				}
				ActionCalllogCenter.this.mActivity.startActivity(insert);
				ActionCalllogCenter.this.mActivity.finish();
				break;

			case R.id.control_save2_old_contact:// 保存到已有联系人
				// Sends all numbers, the name and the id back through the parent's result with
				// code 10002, then finishes the parent, which takes over from there.
				intent = new Intent(mActivity, DisplayPhoneOperation.class);
				intent.setAction(ActionCalllogCenter.this.mAction);
				intent.putExtra("phone_number_arr",
						ActionCalllogCenter.this.mPhoneNumber);
				intent.putExtra("ContactName",
						ActionCalllogCenter.this.mDisplayName);
				intent.putExtra("ContactID",
						ActionCalllogCenter.this.mContactID);
				ActionCalllogCenter.this.mActivity.getParent().setResult(
						10002, intent);
				ActionCalllogCenter.this.mActivity.getParent().finish();
				break;

			case R.id.views_shortcut_btn:// 创建电话号码快捷拨号
				String number = ActionCalllogCenter.this.mPhoneNumber[0];
				ContactInfoActivity.shortCutDialog(number,
						ActionCalllogCenter.this.mDisplayName,
						ActionCalllogCenter.this.mContactID,
						ActionCalllogCenter.this.mActivity, false);
				break;

			case R.id.add_to_blacklist:
				// A second tap is ignored until isInBlackList's onPostExecute sets isClick again.
				if (isClick) {
					isClick = false;
					addToBlackList();
				}
				break;
			case R.id.views_delete:
				
				AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mActivity);
				dialogUtil.alertBtnStyle(mActivity.getString(R.string.string_state_delete),
						mActivity.getString(R.string.ok),
						mActivity.getString(R.string.cancel)); 
				dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
					 
					@Override
					public void onConfirmClick(Dialog lDialog) {
						// 信息存在时
						if ((ActionCalllogCenter.this.mRealCallLogIdList != null)
								&& (ActionCalllogCenter.this.mRealCallLogIdList.size() > 0)) {
							CallLogDBOperation.deleteByIds(mActivity,
									ActionCalllogCenter.this.mRealCallLogIdList);
							// 数据库TIMES_CONTACTED设置为0
							if (ActionCalllogCenter.this.mContactID != -1) {
								ContentValues values = new ContentValues();
								values.put("times_contacted", 0);
								mActivity.getContentResolver().update(
										ContactsContract.Contacts.CONTENT_URI,
										values,
										"_id=" + ActionCalllogCenter.this.mContactID,
										null);
							}
						}
						lDialog.dismiss();
						// The parent closes whether or not anything was deleted.
						ActionCalllogCenter.this.mActivity.getParent().finish();
					}

					@Override
					public void onCancelClick(Dialog lDialog) {
						lDialog.dismiss();
					}
				});

				break;

			default:
				break;
			}

		}

	};
	/**
	 * Confirming requires the agreement box to be checked. A logged-in user gets a wait dialog and
	 * cheapCallActive with message 2004 from mHandler, and a false return dismisses the dialog and
	 * shows a toast. Otherwise the parent opens Tongxingzheng for result 9000.
	 */
	private void cheapCallActiveConfirm() {
		boolean isUserActive = LocalLogin.getInstance().isLogedin();
		int titleRes = isUserActive ? R.string.active_cheap_call_confirm
				: R.string.active_cloud_first;
		final CheckBox check = new CheckBox(this.mActivity);
		check.setChecked(true);
		check.setText(R.string.cheap_call_agreement);
		check.setTextColor(Color.WHITE);
		new AlertDialog.Builder(this.mActivity)
				.setTitle(titleRes)
				.setView(check)
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!check.isChecked()) {
							Toast.makeText(mActivity, R.string.read_cheap_call_agreement, Toast.LENGTH_LONG)
									.show();
						} else {
							if (isUserActive) { // 用户已登录云账号，只需激活便宜电话
								showWaitDlg("正在验证请稍后...");
								if(!DXCallModel.cheapCallActive(mActivity,
										mHandler.obtainMessage(2004))){
									android.widget.Toast.makeText(mActivity, "发生未知异常，无法开通，卸载重装程序可能可以解决该问题。", android.widget.Toast.LENGTH_LONG).show();
									dismissWaitDlg();
								}
							} else {// 未登录云账号，则跳转至登录注册界面
								Intent intent = new Intent(mActivity, Tongxingzheng.class);
								intent.setAction("com.bririvia.bohaojingling.ACTION_CHEAP_ACTIVE");
								mActivity.getParent().startActivityForResult(intent, 9000);
							}
						}
					}
				}).show();
	}
	/**
	 * The dialog cannot be cancelled by the user, so only dismissWaitDlg or a new showWaitDlg
	 * removes it.
	 */
	private void showWaitDlg(String str) {
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new ProgressDialog(mActivity);
		mDialog.setTitle(str);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	private void dismissWaitDlg() {
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object. For
	 * message 2004, arg1 of 0 logs in cheap calls, opens Tongxingzheng with the activated action
	 * and finishes the activity; any other value shows a failure dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2004:
				dismissWaitDlg();
				if (msg.arg1 == 0) {
					LocalLogin.getInstance().loginCheapCall(mActivity);
					Intent intent = new Intent(mActivity,
							Tongxingzheng.class);
					intent.setAction("com.bririvia.bohaojingling.ACTION_ACTIVED_CHEAP_CALL");
					mActivity.startActivity(intent);
					mActivity.finish();
				} else {
					new AlertDialog.Builder(mActivity)
							.setTitle("激活失败")
							.setPositiveButton(R.string.ok, null).show();
				}
				break;
			}
		};
	};
	/**
	 * 复制号码
	 * 
	 * @param phoneNumber
	 */
	private void confirmCopy(final String phoneNumber) {
		// Uses the android.text ClipboardManager, whose setText replaces the clipboard with the
		// plain number.
		new AlertDialog.Builder(mActivity).setMessage("是否复制当前号码？")
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 得到剪贴板管理器
						ClipboardManager cm = (ClipboardManager) mActivity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(phoneNumber);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * 判断改联系人 是否在黑名单中
	 * @param callLogNum 联系人号码
	 */
	private void isInBlackList(final String callLogNum) {
		// Queries communication-rule rows for this exact number. The first row with any of the
		// three tested pattern bits decides the result, rows with none are skipped, and no match
		// gives false. The finally block closes the cursor even on an early return.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// 根据号码查询通信规则
				Cursor cursor = mActivity.getContentResolver().query(
						ContactsSearchDB.CommunicationRule.CONTENT_URI, new String[] {
								"phone_number",
								"pattern" },
						"phone_number = ?",
						new String[] { String.valueOf(callLogNum) }, null);
				try {
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String phoneNumber = cursor.getString(0);
						int pattern = cursor.getInt(1);
						// 任一拦截规则生效
						if ((pattern & 0x10) != 0) {
							// The selection already matches the number, so for a matching row this
							// comparison gives true.
							return callLogNum.equals(phoneNumber);
						}
						if ((pattern & 4) != 0) {
							return callLogNum.equals(phoneNumber);
						}
						if ((pattern & 0x40) != 0) {
							return callLogNum.equals(phoneNumber);
						}

					}
				}
				return false;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			// Runs on the UI thread, so it can update the button colour and text and set isClick
			// again, allowing the next toggle.
			protected void onPostExecute(Boolean result) {
				if (result) {
					mAddBlackBtn.setTextColor(Color.RED);
					mAddBlackBtn.setText(mActivity.getString(R.string.moveout_from_blacklist));
					isInBlackListFlag = true;
				} else {
					mAddBlackBtn.setTextColor(0xff005ca4);
					mAddBlackBtn.setText(mActivity.getString(R.string.move_to_blacklist));
					isInBlackListFlag = false;
				}
				isClick = true;
			};
		}.execute();
	}


	/**
	 * On a shake with throwCall on and a number present, stores mContactID under
	 * "last_call_contactid" and dials the first number without replaceIpCall.
	 */
	public SendCardShakeListener initShake(){
		SendCardShakeListener shaker = new SendCardShakeListener(this.mActivity);
		shaker.setOnShakeListener(new SendCardShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				
				if (ActionCalllogCenter.this.throwCall
						&& ActionCalllogCenter.this.mPhoneNumber != null
						&& ActionCalllogCenter.this.mPhoneNumber.length > 0) {
				    String number= ActionCalllogCenter.this.mPhoneNumber[0];
					PreferenceUtil.getInstance(mActivity).save(
				    		"last_call_contactid",
				    		mContactID);
					CommonCodeUtil.launchCallByNumber(mActivity, number);
				}
				
			}
		});
		return shaker;
	}
	/**
	 * Toggles by the flag from the last check. The rule uses the name, or "无名称" when the name is
	 * empty, while the toast shows the number in that case. Adding also stores 2 under
	 * "blockmode". The final re-check refreshes the button and flag and sets isClick again.
	 */
	private void addToBlackList() {
		if (isInBlackListFlag) {
			String blackName = "无名称";
			if (!StringUtil.isEmpty(mDisplayName)) {
				blackName = mDisplayName;
				android.widget.Toast.makeText(mActivity, "已经将"+blackName+"移出黑名单!", android.widget.Toast.LENGTH_SHORT).show();
			}else {
				android.widget.Toast.makeText(mActivity, "已经将"+mPhoneNumber[0]+"移出黑名单!", android.widget.Toast.LENGTH_SHORT).show();
			}
			ContactsDBReader.deleteCommunicationRule(
					mActivity.getContentResolver(),
					mPhoneNumber[0],
					blackName);
		} else {
			String blackName = "无名称";
			if (!StringUtil.isEmpty(mDisplayName)) {
				blackName = mDisplayName;
				android.widget.Toast.makeText(mActivity, "已经将"+blackName+"添加至黑名单!", android.widget.Toast.LENGTH_SHORT).show();
			}else {
				android.widget.Toast.makeText(mActivity, "已经将"+mPhoneNumber[0]+"添加至黑名单!", android.widget.Toast.LENGTH_SHORT).show();
			}
			List<String> tempList = new ArrayList<String>();
			tempList.add(mPhoneNumber[0]); // 这是黑名单功能
			ContactsDBReader.insertCommunicationRule(
					mActivity.getContentResolver(), tempList,
					-1L, blackName, true);
			mPreferenceUtil.save("blockmode", 2);
		}
		isInBlackList(mPhoneNumber[0]);
	}
}
