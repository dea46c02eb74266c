package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.ChatActivity;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.GroupAdapter;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.ContactsSend;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.bririvia.bohaojingling.widget.TextImageButton;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener, OnLongPressListener, KeyListener,
		ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
		DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {
	private Context mContext;
	private LinearLayout mTabContainer;
	private FunctionFragment mFunctionFrag;
	public KeyboardVertFrag mKeyboardVertFrag;
	public KeyboardHoriFrag mKeyboardHoriFrag;
	public CallLogAdapter mCallLogAdapter;
	private ContactEntryAdapter mContactEntryAdapter;
	public long mSelectedContactId = 0;// *** activity global state
	public enum ListStatus {
		ENUM_SHOW_CONTACT_INFO, ENUM_SHOW_GROUP_INFO,
		ENUM_SHOW_CALL_LOG, ENUM_SHOW_PICK_NAME, ENUM_SHOW_SEND_NAMECARD,
		ENUM_SHOW_BATCH_OPERATION, ENUM_SHOW_CLOUD_CONTACT,ENUM_SHOW_CITY_GROUP, ENUM_SHOW_LAST_NAME_GROUP
	};
	public ListStatus mListStatus;// *** activity global state
	public boolean mIfBatchOperation = false;// *** activity global state
	/**
	 * Bit flags tested in message 11, e.g. 0x10 delete, 0x8000 dial, 0x10000 add, 0x40000 invite,
	 * 0x20000 SMS.
	 */
	public int mBatchOperationType = 0;// *** activity global state,indicate what kind of batch op will be done
	private int mCheckBoxStatus = 0;//最近联系人群，复选框状态 [点对点、点对群组]
	private GroupAdapter.GroupItem mGroupToChat;
	public int mSortByProperty = 0;// *** activity global flag
	public boolean isSettingFlag = false;
	private Dialog mProgressWait;
	private TextImageButton mBtnSend;
	public PreferenceUtil mPreferenceUtil;
	ProgressDialog pDialog;
	//通讯录变更键盘相关代码区
	public int mKeyboardOri = Configuration.ORIENTATION_UNDEFINED;;
	/**
	 * Static, so it is shared by every instance of this activity. It is read when adding cloud
	 * colleagues.
	 */
	public static CloudGroup selectedGroup = null;
	
	private int index;
	private String status;

	/**
	 * Runs the activity's deferred work, keyed by msg.what. Several cases read fields that the
	 * batch branches also reset.
	 */
	public class BackgroundHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			final int msgId = msg.what;
			switch (msgId) {
			case 6:{
				//如果有新的版本，通过消息中心提示用户
				String latestVerStr = mPreferenceUtil.get("latest_version", String.class);
				// Only the part before the first '_' is compared, e.g. "3.2_beta" becomes 3.2. If
				// the rest does not parse as a float, the break leaves the switch and the message
				// center is left as it was.
				if(latestVerStr.contains("_")) {//去掉版本号中"_"之后的部分
					latestVerStr = latestVerStr.substring(0, latestVerStr.indexOf('_'));
				}
				if (!StringUtil.isEmpty(latestVerStr)) {
					float latestVerFloat = 0;
					try {
						latestVerFloat = Float.parseFloat(latestVerStr);
					} catch (NumberFormatException e) {
						Log.e("DialerContactsActivity", "NumberFormatException", e);
						Toast.makeText(mContext, R.string.version_num_error,
								Toast.LENGTH_LONG).show();
						break;
					}
					String versionNow = null;
					PackageInfo packInfo = null;
					try {
						packInfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (packInfo != null) {
						versionNow = packInfo.versionName;
					}
					if (versionNow != null && versionNow.contains("_")) {//去掉版本号中"_"之后的部分
						versionNow = versionNow.substring(0,versionNow.indexOf("_"));
					}
					float versionNowF = Float.parseFloat(versionNow);
					if (latestVerFloat > versionNowF) {// 如果用户现在的版本小于最新版本
						// 在消息中心加入消息，提示用户有最新版本
						MsgCenter mMsgCenter = MsgCenter.getInstance(mContext);
						// Message 10004 is kept single. An existing entry is rewritten and marked
						// unread with a new time instead of a second one being added.
						long flag = mMsgCenter.typeMsgExist(0,	10004);
						if (flag == -1) {
							MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
							item.cloudId = 0;
							item.phoneNum = null;
							item.isReaded = 0;
							item.dateTime = System.currentTimeMillis();
							item.execCode = 10004;
							item.displayText = getString(R.string.localmsg_updateapp);
							item.argList = "";
							item.msgTypeDrawableId = R.drawable.ic_msg_type;
							item.nextActionDrawableId = -1;
							mMsgCenter.addNewMsg(item);
						} else {
							MsgCenter.MsgDataItem item = mMsgCenter.getMsgItem(flag);
							item.cloudId = 0;
							item.phoneNum = null;
							item.isReaded = 0;
							item.dateTime = System.currentTimeMillis();
							item.execCode = 10004;
							item.displayText = getString(R.string.localmsg_updateapp);
							item.argList = "";
							item.msgTypeDrawableId = R.drawable.ic_msg_type;
							item.nextActionDrawableId = -1;
							mMsgCenter.updateMsg(item);
						}
					}else{//如果当前版本大于或者等于最新版本号
						//从消息中心中删除本地最新版本消息
						MsgCenter mMsgCenter = MsgCenter.getInstance(mContext);
						long flag = mMsgCenter.typeMsgExist(0,	10004);
						if (flag != -1) {
							mMsgCenter.deleteMsg(flag);
						}
					}
				}
				break;
			}
			case 9: {
				freshSearchDisplay();
				break;
			}
			case 10: {
				toggleTabCallLog(true);
				break;
			}
			case 11: {
				// mBatchOperationType is a bit set, and the branches below are tested in this
				// order. When several bits are set, only the first match runs, so 0x10 (delete)
				// wins over every other bit.
				if ((mBatchOperationType & 0x10) != 0) {//批量删除
					ArrayList<Long> selectedItemList = mCallLogAdapter
							.getSelectedCallLog();
					final ArrayList<Long> realSelectedItemList = mCallLogAdapter
							.getRealSelectedCallLog();
					final ArrayList<Long> selectedPeople = mContactEntryAdapter
							.getSelectedContacts();
					// With nothing selected, a notice is shown and the method returns. This also
					// skips the mYaoyiyaoShare cleanup at the end of this case.
					if (selectedPeople.size() + selectedItemList.size() == 0) {
						// 无选中项，弹框提醒
						IphoneDialogUtil.showCustomMessageOK(mContext, -1,
								R.string.batching_none_select,
								R.string.cancel);
						return;
					}
					// The counts shown come from getSelectedCallLog(). The call log ids handed to
					// BatchDeleteActivity come from getRealSelectedCallLog().
					String warningMessage = getString(R.string.batch_operation_delete_warning,
							selectedPeople.size(), selectedItemList.size());
					final AllDialogUtil dialogUtil = AllDialogUtil.getInstance(DialerContactsActivity.this);
					dialogUtil.titleMsgBtnStyle("确认删除",warningMessage, getString(R.string.delete),
							getString(R.string.cancel));
					dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
						@Override
						public void onConfirmClick(Dialog lDialog) {
							Intent intent = new Intent(mContext,
									BatchDeleteActivity.class);
							Bundle bundle = new Bundle();
							long[] calllogs = new long[realSelectedItemList
									.size()];
							for (int i = 0; i < calllogs.length; i++) {
								calllogs[i] = realSelectedItemList.get(i);
							}
							bundle.putLongArray("calllogs", calllogs);

							long[] contacts = new long[selectedPeople.size()];
							for (int i = 0; i < contacts.length; i++) {
								contacts[i] = selectedPeople.get(i);
							}
							bundle.putLongArray("contacts", contacts);

							bundle.putInt("sorttype", mSortByProperty);
							intent.putExtras(bundle);
							startActivityForResult(intent, 39);

							// Selections are cleared before message 12 is sent, so the delete
							// button redraws with a count of 0.
							mContactEntryAdapter.clearSelected();
							mCallLogAdapter.clearSelected();
							sendMessageToHandler(12);
							lDialog.dismiss();
							quitBatchOperation(true, true);
						}
						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
						}
					});
				} else if ((mBatchOperationType & 0x8000) != 0) {//批量拨号
					ArrayList<Long> phoneNumSet;
					phoneNumSet = mContactEntryAdapter.getSelectedContacts();
					long[] resultList = new long[phoneNumSet.size()];
					for (int i = 0; i < phoneNumSet.size(); i++) {
						resultList[i] = phoneNumSet.get(i);
					}
					Intent intent = new Intent(
							"CheapCallActivity.ACTION_MULTI_DIAL");
					intent.setClass(DialerContactsActivity.this,
							CheapCallActivity.class);
					intent.putExtra("phone_num_id_set",
							resultList);
					startActivity(intent);
					quitBatchOperation(true, true);
				} else if ((mBatchOperationType & 0x10000) != 0) {//批量添加联系人
					ArrayList<Long> phoneNumSet;
					phoneNumSet = mContactEntryAdapter.getSelectedContacts();
					long[] resultList = new long[phoneNumSet.size()];
					for (int i = 0; i < phoneNumSet.size(); i++) {
						resultList[i] = phoneNumSet.get(i);
					}
					addMultiAddContacts(resultList, 3004);
					mProgressWait=AllDialogUtil.getInstance(DialerContactsActivity.this).styleProgress("正在操作中...");
					mProgressWait.show();
					quitBatchOperation(true, true);
				} else if ((mBatchOperationType & 0x40000) != 0) {//邀请加入群组
					ArrayList<Long> phoneNumSet = mContactEntryAdapter
							.getSelectedContacts();
					ArrayList<String> mobilePhoneNumberList = ContactsDBReader
							.getPhoneNumberByContactIds(getContentResolver(),
									phoneNumSet);
					JSONArray contactsJson = new JSONArray();
					for (int i = 0; i < mobilePhoneNumberList.size(); i++) {
						contactsJson.put(mobilePhoneNumberList.get(i));
					}
					inviteToGroup(contactsJson);
					mProgressWait=AllDialogUtil.getInstance(DialerContactsActivity.this).styleProgress("正在操作中...");
					mProgressWait.show();
					quitBatchOperation(true, true);
				} else if ((mBatchOperationType & 0x20000) != 0) {//批量发送短信
					ArrayList<Long> phoneNumSet;
					phoneNumSet = mContactEntryAdapter
							.getSelectedContacts();
					long[] resultList = new long[phoneNumSet.size()];
					for (int i = 0; i < phoneNumSet.size(); i++) {
						resultList[i] = phoneNumSet.get(i);
					}
					Intent intent = new Intent("action_multi_sms_send");
					intent.setClass(DialerContactsActivity.this,
							CheapSMSActivity.class);
					intent.putExtra("phone_num_id_set",
							resultList);
					startActivity(intent);
					quitBatchOperation(true, true);
				} else {
					ArrayList<Long> selectedPeople = mContactEntryAdapter
							.getSelectedContacts();
					// Bits 2 and 4 of mCheckBoxStatus mark a virtual group. With neither bit set,
					// the selection is handled as local contacts.
					if((mCheckBoxStatus & 2) == 0 
							&& (mCheckBoxStatus & 4) == 0){//非虚拟群
						Iterator<Long> it = selectedPeople.iterator();
						final long[] contactId = new long[selectedPeople.size()];
						for (int i = 0; it.hasNext(); i++) {
							long id = it.next();
							contactId[i] = id;
						}
						// Every id is followed by a comma, e.g. ids 5 and 7 give "5,7,". An empty
						// selection gives "", and the group operation intent then carries no
						// contactId extra.
						StringBuffer contactIdString = new StringBuffer();
						for (int i = 0; i < contactId.length; i++) {
							contactIdString.append(contactId[i]).append(",");
						}
						if ((mBatchOperationType & 0x40) != 0) {//群发短信
							Intent intent = new Intent(DialerContactsActivity.this, BulkSmsActivity.class);
							intent.putExtra("bulksms_selcontact_intent", contactId);
							startActivityForResult(intent, 33);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x20) != 0) {//群组成员操作
							Intent sGroupOperation = new Intent(DialerContactsActivity.this, GroupOperationActivity.class);
							if(!StringUtil.isEmpty(contactIdString.toString())){
								sGroupOperation.putExtra("contactId", contactIdString.toString());
							}
							startActivityForResult(sGroupOperation, 28);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x80) != 0){//多人分享
							Intent sendMultiCard = new Intent(mContext, YaoyiyaoActivity.class);
							sendMultiCard.putExtra("multi-contactId", contactIdString.toString());
							startActivityForResult(sendMultiCard, 34);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x800) != 0) {//设置铃声
							// Ringtone picking quits with false as the first argument, unlike the
							// other branches.
							doPickRingtone();
							quitBatchOperation(false, true);
						} else if ((mBatchOperationType & 0x400) != 0) {
							setSelect(2);
							mBatchOperationType = 0;
						} else if ((mBatchOperationType & 0x200) != 0) {//发起群聊
							Intent intent1 = new Intent(DialerContactsActivity.this, ChatActivity.class);
							intent1.putExtra("group_id", mGroupToChat.gid);
							intent1.putExtra("group_name", mGroupToChat.name);
							long[] selects = new long[selectedPeople.size()];
							for (int i = 0; i < selects.length; i++) {
								selects[i] = selectedPeople.get(i);
							}
							intent1.putExtra("group_select", selects);
							startActivityForResult(intent1, 29);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x1000) != 0) {//新增云端同事
							//如果当前选中用户创建的群，提示需要审核
							if((selectedGroup.groupType & 0x20) != 0){
								final AllDialogUtil dialogUtil =AllDialogUtil.getInstance(DialerContactsActivity.this);
								dialogUtil.titleMsgBtnStyle("提示", "该群组添加联系人需要审核，请耐心等候您的提交结果！", "确定");
								dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
									@Override
									public void onConfirmClick(Dialog lDialog) {
										lDialog.dismiss();
										uploadCloudContact(mContactEntryAdapter.getSelectedContacts());
									}

									@Override
									public void onCancelClick(Dialog lDialog) {
									}
								});
							}else{
								if(mContactEntryAdapter.getSelectedContacts().size() == 0){
									Toast.makeText(mContext,"请至少选择一个联系人！", Toast.LENGTH_SHORT).show();
								}else{
									uploadCloudContact(mContactEntryAdapter.getSelectedContacts());
								}
							}
						} else if ((mBatchOperationType & 0x2000) != 0
								|| (mBatchOperationType & 0x4000) != 0) {//加入黑名单或白名单
							sendToBlackWhiteList(mContactEntryAdapter.getSelectedContacts());
						}
					}else{//虚拟群组
						Iterator<Long> it = selectedPeople.iterator();
						JSONArray arrs = new JSONArray();
						long contactId;
						StringBuffer sb = new StringBuffer();
						//获取所有选中用户的号码
						while(it.hasNext()){
							contactId = it.next();
							JSONObject obj = new JSONObject();
							String firstNumber = ContactsDBReader.getFirstMobilePhoneNumber(DialerContactsActivity.this, contactId, true);
							if(!StringUtil.isEmpty(firstNumber)){
								sb.append(firstNumber+",");
								if(selectedPeople.size() > 10){
									try {
										obj.put(contactId + "", firstNumber);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							arrs.put(obj);
						}
						// The variable is reused here to hold the contact whose card is formatted
						// into the SMS. A value of -1 means no SMS screen is opened.
						contactId = mSelectedContactId;
						// More than 10 recipients go to a batch sender. 10 or fewer go to the
						// normal SMS screen.
						if(selectedPeople.size() > 10){//超过10条时走批量发送
							//判断当前手机SIM卡状态是否正常
							if(!checkSIMCard()){
								Toast.makeText(mContext, R.string.simcard_not_inserted, Toast.LENGTH_LONG).show();
								return;
							}
							//获取用户是否是双卡手机
							PreferenceUtil mPreferenceUtil = PreferenceUtil.getInstance(mContext);
							int isTwoSim = mPreferenceUtil.get("istwosim", Integer.class);
							if(isTwoSim == 1){//双卡手机，判断插件是否安装
								String twoSimPackage = mPreferenceUtil.getString("twosimpackage", null);
								MsgCenter mc = MsgCenter.getInstance(mContext);
								PackageManager pm = getPackageManager();
								//判断双卡插件是否安装
								boolean isHaveInstalled = false;
								// getApplicationIcon throws NameNotFoundException for a package
								// that is not installed, so reaching the next line means the
								// plugin is present.
								try {
									pm.getApplicationIcon(twoSimPackage);
									isHaveInstalled = true;
								} catch (PackageManager.NameNotFoundException e) {//捕捉到这个异常表示没有安装
								}
								if(isHaveInstalled){
									//插件存在
									Intent intent1 = new Intent();  
						            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
						            // The plugin activity's class name is its package name plus
						            // ".BatchSendSmsActivity".
						            intent1.setComponent(new ComponentName(twoSimPackage, (twoSimPackage + ".BatchSendSmsActivity")));   
						            intent1.setAction("com.bririvia.twosimplugin");
									intent1.putExtra("numbers", arrs.toString());
									startActivity(intent1);
								}else{
									//没有安装插件，直接进入自带的群发，并在消息中心提示
									Intent intent1 = new Intent(mContext,BatchSendSmsActivity.class);
									intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent1.putExtra("numbers", arrs.toString());
									startActivity(intent1);
	
									// Message 10008 is kept single. A repeat only marks the
									// existing entry unread again.
									long flag = mc.typeMsgExist(0, 10008);
									if (flag == -1) {
										MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
										item.cloudId = 0;
										item.phoneNum = null;
										item.isReaded = 0;
										item.dateTime = System.currentTimeMillis();
										item.execCode = 10008;
										item.displayText = "有双卡插件需要安装";
										item.argList = "";
										item.msgTypeDrawableId = R.drawable.ic_msg_type;
										item.nextActionDrawableId = -1;
										mc.addNewMsg(item);
									} else {
										MsgCenter.MsgDataItem item = mc.getMsgItem(flag);
										item.isReaded = 0;
										item.msgTypeDrawableId = R.drawable.ic_msg_type;
										mc.updateMsgReaded(item);
									}
								}
							}else{//如果是单卡手机，直接进入自带的群发
								Intent intent1 = new Intent(mContext,BatchSendSmsActivity.class);
								intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent1.putExtra("numbers", arrs.toString());
								String type = mPreferenceUtil.getString("twosimtype", null);
								intent1.putExtra("type", type);
								startActivity(intent1);
							}
						}else{//没有超过10个用户，直接进入发送短信
							if (sb != null && !sb.equals("") && sb.length() != 0) {
								//去掉最后一个","
								sb.deleteCharAt(sb.length()-1);
							}
							// With no numbers collected, the SMS screen still opens with empty
							// recipients, as long as a contact id other than -1 is set.
							if(sb.length() > 0){
								if (contactId != -1) {
									CommonCodeUtil.launchSendMessage(DialerContactsActivity.this,
											sb.toString(),ContactsSend.getFormatedContact(DialerContactsActivity.this, contactId));
								}
							}else{
								if (contactId != -1) {
									CommonCodeUtil.launchSendMessage(DialerContactsActivity.this,
											"",ContactsSend.getFormatedContact(DialerContactsActivity.this, contactId));
								}
							}
						}
						quitBatchOperation(true, true);
					}
				}
				// This runs after every branch that did not return early. The share flag is
				// one-shot and is reset here together with its contact id.
				DialerApp app = (DialerApp)getApplication();
				if(app.mYaoyiyaoShare){
					quitBatchOperation(true, true);
					removeFullScreen();
					app.mYaoyiyaoShare = false;
					app.mYaoyiyaoShareContactId = -1;
				}
				break;
			}
			case 12: {
				// Refreshes the count on the send button. In delete mode, both call logs and
				// contacts are counted.
				int cnt = 0, index;
				String txt;
				if ((mBatchOperationType & 0x10) != 0) {
					cnt += mCallLogAdapter.getSelectedCallLog().size();
					cnt += mContactEntryAdapter.getSelectedContacts().size();
					mBtnSend.setText(getString(R.string.batch_operation_del, cnt));
				} else if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
					cnt = mCallLogAdapter.getSelectedCallLog().size();
					mBtnSend.setText(getString(R.string.batch_operation_del, cnt));
				} else {
					cnt = mContactEntryAdapter.getSelectedContacts().size();
					txt = mBtnSend.getText();
					// The first update appends "(n)". Later updates replace every "(digits)"
					// group, e.g. "Send(3)" with 5 selected becomes "Send(5)".
					index = txt.indexOf("(");
					if (index == -1) {
						mBtnSend.setText(txt + "(" + cnt + ")");
					} else {
						String replace = "(" + cnt + ")";
						txt = txt.replaceAll("\\([\\d]*\\)", replace);
						mBtnSend.setText(txt);
					}
				}
				break;
			}
			case 13: {
				String num = (String) msg.obj;
				String area = "";
				// The area is looked up only for all-digit input longer than 3 characters.
				// Otherwise an empty area is shown, which clears the previous one.
				if (num.length() > 3 && StringUtil.isNumeric(num)) {
					PhoneNumberArea phoneNumberArea = PhoneNumberArea
							.getInstance(DialerContactsActivity.this);
					area = phoneNumberArea.getArea(num, true);
				}
				// While mKeyboardOri is still ORIENTATION_UNDEFINED, neither keypad fragment is
				// updated.
				if (mKeyboardOri == Configuration.ORIENTATION_PORTRAIT) {
					mKeyboardVertFrag.setArea(area);
				} else if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
					mKeyboardHoriFrag.setArea(area);
				}
				break;
			}
			case 14 : {
				mTabContainer.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.VISIBLE);
				break;
			}
			case 15 : {
				mTabContainer.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.GONE);
				break;
			}
			case 17 : {
				removeFullScreen();
				mBatchOperationType = 0;
				mIfBatchOperation = false;
				quitBatchOperation(false, true);
				freshContactsByStatus();
				break;
			}
			case 19 : {
				Bundle lBundle = msg.getData();
				int max = lBundle.getInt("length");
				int progress = lBundle.getInt("current_length");
				pDialog.setMax(max);
				pDialog.setProgress(progress);
				// The dialog closes and isSettingFlag is cleared only when progress equals max
				// exactly.
				if (progress == max) {
					pDialog.dismiss();
					String text = getString(R.string.setting_ringtone_complete);
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
					isSettingFlag = false;
				}
				break;
			}
			case 304 : {
				CommonService.restartCommonService(DialerContactsActivity.this);
				break;
			}
			case 333: {
				// Closes the wait dialog opened by the group invite branch. arg1 == 0 means
				// success. Any other value carries the error text in obj.
				if(mProgressWait != null && mProgressWait.isShowing())
					mProgressWait.dismiss();
				if(msg.arg1 == 0){
					AlertDialog ad = new AlertDialog.Builder(DialerContactsActivity.this)
					.setMessage("邀请成功!")
					.setNeutralButton("确定", null)
					.create();
					ad.show();
				}else{
					AlertDialog ad = new AlertDialog.Builder(DialerContactsActivity.this)
					.setTitle("错误!")
					.setMessage((String)msg.obj)
					.setNeutralButton("确定", null)
					.create();
					ad.show();
				}
				break;
			}
			// This case falls through into 1002 on purpose. The status is saved and the success
			// toast is shown even when noChange() is true.
			case 1101: {
				status = (String) msg.obj;
				if (!noChange()) {
					setMyState();
				}
			}
			// 继续执行下面的保存状态
			case 1002: {
				mPreferenceUtil.save("my_status", status);
				if (mFunctionFrag != null) {
					mFunctionFrag.refreshRight();
				}
				Toast.makeText(mContext, R.string.set_success, Toast.LENGTH_LONG).show();
				break;
			}
			// Unlike 1101, cases 1003 and 2003 neither save my_status nor show a toast. They only
			// call setMyState() when the status differs.
			case 1003: {
				MyStateActivity.WeiBoVo wbv = (MyStateActivity.WeiBoVo) msg.obj;
				status = wbv.text;
				if (!noChange()) {
					setMyState();
				}
				break;
			}
			case 2003: {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("response"));
					JSONObject jStatus = json.getJSONObject("status");
					status = jStatus.getString("content");
				} catch (JSONException e) {
					Log.e("DialerContactsActivity", "handleMessage GET_RENREN_STATUS: " + e.toString());
				}
				if (!noChange()) {
					setMyState();
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
