package com.bririvia.bohaojingling;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CloudGroupUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.vcard.ExportVCardActivity;
import com.bririvia.bohaojingling.vcard.ImportVCardActivity;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.Mp3Player;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, OnLongPressListener,
	KeyListener, ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {

	private ContactEntryAdapter mContactEntryAdapter;
	public long mSelectedContactId = 0;

	/**
	 * Which content the main list shows; freshContactsByStatus reloads according to this value.
	 */
	public enum ListStatus {
		ENUM_SHOW_CONTACT_INFO, ENUM_SHOW_GROUP_INFO, ENUM_SHOW_CALL_LOG, ENUM_SHOW_PICK_NAME,
		ENUM_SHOW_SEND_NAMECARD, ENUM_SHOW_BATCH_OPERATION, ENUM_SHOW_CLOUD_CONTACT, ENUM_SHOW_CITY_GROUP,
		ENUM_SHOW_LAST_NAME_GROUP
	}
	public ListStatus mListStatus;


	/**
	 * Static, so it is shared by every instance of this activity; a request 21 result sets it.
	 */
	public static boolean isInContactDetail = false;
	private ResultListManager mListManager = null;
	/**
	 * 0 by default; 1 sorts by name and 2 by call frequency.
	 */
	public int mSortByProperty = 0;
	public DialerMainGroup dmg;

	private Button mBtnSelectGroup, mTabContactGroup;
	public Button mTabSelectAll;
	public TextView mListTitle;

	// for call log
	public boolean mDisplayCallLog;
	public boolean isSettingFlag = false;
	public String tagId = "";
	public String tagName = "";
	public String tagCount = "";
	public boolean mIsDisplayCommunication = false;
	public int mCurrentPage = 0;
	private String mSelectedCity = null;
	private String mSelectedLastName = null;

	private Long mGroupID;
	public long mCloudGid;
	public CallLogAdapter mCallLogAdapter;

	/**
	 * Serializable so it can be passed as an intent extra; toString gives "[12, Family]" for id 12
	 * named Family.
	 */
	public static class CloudGroup implements Serializable {
		public long groupId;
		public String groupName;
		public long creator_uid;
		public int contactCount;
		public String groupDesc;
		public long updateTime;
		public int groupType;
		public String verifyCode;
		public int position;
		public int isCreator;
		public int memberCount;
		@Override
		public String toString() {
			return "["+groupId +", " +groupName+"]";
		}
	}

	private Uri mCustomRingtone;//定制铃声
	private Handler mHandler;
	public PreferenceUtil mPreferenceUtil;
	private Context mContext;
	private int mIsHaveTone;//智能铃声是否开启
	public Mp3Player player;//播放铃声
	public PinyinSearch mPinyinSearch;//拼音检索

	public String mPhoneNum;

	/**
	 * Static, so the chosen cloud group outlives this instance; set from request 10089.
	 */
	public static CloudGroup selectedGroup = null;

	private FunctionFragment mFunctionFrag;
	/**选中城市中的联系人ID*/
	private HashSet<Long> mCityGroupContactId;

	private HashSet<Long> mLastNameContactId;

	/**
	 * Dispatches on requestCode, and each case reads its own result codes and extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DialerApp app = (DialerApp) getApplication();
		if (dmg.getCurrentPage() == 2 && RESULT_OK != resultCode) {
			
		}
		// While the app's shake-to-share flag is set, every result takes this share path whatever
		// its request code, and nothing here clears the flag.
		if (app.mYaoyiyaoShare) {
			dmg.setSelect(1, false);
			String receiveName = ContactsDBReader.getDisplayNameFromContacts(getContentResolver(),
					app.mYaoyiyaoShareContactId);
			String shareString = getString(R.string.share_to_who, receiveName);
			setFullScreen(shareString);
			mSelectedContactId = app.mYaoyiyaoShareContactId;
			enterSelectedStatus(2);
			buttonSwitch();
			mTabSelectAll.setVisibility(View.VISIBLE);
			if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG && mDisplayCallLog) {
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				// mDisplayCallLog stays true while the list switches to contacts, so a later
				// cancelled or empty result for request 20 can go back to the call log through
				// toggleTabCallLog.
				mDisplayCallLog = true;
				freshContactsByStatus();
			}
			mIsDisplayCommunication = false;
		} else {
			switch (requestCode) {
			case 20: {
				if (RESULT_OK == resultCode) {
					// A result with no data goes back to the call log when the call log was
					// showing, before any extra is read.
					if (data == null && mDisplayCallLog) {
						toggleTabCallLog(true);
						break;
					}
					dmg.setSelect(1, false);
					if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						cloudContactBack();
					}

					if (data.getBooleanExtra("need_update_group", false)) {
						// The group list is keyed by the id's decimal text, so group 7 is looked
						// up under "7".
						ContactsDBReader.GroupInfo gi = ContactsDBReader.mGroupList.get(String.valueOf(mGroupID));
						if (gi != null) {
							mTabContactGroup.setText(getString(R.string.label_group_name_spinner,
									gi.mGroupTitle));
							mListTitle.setText(getString(R.string.label_group_name_spinner, gi.mGroupTitle));
						} else {// 如果mGroupID != -101L，就是选中的组已经被删除了
							// -101 is the id that updateGroupInfo treats as the plain contact
							// list, so a vanished group falls back to all contacts.
							mGroupID = -101L;
							// just display contact info
							mDisplayCallLog = false;
							mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;

							freshContactsByStatus();
						}
						break;
					}

					// getLong gives 0 when the extra is absent.
					long gid = data.getExtras().getLong("groupId");

					// to refresh the list
					updateGroupInfo(gid);
				} else {
					if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						if(mDisplayCallLog) {
							toggleTabCallLog(true);
						}
					}
				}
				break;
			}
			case 21: {
				mIsDisplayCommunication = false;
				isInContactDetail = true;
				removeFullScreen();
				freshCloudContactFromResult(resultCode);
				if (resultCode == 10003) {
					setFilterText("");
				}

				if (data == null)
					break;
				// Result code 0 from the detail screen asks for the contact to be deleted once the
				// user confirms.
				if (resultCode == 0) {
					final String mContactName = data.getStringExtra("name");
					final long mContactID = data.getLongExtra("contactId", 0);
					final String confirmToDel = getString(R.string.dialog_label_confirm_note);
					final String delMsg = getString(R.string.delete_contact, mContactName);
					final String confirmBtn = getString(R.string.ok);
					final String cancelBtn = getString(R.string.cancel);
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
					dialogUtil.titleMsgBtnStyle(confirmToDel, delMsg, confirmBtn, cancelBtn);
					dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

						@Override
						public void onConfirmClick(Dialog lDialog) {
							// The contact is removed from the provider, the pinyin index, its own
							// preference entry and the "contactid" key, so no cached copy is left
							// behind.
							ContactsDBReader.removeContactByContactId(getContentResolver(), mContactID);
							if (mPinyinSearch != null) {
								mPinyinSearch.delPinyinDict(mContactName, mContactID);
							}
							mPreferenceUtil.delObject(Long.toString(mContactID));
							mPreferenceUtil.delete("contactid");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String filterText = getFilterText();
									// An empty filter reloads the list for the current status;
									// otherwise the search runs again so the deleted entry leaves
									// the results.
									if (TextUtils.isEmpty(filterText)) {
										freshContactsByStatus();
									} else {
										freshSearchDisplay();
									}
								}});

							lDialog.dismiss();
							new Thread(){
								@Override
								public void run() {
									refreshNumber();
								}	
							}.start();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
						}
					});
				} else if (resultCode == 1) {
					dmg.setSelect(1, false);
					String receiveName = data.getStringExtra("ContactName");
					String shareString = getString(R.string.share_to_who, receiveName);
					mSelectedContactId = data.getLongExtra("contactId", 0);
					setFullScreen(shareString);
					mSelectedContactId = data.getLongExtra("ContactID", 0);
					enterSelectedStatus(2);
					buttonSwitch();
					mTabSelectAll.setVisibility(View.VISIBLE);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG && mDisplayCallLog) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						freshContactsByStatus();
					}
				} else if (resultCode == 2) {
					String mContactName;
					long mContactID = data.getLongExtra("contactId", 0);
					mContactName = data.getStringExtra("name");
					Intent groupOperation = new Intent(mContext, GroupOperationActivity.class);
					groupOperation.putExtra("name", mContactName);
					groupOperation.putExtra("contactId", String.valueOf(mContactID));
					startActivityForResult(groupOperation, 28);
				} else if (resultCode == 213) {
					noPhoneNumberAlert(data);
				}else if (resultCode == 10002) {
					setFullScreen(getString(R.string.select_contact_to_add));
					String[] phoneNumArr = data.getStringArrayExtra("phone_number_arr");
					// A missing or empty number array only shows a toast; otherwise only the first
					// number is used.
					if (phoneNumArr == null || 0 == phoneNumArr.length) {
						Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
					}else {
						mPhoneNum = phoneNumArr[0];
						enterSelectedStatus(6);
						if(mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
							mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
							mDisplayCallLog = true;
							freshContactsByStatus();
						}
					}
				} 
				break;
			}
			case 25: {
				// The ringtone setting and the player are renewed on every request 25 result,
				// whatever the result code.
				mIsHaveTone = mPreferenceUtil.getInt("ishavesound", 0);
				player = new Mp3Player(this);
				if (resultCode == 7) {
					setFullScreen(getString(R.string.select_contact_to_blacklist));
					dmg.setSelect(1, false);
					batchOperation(13);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						freshContactsByStatus();
					}
				} else if (resultCode == 8) {
					setFullScreen(getString(R.string.select_contact_to_whitelist));
					dmg.setSelect(1, false);
					batchOperation(14);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						freshContactsByStatus();
					}
				} else if (resultCode == RESULT_OK) {
					// RESULT_OK from this screen closes the activity.
					finish();
				}
				break;
			}
			case 26: {
				if (resultCode == 3) {
					dmg.setSelect(1, true);

					sendMessageToHandler(15);
					enterSelectedStatus(1);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						toggleTabCallLog(false);
						freshContactsByStatus();
						setAddContactAble(false);
					}
				}
				break;
			}
			case 29: {
				// Codes 4, 5, 6, 7, 9 and 11 start a batch operation; of all other codes, only 36
				// with data reaches the import/export branch.
				if (resultCode != 4
						&& resultCode != 6
						&& resultCode != 5
						&& resultCode != 7
						&& resultCode != 9
						&& resultCode != 11) {
					if (resultCode != 8 && resultCode == 36 && data != null) {
						int process = data.getIntExtra("backup_process", -1);
						int target = data.getIntExtra("backup_target", -1);
						// Target 0 imports from SIM whatever the process value; with target 1,
						// process 0 imports a vCard and process 1 exports one.
						if (target == 0) {
							if(!checkSIMCard()) {
								Toast.makeText(mContext, R.string.simcard_not_inserted, Toast.LENGTH_LONG).show();
								break;
							}
							Intent intent = new Intent(mContext,
									SIMImportActivity.class);
							startActivityForResult(intent, 35);
						} else if (process == 0 && target == 1) {
							Intent importIntent = new Intent(this,
									ImportVCardActivity.class);
							startActivity(importIntent);
						} else if (process == 1 && target == 1) {
							Intent intent = new Intent(mContext,
									ExportVCardActivity.class);
							startActivity(intent);
						}
					}
					break;
				} else if (2 == mListManager.getListFlag()) {
					if (resultCode == 4) {
						mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
						enterBatchOperation(resultCode, true);
					} else {
						mTabContactGroup.setText(getString(R.string.label_group_name_spinner,
								getString(R.string.allcontacts_displayname)));
						toggleTabCallLog(false);
						mListManager.setListFlag(1);

						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;

						enterBatchOperation(resultCode, true);
						freshContactsByStatus();
					}
				} else {
					enterBatchOperation(resultCode, true);
				}
				break;
			}
			case 30:
				freshSearchDisplay();
				break;
			case 36:// import or export
				if (resultCode == RESULT_OK && data != null) {
					int process = data.getIntExtra("backup_process", -1);
					int target = data.getIntExtra("backup_target", -1);
					if (target == 0) {
						if(!checkSIMCard()) {
							Toast.makeText(mContext, R.string.simcard_not_inserted, Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(mContext,
								SIMImportActivity.class);
						startActivity(intent);
					} else if (process == 0
							&& target == 1) {
						Intent importIntent = new Intent(this,
								ImportVCardActivity.class);
						startActivity(importIntent);
					} else if (process == 1
							&& target == 1) {
						Intent exportIntent = new Intent(this,
								ExportVCardActivity.class);
						startActivity(exportIntent);
					}
				}
				break;
			case 39:
				ContactsDBReader.getGroupHash(getContentResolver());
				ContactsDBReader.getNoGroupsSet(this);
				mContactEntryAdapter.notifyDataSetChanged();
				mCallLogAdapter.notifyDataSetChanged();
				freshContactsByStatus();
				refreshNumber();
				break;
			case 101:
				if (resultCode == 320) {
					Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
					startActivity(intent);
				}
				break;
			case 1993: {
				if (mFunctionFrag == null) break;
				boolean isOpen = data.getBooleanExtra("intent_boolean", false);
				mFunctionFrag.freshIconViews(isOpen);
				break;
			}
			case 3000: {
				// The result code carries the id of the chosen menu item: frequency sets sort
				// property 2 and name sets 1.
				if (resultCode == R.id.order_by_frequency) {
					mSortByProperty = 2;
					dmg.setSelect(1, true);
					freshContactsByStatus();
				} else if (resultCode == R.id.order_by_name) {
					mSortByProperty = 1;
					dmg.setSelect(1, true);
					freshContactsByStatus();
				}
				break;
			}
			case 3001: {// 姓氏分组
				if (resultCode == RESULT_OK) {
					if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						cloudContactBack();
					}
					dmg.setSelect(1, false);
					mSelectedLastName = data.getStringExtra("checked_key");
					// The contact id set comes back as a serialized HashSet and may be null if the
					// extra is absent.
					mLastNameContactId = (HashSet<Long>) data.getSerializableExtra("selected_contact_id");
					updateLastNameGroup(mSelectedLastName, mLastNameContactId);
				}
				break;
			}
			case 3002: {// 城市分组
				if (resultCode == RESULT_OK) {
					if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						cloudContactBack();
					}
					dmg.setSelect(1, false);
					mSelectedCity = data.getStringExtra("checked_key");
					mCityGroupContactId = (HashSet<Long>) data.getSerializableExtra("selected_contact_id");
					updateCityGroup(mSelectedCity, mCityGroupContactId);
				}
				break;
			}
			case 3125: {// using common ringtone
				if (data != null) {
					isSettingFlag = true;
					dialogNotice(mContext);

					final ArrayList<Long> selectedPeople = mContactEntryAdapter.getSelectedContacts();
					// The selection and its size are taken before the worker thread starts, so the
					// loop walks a fixed list.
					final int uu = selectedPeople.size();

					final String message = getString(R.string.setting_ringtone);
					sendMessageToHandler(17);

					//获取铃声Uri地址
					Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// handleRingtonePicked runs before the thread starts; the thread then reads
					// mCustomRingtone for every contact.
					handleRingtonePicked(pickedUri);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					//开启一个线程，循环的次数是由你选择的联系人决定的
					new Thread(new Runnable(){
						@Override
						public void run() {
							int i,j;
							Uri mRowLookupUri;
							j=0;
							for(i=0;i<uu;i++)//确定要循环的次数
							{
								long id = selectedPeople.get(i);
								mRowLookupUri = getLookupUri(id);
								//获取通讯录中的目标uri
								if(1 == saveData(mCustomRingtone, mRowLookupUri)) {
									j++;
								}
								// Message 19 goes out once per contact with the total and the
								// successes so far; with 5 selected and 3 saved, the last message
								// carries length 5 and current_length 3.
								Bundle data = new Bundle();
								Message msg2 = mHandler.obtainMessage();//创建一个Message
								data.putInt("length",uu);//取几个人
								data.putInt("current_length", j);//已设置成功的人数
								msg2.setData(data);
								msg2.what = 19;
								mHandler.sendMessage(msg2);//发送一个切换Message
							}
							// The selection is cleared from the worker thread only after every
							// contact has been tried.
							mContactEntryAdapter.clearSelected();
						}}).start();
				}
				break;
			}
			case 3131:
				if (ContactsDBReader.mGroupList == null) break;
				// Iteration runs over a copy of the group values.
				ArrayList<ContactsDBReader.GroupInfo> info = new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values());
				if (info.size() == 0) break;
				for (ContactsDBReader.GroupInfo grp : info) {
					// mGroupID is a boxed Long that may still be null; nothing is matched until a
					// group has been chosen.
					if (mGroupID == null) {
						break;
					}
					if (mGroupID == grp.mGroupID) {
						// The button shows the group title followed by a down arrow.
						mBtnSelectGroup.setText(grp.mGroupTitle + " ▼");
						break;
					}
				}
				break;
			case 3141:
				freshContactsByStatus();
				break;
			case 3171:
				if (resultCode == RESULT_OK) {
					tagId = data.getStringExtra("tag_id");
					tagName = data.getStringExtra("intent_tag_name");
					tagCount = data.getStringExtra("tag_count");
					// Tag id "-1" means no tag, so an empty tag is sent instead.
					if (!tagId.equals("-1")) {
						getCloudContactList(mCloudGid, mCurrentPage,
								mCloudHandler.obtainMessage(3000), tagId, tagCount);
					} else {
						getCloudContactList(mCloudGid, mCurrentPage,
								mCloudHandler.obtainMessage(3000), "", tagCount);
					}
				}
				break;
			case 36865: {
				if (resultCode == RESULT_OK) {
					onChange(0);
				}
				break;
			}
			case 10086: {
				if (resultCode == RESULT_OK) {
					dmg.setSelect(1, true);
				}
				break;
			}
			case 10089: {
				if (resultCode == 520) {
					// The group id is -1 when the extra is missing.
					long groudId = data.getLongExtra("group_id", -1);
					// The cloud group travels as a Serializable extra keyed by its class name and
					// is kept in the static field.
					selectedGroup = (CloudGroup) data.getSerializableExtra(CloudGroup.class.getName());
					dmg.setSelect(1, false);
					addContactToGroupDirect(groudId);
				}
				break;
			}
			case 1001: {
				if (resultCode == 101) {
				} else if (resultCode == 103) {
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
					dialogUtil.alertBtnStyle("修改成功", "确定", null);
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
			}
			case 444: {// 验证码接受邀请
				if (resultCode == RESULT_OK) {
					String groupid = data.getStringExtra("groupId");
					String invitecode = data.getStringExtra("inviteCode");
					long msgitemid = data.getLongExtra("msgitemid", -1);
					CloudGroupUtil cloudGroupUtil = new CloudGroupUtil(this);
					cloudGroupUtil.getmCloudGroup(groupid, invitecode);
					MsgCenter mc = MsgCenter.getInstance(this);
					mc.deleteMsg(msgitemid);
				}
				break;
			}
			}
		}
	}

	/**
	 * Leaves the call log and shows only the contacts in the given id set for the chosen city.
	 */
	private void updateCityGroup(String selectedCity, HashSet<Long> data) {
		mDisplayCallLog = false;
		mListStatus = ListStatus.ENUM_SHOW_CITY_GROUP;
		mSelectedCity = selectedCity;
		mCityGroupContactId = data;
		freshContactsByStatus();
	}

	/**
	 * Leaves the call log and shows only the contacts in the given id set for the chosen last
	 * name.
	 */
	private void updateLastNameGroup(String selectedName, HashSet<Long> data) {
		mDisplayCallLog = false;
		mListStatus = ListStatus.ENUM_SHOW_LAST_NAME_GROUP;
		mSelectedLastName = selectedName;
		mLastNameContactId = data;
		freshContactsByStatus();
	}

	/**
	 * -101 shows all contacts; any other id shows that group's members. Both paths turn the call
	 * log off.
	 */
	private void updateGroupInfo(long groupId) {
		mGroupID = groupId;
		if (mGroupID == -101) {
			// just display contact info
			mDisplayCallLog = false;
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;

			freshContactsByStatus();
		} else {
			// just display group info
			mDisplayCallLog = false;
			mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;
			freshContactsByStatus();
		}
	}
}
