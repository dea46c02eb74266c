package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.adapter.ContactInfoActionButtonsLayout;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.MsgCenter.MsgDataItem;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.skin.GetSkinResource;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.AllDialogUtil.DialogOnClickListener;
import com.bririvia.bohaojingling.util.CloudGroupUtil;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;

public class DialerContactsActivity extends FragmentActivity implements
		OnClickListener,
		OnLongClickListener, OnKeyListener, OnLongPressListener, KeyListener,
		ServiceConnection, OnSharedPreferenceChangeListener, OnTouchListener,
		DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {


	public DialerMainGroup dmg;


	public SkinCommonData mSkinCommon;
	public SkinHorizData mHorizSkin;
	public SkinVertyData mVertySkin;
	DialerApp mDialerApp;
	private LayoutInflater mLayoutInflater;
	private ContactEntryAdapter mContactEntryAdapter;
	public ListStatus mListStatus;
	private ProgressDialog mProgressWaitDlg;
	private Dialog mProgressWait;
	public PreferenceUtil mPreferenceUtil;
	private ContactInfoActionButtonsLayout mMainLayout;
	public RelativeLayout mContainer_help;
	private AmazingListView mContactsListView;
	Messenger mMessenger;
	private Button mBtnSelectGroup;
	private View mMainView;
	public boolean mDisplayCallLog;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private String mAction;
	private Handler mHandler;
	private Context mContext;
	@SuppressWarnings("unused")
    private static DialerContactsActivity sInstance;
	private ArrayList<Integer> vt9keys;
	private ArrayList<Integer> ht9keys;
	Drawable checkIconOff;
	Drawable checkIconOn;

	public static class CloudContact {
		public long contactId;
		public String contactName;
		public ArrayList<PhoneNumItem> contactPhoneNum;
		public String contactRemarks;
		public String contactUrl;
		public int contactedCount;
		public long gid;
		/**
		 * These three fields start at -1 until they are assigned.
		 */
		public int keyCount = -1;
		public int keyStartLocation = -1;
		public int keyType = -1;
	}

	public void setKeyBoardOrientation(final int orientation) {
		final Dialog progress = AllDialogUtil.getInstance(this).styleProgress(
				"正在切换请稍等...");
		// The filter text is captured before the keypad is rebuilt, so that onPostExecute can
		// restore it with updateKeypadVisibility.
		final String tempText = getFilterText();

		// The orientation is set on the UI thread before the background load starts, so code
		// running meanwhile already sees the new value while the skin fields still hold the old
		// skins.
		mKeyboardOri = orientation;
		new AsyncTask<Void, Void, Void>() {
			
			
			@Override
			protected Void doInBackground(Void... params) {
				GetSkinResource resource = new GetSkinResource(
						DialerContactsActivity.this);
				mPreferenceUtil.save("keyboard_layout_orientation", orientation);
				String skinPath = mPreferenceUtil.getString("keyboard_packagename", "local");
				int tone = mPreferenceUtil.getInt("ishavesound", 0);
				mSkinCommon = resource.loadCommon(DialerContactsActivity.this, skinPath,tone);
				// Only orientation 2 loads the horizontal skin and releases the vertical one;
				// every other value takes the vertical path and releases the horizontal skin.
				if (orientation == 2) {
					mHorizSkin = resource.getAllHorizSkinData(DialerContactsActivity.this,skinPath);
					resource.destroyVerty();
				} else {
					boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial", true);
					// The existing vertical skin object is passed in and refilled; it is created
					// only on the first vertical load.
					if (mVertySkin == null) {
						mVertySkin = new SkinVertyData();
					} 
					if (isT9) {
						mVertySkin = resource.getVertT9SkinData(mVertySkin,DialerContactsActivity.this, skinPath);
					}else {
						mVertySkin = resource.getVertABCSkinData(mVertySkin, DialerContactsActivity.this, skinPath);
					}
					resource.destroyHoriz();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				progress.show();
			}

			@Override
			protected void onPostExecute(Void result) {
				updateKeypadVisibility(tempText);
								
				// reset the keypad
				dmg.setSelect(1, true);
				progress.dismiss();
			}
		}.execute();
	}
	
	



	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The trailing numbers are the ordinals. Inserting or reordering constants shifts every later
	 * ordinal.
	 */
	public enum ListStatus {
		ENUM_SHOW_CONTACT_INFO, // 0
		ENUM_SHOW_GROUP_INFO, // 1
		ENUM_SHOW_CALL_LOG, // 2
		ENUM_SHOW_PICK_NAME, // 3
		ENUM_SHOW_SEND_NAMECARD, // 4
		ENUM_SHOW_BATCH_OPERATION, // 5
		ENUM_SHOW_CLOUD_CONTACT, // 6
		ENUM_SHOW_CITY_GROUP, // 7
		ENUM_SHOW_LAST_NAME_GROUP // 8
	};

	// bit flags for the checkboxes
	private int mCheckBoxStatus = 0;

	public int getCheckBoxStatus() {
		return mCheckBoxStatus;
	}

	public boolean checkboxSelectedFor(int aFor) {
		// Bit aFor of the flag word, e.g. aFor 3 tests mask 8. Java masks the shift count to its
		// low 5 bits, so aFor 32 tests the same bit as aFor 0.
		return (mCheckBoxStatus & (1 << aFor)) != 0;
	}

	/**
	 * Clears every flag at once and hides the checkboxes. The adapter must already exist, so this
	 * cannot run before onCreate sets up the list.
	 */
	public void clearCheckboxStatus() {
		mCheckBoxStatus = 0;
		mContactEntryAdapter.setIfCheckBoxShow(false);
		mContactEntryAdapter.notifyDataSetChanged();
	}

	private long mStartTime = 0;

	/**
	 * Every "broadcast_status_change" broadcast reloads the list for the current status.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			freshContactsByStatus();
		}
	};
	public int mKeyboardOri = 0;

	private void initToneAndKeyCodeMap() {

			if (vt9keys == null) {
				vt9keys = new ArrayList<Integer>();
			}
			if (ht9keys == null) {
				ht9keys = new ArrayList<Integer>();
			}

			// The list position equals the digit each button enters: index 0 is num0 and index 9
			// is num9. The horizontal list below follows the same rule.
			vt9keys.add(R.id.dial_btn_num0);
			vt9keys.add(R.id.dial_btn_num1);
			vt9keys.add(R.id.dial_btn_num2);
			vt9keys.add(R.id.dial_btn_num3);
			vt9keys.add(R.id.dial_btn_num4);
			vt9keys.add(R.id.dial_btn_num5);
			vt9keys.add(R.id.dial_btn_num6);
			vt9keys.add(R.id.dial_btn_num7);
			vt9keys.add(R.id.dial_btn_num8);
			vt9keys.add(R.id.dial_btn_num9);
			ht9keys.add(R.id.dial_btn_num_h_0);
			ht9keys.add(R.id.dial_btn_num_h_1);
			ht9keys.add(R.id.dial_btn_num_h_2);
			ht9keys.add(R.id.dial_btn_num_h_3);
			ht9keys.add(R.id.dial_btn_num_h_4);
			ht9keys.add(R.id.dial_btn_num_h_5);
			ht9keys.add(R.id.dial_btn_num_h_6);
			ht9keys.add(R.id.dial_btn_num_h_7);
			ht9keys.add(R.id.dial_btn_num_h_8);
			ht9keys.add(R.id.dial_btn_num_h_9);
		

	}

	protected void setFormattedDigits(String data) {
		// keep the dialable part and format it as a phone number
		String dialString = PhoneNumberUtils
				.extractNetworkPortion(data);
		dialString = PhoneNumberUtils.formatNumber(dialString);

		// If nothing dialable remains, the current filter text is left unchanged.
		if (!TextUtils.isEmpty(dialString)) {
			setFilterText(dialString);
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		mStartTime = System.currentTimeMillis();
		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		boolean isFirst = mPreferenceUtil.getBoolean("first_started", true);
	
		// On first start the activity opens the welcome page and finishes without running any
		// setup below, so views, handlers and skins stay null in that instance.
		if(isFirst){
			Intent intent = new Intent(this, WelcomePage.class);
			startActivity(intent);
			this.finish();
		}else{
		setContentView(R.layout.main);

		mLayoutInflater = getLayoutInflater();

		final Intent intent = getIntent();
		mAction = intent.getAction();
		sInstance = this;
		mMainLayout = (ContactInfoActionButtonsLayout) findViewById(R.id.mainLayout);
		mContainer_help = (RelativeLayout) findViewById(R.id.container_help);
		mContainer_help.setOnClickListener(this);
		mContactsListView = (AmazingListView) findViewById(R.id.contactslist);
		mContactsListView.setonRefreshListener(new AmazingListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				mContactsListView.onRefreshComplete();
				orderContactsWindow();
			}
		});
		

		mCloudContactWaiting = (ProgressBar) findViewById(R.id.cloud_contact_waiting);
		dmg = (DialerMainGroup) findViewById(R.id.container);
		dmg.setListener(this);
		mMainView = findViewById(R.id.main_activity);
		mDialerApp = (DialerApp) getApplication();
		mContext = this;

		Resources res = getResources();
		checkIconOff = res
				.getDrawable(android.R.drawable.checkbox_off_background);
		checkIconOn = res.getDrawable(android.R.drawable.checkbox_on_background);
		// A Drawable starts with zero bounds, so it would draw at zero size; each icon is sized to
		// its minimum width and height.
		checkIconOff.setBounds(0, 0, checkIconOff.getMinimumWidth(),
				checkIconOff.getMinimumHeight());
		checkIconOn.setBounds(0, 0, checkIconOn.getMinimumWidth(),
				checkIconOn.getMinimumHeight());

		initTitleBar();
		upgradeVersion();
		initListStatus(intent);
		initProperty();
		initRootViewInKeyboard();
		initSkin();
		updateTitleMode();
		initTextWatcher();
		setSelectImage(false);
		initToneAndKeyCodeMap();
		initABCMap();

		mBackgroundQueryHandler = new BackgroundQueryHandler(
				getContentResolver());
		// The Messenger wraps mHandler, so the handler must be created first.
		mHandler = new BackgroundHandler();
		mMessenger = new Messenger(mHandler);
		initListManager(intent);
		updateKeypadVisibility(null);
		setComponet(mSkinCommon);
		checkForUpgrade();
		toggleTabCallLog(false);
		if (mDisplayCallLog) {
			mBtnSelectGroup.setText("全部联系人");
		} else {
			mBtnSelectGroup.setText("全部联系人 ▼");
		}

		// The multi-call action opens batch mode with result code 16 and skips the normal contact
		// load and refresh.
		if (!StringUtil.isEmpty(mAction)
				&& mAction.equals("action_multi_call_add_contact")) {
			int resultCode = 16;
			String meeting = getString(R.string.batch_to_cheap_add);
			dmg.setSelect(1, true);
			batchOperation(resultCode);
			setFullScreen(meeting);
		} else {
			isRefreshable();
			shouldGoRawContact(intent);
			freshContactsByStatus();
			showMoveToCloud();
		}

		// started with the login action: open the login page
		if (!StringUtil.isEmpty(mAction)
				&& mAction.equals("android.intent.action.LOGIN")) {
			startActivity(new Intent(this, Tongxingzheng.class));
		}

		updateApk();
		registSoundListener();
		createBroadCastListener();
		
		 Intent start = new Intent(
	                "com.bririvia.bohaojingling.contactssearch.NameConvertService.START");
	        startService(start);
	        CommonService.restartCommonService(this);
		}
	}


	private void showAlertPushDialog(String tagline, String description,
			final int code) {

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		dialogUtil.titleMsgBtnStyle(tagline, description, "确定", "取消");
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();

				Intent intent;
				switch (code) {
				// 41001 and 41002 open the login page only when the network is up; otherwise only
				// a toast is shown.
				case 41001:// 未注册
				case 41002:// 未打电话
					if (LocalLogin.getInstance().isNetworkEnable(mContext)) {
						// 进入到通信证页面去登录
						intent = new Intent(mContext, Tongxingzheng.class);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 41003:// 充值提醒
					// 进入到充值列表页面去充值
					intent = new Intent(mContext, SelectPayActivity.class);
					intent.putExtra("category", "1");
					startActivity(intent);
					break;
				}

				// Confirming marks the message read for every code, including codes with no case
				// here. Cancel leaves it unread.
				updateMsgCenter(code);
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	public void updateMsgCenter(int code) {// 设置消息为已读
		MsgCenter msgCenter = MsgCenter.getInstance(mContext);
		// 这里面给判断是为了验证数据库中确实存在这一条数据
		long flag = msgCenter.typeMsgExist(0, code);
		// -1 means no type-0 message with this code is stored, so nothing is updated.
		if (flag != -1) {
			MsgDataItem item = msgCenter.getMsgItem(flag);
			item.isReaded = 1;
			item.msgTypeDrawableId = R.drawable.ic_msg_readed;
			msgCenter.updateMsg(item);
		}
	}

	private void updateApk() {
		MobclickAgent.updateOnlineConfig(this);
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State mWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Remote update checks run only while Wi-Fi is connected.
		if (mWifi.compareTo(State.CONNECTED) == 0) {
			final String strVersionCode = MobclickAgent.getConfigParams(this,
					"version_code");
			try {
				// A missing or non-numeric remote value throws NumberFormatException. The catch
				// block logs and reports it, and no dialog is shown.
				int versionCode = Integer.valueOf(strVersionCode);
				int oldVersionCode = Constants.getVersionCode(this);
				// The prompt appears only for a strictly newer version code; an equal code shows
				// nothing.
				if (versionCode > oldVersionCode) {
					AllDialogUtil dialogUtil = AllDialogUtil
							.getInstance(DialerContactsActivity.this);
					String versionName = MobclickAgent.getConfigParams(this,
							"version_name");
					String describe = MobclickAgent.getConfigParams(this,
							"version_describe");
					MobclickAgent.getConfigParams(this,
							"version_download_url");
					dialogUtil
							.styleProgress("正在下载中....");
					dialogUtil.titleMsgBtnStyle(versionName + "版本更新提示",
							describe, "现在下载", "以后再说");
					dialogUtil.setOnDialogListener(new DialogOnClickListener() {
						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_Uri2 = Uri
									.parse("https://www.apphost.example/static/android/app.apk");
							intent.setData(content_Uri2);
							startActivity(intent);
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
							return;
						}
					});
				}
			} catch (Exception e) {
				Log.e("main", e.toString());
				MobclickAgent.reportError(this, e.toString());
			}
		}
	}

	public void showUrlPushDialog(String tagline, String description,
			final String url) {

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		dialogUtil.titleMsgBtnStyle(tagline, description, "确定", "取消");
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				// An empty url shows an error toast instead of opening the page.
				if (!"".equals(url)) {
					Intent intent = new Intent();
					intent.setClass(mContext, RechargeListActivity.class);
					intent.setAction("action_support");
					intent.putExtra("intent_url", url);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "连接有误",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	private void showCloudMemberDialog(String tagline, String description,
			final String groupid, final String code) {// 群成员已添加提示框

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		final CloudGroupUtil cloudGroupUtil = new CloudGroupUtil(this);
		dialogUtil.titleMsgBtnStyle(tagline, description, "确定加入", "取消");
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				cloudGroupUtil.getmCloudGroup(groupid, code);
				// Joining a group marks the stored message with code 21001 as read.
				updateMsgCenter(21001);
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	private void createBroadCastListener() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast_status_change");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * unregisterReceiver throws if the receiver was never registered, as on the first-start path,
	 * which finishes before registering. The exception is only logged.
	 */
	private void unregist() {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// For cloud contact.
	private ProgressBar mCloudContactWaiting;

	// Handles the results of the cloud contact and cloud group requests.
	private Handler mCloudHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3002: { // contacts uploaded to the cloud
				if (mProgressWaitDlg != null) {
					mProgressWaitDlg.dismiss();
				}

				// arg1 0 means success in every case of this handler.
				if (msg.arg1 == 0) {
					new AlertDialog.Builder(DialerContactsActivity.this)
							.setTitle(R.string.notice)
							.setMessage(R.string.addcontact_success)
							.setPositiveButton(R.string.label_btn_ok, null)
							.show();
				} else {
					new AlertDialog.Builder(DialerContactsActivity.this)
							.setTitle(R.string.notice)
							.setMessage(R.string.addcontact_fail)
							.setPositiveButton(R.string.label_btn_ok, null)
							.show();
				}
				// Success or failure, the first tab is selected and batch mode is left.
				getDmg().setSelect(0, true);
				quitBatchOperation(true, true);
			}
				break;
			case 3000: { // all cloud contacts received
				// Replies that arrive after the user has left the cloud contact list are dropped
				// without touching the list.
				if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
					Log.w("DialerContactsActivity", "cloud backed...");
					break;
				}
				mCloudContactWaiting.setVisibility(View.GONE);
				if (msg.arg1 == 0) {
					ArrayList<DialerContactsActivity.CloudContact> cloudContacts = (ArrayList<CloudContact>) msg.obj;
					updateCloudContactList(cloudContacts);
				}
			}
				break;
			case 3003: { // next page of cloud contacts received
				if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
					Log.w("DialerContactsActivity", "cloud backed...");
					break;
				}
				mCloudContactWaiting.setVisibility(View.GONE);
				ArrayList<DialerContactsActivity.CloudContact> cloudContacts = (ArrayList<CloudContact>) msg.obj;

				if (msg.arg1 == 0) {
					// The page counter advances only when a page loads successfully, so a failed
					// page is asked for again next time.
					mCurrentPage++;
					appendCloudContactList(cloudContacts);
				}
				// loading of this page is done
				mLoading = false;
			}

				break;
			case 3004: // contacts added to a group
				if (mProgressWait != null) {
					mProgressWait.dismiss();
				}

				// The activity finishes whether the add succeeded or failed.
				if (msg.arg1 == 0) {
					Toast.makeText(DialerContactsActivity.this, "添加成功!",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(DialerContactsActivity.this, "添加失败!",
							Toast.LENGTH_LONG).show();
					finish();
				}

				break;
			case 6: // left a cloud group
				if (msg.arg1 == 0) {
					// For this message, obj carries the group id as a Long.
					Long gid = (Long) msg.obj;
					CloudGroupListCenter.getInstance(DialerContactsActivity.this)
							.deleteCloudGroupItem(gid);
				} else {
					Toast.makeText(DialerContactsActivity.this, R.string.exit_group_error, Toast.LENGTH_LONG).show();
				}
				break;
			case 3: // contacts removed
				if (msg.arg1 != 0) {
					Toast.makeText(DialerContactsActivity.this, "remove failed!",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * Counts the cloud contact pages loaded so far; case 3003 increments it.
	 */
	public int mCurrentPage = 0;

	/**
	 * Cleared when a page reply arrives, whether or not the load succeeded, so another page can be
	 * requested.
	 */
	private boolean mLoading = false;
	private boolean mReachEnd = false;

	private String mSelectedCity = null;
	private String mSelectedLastName = null;
}
