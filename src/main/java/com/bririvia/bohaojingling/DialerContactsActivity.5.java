package com.bririvia.bohaojingling;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.Http.AddContactListMsg;
import com.bririvia.bohaojingling.adapter.ContactInfoActionButtonsLayout;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.util.ContactsUtils;
import com.bririvia.bohaojingling.util.NameCardUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.Mp3Player;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class DialerContactsActivity extends FragmentActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnKeyListener,
		OnLongPressListener, KeyListener, ServiceConnection,
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
		DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {

	/** key pad */
	public KeyboardVertFrag mKeyboardVertFrag;
	public KeyboardHoriFrag mKeyboardHoriFrag;
	private View mKeypadVertContainer;
	private View mKeypadHoriContainer;

	/** contacts */
	private AmazingListView mContactsListView;
	private ContactEntryAdapter mContactEntryAdapter;
	private CloudContactAdapter mCloudContactAdapter;
	public CallLogAdapter mCallLogAdapter;

	/** sound */
	public Mp3Player player;

	/**
	 * The keypad starts on the right, so updateShadow shows the right-side shadow by default.
	 */
	private boolean mKeypadAtRight = true;

	private Uri mCustomRingtone;

	/** preference */
	public PreferenceUtil mPreferenceUtil;
	private int mKeyboardThemeColor = 0;
	/**
	 * 1 selects the vertical keypad; any other value selects the horizontal keypad.
	 */
	public int mKeyboardOri = 0;

	/** skin */
	public SkinCommonData mSkinCommon;
	public SkinVertyData mVertySkin;
	public SkinHorizData mHorizSkin;

	/** title and layout */
	private ContactInfoActionButtonsLayout mMainLayout;
	private View mMainTitle;
	private TextView mTvListName;
	private Button mTabCallLog;
	private Button mBtnSelectGroup;

	public long mCloudGid;

	private GradientDrawable horizonShadow;
	private View horizonShadowView;
	private GradientDrawable leftShadow;
	private View leftShadowView;
	private GradientDrawable rightShadow;
	private View rightShadowView;

	private void keyBoardVert(boolean showKeyBoard, String input) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The container's visibility changes right away, while the fragment change waits for
		// commit().
		mKeypadVertContainer.setVisibility(showKeyBoard?View.VISIBLE:View.GONE);
		if (showKeyBoard) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("DATA", getIntent());
			if (input != null) {
				bundle.putString("input", input);
			}
			// The fragment is created only once. Later calls reuse it, so this bundle, with its
			// "input" value, reaches only the first instance.
			if (mKeyboardVertFrag == null) {
				mKeyboardVertFrag = KeyboardVertFrag.newInstance(bundle);
			}
			ft.add(R.id.keypad_vert_container, mKeyboardVertFrag);
		} else {
			if (mKeyboardVertFrag != null) {
				ft.remove(mKeyboardVertFrag);
			}
		}
		ft.commit();
	}

	private void keyBoardHori(boolean showKeyBoard, String input) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mKeypadHoriContainer.setVisibility(showKeyBoard?View.VISIBLE:View.GONE);
		if (showKeyBoard) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("DATA", getIntent());
			if (input != null) {
				bundle.putString("input", input);
			}
			if (mKeyboardHoriFrag == null) {
				mKeyboardHoriFrag = KeyboardHoriFrag.newInstance(bundle);
			}
			ft.replace(R.id.keypad_hori_container, mKeyboardHoriFrag);
		} else {
			if (mKeyboardHoriFrag != null) {
				ft.remove(mKeyboardHoriFrag);
			}
		}
		ft.commit();
	}
	/**
	 * 这里初始化阴影View和其背景图片信息
	 * @param orient keyboard orientation, 1 shows the side shadows, otherwise the bottom shadow
	 * @param floatright whether the keypad is on the right
	 */
	private void updateShadow(int orient,boolean floatright){
		// Orientation 1 uses the left and right shadows and hides the bottom one; any other value
		// does the opposite. Each drawable is built lazily the first time its branch runs.
		if(orient == 1){
			// Both side shadows are created together, so a non-null leftShadowView also means
			// rightShadowView is set.
			if(leftShadowView == null){
				leftShadowView = mMainLayout.findViewById(R.id.left_shadow);
				// The shadow fades from alpha 100 at the keypad edge to fully transparent.
				leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						new int[] {
								Color.argb(100, 0, 0, 0),
								Color.argb(80, 0, 0, 0),
								Color.argb(10, 0, 0, 0),
								Color.argb(0, 0, 0, 0) });
				leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				leftShadowView.setBackgroundDrawable(leftShadow);
				
				rightShadowView = mMainLayout.findViewById(R.id.right_shadow);
				
				rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
						new int[] {
								Color.argb(100, 0, 0, 0),
								Color.argb(80, 0, 0, 0),
								Color.argb(10, 0, 0, 0),
								Color.argb(0, 0, 0, 0) });
				rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				rightShadowView.setBackgroundDrawable(rightShadow);
			}
			
			// Only the shadow next to the keypad is shown: the right one when the keypad floats
			// right, otherwise the left one.
			if(floatright){
				rightShadowView.setVisibility(View.VISIBLE);
				leftShadowView.setVisibility(View.GONE);
			}else{
				rightShadowView.setVisibility(View.GONE);
				leftShadowView.setVisibility(View.VISIBLE);
			}
			if(horizonShadowView != null){
				horizonShadowView.setVisibility(View.GONE);
			}
		}else{
			if(horizonShadowView == null){
				horizonShadowView = findViewById(R.id.hshadow);
				horizonShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
						new int[] { Color.argb(100, 0, 0, 0),
								Color.argb(80, 0, 0, 0),
								Color.argb(10, 0, 0, 0),
								Color.argb(0, 0, 0, 0) });
				horizonShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				horizonShadowView.setBackgroundDrawable(horizonShadow);
			}
			
			if(leftShadowView != null){
				leftShadowView.setVisibility(View.GONE);
				rightShadowView.setVisibility(View.GONE);
			}
			horizonShadowView.setVisibility(View.VISIBLE);
		}
	}
	private void updateKeypadVisibility(String input){
		// Orientation 1 shows the vertical keypad; any other value shows the horizontal one. The
		// unused keypad is hidden so that only one fragment is attached.
		if (mKeyboardOri == 1) {
			keyBoardHori(false, input);
			keyBoardVert(true, input);
			updateShadow(1, mKeypadAtRight);
			
			if (!mKeypadAtRight) {
				// 改为layout控件之后会发现在左侧放置key盘时图标会覆盖与listView上方，这里进行下处理
				View v = mMainLayout.getChildAt(0);
				String tag = (String) v.getTag();
				if (tag != null && tag.equals("listview")) {
					mMainLayout.removeView(v);
					mMainLayout.addView(v);
				}
			}
		}else{
			keyBoardHori(true, input);
			keyBoardVert(false, input);
			updateShadow(2, mKeypadAtRight);
		}
	}
	private void firstGuideShowWeiboAlert(Context ctx, final PreferenceUtil p) {
		final Dialog d = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.goto_weibo_alert);
		final Button cancel = (Button) d.findViewById(R.id.i_known);
		final Button goto_weibo = (Button) d.findViewById(R.id.goto_weibo);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three exits store 2. dismiss() does not fire the cancel listener, so each
				// button saves the value itself.
				mPreferenceUtil.save("first_guide_show_weibo", 2);
				d.dismiss();
			}
		});
		goto_weibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPreferenceUtil.save("first_guide_show_weibo", 2);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://social.example/dialer"));
				CloudGroupListCenter.startActivitySafe(DialerContactsActivity.this, intent);
				d.dismiss();
			}
		});
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mPreferenceUtil.save("first_guide_show_weibo", 2);
			}
		});
		d.show();
	}
 	/**
 	 * Bit flags. sendToBlackWhiteList tests 0x2000 for the blacklist.
 	 */
 	public int mBatchOperationType = 0;


	private void toggleTabCallLog(boolean isCallLog) {
		// Skips the call when the views or the skin are not ready yet.
		if (mTabCallLog == null
				|| mBtnSelectGroup == null
				|| mSkinCommon == null)
			return;
		mTabCallLog.setSelected(isCallLog);
		// Index 0 goes with the selected tab. The call log tab then uses left[0] and the group
		// button right[1], and the other way round otherwise, so both arrays need at least two
		// entries.
		int isCallLogIndex = isCallLog?0:1;
		mTabCallLog.setBackgroundDrawable(mSkinCommon.left[isCallLogIndex]);
		mBtnSelectGroup.setSelected(isCallLog?false:true);
		mBtnSelectGroup.setBackgroundDrawable(mSkinCommon.right[1-isCallLogIndex]);
	}
 
 
	public void changeVertSkin(SkinCommonData skinCommon, SkinVertyData skin) {
		this.mSkinCommon = skinCommon;
		this.mVertySkin = skin;
		setComponet(mSkinCommon);
		updateNormalTitleSkin();
		updateSelectTitleSkin();
		// Requires that the vertical keypad fragment has already been created by keyBoardVert.
		mKeyboardVertFrag.changeSkin(skin,skinCommon);
		player = new Mp3Player(this);
	}

	public void changeHorizSkin(SkinCommonData skinCommon, SkinHorizData skin) {
		this.mSkinCommon = skinCommon;
		this.mHorizSkin = skin;
		setComponet(skinCommon);
		updateNormalTitleSkin();
		updateSelectTitleSkin();
		// Requires that the horizontal keypad fragment has already been created by keyBoardHori.
		mKeyboardHoriFrag.changeSkin(skin,skinCommon);
		player = new Mp3Player(this);
	}

	public void setComponet(SkinCommonData skin) {
		if (skin.listBgBitmap == null) {
			// A color of 0 counts as unset and falls back to white. A solid color is also used as
			// the cache color hint so that scrolling draws with the same color.
			if (skin.listBgColor == 0) {
				mContactsListView.setBackgroundColor(0xffffffff);
			} else {
				mContactsListView.setBackgroundColor(skin.listBgColor);
				mContactsListView.setCacheColorHint(skin.listBgColor);
			}
		} else {
			// With a bitmap background the cache hint is 0, because no single color matches the
			// image.
			mContactsListView.setCacheColorHint(0);
			mContactsListView.setBackgroundDrawable(skin.listBgBitmap);
		}

		final float scale = getResources().getDisplayMetrics().density;
		// One density-independent pixel. For example, density 1.5 gives 1.5, which is cut to 1 px,
		// and density 3 gives 3 px.
		float dividerHeight = 1 * scale;
		if (skin.listDividerColor == 0) {
			mContactsListView.setDivider(new ColorDrawable(0x99b2b2b2));
		} else {
			mContactsListView
					.setDivider(new ColorDrawable(skin.listDividerColor));
		}
		// Defaults are written back into the skin object before the adapters read it, so every
		// adapter below gets the same fallback colors.
		if (skin.listTextHightLightColor == 0) {
			skin.listTextHightLightColor = 0xff0000ff;
		}

		if (skin.listSectionColor == 0) {
			skin.listSectionColor = Color.parseColor("#f1b6bfc6");
		}

		mContactsListView.setDividerHeight((int) dividerHeight);
		mContactsListView.setHeaderViewColorAndTextColor(skin.listSectionColor,skin.barTitleColor);

		mContactEntryAdapter.setSkin(skin);
		mContactEntryAdapter.setColor(skin.nameColor, skin.jobTitleColor,
				skin.phoneColor, skin.listTextHightLightColor,
				skin.listSectionColor,skin.barTitleColor);
		// 设置无名字个色
		mContactEntryAdapter.setNoNameDrawable(skin.noNameBitmap);
		mContactEntryAdapter.notifyDataSetChanged();

		mCallLogAdapter.setNoNameDrawable(skin.noNameBitmap);
		mCallLogAdapter.setColor(skin.nameColor, skin.jobTitleColor,
				skin.phoneColor, skin.listTextHightLightColor,
				skin.listSectionColor, skin.barTitleColor);
		mCallLogAdapter.notifyDataSetChanged();

		if (mCloudContactAdapter != null) {
			mCloudContactAdapter.setColor(skin.nameColor, skin.jobTitleColor,
					skin.phoneColor, skin.listTextHightLightColor,
					skin.listSectionColor,skin.barTitleColor);
			mCloudContactAdapter.notifyDataSetChanged();
		}
		
		mTvListName.setTextColor(mSkinCommon.barTitleColor);
		mMainTitle.setBackgroundDrawable(skin.mainTitleBgResid);

		// Saves the current field value, not a value taken from the skin. This key is also one of
		// those registered in registePreferenceListener.
		mPreferenceUtil.save("keyboard_themecolor", mKeyboardThemeColor);
	}

	private void addMultiAddContacts(long[] rawids, int handleMsg) {
		// The reply is sent to mCloudHandler using the message code the caller passes in.
		CheapCallActivity.CheapCallMsg msg = new CheapCallActivity.CheapCallMsg(
				this, mCloudHandler.obtainMessage(handleMsg));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token",
				LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("contacts",
				CheapCallActivity.generatJson(this, rawids)));
		msg.mApi = "/api/dianxin/talks/add";
		msg.mParams = nvps;
		AsynHttpClient.getInstance(this).exeDxHttp(msg);
	}

	private ProgressDialog mBlackProgressDlg;

	private void sendToBlackWhiteList(final ArrayList<Long> contactIdList) {
		mBlackProgressDlg = new ProgressDialog(this);
		final boolean black;
		// Bit 0x2000 of mBatchOperationType selects the blacklist title and stores the rules with
		// black set to true.
		if ((mBatchOperationType & 0x2000) != 0) {
			mBlackProgressDlg.setTitle(R.string.wait_to_join_blacklist);
			black = true;
		} else if ((mBatchOperationType & 0x4000) != 1) {
			mBlackProgressDlg.setTitle(R.string.wait_to_join_whitelist);
			black = false;
		} else {
			black = true;
		}
		final int totalSize = contactIdList.size();
		mBlackProgressDlg.setMax(totalSize);
		mBlackProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mBlackProgressDlg.setCancelable(false);
		mBlackProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
		mBlackProgressDlg.show();
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (long contactId : contactIdList) {
					List<String> phoneNumberlist = ContactsDBReader
							.getContactAllNumbers(getContentResolver(), String
									.valueOf(contactId));
					String name = ContactsDBReader
							.getContactNameByContactId(getContentResolver(),
									contactId);
					if(StringUtil.isEmpty(name)){
						name = "无名称";
					}
					// 如果此联系人已经存在与黑白名单数据库中，需要更新
					ContactsDBReader.deleteCommunicationRule(
							getContentResolver(), contactId);
					ContactsDBReader.insertCommunicationRule(
							getContentResolver(), phoneNumberlist, contactId,
							name, black);
					// One step per contact, matching setMax(totalSize); with an empty list the
					// dialog still closes in onPostExecute and the blacklist screen opens.
					publishProgress(1);
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mBlackProgressDlg.dismiss();
				gotoBlackListActivity();
			}

			protected void onProgressUpdate(Integer... values) {
				mBlackProgressDlg.incrementProgressBy(values[0]);
			}
		}.execute();
	}
	private void uploadCloudContact(final ArrayList<Long> contactIdList) {
		final int totalSize = contactIdList.size();
		mProgressWaitDlg = new ProgressDialog(this);
		mProgressWaitDlg
				.setMax(totalSize);
		mProgressWaitDlg
				.setTitle(R.string.add_contactlist_title);
		mProgressWaitDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressWaitDlg.setCancelable(false);
		mProgressWaitDlg.setIcon(android.R.drawable.ic_dialog_info);
		mProgressWaitDlg.show();
		new AsyncTask<Void, Integer, Void>() {
			@Override
			public Void doInBackground(Void... params) {
				JSONArray jNameCardList = new JSONArray();
				for (int i = 0; i < totalSize; i++) {
					long id = contactIdList.get(i);
					NameCardUtil.contact2JsonCloudUpload(id, jNameCardList,
							DialerContactsActivity.this);
					publishProgress(1);
				}
				// The whole list is serialized and gzip-compressed into a single request only
				// after every contact has been converted, and this runs on the background thread.
				addContactList(StringUtil.compressByGzip(jNameCardList
						.toString()));
				return null;
			}

			@Override
			public void onProgressUpdate(Integer... progress) {
				mProgressWaitDlg.incrementProgressBy(progress[0]);
			}
		}.execute();
	}

	private ProgressDialog mProgressWaitDlg;

	private void addContactList(String contactList) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token",
				LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("group_id", String.valueOf(mCloudGid)));
		nvps.add(new BasicNameValuePair("contacts_list", contactList));
		// The server reply comes back through mCloudHandler as message 3002.
		AddContactListMsg addContactList = new AddContactListMsg(mCloudHandler.obtainMessage(3002));
		addContactList.mApi = "/api/contact/addlist";
		addContactList.mParams = nvps;
		AsynHttpClient.getInstance(this).execCcHttp(addContactList);
	}

	private Uri getLookupUri(long contactId) {
		// Maps the aggregate contact id to one of its raw contacts, then resolves that raw
		// contact's lookup URI.
		Uri mRowContactUri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, ContactsUtils.queryForRawContactId(
						getContentResolver(), contactId));
		return ContactsContract.RawContacts.getContactLookupUri(getContentResolver(),
				mRowContactUri);
	}

	private void handleRingtonePicked(Uri pickedUri) {
		// A null pick and the "Default" entry are both stored as the default ringtone URI.
		if (pickedUri == null || RingtoneManager.isDefault(pickedUri)) {
			mCustomRingtone = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		} else {
			mCustomRingtone = pickedUri;
		}
	}

	/**
	 * Returns 1 only when the first update changes at least one row, and 0 when mRowLookupUri is
	 * null or an exception is thrown. uri must be non-null whenever mRowLookupUri is set.
	 */
	public int saveData(Uri uri, Uri mRowLookupUri) {
		int result = 0;
		if (mRowLookupUri != null) {
			final ContentValues values = new ContentValues(2);
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
			try {
				int count = getContentResolver().update(mRowLookupUri, values,
						null, null);
				if (count > 0) {
					result = 1;
				} else {
					// If the lookup URI matched no rows, retry with its last path segment as a
					// lookup key under Contacts.CONTENT_URI. The result still stays 0 after this
					// retry, whatever it updates.
					String lookupKeyStr = mRowLookupUri.getLastPathSegment();
					if (lookupKeyStr != null) {
						Uri lookupUri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI, lookupKeyStr);
						getContentResolver().update(lookupUri, values, null,
								null);
					}
				}
			} catch (Exception e) {
				result = 0;
			}
		}

		return result;
	}

	private void doPickRingtone() {
		final Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Allow user to pick 'Default'
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		// Show only ringtones
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Don't show 'Silent'
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);

		// The picked ringtone comes back in onActivityResult with request code 3125.
		startActivityForResult(ringtoneIntent, 3125);
	}

	private void upgradeVersion(){
        try { 
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        	int lastRunVersion = mPreferenceUtil.get("lastRunVersionCode",
					Integer.class);
        	if(lastRunVersion != pInfo.versionCode){
        		// Runs when the stored version differs from the installed one. Preferences are
        		// cleared before the new version is saved, so the saved version survives the
        		// clear.
        		Log.d("DialerContactsActivity","upgradeVersion...");
        		// clear all settings preferences
        		 mPreferenceUtil.clearObjectAll();
        		 //save current version 
        		mPreferenceUtil.save("lastRunVersionCode", pInfo.versionCode);
        	}
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	private void registePreferenceListener() {
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"keyboard_layout_orientation", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"keyboard_themecolor", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"name_sort", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener("synupFlag",
				this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"quick_dial", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"font_size", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"show_times_contacted", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"show_people_withphonenumber", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"contact_id_2_dist_status", this);

	}
}
