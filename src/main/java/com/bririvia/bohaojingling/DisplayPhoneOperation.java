/*
 * Shows a sheet listing one contact's phone numbers and runs the chosen action on the number the
 * user taps. The action can be a call, an SMS, an IP-prefixed call, a roaming call-back, a
 * pre-coded call, a shortcut, or one of two in-app screens. onCreate reads the contact either from
 * intent extras (cloud contacts) or from the contacts provider through parseContactData, then
 * builds one button per number plus a cancel button. Each number button's view id is its index
 * into mPhoneNumber, and onClick uses that id to look the raw number back up. Before acting, a tap
 * on any number other than the first reorders the contact's stored numbers in PreferenceUtil and
 * records the contact as the last one called.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook.Person;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook.Person.GroupIdSet;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook.Person.PhoneNumber;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch.ContactInPersist;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DisplayPhoneOperation extends Activity implements View.OnClickListener {
	/**
	 * Internal action codes held in mActionFlag; onCreate maps the incoming PhoneNumberOp extra
	 * onto them, and onClick branches on them.
	 */
	private static final int ACTION_DIAL = 1;
	private static final int ACTION_SENDSMS = 2;
	private static final int ACTION_IPDIAL = 3;
	private static final int ACTION_ROAMING_CALL_BACK = 4;
	private static final int ACTION_PRECODE_CALL = 5;
	private static final int ACTION_CREAT_SHORTCUT = 6;
	public static final long DISPLAY_BUTTON_CANCEL = 103;
	protected static final int RES_DISPLAY_RED_BUTTON = R.layout.display_group_calllog_button_item;
	protected static final int RES_FIELD = R.layout.display_group_button_item;
	protected static final int RES_DISPLAY_CANCEL = R.layout.display_group_cancel_button_item;
	
	/**
	 * Refers to this activity; used as the Context for toasts and for the intents started from
	 * onClick.
	 */
	DisplayPhoneOperation mContext;
	protected LayoutInflater mInflater;
	/**
	 * Raw numbers, in display order; a button's view id is its index here, so this array must not
	 * change after the buttons are built.
	 */
	String[] mPhoneNumber;
	/**
	 * Type labels parallel to mPhoneNumber; stays null on the cloud-contact path, and
	 * formatPhoneNumber then shows no label.
	 */
	String[] mPhoneType;
	String mContactName;
	long mContactID;
	int mOperation;
	long mPhotoID;
	private LinearLayout mLayout;
	private int mActionFlag;
	private SendCardShakeListener mShaker;
	private PreferenceUtil mPreferenceUtil;
	private String mAction;
	private long mCloudContactId;
	
	public int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.display_phone_operation);
		
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		Intent intent = getIntent();
		
		mContext = this;
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		
		mLayout = (LinearLayout) findViewById(R.id.display_operation_layout);
		mContactName = intent.getStringExtra("ContactName");
		mOperation = intent.getIntExtra("PhoneNumberOp", -1);
		mAction = intent.getAction();
		
		// Cloud contacts bring their numbers ready-made and carry no type labels; provider
		// contacts are loaded by id through parseContactData.
		if ("com.bririvia.bohaojingling.ACTION_CLOUD_CONTACT".equals(mAction)) {
			mPhoneNumber = intent.getStringArrayExtra("phone_number_arr");
			mCloudContactId = intent.getLongExtra("cloud_contact_id", -1);
		} else {
			mContactID = intent.getLongExtra("ContactID", -1);
			mPhotoID = intent.getLongExtra("PhotoID", -1);
			parseContactData();
		}
		
		// Extra values 1 to 5 map to the same-numbered action, and 10 maps to the shortcut action
		// (6). Any other value, including 11, 12 and the -1 default, leaves mActionFlag at 0, so
		// onClick falls through to its mOperation checks.
		switch(mOperation) {
		case 1:
			mActionFlag = ACTION_DIAL;
			break;
		case 2:
			mActionFlag = ACTION_SENDSMS;
			break;
		case 3:
			mActionFlag = ACTION_IPDIAL;
			break;
		case 4:
			mActionFlag = ACTION_ROAMING_CALL_BACK;
			break;
		case 5:
			mActionFlag = ACTION_PRECODE_CALL;
			break;
		case 10:
			mActionFlag = ACTION_CREAT_SHORTCUT;
			break;
		default:
			break;
		}
		
		
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.push_up_in);
		anim.setDuration(100);
		
		// In shortcut mode the header always uses the shortcut prompt; otherwise it names the
		// contact, or is hidden when there is no name.
		if (mActionFlag == ACTION_CREAT_SHORTCUT) {
			String text = getResources().getString(R.string.select_who_to_shortcut);
			TextView textview = (TextView) findViewById(R.id.phone_op_selectwho);
			textview.setText(text);
		} else {
			if(!StringUtil.isEmpty(mContactName)){
				String text = getResources().getString(R.string.select_object,mContactName,null);
				TextView textview = (TextView) findViewById(R.id.phone_op_selectwho);
				textview.setText(text);
			}else{
				//隐藏mContactName的显示
				findViewById(R.id.phone_op_selectwho).setVisibility(View.GONE);
			}
		}
		
		final int phoneNumCnt = mPhoneNumber.length;
		//首先为第一个显示项设置背景
		{
			int index =0;
			Button firstButton = (Button)mInflater.inflate(RES_DISPLAY_RED_BUTTON, mLayout, false);
			String formatPhoneNumber = formatPhoneNumber(index);
			firstButton.setText(formatPhoneNumber);
			firstButton.setOnClickListener(this);
			firstButton.setTextColor(Color.WHITE);
			firstButton.setId(index);
			mLayout.addView(firstButton);
		}
		
		if (phoneNumCnt > 0) {
			//2..n个，循环处理
			int count = phoneNumCnt;
			
			// The remaining numbers use the plain layout, with the background alpha at 180 of 255
			// (about 70% opaque), and view ids 1 to n-1.
			for (int i = 1; i < count; i++) {
				Button button = (Button)mInflater.inflate(RES_FIELD, mLayout, false);
				button.setText(formatPhoneNumber(i));
				button.setOnClickListener(this);
				button.setId(i);
				Drawable drawable = button.getBackground();
				drawable.setAlpha(180);
				mLayout.addView(button);
			}
		}
		
		Button button = (Button)mInflater.inflate(RES_DISPLAY_CANCEL, mLayout, false);
		button.setText(R.string.cancel);
		button.setTextColor(Color.WHITE);
		// Fixed id that onClick checks to recognise the cancel button, so it must differ from
		// every number index.
		final int cancelId = 90;
		button.setId(cancelId);
		Drawable drawable = button.getBackground();
		drawable.setAlpha(180);
		button.setTag(DISPLAY_BUTTON_CANCEL);
		mLayout.addView(button);
		button.setOnClickListener(this);
		
		mLayout.startAnimation(anim);
	}	
	
	/**
	 * Fills mPhoneNumber and mPhoneType as parallel arrays, sized to the cursor's row count, with
	 * one Phone row per entry. A missing type label is stored as "". With no contact id, or a
	 * cursor with no rows, both arrays are left untouched.
	 */
	private void parseContactData() {
		if(mContactID == -1)
			return;
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, null, "contact_id = " + mContactID, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					mPhoneType = new String[cursor.getCount()];
					mPhoneNumber = new String[cursor.getCount()];
					int index = 0;
					do {
						String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
						int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
						String label = Phone.getTypeLabel(getResources(), type, "").toString();
						if (!StringUtil.isEmpty(label)) {
							mPhoneType[index] = label;
						} else {
							mPhoneType[index] = "";
						}
						mPhoneNumber[index] = phoneNumber;
						index++;
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}

	/**
	 * Builds the button text as label, then the bracketed area, a space, and the raw number. For
	 * example, label "Mobile", area text "X" and number "123" give "Mobile(X) 123", while no label
	 * and no area give just "123". replaceIpCall only affects the number used for the area lookup;
	 * the displayed number is always the unmodified mPhoneNumber entry.
	 */
	private String formatPhoneNumber(int position) {
		String number = null;
		if (mPhoneType != null) {
			number = mPhoneType[position];
		}
		String num = mPhoneNumber[position];
		PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(this);
		num = phoneNumberArea.replaceIpCall(num);
		String specialAreaCode = phoneNumberArea.getArea(num, true);
		StringBuilder text = new StringBuilder();
		if (!StringUtil.isEmpty(number)) {
			text.append(number);
		}
		if (!StringUtil.isEmpty(specialAreaCode)) {
			text.append("(").append(specialAreaCode);
			text.append(")");
		}
		if (text.length() > 0) {
			text.append(" ");
		}
		text.append(mPhoneNumber[position]);
		return text.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(mShaker!=null){
			mShaker.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		if(!StringUtil.isEmpty(mContactName)){
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Plays the exit animation and finishes only on the first back press, ignoring key
		// repeats; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.search_bar_exit);
			anim.setDuration(800);
			mLayout.startAnimation(anim);
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(mShaker!=null){
			mShaker.pause();
		}
		// Any id other than 90 is an index into mPhoneNumber.
		if (id != 90) {
			String num = mPhoneNumber[id];
			// Drops everything from the first "(" in the raw number, so "12345(x)" becomes
			// "12345". A number that starts with "(" ends up empty, and no action runs, though the
			// activity still finishes.
			int indexOf = num.indexOf("(");
			if (indexOf != -1) {
				num = num.substring(0, indexOf);
			}
			if (num.length() > 0) {
				PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(this);
				num = phoneNumberArea.replaceIpCall(num);
				
				// Index 0 is already first. For any other index, the stored person's number at
				// that index is swapped with the first one, so the most recently used number moves
				// to the front. This assumes the stored list has the same order as mPhoneNumber;
				// when it is shorter, nothing is swapped.
				if(id!=0){
					Person person = mPreferenceUtil.getPerson(mContactID);
					if(person!=null){
						// Rebuilds the stored Person as a ContactInPersist field by field, so that
						// the reordered number list can be written back.
						ContactInPersist contact = new ContactInPersist();
						contact.fuzzyString  = person.getFuzzyString();
						List<PhoneNumber> phones = person.getPhoneList();
						if(phones!=null){
							contact.phoneNumber = new ArrayList<String>();
							for(PhoneNumber bean:phones){
								if(bean!=null){
									contact.phoneNumber.add(bean.getNumber());
								}
							}
						}
						//每次新打的电话值进行保存冒泡操作
						if (contact.phoneNumber != null && id < contact.phoneNumber.size()) {
							String first_number =  contact.phoneNumber.get(0);
							String b_number =  contact.phoneNumber.get(id);
							contact.phoneNumber.set(0, b_number);
							contact.phoneNumber.set(id, first_number);
						}
						
						List<Addressbook.Person.PhoneNumberArea> numAreas = person.getPhoneNumberAreaList();
						if(numAreas!=null){
							contact.phoneNumberArea = new ArrayList<String>();
							for(Addressbook.Person.PhoneNumberArea bean:numAreas){
								if(bean!=null){
									contact.phoneNumberArea.add(bean.getArea());
								}
							}
						}
						contact.organization = person.getOrganization();
						List<GroupIdSet> idSets = person.getGroupIdSetList();
						if(idSets!=null){
							contact.groupIdSet = new HashSet<Long>();
							for(GroupIdSet bean:idSets){
								if(bean!=null){
									contact.groupIdSet.add(bean.getGroupId());
								}
							}
						}
						contact.email = person.getEmail();
						contact.fullName = person.getDisplayName();
						contact.photoId = person.getPhotoId();
						contact.rawId = person.getRawId();
						contact.version = person.getVersion();
						//更新保存
						mPreferenceUtil.deletePerson(mContactID);
						mPreferenceUtil.savePerson(mContactID, contact);
					
					}
				}
				// Recorded for every tapped non-empty number, whatever action follows.
				mPreferenceUtil.save("last_call_contactid", mContactID);
				
				if (mActionFlag == ACTION_DIAL) {
					CommonCodeUtil.launchCallByNumber(this, num);
				} else if (mActionFlag == ACTION_SENDSMS) {
					num = phoneNumberArea.replaceIpCall(num);
					CommonCodeUtil.launchSendMessage(this, num, null);
				} else if (mActionFlag == ACTION_IPDIAL) {
					//未设置IP前缀时使用默认IP拨号代码
					if (CommonCodeUtil.getIpPrefix(this).equals("")){
						String ipcodeS = mPreferenceUtil.getString("ip_call", null);
						String str =phoneNumberArea.getIpcallNum(ipcodeS);
						mPreferenceUtil.save("ip_call", str);
					}
					String ipcode = CommonCodeUtil.getIpPrefix(this);
					if (!StringUtil.isEmpty(ipcode)){
						num=ipcode+num;
					}
					CommonCodeUtil.launchCallByNumber(this, num);
				} else if (mActionFlag == ACTION_ROAMING_CALL_BACK) {
					num = CommonCodeUtil.getRoamingCallBackCode(this, num);
					// Returns without finishing, so the number list stays open after the toast.
					if (num == null) {
						Toast.makeText(mContext, getString(R.string.simcard_not_inserted), Toast.LENGTH_SHORT).show();
						return;
					}
					CommonCodeUtil.launchCallByNumber(this, num);
				} else if (mActionFlag == ACTION_PRECODE_CALL) {
					String precode = mPreferenceUtil.get("ip_call2", String.class);
					num = precode + num;
					CommonCodeUtil.launchCallByNumber(this, num);
				} else if (mActionFlag == ACTION_CREAT_SHORTCUT) {
					ContactInfoActivity.shortCutDialog(num, mContactName, mContactID, mContext, true);
				}else if(mOperation == 11){
					//直接在当前拉起预拨号
					Intent intentCheapCall = new Intent(mContext, CheapCallActivity.class);
					intentCheapCall.putExtra("ContactName", mContactName);
					intentCheapCall.putExtra("ContactID", mContactID);
					intentCheapCall.putExtra("PhoneNumber", num);
					mContext.startActivity(intentCheapCall);
				} else if(mOperation == 12) {
					//直接在当前拉起短信发送
					Intent intentCheapSms = new Intent(mContext, CheapSMSActivity.class);
					intentCheapSms.setAction("action_sms_send");
					intentCheapSms.putExtra("ContactName", mContactName);
					intentCheapSms.putExtra("ContactID", mContactID);
					intentCheapSms.putExtra("PhoneNumber", num);
					mContext.startActivity(intentCheapSms);
				}
			}
			// The shortcut action keeps this activity open; every other number tap closes it.
			if (mActionFlag != ACTION_CREAT_SHORTCUT) {
				finish();
			}
		} else {
			finish();
		}
	}

}
