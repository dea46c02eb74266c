package com.bririvia.bohaojingling;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.ChatActivity;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.GroupAdapter;
import com.bririvia.bohaojingling.map.GetGeoHash;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener,
View.OnLongClickListener, View.OnKeyListener, OnLongPressListener, KeyListener,
ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, DialerMainGroup.OnChangeListener,
AbsListView.OnScrollListener {
	public enum ListStatus {
		ENUM_SHOW_CONTACT_INFO, ENUM_SHOW_GROUP_INFO, ENUM_SHOW_CALL_LOG, ENUM_SHOW_PICK_NAME, ENUM_SHOW_SEND_NAMECARD, 
		ENUM_SHOW_BATCH_OPERATION, ENUM_SHOW_CLOUD_CONTACT, ENUM_SHOW_CITY_GROUP, ENUM_SHOW_LAST_NAME_GROUP,
	};

	// whether the call log list is shown
	public boolean mDisplayCallLog;
	private Context mContext;

	public CallLogAdapter mCallLogAdapter;

	private ContactEntryAdapter mContactEntryAdapter;
	private CloudContactAdapter mCloudContactAdapter;
	public static int sCloudSearch = 100;
	public long mCloudGid;
	public static CloudGroup selectedGroup = null;
	private ProgressBar mCloudContactWaiting;
	
	public KeyboardVertFrag mKeyboardVertFrag;
	public KeyboardHoriFrag mKeyboardHoriFrag;

	private Handler mHandler; 

	public DialerMainGroup dmg;
	public String mInputTextT9;
	public String mInputTextQwerty;
	public TextWatcher mTextWatcher = null;
	public TextWatcher mTextWatcherQwerty = null;

	public ListStatus mListStatus;

	private ResultListManager mListManager = null;

	public boolean mIfBatchOperation = false;
	// T9 mode whether show people without phone number
	public boolean mIfShowPeopleNoPhone = true;
	public int mBatchOperationType = 0;
	private String mAction;
	private String mText = "";
	private Long mGroupID;
	private TextView mainTitle;

	private Button mTabContactGroup;
	private String mSelectGroupName;
	
	private RelativeLayout mTitleBarNormalMode;
	private RelativeLayout mTitleBarSelectMode;

	private GroupAdapter.GroupItem mGroupToChat;
	public String tagId = "";

	private void textChanged(Editable aEditable) {
		// A null Editable clears the search text; non-null text is normalised first, and anything
		// over 20 characters after normalising returns here without refreshing any list.
		if (aEditable == null) {
			mText = null;
		} else {
			mText = aEditable.toString();
			mText = CloudGroupListCenter.searchReplace(mText);
			if (mText.length() > 20)
				return;
		}

		// Cloud contact mode talks only to the server and returns early, so the local list and
		// handler message 13 are untouched. Empty text reloads the group's contacts from page 0;
		// other text searches 25 at a time from page 0 and replies through mCloudHandler with what
		// 3000.
		if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT){
			sCloudSearch = 101;
			mCloudContactWaiting.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mText)){
				//按gid获取联系人
				mCloudContactAdapter.setInterrupted(false);
				getCloudContactList(mCloudGid, 0);
			}
			else{
				//收索联系人
				mCloudContactAdapter.setInterrupted(true);
				sendPys(mText, mCloudGid, "25", 0, mCloudHandler.obtainMessage(3000), tagId);
			}
			return;
		}
		Message message = mHandler.obtainMessage();
		message.what = 13;
		message.obj = mText;
		// Pending message 13 is dropped before the new one is sent, so only the latest text is
		// queued.
		mHandler.removeMessages(13);
		mHandler.sendMessage(message);

		if (mText == null || mText.length() == 0) {
			// go back to the call log only when no batch mode flag or checkbox selection is active
			if (mDisplayCallLog
					&& ((mBatchOperationType & 0x40) == 0)
					&& ((mBatchOperationType & 0x80) == 0)
					&& ((mBatchOperationType & 0x20) == 0)
					&& ((mBatchOperationType & 0x800) == 0)
					&& !checkboxSelectedFor(2)
					&& !checkboxSelectedFor(1)
					&& !checkboxSelectedFor(3)
					&& !checkboxSelectedFor(4)
					&& !checkboxSelectedFor(6)) {
				mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
				freshContactsByStatus();
			} else {
				freshContactsByStatus();
			}
			mContactEntryAdapter.setCurrentSearchText(null);
			mContactEntryAdapter.setInterrupted(false);
		} else {
			inputRemoveCursorVisible();
			mContactEntryAdapter.setInterrupted(true);
			// With list flag 2, typing switches to the contact list only when batch flag 0x10 is
			// clear; with 0x10 set, no search is run.
			if (2 == mListManager
					.getListFlag()) {
				if ((mBatchOperationType & 0x10) == 0) {
					toggleTabCallLog(false);
					mListManager.setListFlag(1);
					mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
					mContactEntryAdapter.setCurrentSearchText(mText);
					if (mListManager != null) {
						mListManager
						.onRefresh(mText, mIfShowPeopleNoPhone);
					}
				}
			} else {
				mContactEntryAdapter.setCurrentSearchText(mText);
				if (mListManager != null)
					mListManager.onRefresh(mText, mIfShowPeopleNoPhone);
			}
			this.isRefreshable();
		}
	}

	/**
	 * Both keyboards share textChanged; each watcher first keeps its own copy of the text, T9 or
	 * qwerty.
	 */
	private void initTextWatcher() {
		mTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable aEditable) {
				mInputTextT9 = aEditable.toString();
				textChanged(aEditable);
			}

			@Override
			public void beforeTextChanged(CharSequence aCharSequence,
					int aStart, int aCount, int aAfter) {
			}

			@Override
			public void onTextChanged(CharSequence aCharSequence, int aStart,
					int aBefore, int aCount) {
			}
		};

		mTextWatcherQwerty = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable aEditable) {
				mInputTextQwerty = aEditable.toString();
				textChanged(aEditable);
			}

			@Override
			public void beforeTextChanged(CharSequence aCharSequence,
					int aStart, int aCount, int aAfter) {
			}

			@Override
			public void onTextChanged(CharSequence aCharSequence, int aStart,
					int aBefore, int aCount) {
			}
		};
	}

	/**
	 * Either keyboard fragment, and each of its buttons, may be absent, so each is checked before
	 * both clickable and enabled are set.
	 */
	public void setAddContactAble(boolean able) {
		if (mKeyboardVertFrag != null) {
		    if (mKeyboardVertFrag.mChangeDialPadT9_vertical_right != null) {
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_right.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_right.setEnabled(able);
		    }

		    if (mKeyboardVertFrag.mChangeDialPadT9_vertical_left != null) {
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_left.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_left.setEnabled(able);
		    }

		    if (mKeyboardVertFrag.mChangeDialPadAllWord_vertical_left != null) {
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_left.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_left.setEnabled(able);
		    }

		    if (mKeyboardVertFrag.mChangeDialPadAllWord_vertical_right != null) {
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_right.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_right.setEnabled(able);
		    }
		}
        if (mKeyboardHoriFrag != null) {
            if (mKeyboardHoriFrag.mDisplayUnderPanelButton != null) {
                mKeyboardHoriFrag.mDisplayUnderPanelButton.setClickable(able);
                mKeyboardHoriFrag.mDisplayUnderPanelButton.setEnabled(able);
            }
        }
	}

	/**
	 * The title bar always switches to select mode, whatever the code; an unlisted code changes
	 * nothing else. A null or -101 group id means all contacts, otherwise the group list is used.
	 */
	public void batchOperation(int resultCode) {
		mTabContactGroup.setSelected(false);
		mTitleBarSelectMode.setVisibility(View.VISIBLE);
		mTitleBarNormalMode.setVisibility(View.GONE);
		if (!StringUtil.isEmpty(mSelectGroupName))
			mTabContactGroup.setText(mSelectGroupName);
		if (resultCode == 4
				|| resultCode == 6
				|| resultCode == 5
				|| resultCode == 7
				|| resultCode == 11) {
			// The tab text is saved in its tag before it is relabelled for the call log.
			if (mDisplayCallLog
					&& resultCode == 4) {
				mTabContactGroup.setTag(mTabContactGroup.getText().toString());
				mTabContactGroup.setText(getString(R.string.calllog_displayname));
				toggleTabCallLog(false);
			}
			if (2 == mListManager
					.getListFlag()) {

				// Code 4 on list flag 2 stays on the call log and does not refresh; every other
				// path sets flag 1 first.
				if (resultCode == 4) {
					mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
					enterBatchOperation(resultCode, true);
				} else {
					mListManager
					.setListFlag(1);

					// -101 stands for all contacts
					if (mGroupID == null
							|| mGroupID.longValue() == -101L)
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
					else
						mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;
					enterBatchOperation(resultCode, true);
					freshContactsByStatus();
				}
			}
			else {
				mListManager.setListFlag(1);

				if (mGroupID == null
						|| mGroupID.longValue() == -101L)
					mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				else
					mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;

				enterBatchOperation(resultCode, true);
				freshContactsByStatus();
			}
		} else if (resultCode == 12) {
			// Codes 12 and 18 enter batch mode without changing the list or refreshing it.
			enterBatchOperation(resultCode, true);
		} else if (resultCode == 18) {
			enterBatchOperation(resultCode, true);
		} else if (resultCode == 13) {
			mListManager.setListFlag(1);

			if (mGroupID == null
					|| mGroupID.longValue() == -101L)
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			else
				mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;

			enterBatchOperation(13, true);
			freshContactsByStatus();
		} else if (resultCode == 14) {
			mListManager.setListFlag(1);

			if (mGroupID == null
					|| mGroupID.longValue() == -101L)
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			else
				mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;

			enterBatchOperation(14, true);
			freshContactsByStatus();
		} else if (resultCode == 15) {
			// Code 15 alone also stops the call log showing.
			mDisplayCallLog = false;
			mListManager.setListFlag(1);
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			enterBatchOperation(15, true);
			freshContactsByStatus();
		} else if (resultCode == 16) {
			mListManager.setListFlag(1);
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			enterBatchOperation(16, true);
			freshContactsByStatus();
		} else if (resultCode == 17) {
			mListManager.setListFlag(1);
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			enterBatchOperation(17,
					true);
			freshContactsByStatus();
		}
	}

	public int getCurrentPage() {
		return dmg.getCurrentPage();
	}

	public void setSelect(int index) {
		dmg.setSelect(index, true);
	}

	/**
	 * Goes full screen, lets the window extend past the screen limits and shows the given title.
	 * removeFullScreen undoes the same flags.
	 */
	public void setFullScreen(String str) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mainTitle = (TextView) findViewById(R.id.main_title_text);
		mainTitle.setText(str);
		mainTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	public void removeFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// mainTitle is only looked up by setFullScreen, so it can still be null here.
		if (mainTitle != null)
			mainTitle.setVisibility(View.GONE);
	}

	/**
	 * 联系人查询
	 */
	private void sendPys(String key, long gid, String step, int pageIndex, Message msg, String tagId){
		if (!TextUtils.isEmpty(key)){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (!StringUtil.isEmpty(tagId))
				params.add(new BasicNameValuePair("tag_id",tagId));
			params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
			String help = GetGeoHash.getInstance(this).getGeoHash();
			params.add(new BasicNameValuePair("key_geo", help));
			StringBuilder sb = new StringBuilder("/api/pys");
			if (CloudGroupListCenter.isT9Key(key))
				sb.append("/t9");
			else
				sb.append("/zm");
			sb.append('/').append(key).append('/').append(String.valueOf(gid)).append('/')
			.append(step).append('/').append(String.valueOf(pageIndex));
			
			CloudSearchMsg csm = new CloudSearchMsg(msg);
			csm.type = 200;
			csm.mApi = sb.toString();
			csm.mParams = params;
			AsynHttpClient.getInstance(this).execCcHttp(csm);
		}
	}

	@Override
	public void onClick(View v) {
		// While another page is shown, any click only brings back page 1 and the button's own
		// action is skipped.
		if (dmg.getCurrentPage() != 1){
			dmg.setSelect(1, true);
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.btn_add_contact:
			if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT){
				showButtonWindow(true);
			}
			else{
				showButtonWindow(false);
			}
			break;
		case R.id.btn_setting:
			setSelect(2);
			break;
		case R.id.dial_btn_h_dial:
		case R.id.dial_btn_dial:
			// Dialling is ignored while either list shows checkboxes.
			if (mCallLogAdapter.getIfCheckBoxShow()
					|| mContactEntryAdapter.getIfCheckBoxShow()) {
				break;
			}

			try {
				String number = getFilterText();
				// With no input, the first press fills in the last outgoing number instead of
				// calling; a second press dials it.
				if (TextUtils.isEmpty(number)) {
					String contact = CallLog.Calls.getLastOutgoingCall(mContext);
					setFilterText(contact);
				} else {
					CommonCodeUtil.launchCallByNumber(this, number);
				}
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, getString(R.string.activity_not_found),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.dial_btn_send_msg:
		case R.id.dial_btn_h_send_msg:
			if (mContactEntryAdapter.getIfCheckBoxShow() || mIfBatchOperation) {
				break;
			} else {
				String number = getFilterText();
				if (number.equals("")){
					CommonCodeUtil.launchSendMessage(this, "", null);
				}else if (number.length() > 0) {
					PhoneNumberArea phoneNumberArea = PhoneNumberArea
							.getInstance(this);
					number = phoneNumberArea.replaceIpCall(number);
					CommonCodeUtil.launchSendMessage(this, number, null);
				}
			}
			break;
		case R.id.container_help:
			removeAllHelp();
			break;
		case R.id.list_title: // 进入联系人
			dmg.setSelect(0, true);
			break;
		case R.id.list_name_title:// 进入联系人管理
			// selectedGroup must be set before this title is clicked, because its name is read
			// without a check. The result comes back with request code 3171.
			LocalLogin login = LocalLogin.getInstance();
			Intent intent = new Intent(this, CloudGroupManage.class);
			intent.putExtra("intent_sid", login.mSid);
			intent.putExtra("intent_gid", String.valueOf(mCloudGid));
			intent.putExtra("group_name", selectedGroup.groupName);
			intent.putExtra("pid", tagId);
			startActivityForResult(intent, 3171);
			break;
		case R.id.mainactvity_cancel:
			// Batch flags 0x2000 and 0x4000 return to the black list instead of quitting batch
			// mode.
			if (((mBatchOperationType & 0x2000) != 0)
					|| ((mBatchOperationType & 0x4000) != 0)) {
				gotoBlackListActivity();
			} else {
				// The checkbox state is read before quitBatchOperation runs.
				boolean ifReturn = checkboxSelectedFor(1);
				// When the call log was shown, it stays marked as shown only if batch flag 0x10 is
				// set.
				if (mDisplayCallLog) {
					mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
					if ((mBatchOperationType & 0x10) != 0)
						mDisplayCallLog = true;
					else
						mDisplayCallLog = false;
				}
				if (ifReturn) {
					setSelect(2);
					sendMessageToHandler(14);
				}
				// reopen the chat the batch operation was started from
				if ((mBatchOperationType & 0x200) != 0) {
					Intent intent2 = new Intent(this, ChatActivity.class);
					intent2.putExtra("group_id", mGroupToChat.gid);
					intent2.putExtra("group_name", mGroupToChat.name);
					this.startActivityForResult(intent2, 29);
				}
				quitBatchOperation(true, true);
				freshContactsByStatus();
			}
			// From here on, cleanup runs for both cancel paths.
			dmg.setCanLeft(true);
			DialerApp app = (DialerApp) getApplication();
			if (app.mYaoyiyaoShare) {
				app.mYaoyiyaoShare = false;
				app.mYaoyiyaoShareContactId = -1L;
			}

			setAddContactAble(true);
			removeFullScreen();
			if ("action_multi_call_add_contact".equals(mAction))
				finish();
			break;
		case R.id.mainactivity_btn_send: // 发送
			sendMessageToHandler(11);
			break;
		default:
			break;
		}
	}
	
}
