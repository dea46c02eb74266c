/*
 * Shows one contact's detail page as a child of a parent activity, whose intent, header views and
 * result this class uses through getParent(). The parent intent's action picks the data path: a
 * contact id is loaded off-thread and handed back through mHandler, a call-log entry is resolved
 * first by ActionCalllogCenter, and the card and cloud actions take other paths. Once a
 * ContactInfo arrives, updataViews rebuilds every section, and updataPhoneItem sets mPhoneNumbers,
 * which the shortcut, blacklist and shake actions read afterwards. Each phone row dials with one
 * of three modes, stored as the "call_status" preference and switched from a bottom popup. Dialing
 * moves the chosen number to the front of the Person kept in preferences.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.DataBin.ContactInfo;
import com.bririvia.bohaojingling.adapter.ActionCalllogCenter;
import com.bririvia.bohaojingling.adapter.ActionCloudContactsCenter;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.dimensionCode.encode.EncodeActivity;
import com.bririvia.bohaojingling.engine.AyncGetContactInfo;
import com.bririvia.bohaojingling.engine.GetContactInfo;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PhoneNumberUtils;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WxCenter;
import com.bririvia.bohaojingling.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Most header views (name, photo, company, position, status, title, share button) live in the
 * parent's layout and are found through getParent(). Results and finishing also go through the
 * parent, so the parent must exist whenever this activity runs.
 */
public class ContactInfoActivity extends Activity implements OnClickListener{
	public final static String PHONE_NUMBER_ARR = "phone_number_arr";
	public final static String PHONE_NUMBER = "phone_num";
	public final static String CLOUD_CONTACT_ID = "cloud_contact_id";
	public static final int YAO = 101;//跳转到摇一摇的requestCode
	/**
	 * Request code for the ringtone picker. The picker is started by the parent, and
	 * onActivityResult here matches against this value.
	 */
	private static int PICK_RING = 3125;
	/**
	 * -1 means no local contact. Phone rows, the status flag, edit, the QR code, sharing and
	 * call-log deletion are all skipped on -1. It comes from the "ContactID" extra, and the
	 * call-log action replaces it with the call-log center's id.
	 */
	long mContactID = -1;
	/**
	 * Holds the "yaoyiyao" extra, and only in the ACTION_MINGPIANTONG path. It stays -1 when the
	 * extra is absent.
	 */
	int flag = -1;

	private TextView mPositon;
	private TextView mCompany;
	private ImageView mContactPhoto;
	public String mAction;
	private Button mAddBlackBtn;
    private Intent mIntent;
    private LinearLayout mContentAddress, mContentEmail, mContentWebsites, mContent,unClickableContent;
    private RelativeLayout mContainerHelp;
    Context mContext;
    private ImageView mHelpChangeCall;
	private LayoutInflater mInflater;
	/**
	 * Last blacklist state shown on mAddBlackBtn. addToBlackList reads it to decide between
	 * removing and inserting rules.
	 */
	private boolean isInBlackListFlag;
	private ContactInfo mInfo;
	/**
	 * Copied from the loaded ContactInfo. saveData writes the ringtone only when this is set, so a
	 * ringtone picked before loading finishes is not stored.
	 */
	private Uri mRowLookupUri;

	//标题栏参数
	private TextView tvTitle;
	private TextView mBtnWxChat;
	private TextView mBtnWxFriend;

	//title上面的
	private Button mBtnShare;
	String mDisplayName;

	private BadgeView mBadgeView;
	private PopupWindow mPopWindows;
	private SendCardShakeListener mShaker;
	
	//IP 拨打前缀
	private PreferenceUtil mPreferenceUtil;
	private String mIpcall;
	private String mIpcall2;
	private String mIpPostfix;
	private String mIpPostfix2;
	private PhoneNumberArea mPhoneNumberArea;
	/**
	 * True when both the prefix and the postfix of the first IP configuration are blank.
	 * initIpData computes it, and the second flag below works the same way for the second
	 * configuration.
	 */
	private boolean isIp1Empty;
	private boolean isIp2Empty;
	/**
	 * Read from the "isthrow_call" preference, with true as the default. It gates the
	 * shake-to-call action in initShake.
	 */
	private boolean throwCall;
	/**
	 * Guards the blacklist button against a second tap. onClick clears it before addToBlackList,
	 * and updataBlackListState sets it again once the new state is shown.
	 */
	private boolean isClick = true;
	private RelativeLayout mContainerIcon;
	private ImageView mIcon;
	private TextView mTvIcon;
	private PopupWindow mCallWindow;
	private RelativeLayout mMainLayout;

	//我的名片
	private ActionCloudContactsCenter cloudCenter;
	private RelativeLayout mMainView;//main view
	private LinearLayout mLingsheng;
	private LinearLayout mFenzhu;
	private TextView mFenzhuTitle;
	private TextView mRingtoneTitle;
	
	/**
	 * Title of the last ringtone that still resolves, written by updateViewTitle.
	 */
	String mChangedRingtone;
	/**
	 * Receives the loaded contact. Message what 333 carries a ContactInfo in obj, which matches
	 * the message built for AyncGetContactInfo in onCreate and onActivityResult. Keeping it in
	 * mInfo lets the call-mode popup and the share button reuse it without loading again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 333: {
				mInfo = (ContactInfo) msg.obj;				
				updataViews(mInfo);
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Number passed in through getCallogNumber. getPhoneItemView normalises it with
	 * cutPlus86Formatter each time a row is built.
	 */
	private String mCallNumber;
	/**
	 * Ticks inside the call-mode popup. They are assigned only in showCallAction, so updataCheck
	 * and clearCheck can run only after that popup has been inflated.
	 */
	ImageView check_ip;
	ImageView check_dx;
	ImageView check_sc;
    /**
     * onActivityResult builds a new instance, with a fresh 333 message, for each reload instead of
     * reusing this one.
     */
    private AyncGetContactInfo mGetContactInfo;
	/**
	 * String URI of the picked ringtone, or null for the default. doPickRingtone preselects it in
	 * the picker.
	 */
	private String mCustomRingtone;
	private LinearLayout job_info;
	private TextView mStatusTv;
	/**
	 * Cloud status of this contact, null when not logged in or not found. showStateFlag shows the
	 * status text and badge only when it is non-null.
	 */
	private Integer mStatus;
	private String mStatusText;
	/**
	 * Never assigned in this class. The edit button compares it with 120 and 160 to choose the
	 * system editor, and any other value, including the default 0, takes the app's own edit
	 * action.
	 */
	public static int mDpiValue;
	
	/**
	 * Order matters here. initViews must run before getIntentData, because loading results and
	 * showShakeTitle write into the views found there. mAction, mContactID and mGetContactInfo
	 * must also be set before getIntentData dispatches on the action. The intent is read from the
	 * parent, not from this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_contact_info);
		mContext = this;
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		mPhoneNumberArea = PhoneNumberArea.getInstance(this);
		throwCall = PreferenceUtil.getInstance(this).getBoolean("isthrow_call", true);
		initViews();
		mIntent = getParent().getIntent();
		mAction = mIntent.getAction();
		mContactID = mIntent.getLongExtra("ContactID", -1L);
		mInflater = LayoutInflater.from(this);
		// What 333 ties the loader's result to the case in mHandler.handleMessage.
		mGetContactInfo = new AyncGetContactInfo(this, mHandler.obtainMessage(333));
		getIntentData(mIntent);
		showHelp();
		initIpData();
    }
	/**
	 * Views from this activity's layout and from the parent's are mixed here. The parent must
	 * already have set its content view, or the getParent() lookups return null.
	 */
	private void initViews() {
		mContainerHelp = (RelativeLayout) findViewById(R.id.container_help);
		// mMainLayout and mMainView point to the same display_main view. Both bottom popups anchor
		// to mMainLayout.
		mMainLayout = (RelativeLayout)findViewById(R.id.display_main);
		mMainView = (RelativeLayout)findViewById(R.id.display_main);
		mFenzhu =(LinearLayout)findViewById(R.id.fenzhu);
		mFenzhu.setOnClickListener(this);
		mFenzhuTitle = (TextView)findViewById(R.id.fenzu_title);
		mLingsheng = (LinearLayout) findViewById(R.id.lingsheng);
		mLingsheng.setOnClickListener(this);
		mRingtoneTitle = (TextView)findViewById(R.id.ring_title);
		mContainerHelp.setOnClickListener(this);
		mPositon = (TextView) getParent().findViewById(R.id.view_contact_position);
		mCompany = (TextView) getParent().findViewById(R.id.view_contact_company);
		mContactPhoto = (ImageView) getParent().findViewById(R.id.view_contact_photo);
		findViewById(R.id.views_delete).setOnClickListener(this);
		findViewById(R.id.view_contact_title_edit).setOnClickListener(this);
		findViewById(R.id.views_shortcut_btn).setOnClickListener(this);
		mAddBlackBtn = (Button) findViewById(R.id.add_to_blacklist);
		mAddBlackBtn.setVisibility(View.VISIBLE);
		mAddBlackBtn.setOnClickListener(this);
		//title
		mBtnShare = (Button) getParent().findViewById(R.id.view_contact_title_share);
		mBtnShare.setOnClickListener(this);
		
		//微信
		mBtnWxChat = (TextView) findViewById(R.id.btn_weixin_chat);
		mBtnWxFriend = (TextView) findViewById(R.id.btn_weixin_friend);
		mStatusTv =  (TextView) getParent().findViewById(R.id.state_view);
		mBtnWxChat.setOnClickListener(this);
		mBtnWxFriend.setOnClickListener(this);
		job_info = (LinearLayout)getParent().findViewById(R.id.job_info);
	}
    private ArrayList<String> mPhoneNumbers;
	/**
	 * mPhoneNumbers holds the numbers in display order for the shortcut, blacklist and shake
	 * actions. It stays null until updataPhoneItem runs with a valid contact id.
	 */
	private void initPhoneNumbers(ArrayList<String> numbers) {
		mPhoneNumbers=numbers;
	}
	
	/**
	 * Rebuilds every section from one ContactInfo. Each section empties its container first, so a
	 * second call after an edit reload does not duplicate rows.
	 */
	private void updataViews(ContactInfo contactInfo) {
		updataPhoneItem(contactInfo);//PhoneNumbers
		updataWebViews(contactInfo);//Websites
		updataAddressViews(contactInfo);//Address
		updataEmailViews(contactInfo);//Emails
		updataUnClickableViews(contactInfo);//Nicknames, Iims, Notes
		setTitleViews(contactInfo);
		setRingTongAndGroup(contactInfo.getRingtongName(),contactInfo.getGroupName());
		updataBlackListState(contactInfo.isInBlackList());
		mRowLookupUri = contactInfo.getRowLookupUri();
		setWxBtns(contactInfo);
	}
	private void setRingTongAndGroup(String ringName, String GroupName) {
		mRingtoneTitle.setText(ringName);
		mFenzhuTitle.setText(GroupName);
	}
	/**
	 * Status exists only for contacts with a local id. Without one, the status text is hidden but
	 * keeps its space, because INVISIBLE is used rather than GONE.
	 */
	private void setTitleViews(ContactInfo info) {
		setDisplayName(info.getName());
		setCompanyAndPosition(info);
		setContactPhoto(info.getPhoto());
		if(mContactID != -1){
			getStatusAndText(mContactID);
			showStateFlag();
		}else{
			mStatusTv.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Falls back to the contact_photo resource when there is no photo. showStateFlag may later
	 * replace the image with a copy that has a badge drawn on it.
	 */
	private void setContactPhoto(Bitmap photo) {
		if (photo == null) {
			mContactPhoto.setImageResource(R.drawable.contact_photo);
		} else {
			mContactPhoto.setImageBitmap(photo);
		}
		mContactPhoto.setEnabled(true);
	}
	/**
	 * Only the first company and the first position are shown. job_info is hidden only when both
	 * lists are null, so empty but non-null lists leave the row visible with its text unchanged.
	 */
	private void setCompanyAndPosition(ContactInfo info) {
		ArrayList<String> companys = info.getCompanys();
		ArrayList<String> positions = info.getPositions();
		if (companys != null && companys.size() > 0) {
			mCompany.setText(companys.get(0));
			mCompany.setVisibility(View.VISIBLE);
		}
		if (positions != null && positions.size() > 0) {
			mPositon.setText(positions.get(0));
			mPositon.setVisibility(View.VISIBLE);
		}
		if(companys==null && positions==null){
		job_info.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Empty names fall back to the unknown string. mDisplayName keeps the shown value, so toasts,
	 * shortcuts, the group screen and result intents all see the fallback too.
	 */
	private void setDisplayName(String name) {
		TextView nameText = (TextView) getParent().findViewById(R.id.view_contact_name);
		if (StringUtil.isEmpty(name)) {
			name = getString(R.string.unknown);
		}
		nameText.setText(name);
		nameText.setVisibility(View.VISIBLE);
		mDisplayName = name;
	}
	@SuppressWarnings("all")
	private void setWxBtns(ContactInfo info) {
		long wxChatId = info.getWxChatId();
		long wxFriendId = info.getWxFriendId();
		if (wxChatId != -1 && wxChatId != 0) {
			mBtnWxChat.setVisibility(View.VISIBLE);
			mBtnWxChat.setTag(wxChatId);
		}
		if (wxFriendId != -1 && wxFriendId != 0) {
			mBtnWxFriend.setVisibility(View.VISIBLE);
			mBtnWxFriend.setTag(wxFriendId);
		}
	}
	/**
	 * The number list comes from the Person persisted in preferences, not from ContactInfo, which
	 * only supplies labels keyed by number. A number missing from that map gets a null label,
	 * which shows as empty text. For id -1 nothing runs and mPhoneNumbers is left as it was.
	 */
	private void updataPhoneItem(ContactInfo contactInfo) {
		if (mContactID != -1) {
		mContent = (LinearLayout) findViewById(R.id.views);
		// Clearing the old rows is what makes reruns safe after the call mode changes.
		mContent.removeAllViews();

		LinearLayout contentNumber = mContent;
		String number;
		String label;
		Addressbook.Person person = mPreferenceUtil.getPerson(mContactID);
		ArrayList<String> numbers = new ArrayList<String>();
		
		HashMap<String, String> mapNumbers = contactInfo.getPhoneNumbers();
		if(person != null) {
			List<Addressbook.Person.PhoneNumber> phoneNumber = person.getPhoneList();
			if(phoneNumber != null && phoneNumber.size() > 0) {
				for (int i = 0; i < phoneNumber.size(); i++) {
					number = phoneNumber.get(i).getNumber();
					// The lookup is by exact string, so a number formatted differently in the two
					// sources gets no label.
					label = mapNumbers.get(number);
					numbers.add(number);
					contentNumber.addView(getPhoneItemView(number, label));
					// Dividers go only between rows. With 3 numbers, i=0 and i=1 add a line and
					// i=2 does not.
					if((i+1) != phoneNumber.size()){
						contentNumber.addView(addLine());
					}
				}
			}
		}
		// Replaces the list even when no Person is stored, leaving it empty rather than null.
		initPhoneNumbers(numbers);
		}
	}
	/**
	 * Light gray divider one dip high, spanning the row's width. DipToPixels keeps it at 1dp on
	 * every density.
	 */
	private View addLine() {
		View view = new View(this);
		view.setBackgroundColor(Color.LTGRAY);
		ViewGroup.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, AllDialogUtil.DipToPixels(this, 1));
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Every website gets the same fixed label. The website MIME type is tagged on the label so the
	 * default branch of onClick opens the value as a URL.
	 */
	private void updataWebViews(ContactInfo contactInfo) {
		mContentWebsites = (LinearLayout) findViewById(R.id.views_websites);
		mContentWebsites.removeAllViews();
		ArrayList<String> websites = contactInfo.getWebsites();
		if (websites != null && websites.size() > 0){
			for (int i=0;i<websites.size();i++) {
				String label = "主页";
				String value = websites.get(i);
				mContentWebsites.addView(otherItemViews(label, value, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE));
				if(i != (websites.size()-1)){
					mContentWebsites.addView(addLine());
				}
			}
		}
	}
	
	/**
	 * The map goes from address to label, so the keys are the address text. Rows follow HashMap
	 * iteration order, and identical addresses collapse into one row.
	 */
	private void updataAddressViews(ContactInfo contactInfo) {
		mContentAddress = (LinearLayout) findViewById(R.id.views_address);
		mContentAddress.removeAllViews();
		HashMap<String, String> addresses = contactInfo.getAddresses();
		if (addresses != null && addresses.size() > 0) {
			Iterator<String> it = addresses.keySet().iterator();
			while (it.hasNext()) {
				String value = it.next();
				String label = addresses.get(value);
				mContentAddress.addView(otherItemViews(label, value, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE));
				// Checking hasNext after next() puts a divider between rows but none after the
				// last one.
				if(it.hasNext()){
					mContentAddress.addView(addLine());
				}
			}
		}
	}
	/**
	 * Same pattern as addresses: the key is the email text and the value its label. The email MIME
	 * tag routes a tap to a send intent.
	 */
	private void updataEmailViews(ContactInfo contactInfo) {
		mContentEmail = (LinearLayout) findViewById(R.id.view_emails);
		mContentEmail.removeAllViews();
		HashMap<String, String> emails = contactInfo.getEmails();
		if (emails != null && emails.size() > 0) {
			Iterator<String> it = emails.keySet().iterator();
			while (it.hasNext()) {
				String value = it.next();
				String label = emails.get(value);
				mContentEmail.addView(otherItemViews(label, value, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE));
				if(it.hasNext()){
					mContentEmail.addView(addLine());
				}
			}
		}
	}
	/**
	 * Nicknames, IMs and notes share one container without dividers. unClickaleView sets no
	 * listener or MIME tag, so these rows do nothing when tapped.
	 */
	private void updataUnClickableViews(ContactInfo contactInfo) {
		unClickableContent = (LinearLayout) findViewById(R.id.unclickable_area);
		unClickableContent.removeAllViews();
		ArrayList<String> nickNames = contactInfo.getNicknames();
		HashMap<String, String> ims = contactInfo.getiMs();
		ArrayList<String> notes = contactInfo.getNotes();
		if(nickNames != null && nickNames.size() > 0){
			for (String nickName : nickNames) {
				unClickableContent.addView(unClickaleView("昵称",nickName));
			}
		}
		if(ims != null && ims.size() > 0){
			Iterator<String> it = ims.keySet().iterator();
			while (it.hasNext()) {
				String value = it.next();
				String label = ims.get(value);
				unClickableContent.addView(unClickaleView(label,value));
			}
		}
		if(notes != null && notes.size() > 0){
			for (String note : notes) {
				unClickableContent.addView(unClickaleView("备注",note));
			}
		}
	}
	private View unClickaleView(String label, String value) {
		View contactItem = mInflater.inflate(R.layout.view_contact_item, null);
		setText(contactItem, R.id.item_label, label);
		setText(contactItem, R.id.item_value, value);
		return contactItem;
	}
	
	
	/**
	 * Besides restyling the button, this is the only place that sets isClick back to true, which
	 * lets the blacklist button act again after addToBlackList.
	 */
	private void updataBlackListState(boolean isInBlackList) {
		if (isInBlackList) {
			mAddBlackBtn.setTextColor(Color.RED);
			mAddBlackBtn.setText(getString(R.string.moveout_from_blacklist));
			isInBlackListFlag = true;
		} else {
			mAddBlackBtn.setTextColor(0xff005ca4);
			mAddBlackBtn.setText(getString(R.string.move_to_blacklist));
			isInBlackListFlag = false;
		}
		isClick = true;
	}

	/**
	 * Keeps only the first element. An empty array raises ArrayIndexOutOfBoundsException.
	 */
	public void getCallogNumber (String[] number){
		mCallNumber = number[0];
	}
	/**
	 * Uses the older android.text.ClipboardManager, which stores plain text through setText.
	 */
	private void confirmCopy(final String phoneNumber){
		new AlertDialog.Builder(this).setMessage("是否复制当前号码？").setPositiveButton("复制", new DialogInterface.OnClickListener() {

            @Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
                cm.setText(phoneNumber);  
			}
        }).setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * Builds two IP dial configurations from preferences. The first prefix falls back to
	 * PhoneNumberArea only when "ip_call" was never saved (null), not when it was saved as empty.
	 * A configuration counts as empty only if both its prefix and its postfix are blank.
	 * bindIpClick and showCallAction branch on these two flags.
	 */
	private void initIpData() {
		String ip = mPreferenceUtil.getString("ip_call", null);
		String ipPostfix = mPreferenceUtil.getString("ip_call_postfix", "");
		if(ip == null) {
			ip = mPhoneNumberArea.getIpcallNum(null);
		}
		mIpcall = ip.trim();
		mIpPostfix = ipPostfix.trim();
		
		isIp1Empty = StringUtil.isEmpty(mIpcall) && StringUtil.isEmpty(mIpPostfix);
		ip = mPreferenceUtil.getString("ip_call2", "");
		ipPostfix = mPreferenceUtil.getString("ip_call_postfix2", "");
		mIpcall2 = ip.trim();
		mIpPostfix2 = ipPostfix.trim();
		isIp2Empty = StringUtil.isEmpty(mIpcall2) && StringUtil.isEmpty(mIpPostfix2);
	}
	/**
	 * Inflates one phone row and wires its actions. The arrow opens the call-mode popup, and the
	 * mode icon dials with the mode captured when the row was built. The SMS icon and a tap on the
	 * row send or call directly, and a long press offers to copy the number. Each dialing or
	 * messaging action sets result 10003 on the parent and, through updataPerson, moves the number
	 * to the front. mIcon, mTvIcon and mContainerIcon are overwritten for each row, so
	 * updataPhoneLabel at the end styles only this row.
	 */
	private View getPhoneItemView(final String phoneNumber, String phoneType) {
		View item = mInflater.inflate(R.layout.display_phone_list, null);
		View phoneItem = item.findViewById(R.id.phone_item);
		TextView mPhoneNumView = (TextView) item.findViewById(R.id.phone_num);
		String number = phoneNumber;
        number = PhoneNumberUtils.cutPlus86Formatter(number);
        mCallNumber = PhoneNumberUtils.cutPlus86Formatter(mCallNumber);
		if(!StringUtil.isEmpty(mCallNumber)&&mCallNumber.equals(number)){
			mPhoneNumView.setTextColor(Color.BLACK);
		}else{
			mPhoneNumView.setTextColor(Color.BLACK);
		}
		ImageView mSmsView = (ImageView) item.findViewById(R.id.sms);
		TextView mPhoneArea = (TextView) item.findViewById(R.id.phone_label);
		mPhoneArea.setTextColor(0xff005ca4);
		RelativeLayout mContainerArrow = (RelativeLayout) item.findViewById(R.id.container_arrow);
		mContainerArrow.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View view) {
				showCallAction(phoneNumber);
			}
		});
		mIcon = (ImageView) item.findViewById(R.id.iv_icon_view);
		mTvIcon = (TextView) item.findViewById(R.id.icon_text);
		mContainerIcon = (RelativeLayout) item.findViewById(R.id.container_icon);
		mContainerIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tag is the Integer call_status that updataPhoneLabel stored while this row
				// was built.
				int status_tag = (Integer) view.getTag();
				iconOnClick(status_tag, phoneNumber);
			}
		});
		
		mSmsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The result goes on the parent, because the parent is the activity whose caller
				// receives it.
				getParent().setResult(10003);
				CommonCodeUtil.launchSendMessage(ContactInfoActivity.this, phoneNumber, null);
				updataPerson(phoneNumber);
			}
		});
		// Returning true consumes the long press, so the click listener below does not also dial.
		phoneItem.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				confirmCopy(phoneNumber);
				return true;
			}
		});
		phoneItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getParent().setResult(10003);
				CommonCodeUtil.launchCallByNumber(ContactInfoActivity.this, phoneNumber);
				updataPerson(phoneNumber);
			}
		});
		mPhoneArea.setText(phoneType);
		mPhoneNumView.setText(phoneNumber);
		updataPhoneLabel();
		return item;
	}

	/**
	 * The label's tag carries the MIME type, which onClick's default branch reads to choose map,
	 * browser or mail. This activity is the click listener, and that branch acts only if the
	 * clicked root view is a LinearLayout.
	 */
	private View otherItemViews(String label, String value ,String mimeType) {
		View item = mInflater.inflate(R.layout.view_contact_item, null);
		TextView labelText = setText(item, R.id.item_label, label);
		labelText.setTag(mimeType);
		setText(item, R.id.item_value, value);
		item.setOnClickListener(this);
		return item;
	}

	/**
	 * Returns the TextView, or null when the id is not found in the view, in which case nothing is
	 * set.
	 */
	private TextView setText(View view, int resourseId, CharSequence charSequence) {
		TextView textView = (TextView) view.findViewById(resourseId);
		if (textView != null) {
			textView.setText(charSequence);
		}
		return textView;
	}
	
	/**
	 * Shows the one tick that matches call_status, which defaults to 2 when unset. An unknown
	 * stored value leaves the ticks as they were inflated.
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

		default:
			break;
		}
	}
	private void clearCheck() {
		check_dx.setVisibility(View.GONE);
		check_ip.setVisibility(View.GONE);					
		check_sc.setVisibility(View.GONE);
	}
	 
	/**
	 * Maps call_status to an icon and a text. 1 is IP-prefix dialing, 2 goes to DXCallModel.dxCall
	 * and 3 to scCallAction, with 2 as the default. The value also becomes the tag that the icon's
	 * click reads, so the row's label and its action always agree.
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

		default:
			break;
		}
		mContainerIcon.setTag(status);
		return status;
	}
	
	/**
	 * Dispatches on the status captured when the row was built, not on the current preference.
	 * Rows are rebuilt after each mode change, so the two match again.
	 */
	private void iconOnClick(int status, String number) {
		switch (status) {
		case 1:
			bindIpClick(number);
			break;
		case 2:
			DXCallModel model = new DXCallModel(this);
			model.dxCall(number, mDisplayName, mContactID);
			break;
		case 3:
			DXCallModel model_sc = new DXCallModel(this);
			model_sc.scCallAction(number, mContactID, mDisplayName);
			break;

		default:
			break;
		}
	}
	
	/**
	 * If at most one IP configuration is set, this dials with the set one (the first is
	 * preferred), or the bare number when neither is set. Only when both are set does it open
	 * SelectIPCallActivity with both so the user can choose. Example: prefix "123" and postfix "9"
	 * with number "5550100" dial "12355501009". A null number does nothing at all.
	 */
	private void bindIpClick(String phoneNum) {
		if (phoneNum == null) {
			return;
		}
		// replaceIpCall rewrites the number before prefixes are added. updataPerson below still
		// receives the unmodified number, so it matches the stored list.
		final String number = mPhoneNumberArea.replaceIpCall(phoneNum);

		if (isIp2Empty || isIp1Empty) {
			if (!isIp1Empty) {
				String ipcall = mIpcall + number + mIpPostfix;
				CommonCodeUtil.launchCallByNumber(this, ipcall);
			} else if (!isIp2Empty) {
				String ipcall = mIpcall2 + number + mIpPostfix2;
				CommonCodeUtil.launchCallByNumber(this, ipcall);
			} else {
				CommonCodeUtil.launchCallByNumber(this, number);
			}
		} else {
			Intent intent = new Intent(this, SelectIPCallActivity.class);		
			intent.putExtra("phone_num", number);
			intent.putExtra("ip_call", mIpcall);
			intent.putExtra("ip_call2", mIpcall2);
			intent.putExtra("ip_call_postfix", mIpPostfix);
			intent.putExtra("ip_call_postfix2", mIpPostfix2);
			startActivity(intent);
		}
		updataPerson(phoneNum);
		getParent().setResult(10003);
	}
	
	/**
	 * Moves the dialed number to the front of the Person persisted for mContactID, which reorders
	 * the rows the next time updataPhoneItem runs. Every field of Person is copied into a
	 * PinyinSearch.ContactInPersist, and the entry is then deleted and saved again. Nothing
	 * changes when no Person is stored.
	 */
	private void updataPerson(String num) {
		Addressbook.Person person = mPreferenceUtil.getPerson(mContactID);
		if(person != null) {
			PinyinSearch.ContactInPersist memory = new PinyinSearch.ContactInPersist();
            memory.fuzzyString = person.getFuzzyString();
            List<Addressbook.Person.PhoneNumber> phoneNumber = person.getPhoneList();
            if(phoneNumber != null) {
            	memory.phoneNumber = new ArrayList<String>();
            	Iterator<Addressbook.Person.PhoneNumber> phoneNumberIt= phoneNumber.iterator();
		    	while(phoneNumberIt.hasNext()) {
		    		Addressbook.Person.PhoneNumber phoneNumberElement = phoneNumberIt.next();
			        if (phoneNumberElement != null) {
			        	memory.phoneNumber.add(phoneNumberElement.getNumber());
			        }
		    	}
            }
            // remove returns false for a number that is not in the list, so unknown numbers are
            // never inserted. Example: [A, B, C] with B dialed becomes [B, A, C].
            if(memory.phoneNumber.remove(num)){
            	memory.phoneNumber.add(0, num);
            }
            List<Addressbook.Person.PhoneNumberArea> phoneNumberAreaList = person.getPhoneNumberAreaList();
            if(phoneNumberAreaList != null) {
            	memory.phoneNumberArea = new ArrayList<String>();
            	Iterator<Addressbook.Person.PhoneNumberArea> phoneNumberAreaIt= phoneNumberAreaList.iterator();
            	while(phoneNumberAreaIt.hasNext()) {
            		Addressbook.Person.PhoneNumberArea phoneNumberAreaElement = phoneNumberAreaIt.next();
			        if (phoneNumberAreaElement != null) {
			        	memory.phoneNumberArea.add(phoneNumberAreaElement.getArea());
			        }
			    }
            }
            memory.organization = person.getOrganization();
            List<Addressbook.Person.GroupIdSet> groupIdSet = person.getGroupIdSetList();
            if(groupIdSet != null) {
            	memory.groupIdSet = new HashSet<Long>();
            	Iterator<Addressbook.Person.GroupIdSet> groupIdSetIt = groupIdSet.iterator();
            	while(groupIdSetIt.hasNext()) {
            		Addressbook.Person.GroupIdSet groupId = groupIdSetIt.next();
			        if (groupId != null) {
			        	memory.groupIdSet.add(groupId.getGroupId());
			        }
			    }
            }
            memory.email = person.getEmail();
            memory.fullName = person.getDisplayName();
            memory.photoId = person.getPhotoId();
            memory.rawId = person.getRawId();
            memory.version = person.getVersion();
            // Deleting before saving makes the new copy replace the old entry for this id.
            mPreferenceUtil.deletePerson(mContactID);
            mPreferenceUtil.savePerson(mContactID, memory);
		}
	}
	
	/**
	 * Bottom popup for choosing the default call mode. The IP entry is hidden when neither IP
	 * configuration is set. Choosing a mode saves call_status, closes the popup and rebuilds the
	 * phone rows from mInfo, so every row's icon and tag change together. The BitmapDrawable
	 * background lets a touch outside close the window on older platform versions.
	 */
	private void showCallAction(final String number) {
		View mainView = mInflater.inflate(R.layout.item_call_action_layout, null);
		mCallWindow = new PopupWindow(this);
		mCallWindow.setBackgroundDrawable(new BitmapDrawable());
		mCallWindow.setFocusable(true);
		mCallWindow.setTouchable(true);
		mCallWindow.setOutsideTouchable(true);
		mCallWindow.setContentView(mainView);
		mCallWindow.setWidth(LayoutParams.MATCH_PARENT);
		mCallWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mCallWindow.setAnimationStyle(R.style.bottomStyle);
		
		RelativeLayout ipcall = (RelativeLayout) mainView.findViewById(R.id.btn_ip_call);
		if(isIp1Empty && isIp2Empty) {
			ipcall.setVisibility(View.GONE);
		}
		check_sc = (ImageView)mainView.findViewById(R.id.check_sc);
		check_dx = (ImageView)mainView.findViewById(R.id.check_dx);
		check_ip = (ImageView)mainView.findViewById(R.id.check_ip);
		RelativeLayout dxCall = (RelativeLayout) mainView.findViewById(R.id.btn_dx_call);
		Button cancel = (Button) mainView.findViewById(R.id.btn_cancel);
		RelativeLayout scCall = (RelativeLayout) mainView.findViewById(R.id.btn_sc_call);
		// Must follow the three check_ assignments above, since updataCheck reads those fields.
		updataCheck();
		ipcall.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressWarnings("all")
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 1);
				// This restyles only the row views built last; the updataPhoneItem call that
				// follows rebuilds every row anyway when mInfo is loaded.
				updataPhoneLabel();
				if(mInfo != null) {
					updataPhoneItem(mInfo);
				}
			}
		});

		dxCall.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressWarnings("all")
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 2);
				updataPhoneLabel();
				if(mInfo != null) {
					updataPhoneItem(mInfo);
				}
			}
		});
		scCall.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressWarnings("all")
			public void onClick(View view) {
				mCallWindow.dismiss();
				mPreferenceUtil.save("call_status", 3);
				updataPhoneLabel();
				if(mInfo != null) {
					updataPhoneItem(mInfo);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallWindow.dismiss();
			}
		});
		mCallWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
		mCallWindow.update();
	}
	
	/**
	 * Dispatches on mAction. ACTION_CONTACT loads mContactID directly. DISPLAY_ACTION_CALL_LOG
	 * lets ActionCalllogCenter process the intent and supply the id and name, and loads only for a
	 * known contact. ACTION_MINGPIANTONG records the yaoyiyao flag and changes the title, and
	 * ACTION_CLOUD_CONTACT hands over to ActionCloudContactsCenter. In those last two cases, and
	 * for any other action, nothing is loaded, so mInfo stays null.
	 */
	private void getIntentData(Intent intent) {
    	if("com.bririvia.bohaojingling.ACTION_CONTACT".equals(mAction)) {
    		mGetContactInfo.execute(mContactID);
    	} else if("com.bririvia.bohaojingling.DISPLAY_ACTION_CALL_LOG".equals(mAction)) {
    		calllogCenter = ActionCalllogCenter.getInstance(this);
			calllogCenter.calllogOnCreate(intent);
			mContactID = calllogCenter.getContactID();
			mDisplayName = calllogCenter.getDisplayName();
    		if(mContactID != -1) {
    			mGetContactInfo.execute(mContactID);
    		}
    	} else if("com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
    		if(intent.hasExtra("yaoyiyao")) {
    			flag = intent.getIntExtra("yaoyiyao", -1);
    		}
    		showShakeTitle();
    	} else if("com.bririvia.bohaojingling.ACTION_CLOUD_CONTACT".equals(mAction)) {
    		cloudCenter = ActionCloudContactsCenter.getInstance(this);
    		cloudCenter.cloudContactOnCreate(intent);
    	}
	}
	/**
	 * Set only in the call-log branch. onResume and onRestart call initShake on it only for that
	 * action.
	 */
	private ActionCalllogCenter calllogCenter;
	
	/**
	 * The help overlay shows until the user taps it. removeHelp then saves "change_call" as false
	 * so it does not return.
	 */
	private void showHelp(){
		boolean isFirst = PreferenceUtil.getInstance(this).getBoolean(
				"change_call", true);
		if(isFirst) {
			mContainerHelp.setVisibility(View.VISIBLE);
			mHelpChangeCall = (ImageView) findViewById(R.id.help_change_call);
			mHelpChangeCall.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The preference is saved only if showHelp found the help image. The container is hidden
	 * either way.
	 */
	private void removeHelp(){
		if (mHelpChangeCall != null) {
			mHelpChangeCall.setVisibility(View.GONE);
			PreferenceUtil.getInstance(this).save(
					"change_call", false);
		}
		if (mContainerHelp != null) {
			mContainerHelp.setVisibility(View.GONE);
		}
	}
	
    private void showShakeTitle() {
    	tvTitle = (TextView) getParent().findViewById(R.id.tv_title);
    	tvTitle.setText("我的名片");
	}
    /**
     * Overlays a status badge on the current photo. The drawing cache of mContactPhoto is copied
     * into a new bitmap, and the badge bitmap from AllDialogUtil.getImageByStatus is drawn with
     * its top-left corner 30 pixels in from the right and bottom edges. Example: a 120x120 photo
     * puts the badge at (90, 90). The drawable must be a BitmapDrawable for the cast to succeed.
     */
    private void showStateFlag() {
	    getStatusAndText(mContactID);
	    if(mStatus!=null){
	    	mStatusTv.setVisibility(View.VISIBLE);
	    	mStatusTv.setText(mStatusText);
	    	
	    	Drawable drawble = AllDialogUtil.getImageByStatus(this ,mContactID);
	    	drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
	    	mContactPhoto.buildDrawingCache();
	    	Bitmap sourceBitmap = mContactPhoto.getDrawingCache();
	    	BitmapDrawable bd = (BitmapDrawable) drawble;
	    	Bitmap otherBitmap = bd.getBitmap();
	    	Bitmap newContactPhoto = drawBitmapOnSourceBitmap(sourceBitmap, otherBitmap, sourceBitmap.getWidth()-30, sourceBitmap.getHeight()-30);
	    	mContactPhoto.setImageBitmap(newContactPhoto);
	    }else{
	    	mStatusTv.setVisibility(View.INVISIBLE);
	    }
    }
	/**
	 * Returns a new ARGB_8888 bitmap the size of the source, with the overlay drawn at (x, y). Any
	 * part of the overlay past the edges is clipped, and neither input is changed.
	 */
	public static Bitmap drawBitmapOnSourceBitmap(Bitmap sourceBitmap, Bitmap otherBitmap, int x, int y){
        int sourceBitmapWidth = sourceBitmap.getWidth(), sourceBitmapHeight = sourceBitmap.getHeight(); 
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmapWidth,sourceBitmapHeight, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(resultBitmap);  
        canvas.drawBitmap(sourceBitmap, 0, 0, null);  
        canvas.drawBitmap(otherBitmap, x , y, null); 
        return resultBitmap;  
}
    /**
     * Each call creates a new BadgeView on the given image, and mBadgeView keeps the latest one.
     */
    private void setMsgIcon(final ImageView imageView, Drawable drawable) {
        mBadgeView = new BadgeView(this, imageView);
        mBadgeView.setParams(20, 20);
        mBadgeView.setBadgePosition(4);
        mBadgeView.setBackground(drawable);
        mBadgeView.show();
    }
    /**
     * Snapshots a view through its drawing cache. Caching is forced on and the cache background
     * set to 0, and a cache built with another background is discarded first so it gets rebuilt.
     * The cache is copied with createBitmap before being destroyed, and the view's cache settings
     * are then restored. Returns null when no cache could be built.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        Bitmap bitmap;
        if(cacheBitmap == null) {
            bitmap = null;
        } else {  
            bitmap = Bitmap.createBitmap(cacheBitmap);  
            view.destroyDrawingCache();  
            view.setWillNotCacheDrawing(willNotCache);  
            view.setDrawingCacheBackgroundColor(color);
        }
        return bitmap;
    }
    
	/**
	 * Reads two maps saved under "contact_id_2_dist_status" and "contact_id_2_text_status". The
	 * fields change only when logged in and both maps exist; otherwise they keep earlier values,
	 * null at first. The parameter hides the field of the same name.
	 */
	private void getStatusAndText(long mContactID){
		if(LocalLogin.getInstance().isLogedin()){
			HashMap<Long,Integer> mContactIdDistStatus = (HashMap<Long,Integer>)PreferenceUtil.getInstance(mContext).getCloudContact(
					"contact_id_2_dist_status");
			HashMap<Long,String> mContactIdTextStatus = (HashMap<Long,String>)PreferenceUtil.getInstance(mContext).getCloudContact(
					"contact_id_2_text_status");
			if(mContactIdTextStatus!=null && mContactIdDistStatus!=null){
				mStatus = mContactIdDistStatus.get(mContactID);
				mStatusText = mContactIdTextStatus.get(mContactID);
			}
		}
	}
	
	/**
	 * Static, so it works for any Activity. It shows an edit dialog prefilled with the contact
	 * name, and confirming installs a launcher shortcut under the edited text. When finshOrNot is
	 * true, confirming also finishes the given activity; cancelling only closes the dialog.
	 */
	public static void shortCutDialog(final String number,final String contactname ,final long contactId,final Activity context,final boolean finshOrNot){
		final AllDialogUtil dialog = AllDialogUtil.getInstance(context);
		dialog.titleEditBtnStyle(context.getString(R.string.shortCut_title), contactname, context.getString(R.string.ok),context.getString(R.string.cancel));
		dialog.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog, EditText ed) {
				lDialog.dismiss();
				addContactShortcut(context, number, contactId, ed.getText().toString());
				if (finshOrNot) {
					context.finish();
				}
			}
			
			@Override
			public void onCancelClick(Dialog lDialog, EditText ed) {
				lDialog.dismiss();			
			}
		});
	}

	/**
	 * Broadcasts the launcher INSTALL_SHORTCUT action wrapping an ACTION_CALL intent. The scheme
	 * is sip when StringUtil.isUriNumber accepts the number and tel otherwise. The icon is the
	 * contact photo scaled to the app icon size, or the noname resource when there is no id or no
	 * photo.
	 */
	private static void addContactShortcut(Activity activity, String number, long contactId, String shortCutName) {
		String scheme;
		if (StringUtil.isUriNumber(number)){
			scheme = "sip";
		}  else {
			scheme = "tel";
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
		shortcut.putExtra("duplicate", false); // Don't allow duplicates
		Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.fromParts(scheme, number, null));
		// NEW_TASK is needed because the launcher starts the call outside any task of this app,
		// and EXCLUDE_FROM_RECENTS keeps that call screen out of the recents list.
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
		// android.R.dimen.app_icon_size gives the launcher icon size in pixels, which the photo is
		// scaled to.
		int iconSize = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		if (contactId != -1) { 
			Bitmap bitmap = ContactsDBReader.getPhotoByContactId(activity,contactId, true);
			if (bitmap == null) {
				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity, R.drawable.noname);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			} else {
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,scaleToAppIconSize(bitmap,iconSize));
			}
		} else {
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity, R.drawable.noname);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		}
		activity.sendBroadcast(shortcut);
	}
	
	/**
	 * Stretches the whole photo into a size-by-size square without keeping its aspect ratio.
	 * Example with size 48: a 200x100 photo is scaled by 0.24 across and 0.48 down. Filtering and
	 * dithering smooth the downscale.
	 */
	private static Bitmap scaleToAppIconSize(Bitmap photo, int size) {
		// Create a bitmap of the appropriate size
		Bitmap icon = createShortcutBitmap(size);
		Canvas canvas = new Canvas(icon);
		// Make sure the bitmap is not too big, and scale the rest accordingly.
		Paint photoPaint = new Paint();
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);
		Rect src = new Rect(0,0, photo.getWidth(),photo.getHeight());
		Rect dst = new Rect(0,0, size, size);
		canvas.drawBitmap(photo, src, dst, photoPaint);
		return icon;
	}

	private static Bitmap createShortcutBitmap(int size) {
		return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Request 30 follows an edit: the parent's mIsContactModify is set and the contact reloaded.
	 * 9000 needs no action, PICK_RING updates the title and stores the ringtone, and YAO closes
	 * the parent. After any result, DialerApp's mYaoyiyaoShare flag also finishes this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 30){
			if(resultCode == RESULT_OK){
				((DisplayContactActivity) getParent()).mIsContactModify = true;
				mGetContactInfo = new AyncGetContactInfo(this, mHandler.obtainMessage(333));
				mGetContactInfo.execute(mContactID);
			}
		} else if (requestCode == 9000) {
			// 无需处理
		} else if (requestCode == PICK_RING) {
			if (data != null) {
				// handleRingtonePicked must run before saveData so the title is updated whether or
				// not storing succeeds.
				final Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				handleRingtonePicked(pickedUri);
				saveData(pickedUri);
			}		
		} else if (requestCode == YAO) {
			//从摇一摇返回的返回码
			getParent().finish();
		}
		DialerApp app = (DialerApp) getApplication();
		if (app.mYaoyiyaoShare) {
			finish();
		}
	}
	
	/**
	 * A null URI or one of RingtoneManager's default URIs means no custom ringtone, so
	 * mCustomRingtone is cleared.
	 */
	private void handleRingtonePicked(Uri pickedUri) {
        if (pickedUri == null || RingtoneManager.isDefault(pickedUri)) {
        	mCustomRingtone = null;
        } else {
        	mCustomRingtone = pickedUri.toString();
        }
        updateViewTitle();
    }
	
	/**
	 * Falls back to the default label when no custom ringtone is set or its URI no longer
	 * resolves. The Ringtone object is used only for its title, and stop() keeps it from playing.
	 */
	private void updateViewTitle() {
		if(mCustomRingtone == null){
			mRingtoneTitle.setText(getResources().getString(R.string.default_ringtone));
		}else{
			Uri ringtoneUri = Uri.parse(mCustomRingtone);
			Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
			if (ringtone == null) {
				mRingtoneTitle.setText(getResources().getString(R.string.default_ringtone));
			}else{
				mChangedRingtone = ringtone.getTitle(this);
				mRingtoneTitle.setText(ringtone.getTitle(this));
				ringtone.stop();
			}
		}
	}

	/**
	 * Writes CUSTOM_RINGTONE through the contact's lookup URI. If that updates no row, the URI's
	 * last path segment is taken as a contact id and the update is retried on Contacts.CONTENT_URI
	 * with that id. Nothing is written when mRowLookupUri is unknown.
	 */
	public void saveData(Uri pickedUri) {
		if (mRowLookupUri != null) {
			final ContentValues values = new ContentValues(2);
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,pickedUri.toString());
			try {
				if (getContentResolver().update(mRowLookupUri, values, null, null) <= 0) {
					String contactId = mRowLookupUri.getLastPathSegment();
					if (contactId != null) {
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
						if (getContentResolver().update(uri, values, null, null) <= 0) {
							;
						}
					}
				}
			} catch (Exception e) {
				;
			}
		}
	}
	
	/**
	 * Creates the shake listener once: this activity's initShake for the contact and card actions,
	 * the call-log center's for the call-log action, and none otherwise. Later resumes only resume
	 * the existing one.
	 */
	@Override
	protected void onResume() {
		if ("com.bririvia.bohaojingling.ACTION_CONTACT".equals(mAction)) {
		} else if ("com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
		}
		if (mShaker != null) {
			mShaker.resume();
		} else {
			if ("com.bririvia.bohaojingling.ACTION_CONTACT".equals(mAction) || "com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
				mShaker = initShake();
			} else if("com.bririvia.bohaojingling.DISPLAY_ACTION_CALL_LOG".equals(mAction)) {
				mShaker = calllogCenter.initShake();
			} else {
				mShaker = null;
			}
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if ("com.bririvia.bohaojingling.ACTION_CONTACT".equals(mAction)) {
		} else if ("com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
		}
		if (mShaker != null) {
			mShaker.resume();
		} else {
			if ("com.bririvia.bohaojingling.ACTION_CONTACT".equals(mAction) || "com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
			} else if("com.bririvia.bohaojingling.DISPLAY_ACTION_CALL_LOG".equals(mAction)) {
				mShaker = calllogCenter.initShake();
			} else {
				mShaker = null;
			}
		}
	}
	
	/**
	 * Pausing the shake listener here stops shake handling while the page is in the background;
	 * onResume resumes it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(mShaker != null) {
			mShaker.pause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mShaker != null) {
			mShaker.pause();
		}
		CloudContactAdapter.opening = true;
	}
	
	/**
	 * Pauses the listener and drops it so a destroyed activity holds no shake listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mShaker != null) {
			mShaker.pause();
			mShaker = null;
		}
	}
	
	/**
	 * Delegates to the parent, so back closes the whole contact screen rather than only this
	 * child.
	 */
	@Override
	public void onBackPressed(){
		getParent().onBackPressed();
	}

    public static void go2Url(Context c, String url) {
        if (TextUtils.isEmpty(url)) {
            Log.w("DisplayCommunication", "url is empty...");
        } else {
        	if(!url.startsWith("http://") && !url.startsWith("https://")) {
        		url = "http://" + url;
        	}
            final Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            CloudGroupListCenter.startActivitySafe(c, it);
        }
    }
    
	/**
	 * One handler serves the activity's own buttons and the rows from otherItemViews. Those rows
	 * have no fixed id and fall through to the default branch.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The share menu needs loaded info. If loading has not delivered yet, the info is read
		// synchronously into mInfo, and the menu only appears on the next tap.
		case R.id.view_contact_title_share:
			if (mInfo != null) {
				showBtnAlert(mInfo);
			} else if (mContactID != -1) {
				mInfo = new GetContactInfo(this).getInfo(mContactID);
			}
			break;
		case R.id.view_contact_title_edit:
			// At density 120 or 160 the system ACTION_EDIT is used, behind the toast guard for a
			// missing editor. Otherwise the app's own edit action is started by the parent. Both
			// use request 30, which reloads the contact on RESULT_OK.
			if(mDpiValue==120 || mDpiValue==160){
				if (mContactID != -1) {
					Intent editContact = new Intent(Intent.ACTION_EDIT, getContactUri(mContactID));
					startActivityForResultSafe(editContact, 30);
				}
			}else{
				if (mContactID != -1) {
				Intent editContact = new Intent("com.bririvia.bohaojingling.action.EDIT", getContactUri(mContactID));
				getParent().startActivityForResult(editContact, 30);
				}
			}
			break;
		case R.id.btn_weixin_chat:
			// The tag is the Long set by setWxBtns, and it becomes the id in the contacts data
			// URI.
			long id = (Long) view.getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + id));
			startActivity(intent);
			break;
		case R.id.btn_weixin_friend:
			long id2 = (Long) view.getTag();
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + id2));
			startActivity(intent2);
			break;
		case R.id.lingsheng:
			doPickRingtone();
			break;
		case R.id.fenzhu:
			Intent groupOperation = new Intent(this, GroupOperationActivity.class);
			groupOperation.putExtra("name", mDisplayName);
			groupOperation.putExtra("contactId", String.valueOf(mContactID));
			startActivityForResult(groupOperation, 28);
			// The transition is applied on the parent, because the parent is the activity on
			// screen.
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.views_shortcut_btn:
			// With more than one number, DisplayPhoneOperation with op 10 lets the user choose;
			// with exactly one, the name dialog opens directly. With none, or before the numbers
			// load, nothing happens.
			if (mPhoneNumbers != null && mPhoneNumbers.size() > 1) {
				Intent intent1 = new Intent(this, DisplayPhoneOperation.class);
				intent1.putExtra("ContactName",mDisplayName);
				intent1.putExtra("ContactID",mContactID);
				intent1.putExtra("PhoneNumberOp", 10);
				startActivity(intent1);
			} else if(mPhoneNumbers != null && mPhoneNumbers.size() == 1) {
				String number =  mPhoneNumbers.get(0);
				ContactInfoActivity.shortCutDialog(number, mDisplayName, mContactID, this, false);
			}
			break;
		case R.id.add_to_blacklist:
			if (isClick == true) {
				isClick = false;
				addToBlackList();
			}
			break;
		case R.id.views_delete:
			final AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
			final String message = getString(R.string.select_delete_type);
			// For the card action a single confirm sends contactId and name to the parent's caller
			// with RESULT_CANCELED and closes the parent. No row is deleted here.
			if ("com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
				dialogUtil.titleMsgBtnStyle("提示", message, "删除联系人", getString(R.string.cancel));
				dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
					@Override
					public void onConfirmClick(Dialog lDialog) {
						lDialog.dismiss();
						Intent deleteIntent = new Intent();
						deleteIntent.putExtra("contactId", mContactID);
						deleteIntent.putExtra("name", mDisplayName);
						getParent().setResult(RESULT_CANCELED,deleteIntent);
						getParent().finish();
					}

					@Override
					public void onCancelClick(Dialog lDialog) {
						lDialog.dismiss();
					}
				});
			} else {
				// The three-button dialog maps confirm to deleting the call log and cancel to the
				// same contact result as the card action.
				dialogUtil.titleMsg3BtnStyle("提示", message, "删除通话纪录",
						"删除联系人");
				dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
					@Override
					public void onConfirmClick(Dialog lDialog) {
						lDialog.dismiss();
						new AlertDialog.Builder(ContactInfoActivity.this)
								.setTitle("提示")
								.setMessage("是否确认删除通话记录")
								.setNegativeButton(
										"删除",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												// Collects the call-log ids that match the contact's
												// numbers and deletes them. For a known id it then
												// resets the contact's TIMES_CONTACTED to 0. The
												// parent closes whether or not anything matched.
												ArrayList<Long> realCallLog = queryCalllogIDById(mContactID);
												if (realCallLog != null
														&& realCallLog.size() > 0) {
													CallLogDBOperation.deleteByIds(ContactInfoActivity.this,realCallLog);
													if (mContactID != -1) {
														ContentValues values = new ContentValues();
														values.put(
																ContactsContract.Contacts.TIMES_CONTACTED,
																0);
														getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,
																values,
																"_id="+ mContactID,
																null);
													}
												}
												getParent().finish();
											}
										}).setPositiveButton("取消", null).create().show();
					}

					@Override
					public void onCancelClick(Dialog lDialog) {
						lDialog.dismiss();
						Intent deleteIntent = new Intent();
						deleteIntent.putExtra("contactId", mContactID);
						deleteIntent.putExtra("name", mDisplayName);
						getParent().setResult(RESULT_CANCELED,deleteIntent);
						getParent().finish();
					}
				});
			}
			break;
			
		case R.id.container_help:
			removeHelp();
			break;
		default:
			// Handles rows from otherItemViews: the label's MIME tag chooses between opening a map
			// for an address, a browser for a website, and a send intent for an email.
			if (view !=null && view instanceof LinearLayout) {
				TextView labelText = (TextView)view.findViewById(R.id.item_label);
				TextView valueText = (TextView)view.findViewById(R.id.item_value);
				if (labelText != null) {
					String mime = (String) labelText.getTag();
					if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
						String postal = valueText.getText().toString();
						Intent mapIntent = new Intent(Intent.ACTION_VIEW);
						// The address is passed as an encoded free-text query around a 0,0 origin.
						// For example, "1 Main St" gives geo:0,0?q=1%20Main%20St.
						Uri uri1 = Uri.parse("geo:0,0?q=" + Uri.encode(postal));
						mapIntent.setData(uri1);
						// The chooser forces the app picker, so no default map app is used
						// silently.
						startActivity(Intent.createChooser(mapIntent,
								"Sample"));
					} else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
						String url = valueText.getText().toString();
						go2Url(this, url);

					} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
						// The address goes in EXTRA_EMAIL as an array, and the body is the
						// email_content string with type text/plain.
						String email = valueText.getText().toString();
						String emailContent = getResources().getString(R.string.email_content);
						String mailto[] = {email};
						Intent intent1 = new Intent(Intent.ACTION_SEND);
						intent1.putExtra(Intent.EXTRA_TEXT, emailContent);
						intent1.putExtra(Intent.EXTRA_EMAIL, mailto);
						intent1.setType("text/plain");      
						startActivity(intent1);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Preselects the current custom ringtone, or the default when none is set. Silent is hidden
	 * and DRM ringtones are listed. The parent starts the picker with PICK_RING.
	 */
	private void doPickRingtone() {  
	    // Launch the Ringtone picker to choose another ringtone  
	    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);  
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);  
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);  
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);  
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);  
	  
	    Uri ringtoneUri;  
		if (mCustomRingtone != null) { 
			ringtoneUri = Uri.parse(mCustomRingtone);
			Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
			if (ringtone == null) {
				// Custom ringtone stored in external storage was removed
				ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		} else {    
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		} 
	  
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
	    getParent().startActivityForResult(intent, PICK_RING);  
	}
	
	/**
	 * Queries each stored number with LIKE '%number', which matches call-log entries ending in it.
	 * A stored "5550100" therefore also matches "+15550100". Ids are added once per matching
	 * number, so one entry can appear twice when one number ends another. Returns an empty list
	 * for id -1.
	 */
	private ArrayList<Long> queryCalllogIDById(long contactId){
		ArrayList<Long> calllogIdList = new ArrayList<Long>();
		ArrayList<String> numbers = queryNumber(contactId);
		if (numbers == null) {
			return calllogIdList;
		}
		for(String number : numbers){
			Cursor cursor = null;
			try {
				cursor =getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
						CallLog.Calls.NUMBER + " like ?", new String[] { "%" + number }, CallLog.Calls.DEFAULT_SORT_ORDER);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							int idColumnIndex = cursor.getColumnIndex(CallLog.Calls._ID);
							calllogIdList.add(cursor.getLong(idColumnIndex));
						} while (cursor.moveToNext());
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
		}
		return calllogIdList;
	}
	
	private ArrayList<String> queryNumber(long contactId) {
		ArrayList<String> list = null;
		// Returns null for contact id -1 and a list of numbers without separators otherwise.
		if (contactId != -1) {
			list = new ArrayList<String>();
			ArrayList<String> numbers = ContactsDBReader.getContactNumbers(getContentResolver(), String.valueOf(contactId));
			for (String num : numbers) {
				// stripSeparators drops dashes, spaces and brackets, so "555-0100" becomes
				// "5550100" and the suffix match above can work.
				list.add(android.telephony.PhoneNumberUtils.stripSeparators(num));
			}
		}
		return list;
	}
	
	/**
	 * Starts the activity through the parent and shows a long toast instead of throwing when no
	 * activity handles the intent.
	 */
	private void startActivityForResultSafe(Intent intent, int requestCode) {
		try{
			getParent().startActivityForResult(intent, requestCode);
		}catch(ActivityNotFoundException e){
			Toast.makeText(this, getString(R.string.activity_not_found), Toast.LENGTH_LONG).show();
		}
	}
	
	private Uri getContactUri(long id) {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	}

	
	/**
	 * Removing deletes the rule for each number separately. Adding inserts rules for all numbers
	 * in one call and saves "blockmode" as 2. Afterwards the state is read back from the database
	 * rather than toggled, which also re-enables the button. The toast text is shown before the
	 * change is made.
	 */
	private void addToBlackList() {
		if (isInBlackListFlag) {
			String blackName = mDisplayName;
			Toast.makeText(this, "已经将" + blackName + "移出黑名单!",Toast.LENGTH_SHORT).show();
			for (String number : mPhoneNumbers) {
				ContactsDBReader.deleteCommunicationRule(getContentResolver(), number, blackName);
			}
		} else {
			String blackName = mDisplayName;
			Toast.makeText(this, "已经将" + blackName + "添加至黑名单!",Toast.LENGTH_SHORT).show();
			ContactsDBReader.insertCommunicationRule(getContentResolver(),mPhoneNumbers, -1, blackName, true);
			mPreferenceUtil.save("blockmode", 2);
		}
		updataBlackListState(ContactsDBReader.isInBlackList(this, mPhoneNumbers));
	}

	/**
	 * Bottom popup with four share routes. SMS returns result 1 with setResultIntent to the
	 * parent's caller and closes the parent, and shake opens YaoyiyaoActivity through the parent
	 * with request YAO. The QR code route sends info's intent to EncodeActivity. The last route
	 * checks that a package is installed and then hands the intent to WxCenter. The QR code and
	 * last routes need a local contact id.
	 */
	private void showBtnAlert(final ContactInfo info) {
	    View mainView = mInflater.inflate(R.layout.alert_dialog_menu_layout, null);
		Button btnSms = (Button) mainView.findViewById(R.id.btn_add_contacts_by_manual);
		Button btnShake = (Button) mainView.findViewById(R.id.btn_shake_to_add);
		Button btnDimensionCode = (Button) mainView.findViewById(R.id.btn_scan_to_add);
		Button btnShareToWX = (Button)mainView.findViewById(R.id.btn_share_to_wx);
		btnShareToWX.setVisibility(View.VISIBLE);
        TextView textCreate = (TextView) mainView.findViewById(R.id.text_create);
        textCreate.setText("分享此名片");
		btnSms.setText("用短信发送");
		btnShake.setText("对面摇一摇");
		btnDimensionCode.setText("生成二维码名片");
		// Read again from the parent intent here; this local hides the flag field.
		final int flag = mIntent.getIntExtra("yaoyiyao", -1);
		mPopWindows = new PopupWindow(this);
		mPopWindows.setBackgroundDrawable(new BitmapDrawable());
		mPopWindows.setFocusable(true);
		mPopWindows.setTouchable(true);
		mPopWindows.setOutsideTouchable(true);
		mPopWindows.setContentView(mainView);
		mPopWindows.setWidth(LayoutParams.MATCH_PARENT);
		mPopWindows.setHeight(LayoutParams.WRAP_CONTENT);
		mPopWindows.setAnimationStyle(R.style.bottomStyle);
		btnSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ContactInfoActivity.this, "click_share_sms");
				mPopWindows.dismiss();
				getParent().setResult(1,setResultIntent());
				getParent().finish();
			}
		});
		btnShake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ContactInfoActivity.this, "click_share_shake");
				mPopWindows.dismiss();
				Intent yaoyiyao = new Intent(getParent(), YaoyiyaoActivity.class);
				yaoyiyao.putExtra("yaoyiyao", flag);
                yaoyiyao.putExtra("contactId", mContactID);
                getParent().startActivityForResult(yaoyiyao, YAO);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		btnDimensionCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ContactInfoActivity.this, "click_share_dimension_code");
				mPopWindows.dismiss();
				if (mContactID != -1) {
					Intent intent = info.getIntent();
					intent.setClass(ContactInfoActivity.this, EncodeActivity.class);
					startActivity(intent);
				}
			}
		});
		btnShareToWX.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mPopWindows.dismiss();
				if(!isWxAvilible(getApplicationContext(),"com.tencent.mm")){
					Toast.makeText(ContactInfoActivity.this,"请确保您的手机已经安装微信!",Toast.LENGTH_SHORT).show();
				}else if (mContactID != -1) {
					Intent intent = info.getIntent();
					WxCenter center = new WxCenter(ContactInfoActivity.this);
					center.sendToWX(intent, ContactInfoActivity.this, mContactID);
				}
			}

		});
		Button btnCancel = (Button) mainView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindows.dismiss();
			}
		});
		mPopWindows.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
		mPopWindows.update();
	}

	/**
	 * Compares every installed package name with the given one. Returns false when the package
	 * list is null.
	 */
	private boolean isWxAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    List<String> pName = new ArrayList<String>();
	    if(pinfo != null){
	        for(int i=0; i<pinfo.size(); i++){
	            String pn = pinfo.get(i).packageName;
	            pName.add(pn);
	        }
	    }
	    return pName.contains(packageName);
	}

	/**
	 * Result payload sent with result code 1 by the SMS share route, carrying the contact action,
	 * name and id.
	 */
	private Intent setResultIntent() {
		Intent intent = new Intent();
		intent.setAction("com.bririvia.bohaojingling.ACTION_CONTACT");
		intent.putExtra("ContactName", mDisplayName);
		intent.putExtra("ContactID", mContactID);
		return intent;
	}
	/**
	 * On shake, outside the card action, this dials the first shown number when throwCall is on
	 * and numbers are loaded, saving "last_call_contactid" first. The first number is the one
	 * updataPerson most recently moved to the front.
	 */
	public SendCardShakeListener initShake() {
		SendCardShakeListener shaker = new SendCardShakeListener(this);
		shaker.setOnShakeListener(new SendCardShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				if(!"com.bririvia.bohaojingling.ACTION_MINGPIANTONG".equals(mAction)) {
					if (throwCall && mPhoneNumbers != null
							&& mPhoneNumbers.size() > 0) {
						String number = mPhoneNumbers.get(0);
						PreferenceUtil.getInstance(ContactInfoActivity.this).save("last_call_contactid", mContactID);
						CommonCodeUtil.launchCallByNumber(ContactInfoActivity.this, number);
					}
				}
			}
		});
		return shaker;
	}
}
