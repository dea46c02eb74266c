/*
 * Shows a cloud contact's details inside a ContactInfoActivity that sits in a parent activity. It
 * reads the contact from the launching Intent, fills the parent's name, photo and status views,
 * and builds one row per phone number with call, SMS, copy and call-mode actions. Callers get an
 * instance from getInstance and must then call cloudContactOnCreate, because that call sets up the
 * inflater, the click listener, the preference helpers and the lists that every other method uses.
 * The chosen call mode is stored in the preference "call_status" (1, 2 or 3, default 2). The row
 * labels and the pop-up ticks read it, and the pop-up writes it. Deleting the contact and saving
 * its name card are sent through AsynHttpClient, and the replies come back as messages to
 * mHandler, which closes the waiting dialog and reports the result.
 */
package com.bririvia.bohaojingling.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.BackupActivity;
import com.bririvia.bohaojingling.ContactInfoActivity;
import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DisplayCommunication;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.DisplayPhoneOperation;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.SelectIPCallActivity;
import com.bririvia.bohaojingling.Tongxingzheng;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.GetNameCardCcMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.RemoveCloudContactCcMsg;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.NameCardUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance serves one activity, but the two static fields below are shared by all instances
 * and keep their values after the activity finishes.
 */
public class ActionCloudContactsCenter {
	/**
	 * Set just before a row's call is launched: the raw number as shown, before replaceIpCall, and
	 * the contact name as received.
	 */
	public static String sPhoneNum = null;
	public static String sCloudDisplayName = null;
	/**
	 * Message codes that mHandler matches against msg.what. Each request obtains its message with
	 * one of these codes, so the reply is routed to the matching case.
	 */
	private static final int REMOVE_CLOUD_CONTACT = 1000;
	private static final int CONTACT_GET_NAMECARD = 1001;
	/**
	 * Copied from the launching Intent and passed on unchanged to DisplayPhoneOperation in
	 * getCommonExtraIntent.
	 */
	private String mAction;
	/**
	 * Taken from the "PhoneNumber" serializable extra. It is the source of mDataList and decides
	 * how the shortcut button behaves.
	 */
	private ArrayList<DialerContactsActivity.PhoneNumItem> mPhoneNumInfo;
	private LayoutInflater inflater;
	private String mDisplayName;
	private String mContactDesc;
	private String mHomePage;

	private Button mBtnGoHomePage;

	private LinearLayout mContactDetail;

	private LinearLayout otherContent;

	private LinearLayout mContent;

	private RelativeLayout mMainLayout;
	/**
	 * Read and cleared only by dismissWaitDlg for message 2004. The remove and name-card requests
	 * use mProgressDlg instead.
	 */
	private ProgressDialog mDialog = null;

	private TextView mStatusTv;
	private PhoneNumberArea mPhoneNumberArea;

	private ImageView mContactPhoto;
	/**
	 * Tick marks in the call-mode pop-up. They are reassigned each time showCallAction inflates a
	 * new pop-up, so updataCheck and clearCheck always act on the latest pop-up.
	 */
	ImageView check_sc, check_ip, check_dx;
	private Button mSaveBtn;
	/**
	 * One holder per phone number, with its type label already resolved. initView turns the
	 * holders into rows in list order.
	 */
	private ArrayList<DisplayContactActivity.ContainerDataHolder> mDataList;
	private Button mCheapCallBtn;

	/**
	 * These icon fields point at the row that was built or relabelled most recently.
	 * updataPhoneLabel writes through them, so they must be set before it is called.
	 */
	private RelativeLayout mContainerIcon;
	private ImageView mIcon;
	private TextView mTvIcon;
	private PopupWindow mCallWindow;
	private RelativeLayout mContainerArrow;
	private PreferenceUtil mPreferenceUtil;
	/**
	 * Each flag is true only when both the prefix and the suffix of that IP setting are empty
	 * after trimming. initIpData is the only code that sets them.
	 */
	private boolean isIp1Empty;
	private boolean isIp2Empty;
	private String mIpcall, mIpcall2, mIpPostfix, mIpPostfix2;

	private ProgressDialog mProgressDlg;
	/**
	 * All three default to 0 when the extra is missing. A creator value of exactly 1 shows the
	 * delete button and records contacted ids.
	 */
	private long mCloudContactId;
	private long mCloudGroupId;
	private int mIsCreator;
	private ActionCloudOnClick onClick;
	ContactInfoActivity mActivity;

	/**
	 * The Handler() constructor binds to the Looper of the thread that builds this instance. For
	 * every code handled here, arg1 of 0 means the request succeeded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mActivity);
			switch (msg.what) {
			case REMOVE_CLOUD_CONTACT:
				// The progress dialog is closed first, so it goes away whatever the server
				// answered.
				dismissWaiting();
				if (msg.arg1 == 0) {
					dialogUtil.titleMsgBtnStyle(
							"提示",
							mActivity
									.getString(R.string.remove_contact_success),
							mActivity.getString(R.string.label_btn_ok));
					dialogUtil
							.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

								@Override
								public void onConfirmClick(Dialog lDialog) {
									lDialog.dismiss();
									// After a successful removal, both confirming and cancelling
									// the dialog set result 10001 on the parent and finish it.
									// This closes the host activity, not only this one.
									mActivity.getParent().setResult(10001);
									mActivity.getParent().finish();
								}

								@Override
								public void onCancelClick(Dialog lDialog) {
								}
							});
					dialogUtil
							.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {

								@Override
								public void onCancelable(Dialog lDialog) {
									lDialog.dismiss();
									mActivity.getParent().setResult(10001);
									mActivity.getParent().finish();
								}
							});
				} else {
					// After a failed removal, confirming finishes only this activity, so the
					// parent stays open.
					dialogUtil.titleMsgBtnStyle(
							"提示",
							mActivity
									.getString(R.string.remove_contact_fail),
							mActivity.getString(R.string.label_btn_ok));
					dialogUtil
							.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

								@Override
								public void onConfirmClick(Dialog lDialog) {
									lDialog.dismiss();
									mActivity.finish();
								}

								@Override
								public void onCancelClick(Dialog lDialog) {
								}
							});
				}
				break;
			case CONTACT_GET_NAMECARD:
				dismissWaiting();
				if (msg.arg1 == 0) {
					// On success msg.obj must be a NameCardContact. It is imported before the
					// dialog appears, so the import does not depend on how the user closes the
					// dialog.
					NameCardContact contact = (NameCardContact) msg.obj;
					BackupActivity.importOneContact(mActivity, contact);
					
					dialogUtil.titleMsgBtnStyle(
							"提示",
							mActivity.getString(R.string.get_namecard_success),
							mActivity.getString(R.string.label_btn_ok));
					dialogUtil
							.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

								@Override
								public void onConfirmClick(Dialog lDialog) {
									lDialog.dismiss();
									mActivity.finish();
								}

								@Override
								public void onCancelClick(Dialog lDialog) {
								}
							});
				} else {
					dialogUtil.titleMsgBtnStyle(
							"提示",
							mActivity.getString(R.string.get_namecard_fail),
							mActivity.getString(R.string.label_btn_ok));
					dialogUtil
							.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

								@Override
								public void onConfirmClick(Dialog lDialog) {
									lDialog.dismiss();
									mActivity.finish();
								}

								@Override
								public void onCancelClick(Dialog lDialog) {
								}
							});
				}
				break;
			// Uses mDialog rather than mProgressDlg. On success it runs the cheap-call login,
			// opens Tongxingzheng with the activated action and finishes this activity. On failure
			// it shows a plain alert and stays open.
			case 2004:
				dismissWaitDlg();
				if (msg.arg1 == 0) {
					LocalLogin.getInstance().loginCheapCall(mActivity);
					Intent intent = new Intent(mActivity, Tongxingzheng.class);
					intent.setAction("com.bririvia.bohaojingling.ACTION_ACTIVED_CHEAP_CALL");
					mActivity.startActivity(intent);
					mActivity.finish();
				} else {
					new AlertDialog.Builder(mActivity).setTitle("激活失败")
							.setPositiveButton(R.string.ok, null).show();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new instance on every call. Nothing is cached between activities.
	 */
	public static ActionCloudContactsCenter getInstance(ContactInfoActivity activity) {
		return new ActionCloudContactsCenter(activity);
	}

	private ActionCloudContactsCenter(ContactInfoActivity activity) {
		mActivity = activity;
	}

	/**
	 * Must run once before anything else. It reads the extras, loads the IP settings when there
	 * are numbers, shows the home-page button for a non-empty url, builds mDataList and then calls
	 * initView, which needs all of these.
	 */
	public void cloudContactOnCreate(Intent intent) {
		mAction = intent.getAction();
		inflater = mActivity.getLayoutInflater();
		onClick = new ActionCloudOnClick();
		mDataList = new ArrayList<DisplayContactActivity.ContainerDataHolder>();
		mPhoneNumberArea = PhoneNumberArea.getInstance(mActivity);
		mPreferenceUtil = PreferenceUtil.getInstance(mActivity);
		mPhoneNumInfo = (ArrayList<DialerContactsActivity.PhoneNumItem>) intent
				.getSerializableExtra("PhoneNumber");
		mDisplayName = intent.getStringExtra("ContactName");
		mContactDesc = intent.getStringExtra("contact_desc");
		mHomePage = intent.getStringExtra("url");
		mCloudContactId = intent.getLongExtra("cloud_contact_id", 0);
		mCloudGroupId = intent.getLongExtra("cloud_group_id", 0);
		mIsCreator = intent.getIntExtra("cloud_is_creator", 0);
		// When the list is empty the IP settings are not loaded, so both empty-flags stay at their
		// default of false.
		if (mPhoneNumInfo.size() > 0) {
			initIpData();
		}
		if (!StringUtil.isEmpty(mHomePage)) {
			mBtnGoHomePage = (Button) mActivity.findViewById(R.id.btn_go_home_page);
			mBtnGoHomePage.setVisibility(View.VISIBLE);
			mBtnGoHomePage.setOnClickListener(onClick);
		}

		if (mPhoneNumInfo != null && mPhoneNumInfo.size() != 0) {
			for (DialerContactsActivity.PhoneNumItem item : mPhoneNumInfo) {
				DisplayContactActivity.ContainerDataHolder dataHolder = new DisplayContactActivity.ContainerDataHolder();
				// getTypeLabel returns the given "手机" text only for the custom type. For any other
				// type it returns the platform's own label for the type that iPhoneType2Android
				// mapped from item.label.
				String aphoneType = ContactsContract.CommonDataKinds.Phone
						.getTypeLabel(mActivity.getResources(), NameCardUtil
								.iPhoneType2Android(item.label), "手机")
						.toString();
				dataHolder.phoneNumber = item.phoneNum;
				dataHolder.phoneType = aphoneType;
				mDataList.add(dataHolder);
			}
		}

		initView();
	}

	/**
	 * Returns VISIBLE when at least one number exists, and GONE when the list is null or empty.
	 */
	private int getViewibility() {
		return mPhoneNumInfo != null && mPhoneNumInfo.size() != 0 ? View.VISIBLE
				: View.GONE;
	}

	/**
	 * Changes the shared contact layout for cloud use. It hides the local detail sections, shows
	 * the description as scrollable status text with no icons, uses the cloud photo, hides
	 * blacklist and share, and turns the edit button into a save button that fetches the name
	 * card.
	 */
	private void initView() {
		mContent = (LinearLayout) mActivity.findViewById(R.id.views);
		mMainLayout = (RelativeLayout) mActivity.findViewById(R.id.display_main);
		// Clearing first keeps rows from piling on top of earlier content. It also keeps
		// mContent's children to phone rows only, which updataAllPhoneLabels relies on.
		mContent.removeAllViews();

		mContactDetail = (LinearLayout) mActivity
				.findViewById(R.id.contact_detail_info);
		mContactDetail.setVisibility(View.GONE);
		otherContent = (LinearLayout) mActivity.findViewById(R.id.views_others);
		otherContent.setVisibility(View.GONE);
		mStatusTv = (TextView) mActivity.getParent().findViewById(R.id.state_view);
		mStatusTv.setVisibility(View.VISIBLE);
		mStatusTv.setMovementMethod(new ScrollingMovementMethod());
		mStatusTv.setText(mContactDesc);
		mStatusTv.setCompoundDrawables(null, null, null, null);
		mContactPhoto = (ImageView) mActivity.getParent().findViewById(R.id.view_contact_photo);
		mContactPhoto.setImageResource(R.drawable.photo_cloud);
		((Button) mActivity.findViewById(R.id.add_to_blacklist))
				.setVisibility(View.GONE);
		((Button) mActivity.getParent().findViewById(R.id.view_contact_title_share))
				.setVisibility(View.GONE);
		// 显示删除
		Button deleteBtn = (Button) mActivity.findViewById(R.id.views_delete);
		deleteBtn.setOnClickListener(onClick);
		// Any creator value other than 1, including the default 0, hides delete.
		if (mIsCreator != 1) {
			deleteBtn.setVisibility(View.GONE);
		}
		((Button) mActivity.findViewById(R.id.views_shortcut_btn))
				.setOnClickListener(onClick);
		// The button is disabled only for a list that exists but is empty. Its click handler also
		// does nothing in that case.
		if (mPhoneNumInfo != null && mPhoneNumInfo.size() == 0) {
			((Button) mActivity.findViewById(R.id.views_shortcut_btn)).setEnabled(false);
		}
		mSaveBtn = (Button) mActivity.findViewById(R.id.view_contact_title_edit);
		mSaveBtn.setOnClickListener(onClick);
		mSaveBtn.setText("保存");
		((Button) mActivity.getParent().findViewById(R.id.view_contact_title_share))
				.setVisibility(View.GONE);

		setDisplayName(mDisplayName);

		// Backgrounds give the list rounded ends. A single row gets list_bg_normal. With three
		// rows, i=0 gets top, i=1 gets middle and i=2 (size-1) gets bottom.
		for (int i = 0; i < mDataList.size(); i++) {
			View phoneContent = getPhoneItemView(mDataList.get(i).phoneType,
					mDataList.get(i).phoneNumber);
			if (mDataList.size() == 1) {
				phoneContent
						.setBackgroundResource(R.drawable.list_bg_normal);
			} else if (i == 0) {
				phoneContent
						.setBackgroundResource(R.drawable.list_bg_top_normal);
			} else if (i == mDataList.size() - 1) {
				phoneContent
						.setBackgroundResource(R.drawable.list_bg_bottom_normal);
			} else {
				phoneContent
						.setBackgroundResource(R.drawable.list_bg_middle_normal);
			}
			mContent.addView(phoneContent);
		}
		
	}

	/**
	 * A url that starts with ANDROID_APP_URL_PREFIX names an activity as "package/class" after the
	 * prefix. Any other url, including a non-app link, is passed to go2Url.
	 */
	private void btnGoHomePage() {
		if (mHomePage != null
				&& mHomePage.startsWith(CloudGroupListCenter.ANDROID_APP_URL_PREFIX)) {
			// indexOf searches the whole url. No slash at all (-1), or a first slash inside the
			// prefix, gives an index below the prefix length and is reported as a parse error.
			int i = mHomePage.indexOf('/');
			if (i < CloudGroupListCenter.ANDROID_APP_URL_PREFIX.length()) {
				Toast.makeText(mActivity, R.string.error_parse_contact_url,
						Toast.LENGTH_LONG).show();
			} else {
				try {
					// For example, with a 6-character prefix and url prefix+"pkg/Cls", the slash
					// is at 9, so the package is characters 6 to 8 ("pkg") and the class is "Cls".
					// Both parts are trimmed.
					String pkgName = mHomePage.substring(
							CloudGroupListCenter.ANDROID_APP_URL_PREFIX.length(), i)
							.trim();
					String clazzName = mHomePage.substring(i + 1).trim();
					Intent it = new Intent();
					it.setClassName(pkgName, clazzName);
					CloudGroupListCenter.startActivitySafe(mActivity, it);
				} catch (IndexOutOfBoundsException e) {
					Toast.makeText(mActivity, R.string.error_parse_contact_url,
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// This is reached only from the home-page button, which is shown only when the url is
			// non-empty.
			ContactInfoActivity.go2Url(mActivity, mHomePage);
		}
	}

	/**
	 * Builds one phone row. The icon and arrow fields are overwritten by each row built, so
	 * updataPhoneLabel affects the most recently built row; updataAllPhoneLabels updates every row.
	 */
	public View getPhoneItemView(String phoneType, final String phoneNum) {
		View item = inflater.inflate(R.layout.display_phone_list, null);
		View phoneItem = item.findViewById(R.id.phone_item);
		TextView phoneNumView = (TextView) item.findViewById(R.id.phone_num);
		ImageView smsView = (ImageView) item.findViewById(R.id.sms);
		TextView phoneArea = (TextView) item.findViewById(R.id.phone_label);

		// The label is the type followed by the area in parentheses, for example "手机(X)" when the
		// area lookup returns X. A type that is literally "null" is left out. An empty number
		// leaves both text views as inflated.
		if (!StringUtil.isEmpty(phoneNum)) {
			StringBuffer sb = new StringBuffer();
			phoneNumView.setText(phoneNum);
			if (!"null".equalsIgnoreCase(phoneType) && !StringUtil.isEmpty(phoneType)) {
				sb.append(phoneType);
			}
			String area = mPhoneNumberArea.getArea(phoneNum, true);
			if (!StringUtil.isEmpty(area)) {
				sb.append("(").append(area).append(")");
			}

			phoneArea.setText(sb.toString());
		}
		// 点击箭头弹出拨打方式选择
		mContainerArrow = (RelativeLayout) item.findViewById(R.id.container_arrow);
		mContainerArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showCallAction(phoneNum);
			}
		});

		mIcon = (ImageView) item.findViewById(R.id.iv_icon_view);
		mTvIcon = (TextView) item.findViewById(R.id.icon_text);
		mContainerIcon = (RelativeLayout) item.findViewById(R.id.container_icon);
		mContainerIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag is the call_status value stored by the last updataPhoneLabel run for
				// this row, so the icon dials in the mode it shows.
				int status_tag = (Integer) view.getTag();
				iconOnClick(status_tag, phoneNum);
			}
		});

		phoneItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For creators, the contact id is stored as pending before the call starts.
				if (mIsCreator == 1) {
					updateCloudContactedCount(mActivity, mCloudContactId);
				}
				// The dialled number goes through replaceIpCall, and the activity finishes right
				// after the call is launched.
				String num = phoneNum;
				ActionCloudContactsCenter.sPhoneNum = phoneNum;
				ActionCloudContactsCenter.sCloudDisplayName = mDisplayName;
				CommonCodeUtil.launchCallByNumber(mActivity, mPhoneNumberArea.replaceIpCall(num));
				mActivity.finish();
			}
		});

		phoneItem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				confirmCopy(phoneNum);
				return true;
			}
		});
		smsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// For creators the id is recorded first, and then
					// check2UpdateCloudContactedCount runs straight away.
					if (mIsCreator == 1) {
						updateCloudContactedCount(mActivity, mCloudContactId);
						DisplayCommunication
								.check2UpdateCloudContactedCount(mActivity);
					}

					CommonCodeUtil.launchSendMessage(
							mActivity,
							PhoneNumberArea.getInstance(mActivity)
							.replaceIpCall(phoneNum), null);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.activity_not_found),
							Toast.LENGTH_LONG).show();
				}
				mActivity.finish();
			}
		});
		// Labels this row, because the icon fields were just pointed at its views.
		updataPhoneLabel();
		return item;
	}

	// 初始化呼叫菜单
	private void showCallAction(String number) {
		View mainView = inflater.inflate(R.layout.item_call_action_layout, null);
		mCallWindow = new PopupWindow(mActivity);
		mCallWindow.setBackgroundDrawable(new BitmapDrawable());
		mCallWindow.setFocusable(true);
		mCallWindow.setTouchable(true);
		mCallWindow.setOutsideTouchable(true);
		mCallWindow.setContentView(mainView);
		mCallWindow.setWidth(LayoutParams.FILL_PARENT);
		mCallWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mCallWindow.setAnimationStyle(R.style.bottomStyle);
		RelativeLayout ipcall = (RelativeLayout) mainView
				.findViewById(R.id.btn_ip_call);
		if (isIp1Empty && isIp2Empty) {
			ipcall.setVisibility(View.GONE);
		}
		check_sc = (ImageView) mainView.findViewById(R.id.check_sc);
		check_dx = (ImageView) mainView.findViewById(R.id.check_dx);
		check_ip = (ImageView) mainView.findViewById(R.id.check_ip);
		RelativeLayout dxCall = (RelativeLayout) mainView
				.findViewById(R.id.btn_dx_call);
		Button cancel = (Button) mainView.findViewById(R.id.btn_cancel);
		RelativeLayout scCall = (RelativeLayout) mainView
				.findViewById(R.id.btn_sc_call);
		// Must run after the three check_* fields are assigned from this pop-up.
		updataCheck();
		ipcall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
				// Each option saves its mode and then relabels every row, so every icon and tag
				// match the new mode.
				mPreferenceUtil.save("call_status", 1);
				updataAllPhoneLabels();
			}
		});
		dxCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 2);
				updataAllPhoneLabels();
			}
		});
		scCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 3);
				updataAllPhoneLabels();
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
	 * Points the shared icon fields at each child of mContent in turn and relabels it. It assumes
	 * every child is a display_phone_list row, and afterwards the fields point at the last row.
	 */
	private void updataAllPhoneLabels() {
		for (int i = 0; i < mContent.getChildCount(); i++) {
			View row = mContent.getChildAt(i);
			mIcon = (ImageView) row.findViewById(R.id.iv_icon_view);
			mTvIcon = (TextView) row.findViewById(R.id.icon_text);
			mContainerIcon = (RelativeLayout) row.findViewById(R.id.container_icon);
			updataPhoneLabel();
		}
	}

	/**
	 * Reads call_status with a default of 2 and returns it. A value outside 1 to 3 leaves the icon
	 * and text as inflated, but the tag still gets that value, which iconOnClick then ignores.
	 */
	private int updataPhoneLabel() {
		int status = mPreferenceUtil.getInt("call_status", 2);
		switch (status) {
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
		}
		mContainerIcon.setTag(status);
		return status;
	}

	/**
	 * Hides all three ticks so that exactly one is visible after updataCheck.
	 */
	private void clearCheck() {
		check_dx.setVisibility(View.GONE);
		check_ip.setVisibility(View.GONE);
		check_sc.setVisibility(View.GONE);
	}

	/**
	 * Mode 1 dials through the IP prefixes. Mode 2 calls dxCall and mode 3 calls scCallAction,
	 * both with -1L as the id argument. Any other value does nothing.
	 */
	private void iconOnClick(int status, String number) {
		switch (status) {
		case 1:
			bindIpClick(number);
			break;
		case 2:
			DXCallModel model1 = new DXCallModel(mActivity);
			model1.dxCall(number, mDisplayName, -1L);
			break;
		case 3:
			DXCallModel model = new DXCallModel(mActivity);
			model.scCallAction(number, -1L, mDisplayName);
			break;
		}

	}

	/**
	 * Uses the same call_status default as updataPhoneLabel, so the tick matches the row icons. An
	 * unknown value leaves the ticks as inflated.
	 */
	private void updataCheck() {
		int status = mPreferenceUtil.getInt("call_status", 2);
		switch (status) {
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
		}
	}

	/**
	 * Drops the reference after dismissing, so a later call finds null and does nothing.
	 */
	private void dismissWaitDlg() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Does nothing for a null number. Otherwise it dials replaceIpCall's result and, whichever
	 * branch runs, sets result 10003 on the parent.
	 */
	private void bindIpClick(String phoneNum) {// IP拨打
		if (phoneNum != null) {
			String number = mPhoneNumberArea.replaceIpCall(phoneNum);

			// When both settings are present the user picks one in SelectIPCallActivity, which is
			// given both prefixes and both suffixes.
			if (!isIp2Empty && !isIp1Empty) {// 皆非为空,呼出选择界面.
				Intent intent = new Intent(mActivity, SelectIPCallActivity.class);
				intent.putExtra("phone_num", number);
				intent.putExtra("ip_call", mIpcall);
				intent.putExtra("ip_call2", mIpcall2);
				intent.putExtra("ip_call_postfix", mIpPostfix);
				intent.putExtra("ip_call_postfix2", mIpPostfix2);
				mActivity.startActivity(intent);
			} else if (!isIp1Empty) {
				// The number is wrapped by the configured prefix and suffix. For example, prefix
				// "12345", number "13800000000" and an empty suffix dial "1234513800000000".
				String ipcall = mIpcall + number + mIpPostfix;
				CommonCodeUtil.launchCallByNumber(mActivity, ipcall);
			} else if (!isIp2Empty) {
				String ipcall2 = mIpcall2 + number + mIpPostfix2;
				CommonCodeUtil.launchCallByNumber(mActivity, ipcall2);
			} else {
				// Reachable when both flags are false while both settings are empty. That happens
				// when initIpData did not run because there were no numbers.
				CommonCodeUtil.launchCallByNumber(mActivity, number);
			}
			mActivity.getParent().setResult(10003);
		}
	}

	/**
	 * Copies only after confirmation. It uses the older android.text.ClipboardManager setText.
	 * Cancelling does nothing.
	 */
	private void confirmCopy(final String phoneNumber) {
		new AlertDialog.Builder(mActivity)
				.setMessage("是否复制当前号码？")
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cm = (ClipboardManager) mActivity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(phoneNumber);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * When "ip_call" is unset, the first prefix falls back to PhoneNumberArea.getIpcallNum(null).
	 * The second setting has no fallback. A suffix on its own is enough to count a setting as
	 * present.
	 */
	private void initIpData() {
		String ip = mPreferenceUtil.getString("ip_call", null);
		String ipPostfix = mPreferenceUtil.getString("ip_call_postfix", "");

		if (ip == null) {
			ip = mPhoneNumberArea.getIpcallNum(null);
		}

		mIpcall = ip.trim();
		mIpPostfix = ipPostfix.trim();

		isIp1Empty = StringUtil.isEmpty(mIpcall)
				&& StringUtil.isEmpty(mIpPostfix) ? true : false;

		String ip2 = mPreferenceUtil.getString("ip_call2", "");
		String ipPostfix2 = mPreferenceUtil.getString("ip_call_postfix2", "");

		mIpcall2 = ip2.trim();
		mIpPostfix2 = ipPostfix2.trim();

		isIp2Empty = StringUtil.isEmpty(mIpcall2)
				&& StringUtil.isEmpty(mIpPostfix2) ? true : false;
	}

	/**
	 * Only stores the id under "pending_cloud_contact_id", replacing any earlier id. It does no
	 * counting itself and is static so it needs nothing but a Context.
	 */
	public static void updateCloudContactedCount(Context c, long cloudContactId) {
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(c);
		prefUtil.save("pending_cloud_contact_id", cloudContactId);
	}

	/**
	 * An empty or null name is shown as the unknown string, and the view is made visible in both
	 * cases.
	 */
	private void setDisplayName(String displayName) {
		TextView nameText = (TextView) mActivity.getParent().findViewById(R.id.view_contact_name);
		String name = displayName;
		if (StringUtil.isEmpty(name))
			name = mActivity.getString(R.string.unknown);

		nameText.setText(name);
		nameText.setVisibility(View.VISIBLE);
	}

	/**
	 * The confirmation message includes the contact name. Confirming shows the waiting dialog and
	 * sends the removal, and the outcome arrives in mHandler as REMOVE_CLOUD_CONTACT.
	 */
	private void deleteBtn() {

		String confirmToDel = mActivity.getString(R.string.dialog_label_confirm_note);
		String delMsg = mActivity.getString(R.string.cloud_contact_delete_confirm_msg,
				mDisplayName);
		String confirmBtn = mActivity.getString(R.string.ok);
		String cancelBtn = mActivity.getString(R.string.cancel);
		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mActivity);
		dialogUtil.titleMsgBtnStyle(confirmToDel, delMsg, confirmBtn, cancelBtn);
		dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				showWaiting();
				removeContact(mCloudContactId, mCloudGroupId);
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	/**
	 * Built once and made non-cancelable, so the user cannot close it before the reply. Later
	 * calls reuse it and only show it again if it is hidden.
	 */
	private void showWaiting() {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mActivity);
			mProgressDlg.setCancelable(false);
			mProgressDlg.show();
		} else if (!mProgressDlg.isShowing())
			mProgressDlg.show();
	}

	/**
	 * Sends the session token from LocalLogin, the contact id and the group id to the remove API.
	 * The pre-obtained message carries REMOVE_CLOUD_CONTACT back to mHandler.
	 */
	private void removeContact(long contactId, long gid) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("contact_id", String.valueOf(contactId)));
		nvps.add(new BasicNameValuePair("group_id", String.valueOf(gid)));

		RemoveCloudContactCcMsg addGroup = new RemoveCloudContactCcMsg(
				mHandler.obtainMessage(REMOVE_CLOUD_CONTACT));
		addGroup.mApi = "/api/contact/remove";
		addGroup.mParams = nvps;
		AsynHttpClient.getInstance(mActivity).execCcHttp(addGroup);
	}

	/**
	 * Keeps the dialog instance for reuse by showWaiting, unlike dismissWaitDlg, which drops its
	 * dialog.
	 */
	private void dismissWaiting() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * Copies the numbers in list order into an array, so two items give a two-element array. It
	 * adds the original action, the cloud id and the name for DisplayPhoneOperation.
	 */
	private Intent getCommonExtraIntent() {
		String[] numbers = new String[mPhoneNumInfo.size()];
		int i = 0;
		for (DialerContactsActivity.PhoneNumItem item : mPhoneNumInfo) {
			numbers[i++] = item.phoneNum;
		}

		Intent intent = new Intent(mActivity, DisplayPhoneOperation.class);
		intent.setAction(mAction);
		intent.putExtra("phone_number_arr", numbers);
		intent.putExtra("cloud_contact_id", mCloudContactId);
		intent.putExtra("ContactName", mDisplayName);
		return intent;
	}

	/**
	 * Follows the same request pattern as removeContact but sends only the token and the contact
	 * id. On success the handler imports the returned card.
	 */
	private void getCloudNameCard(long contactId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("contact_id", String.valueOf(contactId)));

		GetNameCardCcMsg addGroup = new GetNameCardCcMsg(
				mHandler.obtainMessage(CONTACT_GET_NAMECARD));
		addGroup.mApi = "/api/contact/getnamecard";
		addGroup.mParams = nvps;
		AsynHttpClient.getInstance(mActivity).execCcHttp(addGroup);
	}

	/**
	 * A single listener is shared by the save, home-page, shortcut and delete buttons, and it
	 * chooses what to do from the view id.
	 */
	class ActionCloudOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.view_contact_title_edit:// 获取名片并保存到本地
				showWaiting();
				getCloudNameCard(mCloudContactId);
				break;
			case R.id.btn_go_home_page:
				btnGoHomePage();
				break;
			case R.id.views_shortcut_btn:
				// With more than one number, DisplayPhoneOperation opens with operation 10 so the
				// user can choose a number. With exactly one, the shortcut dialog opens directly.
				// An empty list does nothing.
				if (mPhoneNumInfo != null && mPhoneNumInfo.size() > 1) {
					Intent intent = getCommonExtraIntent();
					intent.putExtra("PhoneNumberOp", 10);
					mActivity.startActivity(intent);
				} else if (mPhoneNumInfo != null && mPhoneNumInfo.size() == 1) {
					String number = mPhoneNumInfo.get(0).phoneNum;
					ContactInfoActivity.shortCutDialog(number, mDisplayName, -1L, mActivity, false);
				}
				break;

			case R.id.views_delete:
				deleteBtn();
				break;

			default:
				break;
			}
		}
	}
}
