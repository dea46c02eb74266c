/*
 * Lets the user pick contact groups and hands the mobile numbers of their members to a batch-SMS
 * screen. initView builds the group list from ContactsDBReader's static group map plus two pseudo
 * groups: -1 for contacts passed in the intent and -102 for contacts in no group. It then inflates
 * one checkable row per group, and checkbox listeners keep mGroupSelected in step. On send, a
 * Runnable posted to mHandler gathers numbers for each selected id, keeps one mobile number per
 * contact and builds a JSON array. That array goes to a two-SIM plugin activity or to
 * BatchSendSmsActivity, or the plain composer opens when no mobile number is found.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.MsgCenter.MsgDataItem;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.NumLabel;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back button, the send button and taps on any group row.
 */
public class BulkSmsActivity extends Activity implements View.OnClickListener {
	private LinearLayout mGroupListPanel;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Row index i and each checkbox listener's position both index this list, so it must not be
	 * reordered after initContactGroupView has run.
	 */
	private List<ContactsDBReader.GroupInfo> mGroupList = null;
	private Handler mHandler = new Handler();
	/**
	 * Maps a contact key to that contact's labelled numbers and is rebuilt on every send; because
	 * putAll is used, a key found in several selected groups keeps only the list put last.
	 */
	private Map<String, ArrayList<ContactsDBReader.NumLabel>> mAllNumbers = new HashMap<String, ArrayList<ContactsDBReader.NumLabel>>();
	/**
	 * Holds boxed Long ids, so the listener's remove(group.mGroupID) resolves to remove(Object),
	 * not remove(int); it starts with -1 so the passed-in contacts are preselected.
	 */
	ArrayList<Long> mGroupSelected = new ArrayList<Long>();
	/**
	 * May be null when the intent has no such extra; the selected-contacts row then shows 0
	 * members.
	 */
	long[] mContactsId;
	DialerApp mDialerApp;
	private Button mBackBtn;
	private Button mSendBtn;
	PhoneNumberArea mPhoneNumberArea = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulksms_activity);
		mContext = this;
		mPhoneNumberArea = PhoneNumberArea.getInstance(mContext
				.getApplicationContext());
		initView();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		mGroupListPanel = (LinearLayout) findViewById(R.id.group_list_panel);
		mContactsId = getIntent().getLongArrayExtra("bulksms_selcontact_intent");
		mDialerApp = (DialerApp) getApplication();
		mBackBtn = (Button) findViewById(R.id.bulksms_back);
		mSendBtn = (Button) findViewById(R.id.bulksms_send);
		mBackBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);

		// Copies the static map's values into a new list, so adding the pseudo groups below leaves
		// the shared map unchanged.
		mGroupList = new ArrayList<ContactsDBReader.GroupInfo>(
				ContactsDBReader.mGroupList.values());
		// The static no-group set is reloaded whenever it is empty, so its size below is current;
		// if it stays empty, it is reloaded again each time this screen opens.
		if (ContactsDBReader.mNoGroupsSet.size() == 0) {
			ContactsDBReader.resetAllContactsNumber(mContext);
		}

		// pseudo group holding contacts that belong to no group
		GroupInfo noGroup = new GroupInfo();
		noGroup.mGroupTitle = getResources().getString(
				R.string.nogroup_displayname);
		// -102 is the sentinel the send branch checks to read numbers from mNoGroupsSet instead of
		// querying a real group.
		noGroup.mGroupID = -102L;
		noGroup.mMembersCount = ContactsDBReader.mNoGroupsSet.size();
		mGroupList.add(noGroup);

		// pseudo group holding the contacts passed in by the caller
		GroupInfo groupInfoSel = new GroupInfo();
		groupInfoSel.mGroupTitle = mContext.getString(R.string.label_selcontact);
		int length = 0;
		if (mContactsId != null)
			length = mContactsId.length;
		groupInfoSel.mMembersCount = length;
		groupInfoSel.mGroupID = -1L;
		if (mGroupList != null)
			mGroupList.add(0, groupInfoSel);
		mGroupSelected.add(groupInfoSel.mGroupID);
		initContactGroupView(mGroupList);
	}

	public List<GroupInfo> getmGroupList() {
		return mGroupList;
	}

	public void setmGroupList(List<GroupInfo> mGroupList) {
		this.mGroupList = mGroupList;
	}

	/**
	 * Reads each group from mGroupList by index but takes the count from groupInfo; the only
	 * caller passes mGroupList, so both are the same list. Each row's tag is its ViewHolder, which
	 * onClick's default branch uses to toggle the checkbox.
	 */
	private void initContactGroupView(List<GroupInfo> groupInfo) {
		int count = 0;
		if (groupInfo != null)
			count = groupInfo.size();
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < count; i++) {
			GroupInfo group = mGroupList.get(i);
			View convertView;
			convertView = mLayoutInflater.inflate(R.layout.bulksms_list_item,
					null);
			ViewHolder holder = new ViewHolder();
			holder.labelView = (TextView) convertView
					.findViewById(R.id.bulksms_label);

			holder.labelView.setText(group.mGroupTitle);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.bulksms_value);
			holder.valueView.setText(String.format(
					mContext.getResources().getString(
							R.string.label_bulksms_aleadyhave),
					group.mMembersCount));
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.bulksms_groupsel);
			// The listener is attached before setChecked, so the initial setChecked already runs
			// it; for an id that is already selected, contains finds it and nothing is added.
			holder.checkBox
					.setOnCheckedChangeListener(new InerlCheckedChangeListener(
							i));
			if (mGroupSelected.contains(group.mGroupID)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);

			}
			holder.checkBox.refreshDrawableState();
			holder.groupId = group.mGroupID;
			holder.groupTitle = group.mGroupTitle;
			convertView.setTag(holder);
			convertView.setOnClickListener(this);

			// With a single row only the top style is used, because i == 0 is tested first; with
			// three rows they get top, center and bottom.
			if (i == 0) {
				convertView
						.setBackgroundResource(R.drawable.keyboardsetting_styleview_topsel);
			} else if (i == count - 1) {
				convertView
						.setBackgroundResource(R.drawable.keyboardsetting_styleview_bottomsel);
			} else {
				convertView
						.setBackgroundResource(R.drawable.keyboardsetting_styleview_centersel);
			}
			mGroupListPanel.addView(convertView, layoutparams);
		}
	}

	/**
	 * Syncs mGroupSelected with one row's checkbox; position is the row index into mGroupList.
	 */
	private class InerlCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		private int position;

		public InerlCheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			GroupInfo group = mGroupList.get(position);
			if (isChecked) {
				// The contains check keeps each id in the list at most once, however often the box
				// is toggled.
				if (!mGroupSelected.contains(group.mGroupID)) {
					mGroupSelected.add(group.mGroupID);
				}
			} else {
				if (mGroupSelected.contains(group.mGroupID)) {
					mGroupSelected.remove(group.mGroupID);
				}
			}
		}

	}

	public final class ViewHolder {
		public TextView labelView;
		public TextView valueView;
		public CheckBox checkBox;
		public long groupId;
		public String groupTitle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bulksms_back:
			finish();
			break;
		case R.id.bulksms_send:
			// The send work is queued on mHandler instead of running inside the click callback;
			// the content-resolver queries run on that handler's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mAllNumbers.clear();
					// After initView the list always holds at least the two pseudo groups, so this
					// else with " " arguments runs only if setmGroupList replaced the list with an
					// empty or null one.
					if (mGroupList != null && mGroupList.size() > 0) {
						Iterator<Long> iterator = mGroupSelected.iterator();
						while (iterator.hasNext()) {
							long groupId = iterator.next();
							// -1 reads the intent's contact ids, -102 reads the no-group set, and
							// any other id queries that group; an empty or null group result is
							// skipped.
							if (groupId == -1L) {
								mAllNumbers
										.putAll(ContactsDBReader
												.getPhoneNumberByContactId(
														getContentResolver(),
														mContactsId));
							} else if (groupId == -102L) {
								mAllNumbers
										.putAll(ContactsDBReader
												.getPhoneNumberByContactId(
														getContentResolver(),
														ContactsDBReader.mNoGroupsSet));
							} else {
								Map<String, ArrayList<NumLabel>> numbers = ContactsDBReader
										.getGroupContactAllNumbers(
												getContentResolver(), groupId);
								if (numbers != null && numbers.size() > 0) {
									mAllNumbers.putAll(numbers);
								}
							}
						}
						// size counts only contacts that contributed an object to arrs, not the
						// keys in mAllNumbers.
						int size = 0;
						Set<String> sets = mAllNumbers.keySet();
						JSONArray arrs = new JSONArray();
						Iterator<String> iter = sets.iterator();
						while (iter.hasNext()) {
							// A key adds one object and counts toward size only when a mobile
							// number is found for it.
							String longid = iter.next();
							JSONObject obj = new JSONObject();
							ArrayList<NumLabel> numberArray = mAllNumbers
									.get(longid);
							// take the first mobile number of each contact
							for (NumLabel number : numberArray) {
								if(number.num == null){
									continue;
								}
								int label = number.label;
								String tempnum = number.num.trim();
								// The stored value is the trimmed, replaceIpCall-processed number,
								// not the raw one. For a list [null, landline, mobileA, mobileB]
								// the null is skipped, the landline fails isMobilePhone, mobileA
								// is put and the loop breaks.
								tempnum = mPhoneNumberArea
										.replaceIpCall(tempnum);
								if (mPhoneNumberArea.isMobilePhone(tempnum,
										label)) {
									try {
										// Each object holds one pair, contact key to number, so
										// arrs reads like [{"key1":"num1"},{"key2":"num2"}].
										obj.put(longid + "", tempnum);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								}
							}
							if (obj.length() > 0) {
								arrs.put(obj);
								size++;
							}
						}
						// When no selected contact has a mobile number, the composer opens with
						// empty arguments.
						if (size == 0) {
							CommonCodeUtil.launchSendMessage(BulkSmsActivity.this, "", "");
						} else {
							// Nothing is sent without a ready SIM; only a toast is shown.
							if (!checkSIMCard()) {
								Toast.makeText(mContext,
										R.string.simcard_not_inserted,
										Toast.LENGTH_LONG).show();

							} else {
								PreferenceUtil mPreferenceUtil = PreferenceUtil
										.getInstance(BulkSmsActivity.this);
								int isTwoSim = mPreferenceUtil.get("istwosim",
										Integer.class);
								// A stored istwosim value of 1 selects the plugin path; any other
								// value goes straight to the built-in BatchSendSmsActivity.
								if (isTwoSim == 1) {
									String twoSimPackage = mPreferenceUtil
											.getString("twosimpackage", null);
									MsgCenter mc = MsgCenter
											.getInstance(BulkSmsActivity.this);
									boolean isHaveInstalled;
									PackageManager pm = getPackageManager();
									// the lookup only serves to check that the plugin is installed
									try {
										pm.getApplicationIcon(twoSimPackage);
										isHaveInstalled = true;
									} catch (PackageManager.NameNotFoundException e) {
										isHaveInstalled = false;
									}
									// The plugin is started by an explicit component built from
									// its package name plus ".BatchSendSmsActivity", with the same
									// numbers JSON and the stored twosimtype.
									if (isHaveInstalled) {
										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.setComponent(new ComponentName(
												twoSimPackage, twoSimPackage
														+ ".BatchSendSmsActivity"));
										intent.setAction("com.bririvia.twosimplugin");
										intent.putExtra("numbers",
												arrs.toString());
										String type = mPreferenceUtil
												.getString("twosimtype", null);
										intent.putExtra("type", type);
										startActivity(intent);
									} else {
										// Without the plugin the built-in screen still opens, and
										// a message-center item with execCode 10008 is added or
										// marked unread again.
										Intent intent = new Intent(
												BulkSmsActivity.this,
												BatchSendSmsActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.putExtra("numbers",
												arrs.toString());
										startActivity(intent);
										// typeMsgExist returns -1 when no such item exists;
										// otherwise the returned id fetches the item, which is
										// re-marked unread, so repeated sends never create a
										// second item.
										long flag = mc.typeMsgExist(0,
												10008);
										if (flag == -1) {
											MsgDataItem item = new MsgDataItem();
											item.cloudId = 0;
											item.phoneNum = null;
											item.isReaded = 0;
											item.dateTime = System
													.currentTimeMillis();
											item.execCode = 10008;
											item.displayText = "有双卡插件需要安装";
											item.argList = "";
											item.msgTypeDrawableId = R.drawable.ic_msg_type;
											item.nextActionDrawableId = -1;
											mc.addNewMsg(item);
										} else {
											MsgDataItem item = mc
													.getMsgItem(flag);
											item.isReaded = 0;
											item.msgTypeDrawableId = R.drawable.ic_msg_type;
											mc.updateMsgReaded(item);
										}
									}
								} else{
									Intent intent = new Intent(
											BulkSmsActivity.this,
											BatchSendSmsActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("numbers",
											arrs.toString());
									startActivity(intent);

								}
							}
						}
					} else {
						CommonCodeUtil.launchSendMessage(BulkSmsActivity.this, " ", " ");
					}

				}
			});

			break;
		default:
			// Rows have no listed id, so a row tap reaches this branch; flipping the checkbox
			// fires its listener and updates mGroupSelected.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder != null) {
				viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
			}
			break;
		}

	}

	/**
	 * Only SIM_STATE_READY counts as present; absent, locked or unknown states all return false.
	 */
	public boolean checkSIMCard() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return false;
		} else
			return true;
	}

}
