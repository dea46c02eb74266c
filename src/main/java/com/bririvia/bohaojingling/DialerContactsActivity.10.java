package com.bririvia.bohaojingling;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.dimensionCode.CaptureActivity;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.ContactPhoneEntryAdapter;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.DialerMainGroup.OnChangeListener;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.bririvia.bohaojingling.widget.TextImageButton;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class DialerContactsActivity extends FragmentActivity implements OnClickListener,
		OnLongClickListener, OnKeyListener, OnLongPressListener, KeyListener, ServiceConnection,
		OnSharedPreferenceChangeListener, OnTouchListener, OnChangeListener, OnScrollListener {
	private Context mContext;
	public PinyinSearch mPinyinSearch;
	private boolean mSearchContactServiceConnected = false;
	private AmazingListView mContactsListView;
	private TextImageButton mBtnSend;
	public boolean mIfBatchOperation = false;
	public int mBatchOperationType = 0;
	private int mCheckBoxStatus = 0;

	public enum ListStatus {
		ENUM_SHOW_CONTACT_INFO, ENUM_SHOW_GROUP_INFO, ENUM_SHOW_CALL_LOG, ENUM_SHOW_PICK_NAME, ENUM_SHOW_SEND_NAMECARD, ENUM_SHOW_BATCH_OPERATION, ENUM_SHOW_CLOUD_CONTACT, ENUM_SHOW_CITY_GROUP, ENUM_SHOW_LAST_NAME_GROUP
	}

	public static CloudGroup selectedGroup = null;
	public ListStatus mListStatus;
	public DialerMainGroup dmg;
	private ContactEntryAdapter mContactEntryAdapter;
	private ContactPhoneEntryAdapter mContactPhoneEntryAdapter;
	public CallLogAdapter mCallLogAdapter;

	public TextView mListTitle;
	public long mCloudGid;
	private Button mTabContactGroup;
	private Handler mHandler;
	public boolean mDisplayCallLog;
	public KeyboardHoriFrag mKeyboardHoriFrag;
	public TextImageButton mExitCloud;

	public ListStatus mOldListStatus;
	Drawable checkIconOn;// 设置编辑状态下，全选按钮背景图
	Drawable checkIconOff;// 设置编辑状态下，全选按钮背景图
	public Button mTabSelectAll;// 全选
	public int mSortByProperty = 0;
	private ArrayList<Long> mAllContactId = new ArrayList<Long>();// 筛选List使用

	private LayoutInflater mLayoutInflater;

	private RelativeLayout mTitleBarNormalMode;
	private RelativeLayout mTitleBarSelectMode;

	private PopupWindow mAddContactsWin;

	private ProgressBar mCloudContactWaiting;
	public ImageView mSettingBtn;
	// 横屏键盘的方向
	public int mKeyboardOri = 0;

	/**
	 * Shows the bottom add-contact menu. In cloud mode it also shows the upload entry and relabels
	 * the create entry, and the actions carry the current group.
	 */
	public void showButtonWindow(final boolean isInCloud) {

		MobclickAgent.onEvent(this, "click_add_button");

		final View mainView = mLayoutInflater.inflate(R.layout.alert_dialog_menu_layout, null);

		if (isInCloud) {
			View upload_view = mainView.findViewById(R.id.btn_add_contacts_by_upload);
			TextView create_text = (TextView) mainView.findViewById(R.id.text_create);
			create_text.setText("添加新成员");
			upload_view.setVisibility(View.VISIBLE);
		}
		mAddContactsWin = new PopupWindow(this);
		// PopupWindow needs a background drawable so that outside touches and the back key can
		// dismiss it.
		mAddContactsWin.setBackgroundDrawable(new BitmapDrawable());
		mAddContactsWin.setFocusable(true);
		mAddContactsWin.setTouchable(true);
		mAddContactsWin.setOutsideTouchable(true);
		mAddContactsWin.setContentView(mainView);
		mAddContactsWin.setWidth(LayoutParams.MATCH_PARENT);
		mAddContactsWin.setHeight(LayoutParams.WRAP_CONTENT);
		mAddContactsWin.setAnimationStyle(R.style.bottomStyle);

		Button uploadBtn = (Button) mainView.findViewById(R.id.btn_add_contacts_by_upload);
		uploadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				freshContactsByStatus();
				// Switch to the contact list and its page first, then enter upload batch mode
				// (index 12) on top of it.
				getDmg().setSelect(1, true);
				batchOperation(12);
			}

		});

		Button addBtn = (Button) mainView.findViewById(R.id.btn_add_contacts_by_manual);
		addBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				Intent i = new Intent(
						"com.bririvia.bohaojingling.action.INSERT",
						android.provider.ContactsContract.Contacts.CONTENT_URI);
				if (isInCloud) {
					// The group id is sent as a string, not as a long.
					i.putExtra("group_id", "" + mCloudGid);
					i.putExtra("cloud_mode", true);
				}
				i.putExtra("phone", getNumFilterText());
				i.putExtra("yaoyiyao", 1);
				// The result comes back under request code 23. The scan result uses 3121 and the
				// blacklist result uses 25.
				startActivityForResult(i, 23);
			}

		});

		Button shakeBtn = (Button) mainView.findViewById(R.id.btn_shake_to_add);
		shakeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				Intent intent = new Intent(mContext, YaoyiyaoActivity.class);
				intent.putExtra("yaoyiyao", 1);
				if (isInCloud) {
					// selectedGroup must be non-null in cloud mode. cloudContactBack sets it back
					// to null.
					intent.putExtra("groupName", selectedGroup.groupName);
					intent.putExtra("groupId", "" + selectedGroup.groupId);
					intent.putExtra("contactId", -1);
					intent.setAction("addCloud");
				}
				startActivity(intent);
			}
		});

		Button scanBtn = (Button) mainView.findViewById(R.id.btn_scan_to_add);
		scanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				Intent intent = new Intent(DialerContactsActivity.this, CaptureActivity.class);
				if (isInCloud) {
					intent.putExtra("group_id", "" + mCloudGid);
					intent.putExtra("cloud_mode", true);
				}
				startActivityForResult(intent, 3121);
			}
		});

		Button cancelBtn = (Button) mainView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
			}
		});

		mAddContactsWin.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
		mAddContactsWin.update();
	}

	private void cloudContactBack() {
		selectedGroup = null;

		setAddContactAble(true);

		// Drop any queued 3000 message so it cannot act on the cloud view after it has been left.
		if (mCloudHandler.hasMessages(3000)) {
			mCloudHandler.removeMessages(3000);
		}

		dmg.setCanLeft(true);
		mListTitle.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.list_title_min));
		mCloudContactWaiting.setVisibility(View.GONE);
		mExitCloud.setVisibility(View.GONE);

		mSettingBtn.setVisibility(View.VISIBLE);
		// City and last-name group views are not restored on return. They fall back to the contact
		// list, and every other previous status is restored as it was.
		if (mOldListStatus == ListStatus.ENUM_SHOW_CITY_GROUP
				|| mOldListStatus == ListStatus.ENUM_SHOW_LAST_NAME_GROUP) {
			mOldListStatus = null;
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
		} else {
			mListStatus = mOldListStatus;
		}
		setOpposite(true);
		freshContactsByStatus();
	}

	public void setSelectImage(boolean onOroff) {
		if (onOroff) {
			mTabSelectAll.setCompoundDrawables(checkIconOn, null, null, null);
		} else {
			mTabSelectAll.setCompoundDrawables(checkIconOff, null, null, null);
		}
	}

	public void gotoBlackListActivity() {
		sendMessageToHandler(14);
		removeFullScreen();
		// bit of batch type 13
		boolean isBlackList = (mBatchOperationType & 0x2000) != 0;
		// Read the blacklist bit before quitting batch mode, because quitBatchOperation(true,
		// true) resets mBatchOperationType to 0 and the bit would then always be false.
		quitBatchOperation(true, true);
		clearCheckboxStatus();
		Intent intent = new Intent(mContext, BlackListActivity.class);
		intent.putExtra("show_black_list", isBlackList);
		startActivityForResult(intent, 25);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * Queues a message with only "what" set, so the handler runs it later on its own thread, not
	 * inline.
	 */
	public void sendMessageToHandler(int flag) {
		Message msg2 = mHandler.obtainMessage();
		msg2.what = flag;
		mHandler.sendMessage(msg2);
	}

	public void enterSelectedStatus(int flag) {
		dmg.setCanFling(false);
		// mCheckBoxStatus holds one bit per flag. quitSelectedStatus clears only that bit, while
		// quitBatchOperation clears all of them.
		mCheckBoxStatus |= (1 << flag);
		mContactEntryAdapter.setIfCheckBoxShow(true);
		mContactEntryAdapter.notifyDataSetChanged();
		mTitleBarSelectMode.setVisibility(View.VISIBLE);
		mTitleBarNormalMode.setVisibility(View.GONE);
	}

	public void buttonSwitch() {
		mBtnSend.setText(getString(R.string.setting_contactitemadapter_send, 0));
		mTitleBarSelectMode.setVisibility(View.VISIBLE);
		mTitleBarNormalMode.setVisibility(View.GONE);
	}

	public void quitSelectedStatus(int flag) {
		dmg.setCanFling(true);
		mCheckBoxStatus &= (~(1 << flag));
		mContactEntryAdapter.setIfCheckBoxShow(false);
		mContactEntryAdapter.notifyDataSetChanged();
		mTitleBarSelectMode.setVisibility(View.GONE);
		mTitleBarNormalMode.setVisibility(View.VISIBLE);
		setAddContactAble(true);
	}

	public void enterBatchOperation(int index, boolean showAll) {
		updateTitleMode();
		dmg.setCanFling(false);
		mIfBatchOperation = true;
		// Each batch index sets its own bit, so index 4 adds 0x10 and index 13 adds 0x2000. The
		// masks 0x2000 and 0x8000 tested elsewhere depend on this shift.
		mBatchOperationType |= (1 << index);
		if (index == 4) {// 批量删除
			sendMessageToHandler(12);
		} else if (index == 6) {
			mBtnSend.setText(getString(R.string.batch_operation_sendsms_sendlabel));
		} else if (index == 5) {
			mBtnSend.setText(getString(R.string.batch_operation_addgroup_sendlabel));
		} else if (index == 7) {
			mBtnSend.setText(getString(R.string.batch_operation_sendcard_sendlabel));
		} else if (index == 8) {
			mBtnSend.setText(getString(R.string.batch_operation_sim_sendlabel));
		} else if (index == 9
				|| index == 10) {
			mBtnSend.setText(getString(R.string.batch_operation_addgroup_sendlabel));
		} else if (index == 11) {
			mBtnSend.setText(getString(R.string.batch_operation_ringtong_complete));
		} else if (index == 12) {
			mBtnSend.setText(getString(R.string.batch_operation_upload));
		} else if (index == 13
				|| index == 14) {
			mBtnSend.setText(getString(R.string.batch_operation_addgroup_sendlabel));
		} else if (index == 15) {
			mBtnSend.setText(getString(R.string.batch_operation_multi_call, 0));
		} else if (index == 16) {
			mBtnSend.setText(getString(R.string.string_add));
		} else if (index == 17) {
			mBtnSend.setText(getString(R.string.sent_voice_sms));
		} else if (index == 18) {
			mBtnSend.setText(getString(R.string.invite));
		}
		setAddContactAble(false);
		// Only batch delete on the call log uses the call-log checkboxes. Every other index uses
		// the contact adapter.
		if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG
				&& index == 4) {
			if (showAll)
				mCallLogAdapter.setIfCheckBoxShow(true);
			else
				mCallLogAdapter.setIfCheckBoxShowNoClear(true);
			mCallLogAdapter.notifyDataSetChanged();
			mTabContactGroup.setClickable(false);// 设置不可点击
			mTabContactGroup.setFocusable(true);
			mTabContactGroup.setEnabled(false);
		} else {
			// Multi-call, add and voice-message modes put the plain contact adapter back on the
			// list before showing checkboxes.
			if (index == 15
					|| index == 17
					|| index == 16) { // 群呼界面，将listview的适配器设置成普通的adapter
				if (showAll)
					mContactEntryAdapter.setIfCheckBoxShow(true);
				else
					mContactEntryAdapter.setIfCheckBoxShowNoClear(true);
				mContactsListView.setAdapter(mContactEntryAdapter);
				mContactEntryAdapter.notifyDataSetChanged();
			} else {
				if (showAll)
					mContactEntryAdapter.setIfCheckBoxShow(true);
				else
					mContactEntryAdapter.setIfCheckBoxShowNoClear(true);
			}
		}
	}

	/**
	 * 退出批量编辑模式
	 */
	public void quitBatchOperation(boolean showAll) {
		dmg.setCanFling(true);
		mIfBatchOperation = false;
		mCheckBoxStatus = 0;

		if (showAll) {
			// Type bits are cleared only when showAll is true. Otherwise they stay set, and the
			// masks tested in quitBatchOperation(boolean, boolean) still see the previous mode.
			mBatchOperationType = 0;
		}

		if (showAll) {
			mContactEntryAdapter.setIfCheckBoxShow(false);
		} else {
			mContactEntryAdapter.setIfCheckBoxShowNoClear(false);
		}
		mTitleBarSelectMode.setVisibility(View.GONE);
		mTitleBarNormalMode.setVisibility(View.VISIBLE);
		mContactEntryAdapter.notifyDataSetChanged();
		if (showAll) {
			mCallLogAdapter.setIfCheckBoxShow(false);
		} else {
			mCallLogAdapter.setIfCheckBoxShowNoClear(false);
		}
		mCallLogAdapter.notifyDataSetChanged();

		setAddContactAble(true);
		toggleTabCallLog(false);
	}

	/**
	 * 退出批量编辑模式
	 */
	public void quitBatchOperation(boolean showAll, boolean notifyTitle) {
		// 切换成普通模式
		// bit of batch type 15
		if ((mBatchOperationType & 0x8000) != 0) {
			// Clear the selection before reattaching the adapter, so the normal list does not open
			// with the multi-call selection still checked.
			mContactEntryAdapter.clearSelected();
			mContactsListView.setAdapter(mContactEntryAdapter);
		}
		if (notifyTitle) {
			setSelectImage(false);
			mTitleBarSelectMode.setVisibility(View.GONE);
			mTitleBarNormalMode.setVisibility(View.VISIBLE);
			if (mDisplayCallLog) {
				// The tag holds the tab label from before batch mode. When no tag is set, the
				// label falls back to all contacts.
				String preText = (String) mTabContactGroup.getTag();
				if (preText != null) {
					mTabContactGroup.setText(preText);
				} else {
					mTabContactGroup.setText(R.string.allcontacts_displayname);
				}

				toggleTabCallLog(true);
			}

		}
		mTabContactGroup.setClickable(true);// 恢复点击状态

		dmg.setCanFling(true);
		mIfBatchOperation = false;
		mCheckBoxStatus = 0;

		if (showAll) {
			mBatchOperationType = 0;
		}

		if (showAll) {
			mContactEntryAdapter.setIfCheckBoxShow(false);
		} else {
			mContactEntryAdapter.setIfCheckBoxShowNoClear(false);
		}

		mContactEntryAdapter.notifyDataSetChanged();
		if (showAll) {
			mCallLogAdapter.setIfCheckBoxShow(false);
		} else {
			mCallLogAdapter.setIfCheckBoxShowNoClear(false);
		}

		mCallLogAdapter.notifyDataSetChanged();

		setAddContactAble(true);
		toggleTabCallLog(false);

		removeFullScreen();
	}

	public void setKeypadInVisible() {
		// Only the landscape keyboard fragment has a keypad to hide. In portrait this does
		// nothing.
		if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
			mKeyboardHoriFrag.setKeypadInVisible();
			inputRemoveCursorVisible();
		}
	}

	@Override
	public void onLongPressOne() {
	}

	@Override
	public int getInputType() {
		return 0;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyOther(View view, Editable content, KeyEvent event) {
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
	}

	Messenger mMessenger;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Message what 1 carries replyTo, so the search service can answer through mMessenger. The
		// flag is set only after send succeeds.
		Message msg = Message.obtain(null, 1);
		msg.replyTo = mMessenger;
		try {
			if (name.getClassName()
					.equals("com.bririvia.bohaojingling.contactssearch.SearchContactNameService")) {
				mSearchContactService = new Messenger(service);
				mSearchContactService.send(msg);
				mSearchContactServiceConnected = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mSearchContactServiceConnected = false;
		mSearchContactService = null;
		// Losing the search service closes the whole activity.
		finish();
	}

	Messenger mSearchContactService = null;

	public final Messenger getSearchService() {
		return mSearchContactService;
	}

	public void changeResult(LinkedHashSet<Long> mContactIdSet) {
		List<Pair<String, List<Long>>> result = new ArrayList<Pair<String, List<Long>>>();
		// PinyinSearch.mHaveNewInput is checked before, during and after building the sections, so
		// a result for outdated input is never published to the list.
		if (PinyinSearch.mHaveNewInput)
			return;
		if (mSortByProperty == 1) {
			ArrayList<Long> section = null;

			section = new ArrayList<Long>(mContactIdSet.size());
			Iterator<Long> i = mContactIdSet.iterator();
			while (i.hasNext()) {
				long contactid = i.next();
				// With the call log shown and no city or last-name group open, every id passes.
				// Otherwise only ids already in mAllContactId are kept.
				if ((mDisplayCallLog
						&& mListStatus != ListStatus.ENUM_SHOW_LAST_NAME_GROUP && mListStatus != ListStatus.ENUM_SHOW_CITY_GROUP)
						|| mAllContactId.contains(contactid)) {
					section.add(contactid);
				}
			}
			if (PinyinSearch.mHaveNewInput)
				return;
			String title = Constants.ORDER_BY_NAME[0] + "(" + mContactIdSet.size() + ")";
			Pair<String, List<Long>> pair = new Pair<String, List<Long>>(title, section);
			result.add(pair);
		} else if (mSortByProperty == 2) {

			Iterator<Long> i = mContactIdSet.iterator();
			long contactedNum = 0;
			ArrayList<Long> contactedSection = new ArrayList<Long>();
			ArrayList<Long> noContactedSection = new ArrayList<Long>();
			while (i.hasNext()) {
				if (PinyinSearch.mHaveNewInput)
					return;
				long contactid = i.next();
				if (!((mDisplayCallLog
						&& mListStatus != ListStatus.ENUM_SHOW_CITY_GROUP && mListStatus != ListStatus.ENUM_SHOW_LAST_NAME_GROUP)
						|| mAllContactId.contains(contactid))) {
					continue;
				}
				if (mPinyinSearch == null) {
					mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());
				}
				// The cached node is tried first. The content resolver is queried only for
				// contacts missing from the cache, once per such contact.
				PinyinSearch.ContactInfoNode info = (PinyinSearch.ContactInfoNode) mPinyinSearch.getContactInfo().get(contactid);
				if (info == null) {
					contactedNum = ContactsDBReader.getContactedNumber(contactid,
							getContentResolver());
				} else {
					contactedNum = info.contactedNumber;
				}
				// A contact with contactedNumber 0 goes to the second section. A contact with 3
				// goes to the first.
				if (contactedNum > 0) {
					contactedSection.add(contactid);
				} else {
					noContactedSection.add(contactid);
				}
			}
			// Both sections are always added, even when empty. An empty one gets a header such as
			// "(0)".
			String title = Constants.ORDER_BY_CALL_LOG[0] + "(" + contactedSection.size() + ")";
			Pair<String, List<Long>> pair = new Pair<String, List<Long>>(title, contactedSection);
			result.add(pair);
			title = Constants.ORDER_BY_CALL_LOG[1] + "(" + noContactedSection.size() + ")";
			pair = new Pair<String, List<Long>>(title, noContactedSection);
			result.add(pair);
		}
		if (PinyinSearch.mHaveNewInput)
			return;
		// Batch operation mode lists phone entries, so it uses a different adapter. The pinned
		// header is inflated again on every refresh.
		if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
			mContactPhoneEntryAdapter.changeContent(result);
			mContactPhoneEntryAdapter
					.setInterrupted(false);
			mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(
					R.layout.item_composer_header, mContactsListView, false));
			mContactsListView.setAdapter(mContactPhoneEntryAdapter);
		} else {
			mContactEntryAdapter.changeContent(result);
			mContactEntryAdapter.setInterrupted(false);
			mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(
					R.layout.item_composer_header, mContactsListView, false));
			mContactsListView.setAdapter(mContactEntryAdapter);
		}
	}

	/**
	 * Any value other than 1 returns the call-log titles, including 0. For 0, changeResult builds
	 * no sections and publishes an empty list.
	 */
	public String[] getSections() {
		return mSortByProperty == 1 ? Constants.ORDER_BY_NAME
				: Constants.ORDER_BY_CALL_LOG;
	}

}
