/*
 * Drives the detail screen for a single contact shown by a ContactInfoActivity nested in a parent
 * activity. contactOnCreate reads the contact id from the intent, finds the views and loads the
 * contact's numbers and call-log ids, then displayAllInfo walks the contact's Data rows and builds
 * phone rows, clickable email and website rows, read-only rows, and the header fields. Each phone
 * row offers call, SMS, copy, and a choice between IP dialing and a DXCallModel call; the choice
 * is stored as the "call_status" preference, and that value drives the icon on every row. The
 * share menu can return the contact to the parent, open YaoyiyaoActivity, or build an
 * EncodeActivity QR intent that is either started or handed to WxCenter. A background check
 * against the CommunicationRule provider sets the blacklist button, and addToBlackList toggles the
 * rule and then runs the check again.
 */
package com.bririvia.bohaojingling.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.bririvia.bohaojingling.ContactInfoActivity;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.DisplayPhoneOperation;
import com.bririvia.bohaojingling.GroupOperationActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.SelectIPCallActivity;
import com.bririvia.bohaojingling.Tongxingzheng;
import com.bririvia.bohaojingling.YaoyiyaoActivity;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.bririvia.bohaojingling.dimensionCode.encode.EncodeActivity;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.ContactsUtils;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PhoneNumberUtils;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WxCenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the view references and per-contact state for one screen. Nearly every field is filled by
 * contactOnCreate, so that method must run before any click handler or helper is used.
 */
@SuppressWarnings("deprecation")
public class ActionContactsCenter {
	public static final String ACTION_CHEAP_ACTIVE = "com.bririvia.bohaojingling.ACTION_CHEAP_ACTIVE";
	private static final String TAG = "ActionContactsCenter";
	public static final int REQ_CHEAP_CALL_ACTIVE = 9000;
	public static final String NAME = "name";
	// 处于激活状态
	public static final String ACTION_ACTIVED_CHEAP_CALL = "com.bririvia.bohaojingling.ACTION_ACTIVED_CHEAP_CALL";
	public static final String ACTION_CHEAP_MUITL = "com.bririvia.bohaojingling.ACTION_CHEAP_MUITL";

	/**
	 * Written only by isInBlackList's onPostExecute; addToBlackList reads it to decide whether to
	 * remove the rules or insert them.
	 */
	private boolean isInBlackListFlag;
	/**
	 * Guards the blacklist button: a tap sets it false, and it becomes true again only when the
	 * next background blacklist check finishes, so taps made while a check is running are ignored.
	 */
	private boolean isClick = true;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object. Only
	 * MSG_CHEAP_CALL_ACTIVE is acted on; every other what value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage --> " + msg.what);
			switch (msg.what) {
			case MSG_CHEAP_CALL_ACTIVE:
				dismissWaitDlg();
				// arg1 == 0 is the success case: log in, refresh the button, open Tongxingzheng
				// with ACTION_ACTIVED_CHEAP_CALL, then finish this activity. Any other arg1 shows
				// the failure dialog.
				if (msg.arg1 == 0) {
					LocalLogin.getInstance().loginCheapCall(mActivity);
					updateCheapCallBtn();
					Intent intent = new Intent(mActivity, Tongxingzheng.class);
					intent.setAction(ACTION_ACTIVED_CHEAP_CALL);
					mActivity.startActivity(intent);
					mActivity.finish();
				} else {
					// Failure dialog: confirm only dismisses it, and cancel does nothing.
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mActivity);
					dialogUtil.titleMsgBtnStyle("激活失败!", "请重新激活试试看^_^", "确定");
					dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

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
	private ContactInfoActivity mActivity;
	private LayoutInflater mInflater;
	private View phoneItem;
	private RelativeLayout mContainerArrow;
	private RelativeLayout mMainLayout;
	private RelativeLayout mContainerIcon;
	private PopupWindow mCallWindow;
	private ImageView mIcon;
	private TextView mTvIcon;
	private ImageView mContactPhoto;
	private Button mEditButton;
	private Button mAddBlackBtn;
	/**
	 * Compared with Data.MIMETYPE in displayAllInfo; a match, together with the expected
	 * data2/data3 literals, shows mBtnWXFriend.
	 */
	private static String FRIEND_CRICLE = "vnd.android.cursor.item/vnd.com.tencent.mm.plugin.sns.timeline";
	/**
	 * Same as FRIEND_CRICLE but for the chat row, which shows mBtnWXChat.
	 */
	private static String WX_CHAT = "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile";
	private TextView mPhoneArea;
	private TextView mPhoneNumView;
	private String mCallNumber;
	private ImageView mSmsView;
	private TextView fenzhuTitle;
	private LinearLayout fenzhu;
	private LinearLayout lingsheng;
	private TextView mRingtoneTitle;
	private String mCustomRingtone;
	/**
	 * Request code for the ringtone picker. The picker is started through the parent activity, so
	 * the result goes to the parent.
	 */
	private static int PICK_RING = 3125;
	private LinearLayout mContent;
	private ContactOnClickListener clickListener;
	private TextView mPositon;
	private TextView mCompany;
	/**
	 * -1 means no contact was given; displayAllInfo, queryNumber, edit and the barcode actions all
	 * check for it.
	 */
	private long mContactID;
	private Intent mIntent;
	private PreferenceUtil mPreferenceUtil;
	private PhoneNumberArea mPhoneNumberArea;
	private Button mCreateSCBtn;
	private String mDisplayName;
	/**
	 * contactUri and mContactUri both hold Contacts.CONTENT_URI plus the id. The edit actions use
	 * mContactUri.
	 */
	private Uri contactUri;
	/**
	 * The contact's Data directory URI, queried by displayAllInfo and by getContactsGroupName.
	 */
	private Uri methodUri;
	/**
	 * A single raw contact id for the aggregate, as returned by
	 * ContactsUtils.queryForRawContactId. It is used both as the group filter and to build the
	 * ringtone lookup URI.
	 */
	private long mRawContactId;
	private LinearLayout otherContent;
	/**
	 * Set in displayAllInfo whenever contactId is not -1, because the last segment of a
	 * withAppendedId URI is the id and never "contacts". getRing returns null while it is unset.
	 */
	private Uri mLookupUri;
	/**
	 * Lookup URI derived from the raw contact. getRing reads the custom ringtone from here.
	 */
	private Uri mRowLookupUri;
	/**
	 * Call-log ids from the "intent_flag_real_call_log_id" extra. When that list is empty it is
	 * replaced by an exact-number query.
	 */
	private ArrayList<Long> mRealCallLogIdList;
	private String mAction;
	private String mIpcall;
	private String mIpcall2;
	private String mIpPostfix;
	private String mIpPostfix2;
	private boolean isIp1Empty;
	private boolean isIp2Empty;
	/**
	 * Screen density in dpi. The edit button uses it to choose which edit intent to send.
	 */
	private int mDpiValue;
	/**
	 * Read from the "isthrow_call" preference, which defaults to true.
	 */
	private boolean throwCall;
	/**
	 * The contact's numbers with separators stripped, or null when the id is -1. The blacklist
	 * check and the blacklist toggle both use them.
	 */
	ArrayList<String> mNumbers;
	/**
	 * Numbers as stored, one per Phone row, empty ones included. The shortcut button counts these.
	 */
	private ArrayList<String> mPhoneNumbers;
	private LinearLayout unClickableContent;
	/**
	 * One holder per Phone row that has a non-empty number, in cursor order. These become the rows
	 * in mContent.
	 */
	private ArrayList<DisplayContactActivity.ContainerDataHolder> mDataList;
	private PopupWindow mPopWindows;
	/**
	 * Email and website rows collected during the cursor walk and turned into views in
	 * otherContent after it.
	 */
	private ArrayList<DisplayContactActivity.ItemValues> mItemValues;
	// 微信
	private RelativeLayout mBtnWXChat;
	private RelativeLayout mBtnWXFriend;
	/**
	 * -1 means no matching Data row was seen, and the chat button then does nothing. mWxCircleId
	 * works the same way for the friend button.
	 */
	private long mWxChatId = -1;
	private long mWxCircleId = -1;

	/**
	 * At most one progress dialog at a time; showWaitDlg dismisses any dialog still showing before
	 * it makes a new one.
	 */
	private ProgressDialog mDialog = null;

	// cheap call
	public static final int MSG_CHEAP_CALL_ACTIVE = 2004;

	/**
	 * Private, so getInstance is the only way in. The caller's ContactInfoActivity supplies the
	 * inflater and is the target of every view lookup and start call.
	 */
	private ActionContactsCenter(ContactInfoActivity context) {
		mActivity = context;
		mInflater = context.getLayoutInflater();
		clickListener = new ContactOnClickListener();
	}

	/**
	 * Returns a new instance on every call, so no state carries over between calls.
	 */
	public static ActionContactsCenter getInstance(ContactInfoActivity context) {
		return new ActionContactsCenter(context);
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * VISIBLE when mNumbers has at least one entry. GONE when it is null or empty.
	 */
	private int getViewibility() {
		if (mNumbers != null && mNumbers.size() != 0) {
			return View.VISIBLE;
		} else {
			return View.GONE;
		}

	}

	/**
	 * Stores only element 0 as the number to highlight, so the array must be non-null and
	 * non-empty. To affect the phone rows it must be called before contactOnCreate, because the
	 * rows are built there.
	 */
	public void getCallogNumber(String[] livePhoneNumber) {
		mCallNumber = livePhoneNumber[0];
	}

	/**
	 * Order matters here: mPreferenceUtil and mPhoneNumberArea must be set before initIpData,
	 * mNumbers before isInBlackList, and the lists reset and mDisplayName nulled before
	 * displayAllInfo. displayAllInfo fills mDisplayName, which setDisplayName then shows.
	 */
	@SuppressWarnings("unchecked")
	public void contactOnCreate(Intent intent) {
		mIntent = intent;
		throwCall = PreferenceUtil.getInstance(mActivity).getBoolean("isthrow_call", true);
		// The extra can be absent. A null list stays null; only an empty list triggers the
		// re-query below, which expects mContactID not to be -1.
		mRealCallLogIdList = (ArrayList<Long>) intent.getSerializableExtra("intent_flag_real_call_log_id");
		mPhoneNumberArea = PhoneNumberArea.getInstance(mActivity);
		mPreferenceUtil = PreferenceUtil.getInstance(mActivity);
		mContactID = intent.getLongExtra("ContactID", -1);
		if (mRealCallLogIdList != null && mRealCallLogIdList.size() == 0) {
			mRealCallLogIdList = queryCalllogIDByNumber(mContactID);
		}
		mAction = intent.getAction();
		mMainLayout = (RelativeLayout) mActivity.findViewById(R.id.display_main);
		mRingtoneTitle = (TextView) mActivity.findViewById(R.id.ring_title);
		mContent = (LinearLayout) mActivity.findViewById(R.id.views);
		otherContent = (LinearLayout) mActivity.findViewById(R.id.views_others);
		unClickableContent = (LinearLayout) mActivity.findViewById(R.id.unclickable_area);

		// 微信
		mContactPhoto = (ImageView) mActivity.getParent().findViewById(R.id.view_contact_photo);
		mBtnWXChat = (RelativeLayout) mActivity.findViewById(R.id.btn_weixin_chat);
		mBtnWXFriend = (RelativeLayout) mActivity.findViewById(R.id.btn_weixin_friend);
		mBtnWXChat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mWxChatId != -1) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/"
							+ mWxChatId));
					mActivity.startActivity(intent);
				}
			}
		});
		mBtnWXFriend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mWxCircleId != -1) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/"
							+ mWxCircleId));
					mActivity.startActivity(intent);
				}
			}
		});

		// Must come before isInBlackList, whose background task iterates mNumbers.
		mNumbers = queryNumber(mContactID);
		mAddBlackBtn = (Button) mActivity.findViewById(R.id.add_to_blacklist);
		mAddBlackBtn.setVisibility(View.VISIBLE);
		mAddBlackBtn.setOnClickListener(clickListener);
		// Runs asynchronously. Until onPostExecute sets isClick back to true, the blacklist button
		// keeps its layout text and blocks repeat taps.
		isInBlackList();
		mEditButton = (Button) mActivity.findViewById(R.id.view_contact_title_edit);
		mEditButton.setOnClickListener(clickListener);
		mCreateSCBtn = (Button) mActivity.findViewById(R.id.views_shortcut_btn);
		mCreateSCBtn.setOnClickListener(clickListener);
		View delete = mActivity.findViewById(R.id.views_delete);
		delete.setOnClickListener(clickListener);
		fenzhu = (LinearLayout) mActivity.findViewById(R.id.fenzhu);
		fenzhu.setOnClickListener(clickListener);
		fenzhuTitle = (TextView) mActivity.findViewById(R.id.fenzu_title);
		lingsheng = (LinearLayout) mActivity.findViewById(R.id.lingsheng);
		lingsheng.setOnClickListener(clickListener);
		// The share button, photo, name, position and company views are found in the parent
		// activity's layout, not in mActivity's.
		Button contactShare = (Button) mActivity.getParent().findViewById(R.id.view_contact_title_share);
		contactShare.setOnClickListener(clickListener);
		mPhoneNumbers = new ArrayList<String>();
		mDataList = new ArrayList<DisplayContactActivity.ContainerDataHolder>();
		mItemValues = new ArrayList<DisplayContactActivity.ItemValues>();
		// Cleared so that the StructuredName branch in displayAllInfo can take the first name it
		// sees.
		mDisplayName = null;

		// Must run before any phone row's IP action, since bindIpClick and showCallAction read the
		// flags and prefixes it sets.
		initIpData();
		displayAllInfo(mContactID);
		setDisplayName(mDisplayName);
	}

	// 激活后更新激活按钮
	public void updateCheapCallBtn() {

	}

	/**
	 * Clears the three row containers. For contactId -1 it stops there, leaving the screen empty.
	 * Otherwise it loads the photo, group, ringtone and every Data row, sorts the rows by
	 * mimetype, and only after the cursor is closed adds the phone and other rows with backgrounds
	 * chosen by position.
	 */
	private void displayAllInfo(long contactId) {
		mContent.removeAllViews();
		otherContent.removeAllViews();
		unClickableContent.removeAllViews();
		long startDisplay = System.currentTimeMillis();
		Log.d(TAG, "value: displayAllInfo start at");
		if (contactId != -1) {
			mDpiValue = mActivity.getResources().getDisplayMetrics().densityDpi;
			// The raw contact id is needed before getContactsGroupName, which filters on it, and
			// before mRowLookupUri, which getRing reads.
			mRawContactId = ContactsUtils.queryForRawContactId(mActivity.getContentResolver(), contactId);
			Uri mRowContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, mRawContactId);
			mRowLookupUri = RawContacts.getContactLookupUri(mActivity.getContentResolver(), mRowContactUri);

			Bitmap bitmap = ContactsDBReader.getPhotoByContactId(mActivity, contactId);
			if (bitmap == null) {
				mContactPhoto.setImageResource(R.drawable.contact_photo);
			} else {
				mContactPhoto.setImageBitmap(bitmap);
			}

			mContactPhoto.setEnabled(true);

			Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			contactUri = uri;
			methodUri = Uri.withAppendedPath(uri, android.provider.ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
			mContactUri = uri;

			// Called twice, so the group membership is queried twice. A null result (no rows, no
			// group map, or an SQLException) shows R.string.non_group.
			if (getContactsGroupName() == null) {
				fenzhuTitle.setText(mActivity.getResources().getString(R.string.non_group));
			} else {
				fenzhuTitle.setText(getContactsGroupName().toString());
			}

			// Must come before getRing, which returns null while mLookupUri is null.
			String lastPath = uri.getLastPathSegment();
			if (!"contacts".equals(lastPath)) {
				mLookupUri = uri;
			}

			// getRing returns display text, not a URI: a ringtone title, R.string.moren, or the
			// raw stored value.
			mCustomRingtone = getRing();
			mRingtoneTitle.setText(mCustomRingtone);

			// If the query throws IllegalArgumentException the cursor stays null, no rows are
			// built, and mDisplayName is left for setDisplayName's fallback.
			Cursor cresoler = null;
			try {
				cresoler = mActivity.getContentResolver().query(methodUri, ContactsDBReader.DATA_PROJECTION, null, null,
						null);
			} catch (IllegalArgumentException e) {
				if (cresoler != null) {
					cresoler.close();
				}
			}
			long endDisplay = System.currentTimeMillis() - startDisplay;
			Log.d(TAG, "value: displayAllInfo end at : " + endDisplay);
			if (cresoler != null) {
				while (cresoler.moveToNext()) {
					DisplayContactActivity.ItemValues itemValues = new DisplayContactActivity.ItemValues();

					// Inflated for every Data row, but only the nickname, IM, postal and note
					// branches use it.
					View contactItem = mInflater.inflate(R.layout.view_contact_item, null);

					String mime = cresoler.getString(cresoler.getColumnIndex(Data.MIMETYPE));

					if (android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
						final DisplayContactActivity.ContainerDataHolder dataholder = new DisplayContactActivity.ContainerDataHolder();

						int typeColumn = cresoler
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE);
						int type = cresoler.getInt(typeColumn);
						String labelColumn = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.LABEL));
						String number = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Added before the emptiness check, so mPhoneNumbers can count rows that
						// get no view.
						mPhoneNumbers.add(number);
						dataholder.phoneNumber = number;
						final String phoneLabel = android.provider.ContactsContract.CommonDataKinds.Phone
								.getTypeLabel(mActivity.getResources(), type, labelColumn).toString();

						// 这里输出号码对应的区域
						PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(mActivity);
						String area = phoneNumberArea.getArea(number, true);
						// The label comes first and the area follows in parentheses. For example
						// label "Mobile" with area "A" gives "Mobile(A)", and an empty label gives
						// "(A)". A label equal to "null" in any case is skipped.
						if (!StringUtil.isEmpty(number)) {
							StringBuffer sb = new StringBuffer();
							if (!"null".equalsIgnoreCase(phoneLabel) && !StringUtil.isEmpty(phoneLabel)) {
								sb.append(phoneLabel);
							}
							if (!StringUtil.isEmpty(area)) {
								sb.append("(").append(area).append(")");
							}
							dataholder.phoneType = sb.toString();
							mDataList.add(dataholder);
						}
					} else if (android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
						String email = cresoler.getString(cresoler
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.DATA));

						int typeColumn = cresoler
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.TYPE);
						int type = cresoler.getInt(typeColumn);

						String labelColumn = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.LABEL));
						String labetName = android.provider.ContactsContract.CommonDataKinds.Email.getTypeLabel(
								mActivity.getResources(), type, labelColumn).toString();
						itemValues.mime = mime;
						itemValues.phoneLable = labetName;
						itemValues.phoneValues = email;
						mItemValues.add(itemValues);
					} else if (android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
						String url = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Website.URL));
						CharSequence websiteLabel = mActivity.getString(R.string.websiteLabelsGroup);
						PackageManager pm = mActivity.getPackageManager();
						Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						boolean hasHandler = pm.resolveActivity(testIntent, 0) != null;
						if (!hasHandler) {
							url = "http://" + url;
						}
						itemValues.mime = mime;
						itemValues.phoneLable = websiteLabel.toString();
						itemValues.phoneValues = url;
						mItemValues.add(itemValues);
					} else if (android.provider.ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
							.equals(mime)) {
						// Nickname, IM and note rows go into unClickableContent with a plain
						// background and no click listener, and only when their value is
						// non-empty.
						String nickName = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Nickname.NAME));
						if (!StringUtil.isEmpty(nickName)) {
							setText(contactItem, R.id.item_label, "昵称");
							setText(contactItem, R.id.item_value, nickName);
							contactItem.setBackgroundResource(R.drawable.list_bg_normal);
							unClickableContent.addView(contactItem);
						}
					} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
						String im = cresoler.getString(cresoler.getColumnIndex(CommonDataKinds.Im.DATA));
						if (!StringUtil.isEmpty(im)) {
							int protocol = cresoler.getInt(cresoler.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
							String labetName = cresoler.getString(cresoler.getColumnIndex(CommonDataKinds.Im.LABEL));
							String lable = CommonDataKinds.Im.getProtocolLabel(mActivity.getResources(), protocol,
									labetName).toString();
							setText(contactItem, R.id.item_label, lable);
							setText(contactItem, R.id.item_value, im);
							contactItem.setBackgroundResource(R.drawable.list_bg_normal);
							unClickableContent.addView(contactItem);
						}
					} else if (android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
							.equals(mime)) {
						// setAddressView clears views_address before adding, so when a contact has
						// several postal rows only the last one in cursor order stays visible.
						String formattedAddres = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

						int typeColumn = cresoler
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
						int type = cresoler.getInt(typeColumn);
						String labelColumn = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
						String typeLabel = android.provider.ContactsContract.CommonDataKinds.StructuredPostal
								.getTypeLabel(mActivity.getResources(), type, labelColumn).toString();
						setAddressView(contactItem, typeLabel, formattedAddres, mime);
					} else if (android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
							.equals(mime)) {

						// Writes straight to the parent's header views. When there are several
						// organization rows, the last one read wins.
						String company = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY));
						String position = cresoler
								.getString(cresoler
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.TITLE));
						mPositon = (TextView) mActivity.getParent().findViewById(R.id.view_contact_position);
						mPositon.setText(position);
						mPositon.setVisibility(View.VISIBLE);

						mCompany = (TextView) mActivity.getParent().findViewById(R.id.view_contact_company);
						mCompany.setText(company);
						mCompany.setVisibility(View.VISIBLE);
					} else if (android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
						String noteValue = cresoler.getString(cresoler
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Note.NOTE));
						if (!StringUtil.isEmpty(noteValue)) {
							setText(contactItem, R.id.item_label, mActivity.getResources().getText(R.string.strings_generic_note_txt));
							setText(contactItem, R.id.item_value, noteValue);
							contactItem.setBackgroundResource(R.drawable.list_bg_normal);
							unClickableContent.addView(contactItem);
						}
					} else if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
						// Keeps the first non-empty name and replaces it only when it is the
						// literal "无名称".
						if (StringUtil.isEmpty(mDisplayName) || "无名称".equals(mDisplayName)) {
							mDisplayName = cresoler.getString(cresoler
									.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
						}
					} else if (WX_CHAT.equals(mime)) {
						// The Phone.DATA2 and DATA3 constants are used only as the generic
						// data2/data3 column names of this non-phone row.
						String wx_tag = cresoler.getString(cresoler
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
						String wx_type = cresoler.getString(cresoler
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));
						// Both literals must match before the button is shown. The row's own _id
						// becomes the chat target.
						if ("微信".equals(wx_tag) && "聊天".equals(wx_type)) {
							mBtnWXChat.setVisibility(View.VISIBLE);
							mWxChatId = cresoler.getLong(cresoler.getColumnIndex("_id"));
						}
					} else if (FRIEND_CRICLE.equals(mime)) {
						String wx_tag = cresoler.getString(cresoler
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
						String wx_type = cresoler.getString(cresoler
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));
						if ("微信".equals(wx_tag) && "朋友圈".equals(wx_type)) {
							mBtnWXFriend.setVisibility(View.VISIBLE);
							mWxCircleId = cresoler.getLong(cresoler.getColumnIndex("_id"));
						}
					}

					// 微信
					if (!cresoler.isNull(cresoler.getColumnIndex("data14"))) {
						// Applies to a row of any mimetype: a value like "wx_contact:42" is parsed
						// to 42 and overrides the chat id. If the text left after removing the
						// prefix is not a number, parseLong throws.
						String bhjl_wx_flag = cresoler.getString(cresoler.getColumnIndex("data14"));
						if (bhjl_wx_flag.contains("wx_contact:")) {
							long id = Long.parseLong(bhjl_wx_flag.replace("wx_contact:", ""));
							mBtnWXChat.setVisibility(View.VISIBLE);
							mWxChatId = id;
						}
					}

					// Same marker format as data14, but here it sets the friend button and
					// mWxCircleId.
					if (!cresoler.isNull(cresoler.getColumnIndex("data13"))) {
						String bhjl_wx_flag = cresoler.getString(cresoler.getColumnIndex("data13"));
						if (bhjl_wx_flag.contains("wx_contact:")) {
							long id = Long.parseLong(bhjl_wx_flag.replace("wx_contact:", ""));
							mBtnWXFriend.setVisibility(View.VISIBLE);
							mWxCircleId = id;
						}
					}
					// Runs after each row. Once any row has been read, mDisplayName is at least
					// R.string.unknown, so a StructuredName row that comes later replaces it only
					// if that text equals the literal checked above.
					if (StringUtil.isEmpty(mDisplayName)) {
						mDisplayName = mActivity.getString(R.string.unknown);
					}
				}
				// Closed before the views are added, because only the collected lists are used
				// from here on.
				cresoler.close();

				// A single row gets list_bg_normal. With three rows, rows 0, 1 and 2 get top,
				// middle and bottom.
				for (int i = 0; i < mDataList.size(); i++) {
					final View phoneContent = phoneItemViews(mDataList.get(i));
					if (mDataList.size() == 1) {
						phoneContent.setBackgroundResource(R.drawable.list_bg_normal);
					} else {
						if (i == 0) {// 头部
							phoneContent.setBackgroundResource(R.drawable.list_bg_top_normal);
						} else if (i == mDataList.size() - 1) {// 底部
							phoneContent.setBackgroundResource(R.drawable.list_bg_bottom_normal);
						} else {// 中部
							phoneContent.setBackgroundResource(R.drawable.list_bg_middle_normal);
						}
					}
					mContent.addView(phoneContent);
				}
				// Same positional rule for email and website rows, using a different set of
				// drawables.
				for (int i = 0; i < mItemValues.size(); i++) {
					final View othersView = otherItemViews(mItemValues.get(i));
					if (mItemValues.size() == 1) {
						othersView.setBackgroundResource(R.drawable.list_bg_sel);
					} else {
						if (i == 0) {
							othersView.setBackgroundResource(R.drawable.white_bar_top_bg);
						} else if (i == mItemValues.size() - 1) {
							othersView.setBackgroundResource(R.drawable.white_bar_bottom_bg);
						} else {
							othersView.setBackgroundResource(R.drawable.white_bar_center_bg);
						}
					}
					otherContent.addView(othersView);
				}
			}
		}
		long endDispalyFinish = System.currentTimeMillis() - startDisplay;
		Log.d(TAG, "value: displayAllInfo end2 at : " + endDispalyFinish);
	}

	/**
	 * The view and the mime tag carried on its label let ContactOnClickListener's default branch
	 * open a map query for the address.
	 */
	private void setAddressView(View view, String typeLabel, String formattedAddress, String mime) {
		LinearLayout addressContent = (LinearLayout) mActivity.findViewById(R.id.views_address);
		addressContent.removeAllViews();
		TextView labelText = setText(view, R.id.item_label, typeLabel);
		labelText.setTag(mime);
		setText(view, R.id.item_value, formattedAddress);
		view.setBackgroundResource(R.drawable.list_bg_normal);
		view.setOnClickListener(clickListener);
		addressContent.addView(view);
	}

	/**
	 * An empty or null name shows R.string.unknown.
	 */
	private void setDisplayName(String displayName) {
		TextView nameTextView = (TextView) mActivity.getParent().findViewById(R.id.view_contact_name);
		String name = displayName;
		if (StringUtil.isEmpty(name)) {
			name = mActivity.getString(R.string.unknown);
		}
		nameTextView.setText(name);
		nameTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * getRing reads column 0, the custom ringtone URI string.
	 */
	private static final String[] AGGREGATES_PROJECTION = new String[] { RawContacts.CUSTOM_RINGTONE,
			RawContacts.SEND_TO_VOICEMAIL };

	/**
	 * Returns null when mLookupUri is unset, R.string.moren when no custom ringtone is stored, the
	 * ringtone's title when RingtoneManager resolves it, and otherwise the stored URI string. The
	 * cursor is always closed in the finally block.
	 */
	private String getRing() {

		String customRingtone = null;

		if (mLookupUri != null) {
			Cursor ringCursor = mActivity.getContentResolver().query(mRowLookupUri, AGGREGATES_PROJECTION, null, null,
					null);
			try {
				if (ringCursor.moveToFirst()) {
					customRingtone = ringCursor.getString(0);

					if (customRingtone == null) {
						customRingtone = mActivity.getResources().getString(R.string.moren);
						return customRingtone;
					}
					// Converts the stored URI into the title that mRingtoneTitle shows.
					Uri ringtoneUri = Uri.parse(customRingtone);
					Ringtone ring = RingtoneManager.getRingtone(mActivity, ringtoneUri);
					if (ring != null) {
						customRingtone = ring.getTitle(mActivity);
					}
				}

			} finally {
				ringCursor.close();
			}
		}
		return customRingtone;
	}

	/**
	 * Only _ID is fetched, since both call-log queries collect ids alone.
	 */
	private static String[] CALL_LOG_PROJECTION = { CallLog.Calls._ID

	};

	/**
	 * Joins the titles of the raw contact's groups, looked up in ContactsDBReader.mGroupList by
	 * the DATA1 group id. Example: group ids for "A" and "B" give "A,B". An unknown id seen before
	 * any title yields R.string.non_group, and a title found later replaces it. No rows or a null
	 * map gives null.
	 */
	public StringBuilder getContactsGroupName() {
		Cursor c1 = null;
		StringBuilder groupString = null;
		try {
			c1 = mActivity.getContentResolver().query(methodUri, new String[] { Data.DATA1 },
					Data.RAW_CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "=? ",
					new String[] { String.valueOf(mRawContactId), GroupMembership.CONTENT_ITEM_TYPE }, null);
			// c1 is expected to be non-null here. The finally block closes it on every path,
			// including the SQLException return.
			while (c1.moveToNext()) {
				String group_id = c1.getString(c1.getColumnIndex(Data.DATA1));
				HashMap<String, ContactsDBReader.GroupInfo> groups = ContactsDBReader.mGroupList;
				if (groups != null) {
					ContactsDBReader.GroupInfo group;
					group = groups.get(group_id);
					String title;
					if (group != null) {
						title = group.mGroupTitle;
						if (!StringUtil.isEmpty(title)) {
							// A placeholder built from an unknown id is dropped as soon as a real
							// title appears.
							if (groupString == null || groupString.toString().equals(mActivity.getResources().getString(R.string.non_group))) {
								groupString = new StringBuilder();
							}
							groupString.append(title).append(",");
						}
					} else if (groupString == null) {
						// Only the first unknown id, seen while nothing has been collected, adds
						// the placeholder. Unknown ids seen after a title are skipped.
						groupString = new StringBuilder();
						groupString.append(mActivity.getResources().getString(R.string.non_group));
					}
				}
			}
			// Removes the trailing comma that each title adds. The placeholder has no comma and is
			// left alone.
			if (groupString != null) {
				if (!groupString.toString().equals(mActivity.getResources().getString(R.string.non_group))) {
					groupString.deleteCharAt(groupString.length() - 1);
				}
			}
		} catch (SQLException e) {
			return null;
		} finally {
			c1.close();
		}
		return groupString;
	}

	/**
	 * Returns the found TextView, or null if the id is not in the view. In that case nothing is
	 * set.
	 */
	private TextView setText(View view, int resourceId, CharSequence value) {
		TextView textView = (TextView) view.findViewById(resourceId);
		if (textView != null) {
			textView.setText(value);
		}
		return textView;
	}

	/**
	 * Inflates one phone row. mPhoneNumView, mIcon, mTvIcon and mContainerIcon are overwritten for
	 * every row, so after the loop they refer to the last row built. updataPhoneLabel writes to
	 * those fields and to every row already added to mContent.
	 */
	private View phoneItemViews(final DisplayContactActivity.ContainerDataHolder data) {
		// phoneItem and the other m-prefixed fields are reassigned for every row, and the
		// listeners capture data.
		View view = mInflater.inflate(R.layout.display_phone_list, null);
		phoneItem = view.findViewById(R.id.phone_item);
		mPhoneNumView = (TextView) view.findViewById(R.id.phone_num);

		// Both numbers go through the same cutPlus86Formatter call, so the comparison uses
		// matching forms. mCallNumber is rewritten on every row.
		String numTrueNum = data.phoneNumber;
		numTrueNum = PhoneNumberUtils.cutPlus86Formatter(numTrueNum);
		mCallNumber = PhoneNumberUtils.cutPlus86Formatter(mCallNumber);
		// The row whose number matches the number given to getCallogNumber gets a different text
		// color.
		if (!StringUtil.isEmpty(mCallNumber) && mCallNumber.equals(numTrueNum)) {
			mPhoneNumView.setTextColor(0xff00a5fa);
		} else {
			mPhoneNumView.setTextColor(0xff174b76);
		}

		mSmsView = (ImageView) view.findViewById(R.id.sms);

		mPhoneArea = (TextView) view.findViewById(R.id.phone_label);
		mPhoneArea.setTextColor(0xff174b76);

		mContainerArrow = (RelativeLayout) view.findViewById(R.id.container_arrow);
		mContainerArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCallAction(data.phoneNumber);
			}
		});

		// 新样式
		mIcon = (ImageView) view.findViewById(R.id.iv_icon_view);
		mTvIcon = (TextView) view.findViewById(R.id.icon_text);
		mContainerIcon = (RelativeLayout) view.findViewById(R.id.container_icon);
		mContainerIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the call_status value stored by setPhoneLabel. It is present because
				// updataPhoneLabel runs before the row is returned. 1 means IP dialing, 2 means
				// DXCallModel, and any other value does nothing.
				int status_tag = (Integer) v.getTag();
				iconOnClick(status_tag, data.phoneNumber);
			}

		});
		mSmsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 10003 is set on the parent before SMS, dial and IP calls.
				mActivity.getParent().setResult(10003);
				CommonCodeUtil.launchSendMessage(mActivity, data.phoneNumber, null);
				updataPerson(data.phoneNumber);
			}
		});
		phoneItem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				confirmCopy(data.phoneNumber);
				return true;
			}
		});

		phoneItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getParent().setResult(10003);
				CommonCodeUtil.launchCallByNumber(mActivity, data.phoneNumber);
				updataPerson(data.phoneNumber);
			}
		});
		// The row is not yet in mContent when updataPhoneLabel runs, so its icon is set through
		// the m-prefixed fields, which point at this row.
		mPhoneArea.setText(data.phoneType);
		mPhoneNumView.setText(data.phoneNumber);
		// 更新类型图标
		updataPhoneLabel();
		return view;
	}

	/**
	 * Opens a bottom popup anchored on mMainLayout. Picking IP or DX first stores call_status as 1
	 * or 2 and refreshes every row's icon, and only then dials, so later icon taps on this or any
	 * later screen reuse that mode.
	 */
	private void showCallAction(final String number) {

		View contentView = mInflater.inflate(R.layout.item_call_action_layout, null);
		mCallWindow = new PopupWindow(mActivity);
		// On PopupWindow, a background drawable is what lets the outside-touch and back-key
		// dismissal take effect.
		mCallWindow.setBackgroundDrawable(new BitmapDrawable());
		mCallWindow.setFocusable(true);
		mCallWindow.setTouchable(true);
		mCallWindow.setOutsideTouchable(true);
		mCallWindow.setContentView(contentView);
		mCallWindow.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		mCallWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		mCallWindow.setAnimationStyle(R.style.bottomStyle);
		Button ipcall = (Button) contentView.findViewById(R.id.btn_ip_call);
		// The IP option is hidden only when neither IP configuration has a prefix or a postfix.
		if (isIp1Empty && isIp2Empty) {
			ipcall.setVisibility(View.GONE);
		}
		Button dxCall = (Button) contentView.findViewById(R.id.btn_dx_call);
		Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		ipcall.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 选择ip拨出
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 1);
				updataPhoneLabel();
				bindIpClick(number);
			}
		});
		dxCall.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 2);
				updataPhoneLabel();
				DXCallModel mDXCall = new DXCallModel(mActivity);
				mDXCall.dxCall(number, mDisplayName, mContactID);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mCallWindow.dismiss();
			}
		});

		mCallWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
		mCallWindow.update();
	}

	/**
	 * Reads call_status, defaulting to 2, and applies it to the field row and to each row already
	 * in mContent. Returns the applied status.
	 */
	private int updataPhoneLabel() {
		int status = mPreferenceUtil.getInt("call_status", 2);
		setPhoneLabel(mIcon, mTvIcon, mContainerIcon, status);
		for (int i = 0; i < mContent.getChildCount(); i++) {
			View row = mContent.getChildAt(i);
			setPhoneLabel((ImageView) row.findViewById(R.id.iv_icon_view), (TextView) row.findViewById(R.id.icon_text),
					row.findViewById(R.id.container_icon), status);
		}
		return status;
	}

	/**
	 * Only 1 and 2 change the icon and text. The tag is set for any status, and iconOnClick later
	 * reads it.
	 */
	private void setPhoneLabel(ImageView icon, TextView tvIcon, View containerIcon, int status) {
		switch (status) {
		case 2:
			icon.setImageResource(R.drawable.fixed_line);
			tvIcon.setText("固话拨打");
			break;
		case 1:
			icon.setImageResource(R.drawable.ip_icon_normal);
			tvIcon.setText("IP拨打");
			break;
		}
		containerIcon.setTag(status);
	}

	/**
	 * Acts on 1 (bindIpClick) and 2 (DXCallModel with the screen's name and id); other values are
	 * ignored.
	 */
	private void iconOnClick(final int status_tag, final String number) {
		switch (status_tag) {
		case 1:
			bindIpClick(number);
			break;
		case 2:
			DXCallModel mDXCall = new DXCallModel(mActivity);
			mDXCall.dxCall(number, mDisplayName, mContactID);
			break;
		}
	}

	/**
	 * The mime tag on the label is what ContactOnClickListener's default branch uses to choose
	 * between email send and website open.
	 */
	private View otherItemViews(final DisplayContactActivity.ItemValues itemValues) {
		View otherView = mInflater.inflate(R.layout.view_contact_item, null);
		TextView labelText = setText(otherView, R.id.item_label, itemValues.phoneLable);
		labelText.setTag(itemValues.mime);
		setText(otherView, R.id.item_value, itemValues.phoneValues);
		otherView.setOnClickListener(clickListener);
		return otherView;
	}

	/**
	 * One instance is shared by the header buttons and the address and other rows. Views with a
	 * known id are handled by id; everything else falls through to the mime-tag dispatch.
	 */
	class ContactOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_contact_title_share:// 分享
				showBtnAlert();
				break;
			case R.id.view_contact_title_edit:// 编辑
				// At 120 or 160 dpi the standard ACTION_EDIT goes through the catch wrapper. Other
				// densities send the app's own edit action directly. Both start from the parent
				// with request code 30.
				if (mDpiValue == 120 || mDpiValue == 160) {
					if (mContactID != -1) {
						Intent startEditContactActivity = new Intent(Intent.ACTION_EDIT, mContactUri);
						startActivityForResultSafe(startEditContactActivity, 30);
					}
				} else {
					if (mContactID != -1) {
						Intent startEditContactActivity = new Intent("com.bririvia.bohaojingling.action.EDIT", mContactUri);
						mActivity.getParent().startActivityForResult(startEditContactActivity, 30);
					}
				}
				break;
			case R.id.lingsheng:// 铃声
				doPickRingtone();
				break;
			// Opens GroupOperationActivity with the name and the id as a string, using request
			// code 28 on mActivity.
			case R.id.fenzhu: {// 分组
				Intent intent = new Intent(mActivity, GroupOperationActivity.class);
				intent.putExtra("name", mDisplayName);
				intent.putExtra("contactId", String.valueOf(mContactID));
				mActivity.startActivityForResult(intent, 28);
				mActivity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.views_shortcut_btn:// 创建快捷方式
				// With more than one stored number, DisplayPhoneOperation opens with PhoneNumberOp
				// 10. With exactly one, the shortcut dialog opens straight away. With none,
				// nothing happens.
				if (mPhoneNumbers != null && mPhoneNumbers.size() > 1) {
					Intent intent2 = new Intent(mActivity, DisplayPhoneOperation.class);
					intent2.putExtra("ContactName", mDisplayName);
					intent2.putExtra("ContactID", mContactID);
					intent2.putExtra("PhoneNumberOp", 10);
					mActivity.startActivity(intent2);
				} else if (mPhoneNumbers != null && mPhoneNumbers.size() == 1) {
					String number = mPhoneNumbers.get(0);
					ContactInfoActivity.shortCutDialog(number, mDisplayName, mContactID, mActivity, false);
				}
				break;
			case R.id.add_to_blacklist:
				// 判断标识,直到数据查询结束再赋值
				if (isClick) {
					// Blocks further taps until isInBlackList's onPostExecute sets the flag back
					// to true.
					isClick = false;
					addToBlackList();
				}
				break;
			case R.id.views_delete:
				break;
			default:
				// Rows built by otherItemViews and setAddressView are LinearLayouts with no id, so
				// they land here and are told apart by the mime tag on their label.
				if (v instanceof LinearLayout) {
					TextView labelText = (TextView) v.findViewById(R.id.item_label);
					TextView valueText = (TextView) v.findViewById(R.id.item_value);
					if (labelText != null) {
						String mime = (String) labelText.getTag();
						if (android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
								.equals(mime)) {
							String url = valueText.getText().toString();
							Intent mapIntent = new Intent(Intent.ACTION_VIEW);
							// The address text is URI-encoded into a geo:0,0?q= search and offered
							// through a chooser.
							Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(url));
							mapIntent.setData(uri);
							mActivity.startActivity(Intent.createChooser(mapIntent, "Sample"));
						} else if (android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
								.equals(mime)) {
							String url = valueText.getText().toString();
							ContactInfoActivity.go2Url(mActivity, url);
						} else if (android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
								.equals(mime)) {
							String email = valueText.getText().toString();
							String content = mActivity.getResources().getString(R.string.email_content);
							String[] emailReciver = new String[] { email };
							// Sends plain text with R.string.email_content as the body and this
							// address as the only recipient.
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
							intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
							intent.setType("text/plain");
							mActivity.startActivity(intent);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Set alongside contactUri in displayAllInfo and used by the edit actions.
	 */
	private Uri mContactUri;

	/**
	 * Starts from the parent. If no activity handles the intent, a long toast with
	 * R.string.activity_not_found is shown instead of letting the exception through.
	 */
	private void startActivityForResultSafe(Intent startEditContactActivity, int id) {
		try {
			mActivity.getParent().startActivityForResult(startEditContactActivity, id);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.activity_not_found), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the system picker with Default shown, Silent hidden and DRM ringtones included. The
	 * result goes to the parent under PICK_RING.
	 */
	private void doPickRingtone() {

		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Allow user to pick 'Default'
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		// Show only ringtones
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Don't show 'Silent'
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		// Allow user to pick DRM ringtone
		intent.putExtra("android.intent.extra.ringtone.INCLUDE_DRM", true);
		// mCustomRingtone holds getRing's display text and is parsed as a URI. If RingtoneManager
		// returns no ringtone for it, or the field is null, the default ringtone URI is
		// preselected.
		Uri existingUri = null;
		if (mCustomRingtone != null) {
			Uri uri = Uri.parse(mCustomRingtone);
			Ringtone ring = RingtoneManager.getRingtone(mActivity, uri);
			if (ring != null) {
				existingUri = uri;
			} else {
				existingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		else {
			existingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
		mActivity.getParent().startActivityForResult(intent, PICK_RING);
	}

	/**
	 * Any dialog still showing is dismissed first, so only one stays open. The new one cannot be
	 * cancelled by the user and closes only through dismissWaitDlg.
	 */
	private void showWaitDlg(String title) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}

		mDialog = new ProgressDialog(mActivity);
		mDialog.setTitle(title);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	private void dismissWaitDlg() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Sort order for both call-log queries, newest first.
	 */
	private static final String CALLS_CALLDATE = "date DESC";

	/**
	 * Matches each number as a suffix using LIKE '%<number>', newest first. Ids from all
	 * numbers are collected, so one call can match more than one number.
	 */
	private ArrayList<Long> queryCalllogIDById(long contactID) {
		ArrayList<Long> callLogIDList = new ArrayList<Long>();
		// queryNumber returns null for -1, so contactID must be a real id here.
		ArrayList<String> numberList = queryNumber(contactID);
		for (String number : numberList) {
			Cursor cursor = null;
			try {
				Log.d(TAG, "phone number is " + number);
				cursor = mActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
						CallLog.Calls.NUMBER + " like ?", new String[] { "%" + number }, CALLS_CALLDATE);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						int idcolumn = cursor.getColumnIndex(CallLog.Calls._ID);
						long calllogID = cursor.getLong(idcolumn);
						callLogIDList.add(calllogID);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return callLogIDList;
	}

	/**
	 * Reuses the add-contact menu layout, renames its buttons for sharing and shows the
	 * share-to-chat button. The popup is anchored to the bottom of mMainLayout, like
	 * showCallAction's.
	 */
	private void showBtnAlert() {
		View contentView = mInflater.inflate(R.layout.alert_dialog_menu_layout, null);
		Button add_contacts_by_manual = (Button) contentView.findViewById(R.id.btn_add_contacts_by_manual);
		Button shake_to_add = (Button) contentView.findViewById(R.id.btn_shake_to_add);
		Button scan_to_add = (Button) contentView.findViewById(R.id.btn_scan_to_add);
		Button btnShareToWX = (Button) contentView.findViewById(R.id.btn_share_to_wx);
		btnShareToWX.setVisibility(View.VISIBLE);
		((TextView) contentView.findViewById(R.id.text_create)).setText("分享此名片");
		add_contacts_by_manual.setText("用短信发送");
		shake_to_add.setText("对面摇一摇");
		scan_to_add.setText("生成二维码名片");

		// Read from the intent that opened this screen and passed unchanged to YaoyiyaoActivity;
		// -1 when absent.
		final int flag = mIntent.getIntExtra("yaoyiyao", -1);
		mPopWindows = new PopupWindow(mActivity);
		mPopWindows.setBackgroundDrawable(new BitmapDrawable());
		mPopWindows.setFocusable(true);
		mPopWindows.setTouchable(true);
		mPopWindows.setOutsideTouchable(true);
		mPopWindows.setContentView(contentView);
		mPopWindows.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		mPopWindows.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopWindows.setAnimationStyle(R.style.bottomStyle);
		add_contacts_by_manual.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "click_share_sms");
				// 用短信发送
				mPopWindows.dismiss();
				// Returns result code 1 and the contact name and id in setResultIntent's intent,
				// then finishes the parent.
				mActivity.getParent().setResult(1, setResultIntent());
				mActivity.getParent().finish();
			}
		});
		shake_to_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "click_share_shake");
				// 对面摇一摇
				mPopWindows.dismiss();
				Intent yaoyiyao = new Intent(mActivity.getParent(), YaoyiyaoActivity.class);
				yaoyiyao.putExtra("yaoyiyao", flag);
				yaoyiyao.putExtra("contactId", mContactID);
				// Started from the parent with request code 101.
				mActivity.getParent().startActivityForResult(yaoyiyao, 101);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		scan_to_add.setOnClickListener(new OnClickListener() {
			// 生成二维码名片
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "click_share_dimension_code");
				mPopWindows.dismiss();
				if (mContactID != -1) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactID);
					// isStart true makes showContactAsBarcode start EncodeActivity itself.
					showContactAsBarcode(uri, mContactID,true);
				}

			}
		});
		
		// 分享名片到微信
		btnShareToWX.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mPopWindows.dismiss();
				if (mContactID != -1) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactID);
					// With isStart false the intent is only built. It is null when the contact
					// query fails or finds no row, and WxCenter receives it either way.
					Intent datas = showContactAsBarcode(uri, mContactID,false);
					WxCenter center = new WxCenter(mActivity);
					center.sendToWX(datas,mActivity,mContactID);
				}
				
			}
		});
		Button cancle = (Button) contentView.findViewById(R.id.btn_cancel);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				mPopWindows.dismiss();
			}
		});

		mPopWindows.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
		mPopWindows.update();
	}

	/**
	 * Replaces each CR and LF with a space, so "a\r\nb" becomes "a  b". The input must be
	 * non-null; every caller checks for that first.
	 */
	private static String massageContactData(String data) {
		if (data.indexOf('\n') >= 0) {
			data = data.replace("\n", " ");
		}
		if (data.indexOf('\r') >= 0) {
			data = data.replace("\r", " ");
		}
		return data;
	}

	/**
	 * Fills a Bundle with contactId, name, numbers, the first postal address, emails, organization
	 * and website for an EncodeActivity QR intent. It starts the activity only when isStart is
	 * true. Returns null when uri is null, the query throws or returns null, or the contact row is
	 * missing.
	 */
	private Intent showContactAsBarcode(Uri uri, long contactId,boolean isStart) {
		if (uri == null) {
			return null;
		}

		ContentResolver resolver = mActivity.getContentResolver();

		// contactId goes in before any query, so it is present even in a bundle that has few other
		// fields.
		Bundle bundle = new Bundle();
		bundle.putLong("contactId", contactId);
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor == null) {
				return null;
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
				boolean hasPhone = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0;
				if (name != null && name.length() > 0) {
					bundle.putString(ContactsContract.Intents.Insert.NAME, massageContactData(name));
				}
				if (hasPhone) {
					// The id is concatenated into the selection. It comes from the contact row's
					// _ID column.
					Cursor phonesCursor = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + '=' + id, null,
							null);
					if (phonesCursor != null) {
						try {
							int foundPhone = 0;
							int foundPhoneType = 0;
							int phonesNumberColumn = phonesCursor.getColumnIndex(Phone.NUMBER);
							// Stops at Contents.PHONE_KEYS.length numbers. Both counters advance
							// on every row, even when the number is empty, so a number keeps its
							// row position: the second row always uses PHONE_KEYS[1].
							while (phonesCursor.moveToNext() && foundPhone < Contents.PHONE_KEYS.length) {
								String number = phonesCursor.getString(phonesNumberColumn);
								int typeColumn = phonesCursor.getInt(phonesCursor
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE));
								String labelColumn = phonesCursor
										.getString(phonesCursor
												.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.LABEL));
								String phoneLable = android.provider.ContactsContract.CommonDataKinds.Phone
										.getTypeLabel(mActivity.getResources(), typeColumn, labelColumn).toString();
								if (phoneLable != null && phoneLable.length() > 0) {
									bundle.putString(Contents.PHONE_TYPE_KEYS[foundPhoneType], phoneLable);
								}
								if (number != null && number.length() > 0) {
									bundle.putString(Contents.PHONE_KEYS[foundPhone], massageContactData(number));
								}
								foundPhone++;
								foundPhoneType++;
							}
						} finally {
							phonesCursor.close();
						}
					}
				}
				Cursor methodsCursor = resolver.query(
						android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
						android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + '=' + id, null,
						null);
				if (methodsCursor != null) {
					try {
						// Only the first postal row is read.
						if (methodsCursor.moveToNext()) {
							String data = methodsCursor
									.getString(methodsCursor
											.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
							if (data != null && data.length() > 0) {
								bundle.putString(ContactsContract.Intents.Insert.POSTAL, massageContactData(data));

							}
						}
					} finally {
						methodsCursor.close();
					}
				}

				Cursor emailCursor = resolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + '=' + id, null, null);
				if (emailCursor != null) {
					try {
						int foundEmail = 0;
						int foundEmailType = 0;
						int emailColumn = emailCursor.getColumnIndex(Email.DATA);
						// Stops at Contents.EMAIL_KEYS.length addresses.
						while (emailCursor.moveToNext() && foundEmail < Contents.EMAIL_KEYS.length) {
							String email = emailCursor.getString(emailColumn);

							int typeColumn = emailCursor.getInt(emailCursor
									.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.TYPE));
							String labetName = emailCursor
									.getString(emailCursor
											.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.LABEL));
							String labelColumn = android.provider.ContactsContract.CommonDataKinds.Email.getTypeLabel(
									mActivity.getResources(), typeColumn, labetName).toString();
							if (labelColumn != null && labelColumn.length() > 0) {
								bundle.putString(Contents.EMAIL_TYPE_KEYS[foundEmailType], labelColumn);
							}
							if (email != null && email.length() > 0) {
								bundle.putString(Contents.EMAIL_KEYS[foundEmail], massageContactData(email));
							}
							foundEmail++;
							foundEmailType++;
						}
					} finally {
						emailCursor.close();
					}
				}

				Uri methodUri = Uri.withAppendedPath(uri,
						android.provider.ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
				// Rows are read in cursor order, so a later organization or website row overwrites
				// the keys set by an earlier one. The website goes under the literal key
				// "URL_KEY".
				Cursor org = resolver.query(methodUri, ContactsDBReader.DATA_PROJECTION, null, null, null);
				if (org != null) {
					try {
						org.moveToPosition(-1);
						while (org.moveToNext()) {
							String mime = org.getString(org.getColumnIndex(Data.MIMETYPE));
							if (android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
									.equals(mime)) {

								String company = org
										.getString(org
												.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY));
								String position = org
										.getString(org
												.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.TITLE));
								// Company and title go in even when null, unlike the other fields.
								bundle.putString(ContactsContract.Intents.Insert.COMPANY, company);
								bundle.putString(ContactsContract.Intents.Insert.JOB_TITLE, position);
							} else if (android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
									.equals(mime)) {
								String url = org
										.getString(org
												.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Website.URL));

								bundle.putString("URL_KEY", url);
							}
						}
					} finally {
						org.close();
					}
				}
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
		Intent intent = new Intent(mActivity, EncodeActivity.class);
		intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
		intent.putExtra("ENCODE_DATA", bundle);
		// The screen's mDisplayName is sent separately from the bundle's Insert.NAME.
		intent.putExtra("name", mDisplayName);
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
		// USE_VCARD false tells EncodeActivity not to use the vCard form for this contact bundle.
		intent.putExtra("USE_VCARD", false);
		if (isStart) {
			mActivity.getParent().startActivity(intent);
		}
		return intent;
	}

	/**
	 * Asks before copying. Confirming puts the raw number on the clipboard, and cancel just closes
	 * the dialog.
	 */
	private void confirmCopy(final String phoneNumber) {
		new AlertDialog.Builder(mActivity).setMessage("是否复制当前号码？")
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The object behind the "clipboard" service can be used through the
						// android.text.ClipboardManager type.
						ClipboardManager cm = (ClipboardManager) mActivity.getSystemService("clipboard");
						cm.setText(phoneNumber);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * When both IP configurations are set, SelectIPCallActivity chooses between them. With one
	 * set, it dials prefix + number + postfix; with none, it dials the number as is. The number
	 * first goes through replaceIpCall. A null number does nothing.
	 */
	private void bindIpClick(String phoneNum) {
		if (phoneNum != null) {
			String realPhoneNumber = mPhoneNumberArea.replaceIpCall(phoneNum);

			if (!isIp2Empty && !isIp1Empty) {
				Intent intent = new Intent(mActivity, SelectIPCallActivity.class);
				intent.putExtra("phone_num", realPhoneNumber);
				intent.putExtra("ip_call", mIpcall);
				intent.putExtra("ip_call2", mIpcall2);
				intent.putExtra("ip_call_postfix", mIpPostfix);
				intent.putExtra("ip_call_postfix2", mIpPostfix2);
				mActivity.startActivity(intent);
			} else if (!isIp1Empty) {
				// Example: prefix "9", number "5551234", postfix "#" dial "95551234#".
				String ipNumber = mIpcall + realPhoneNumber + mIpPostfix;
				CommonCodeUtil.launchCallByNumber(mActivity, ipNumber);
			} else if (!isIp2Empty) {
				String ipNumber2 = mIpcall2 + realPhoneNumber + mIpPostfix2;
				CommonCodeUtil.launchCallByNumber(mActivity, ipNumber2);
			} else {
				CommonCodeUtil.launchCallByNumber(mActivity, realPhoneNumber);
			}

			// Runs after dialing is started, so the dialed number moves to the front of the cached
			// person record.
			updataPerson(phoneNum);
			mActivity.getParent().setResult(10003);
		}
	}

	/**
	 * Loads both IP configurations from preferences and trims them. The first prefix falls back to
	 * PhoneNumberArea.getIpcallNum(null) when unset, and that value must be non-null, because trim
	 * is called on it.
	 */
	private void initIpData() {
		String ip1 = mPreferenceUtil.getString("ip_call", null);
		String ipPostfix1 = mPreferenceUtil.getString("ip_call_postfix", "");

		if (ip1 == null) {
			ip1 = mPhoneNumberArea.getIpcallNum(null);
		}

		mIpcall = ip1.trim();
		mIpPostfix = ipPostfix1.trim();
		// A configuration counts as set when either its prefix or its postfix is non-empty, so a
		// postfix alone enables IP dialing.
		isIp1Empty = StringUtil.isEmpty(mIpcall) && StringUtil.isEmpty(mIpPostfix);

		// The second configuration has no fallback; a missing value reads as "".
		String ip2 = mPreferenceUtil.getString("ip_call2", "");
		String ipPostfix2 = mPreferenceUtil.getString("ip_call_postfix2", "");
		mIpcall2 = ip2.trim();
		mIpPostfix2 = ipPostfix2.trim();
		isIp2Empty = StringUtil.isEmpty(mIpcall2) && StringUtil.isEmpty(mIpPostfix2) ? true : false;
	}

	/**
	 * Rebuilds the cached Person for mContactID as a ContactInPersist and saves it in place of the
	 * old entry. Nothing happens when no person is cached.
	 */
	private void updataPerson(String num) {
		Addressbook.Person person = mPreferenceUtil.getPerson(mContactID);
		if (person != null) {
			PinyinSearch.ContactInPersist contact = new PinyinSearch.ContactInPersist();
			contact.fuzzyString = person.getFuzzyString();
			List<Addressbook.Person.PhoneNumber> phoneNumber = person.getPhoneList();
			if (phoneNumber != null) {
				contact.phoneNumber = new ArrayList<String>();
				for (Addressbook.Person.PhoneNumber phoneNumberElement : phoneNumber) {
					if (phoneNumberElement != null) {

						contact.phoneNumber.add(phoneNumberElement.getNumber());
					}
				}
			}

			// Moves the dialed number to the front. For example [A, B] with B dialed becomes [B,
			// A]. A number not in the list leaves it unchanged.
			if (contact.phoneNumber.remove(num)) {
				contact.phoneNumber.add(0, num);
			}

			List<Addressbook.Person.PhoneNumberArea> phoneNumberAreaList = person.getPhoneNumberAreaList();
			if (phoneNumberAreaList != null) {
				contact.phoneNumberArea = new ArrayList<String>();
				for (Addressbook.Person.PhoneNumberArea phoneNumberAreaElement : phoneNumberAreaList) {
					if (phoneNumberAreaElement != null) {
						contact.phoneNumberArea.add(phoneNumberAreaElement.getArea());
					}
				}
			}

			contact.organization = person.getOrganization();
			List<Addressbook.Person.GroupIdSet> groupIdSet = person.getGroupIdSetList();
			if (groupIdSet != null) {
				contact.groupIdSet = new HashSet<Long>();
				for (Addressbook.Person.GroupIdSet groupId : groupIdSet) {
					if (groupId != null) {
						contact.groupIdSet.add(groupId.getGroupId());
					}
				}
			}
			contact.email = person.getEmail();
			contact.fullName = person.getDisplayName();
			contact.photoId = person.getPhotoId();
			contact.rawId = person.getRawId();
			contact.version = person.getVersion();

			// The old entry is deleted first and the rebuilt one is then saved under the same id.
			mPreferenceUtil.deletePerson(mContactID);
			mPreferenceUtil.savePerson(mContactID, contact);
		}
	}

	/**
	 * Returns null for id -1; otherwise returns the contact's numbers without separators
	 * (android.telephony.PhoneNumberUtils.stripSeparators).
	 */
	private ArrayList<String> queryNumber(long id) {
		// null, not an empty list, signals id -1, so callers that iterate the result need a real
		// id.
		ArrayList<String> phoneNumber = null;
		if (id != -1) {
			phoneNumber = new ArrayList<String>();
			ArrayList<String> phoneNumbers = ContactsDBReader.getContactNumbers(mActivity.getContentResolver(),
					String.valueOf(id));
			for (String num : phoneNumbers) {
				phoneNumber.add(android.telephony.PhoneNumberUtils.stripSeparators(num));
			}
		}
		return phoneNumber;
	}

	/**
	 * Unlike queryCalllogIDById, this matches the number exactly after replaceIpCall. Ids are
	 * grouped by number in queryNumber's order, newest first within each number.
	 */
	private ArrayList<Long> queryCalllogIDByNumber(long contactID) {
		ArrayList<String> numberList = queryNumber(contactID);
		ArrayList<Long> callLogIDList = new ArrayList<Long>();
		for (String number : numberList) {
			Cursor cursor = null;
			try {
				// The stored number goes through replaceIpCall before the query, so the lookup
				// uses the form that replaceIpCall returns.
				String realNumber = PhoneNumberArea.getInstance(mActivity).replaceIpCall(number);
				cursor = mActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
						CallLog.Calls.NUMBER + "=?", new String[] { String.valueOf(realNumber) }, CALLS_CALLDATE);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						int idcolumn = cursor.getColumnIndex(CallLog.Calls._ID);
						long calllogID = cursor.getLong(idcolumn);
						callLogIDList.add(calllogID);

					} while (cursor.moveToNext());

				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return callLogIDList;
	}

	/**
	 * The result the parent returns for SMS sharing: action ACTION_CONTACT with the contact's name
	 * and id.
	 */
	private Intent setResultIntent() {
		Intent intent = new Intent();
		intent.setAction("com.bririvia.bohaojingling.ACTION_CONTACT");
		intent.putExtra("ContactName", mDisplayName);
		intent.putExtra("ContactID", mContactID);
		return intent;
	}

	/**
	 * 检测当前联系人是否在黑名单内 *
	 */

	private void isInBlackList() {
		// Runs the provider queries off the UI thread and applies the result in onPostExecute,
		// which changes the button text and color, sets isInBlackListFlag, and re-enables taps.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// With no numbers (id -1) the contact reads as not blacklisted.
				if (mNumbers == null) {
					return false;
				}
				for (String callLogNum : mNumbers) {
					Cursor cursor = mActivity.getContentResolver().query(ContactsSearchDB.CommunicationRule.CONTENT_URI,
							new String[] { "phone_number", "pattern" },
							"phone_number = ?", new String[] { callLogNum }, null);
					try {
						if (cursor != null) {
							while (cursor.moveToNext()) {
								String mes = cursor.getString(0);
								Log.d(TAG, "the phonenumber is " + mes);
								int pattern = cursor.getInt(1);
								// Only rows whose pattern has bit 0x10, 0x04 or 0x40 set count.
								// For example a pattern of 0x14 counts and 0x01 is skipped. The
								// first counting row ends the whole search.
								if ((pattern & 0x10) != 0
										|| (pattern & 4) != 0
										|| (pattern & 0x40) != 0) {
									// The selection already requires phone_number to equal
									// callLogNum, so this comparison holds for any row the query
									// returns.
									return callLogNum.equals(mes);
								}
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}

					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Red text with R.string.moveout_from_blacklist when blacklisted; black text with
				// R.string.move_to_blacklist otherwise.
				if (result) {
					mAddBlackBtn.setTextColor(0xffff0000);
					mAddBlackBtn.setText(mActivity.getString(R.string.moveout_from_blacklist));
					isInBlackListFlag = true;
				} else {
					mAddBlackBtn.setTextColor(0xff000000);
					mAddBlackBtn.setText(mActivity.getString(R.string.move_to_blacklist));
					isInBlackListFlag = false;
				}
				// Releases the tap guard that ContactOnClickListener set before calling
				// addToBlackList.
				isClick = true;
			}

		}.execute();
	}

	/**
	 * 将联系人加入或移出黑名单 *
	 */
	private void addToBlackList() {
		// Uses the flag from the last background check. The toast is shown before the rules are
		// changed, and isInBlackList then re-reads the state.
		String blackName;
		if (isInBlackListFlag) {
			blackName = mDisplayName;
			Toast.makeText(mActivity, "已经将" + blackName + "移出黑名单!", Toast.LENGTH_SHORT).show();
			// Removes the rule for each stripped number, matched with the display name.
			for (String number : mNumbers) {
				ContactsDBReader.deleteCommunicationRule(mActivity.getContentResolver(), number, blackName);
			}
		} else {
			blackName = mDisplayName;
			Toast.makeText(mActivity, "已经将" + blackName + "添加至黑名单!", Toast.LENGTH_SHORT).show();
			// Inserts rules for all numbers in a single call, passing -1L and true.
			ContactsDBReader
					.insertCommunicationRule(mActivity.getContentResolver(), mNumbers, -1L, blackName, true);
			// Adding a contact to the blacklist also stores "blockmode" as 2.
			mPreferenceUtil.save("blockmode", 2);
		}
		// Re-reads the state so the button text and isInBlackListFlag match the new rules, and
		// re-enables the button when it finishes.
		isInBlackList();
	}
}
