package com.bririvia.bohaojingling;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.ExitGroupMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.GroupAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DialerContactsActivity extends FragmentActivity implements
View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, OnLongPressListener, KeyListener,
ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, 
DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {
	
	public static enum ListStatus
	{
		ENUM_SHOW_CONTACT_INFO,//显示名片信息
		ENUM_SHOW_GROUP_INFO,//显示群组信息
		ENUM_SHOW_CALL_LOG,//显示通话记录
		ENUM_SHOW_PICK_NAME,//显示名片选择列表界面
		ENUM_SHOW_SEND_NAMECARD,//显示群发名片
		ENUM_SHOW_BATCH_OPERATION,//显示群操作(群发短信时的联系人选择)
		ENUM_SHOW_CLOUD_CONTACT,//云通讯录
		ENUM_SHOW_CITY_GROUP,//城市集团
		ENUM_SHOW_LAST_NAME_GROUP,
		
	};

	/**
	 * This is static, so it is shared by every instance of the activity and by the adapter, which
	 * reads it when the adapter is created or updated.
	 */
	public static CloudGroup selectedGroup = null;//get the group to diaplay its contact
	
	public DialerMainGroup dmg;
	public ListStatus mListStatus;
	
	private GroupAdapter.GroupItem mGroupToRemove;
	
	private CloudContactAdapter mCloudContactAdapter;
	public long mCloudGid;//the group which owns the contact
	
	private CloudFragement mCloudFragement;
	private FunctionFragment mFunctionFrag;	
	private AmazingListView mContactsListView;	
	private TextView mTvListName;
	private String quickDialNumber;
	private int index;
	public SkinCommonData mSkinCommon;
	public PreferenceUtil mPreferenceUtil;
	
	public int mBatchOperationType = 0;
	
	private boolean mIsDisplayUnderPanel = true;
	private String status;
	public ImageView mIvShowAddBtn;
	public SendCardShakeListener mSendCardShaker;
	
	public boolean mIsKeyBoardLock = false;
	public boolean mIsKeyBoardLockOld;
	
	public boolean getIsDisplayUnderPanel(){
		return mIsDisplayUnderPanel;
	}
    
    public static class CloudGroup implements Serializable {
        public long			groupId;				//是（服务器下发的群组ID）
        /**
         * 0 marks the default test group and 1 a group managed by an administrator;
         * getCloudContactList treats 1 as allowing contacts to be added.
         */
        public long     	creator_uid; //0 测试默认群组, 1 管理员管理的Group
        public String		groupName;				//是
        public String		verifyCode;				//是
        public int			isCreator;//是否是创建者
        public int   		contactCount; //是成员联系人个数
        public int   		memberCount;//是群成员数
        public int			groupType;
        public long			updateTime; //群里相关信息更新时间
        public String		groupDesc; //是 //群描述
        public int          position; //用来记录原始排列顺序，用于修改名字排序
        
        @Override
        public String toString(){
            // Prints id and name only, e.g. "[42, Sales]".
            return "[" + groupId + ", " + groupName + "]";
        }
    }

    public static class CloudContact {
        public long			contactId;                          //是（服务器下发的ContactID）

        public ArrayList<PhoneNumItem> contactPhoneNum;			//是（用户系统的联系人信息列表）

        public String		contactName;					    //是（联系人名字）
        public String		contactUrl;							//是（联系人名片头像地址）
        public String		contactRemarks;							//是（联系人备注）
        public long     	gid;								// 所在云通讯录gid
        public int			contactedCount;                     	// 联系人的联系控制
        public int   		keyCount ;                      	    //0 无关键字， 1 仅有第一个关键字， 2，有全部关键字  (第一个搜索结果就不需要再搜索了)
        public int		 	keyStartLocation ;                     //pysChar在搜索字符串中的停靠位置，取值范围0-2
        public int		 	keyType ;                             //类型 0，拼音 1，汉字 2，数字
        public CloudContact(){
        	// -1 marks the search fields as unset, outside their documented ranges (keyCount 0-2,
        	// keyStartLocation 0-2, keyType 0-2).
        	this.keyCount = -1;
        	this.keyStartLocation = -1;
        	this.keyType = -1;
        }
        
        
    }


	private boolean mLoading = false;

	public void getCloudContactList(long gid, int page_index) {
		if(selectedGroup != null){
			// Adding contacts is allowed only when the group type has bit 0x10 set or creator_uid
			// is 1 (an admin-managed group); with no selected group it stays off.
			if(((selectedGroup.groupType & 0x10) == 0)
				&& selectedGroup.creator_uid != 1) {
				setAddContactAble(false);
			} else {
				setAddContactAble(true);
			}
		} else {
			setAddContactAble(false);
		}
		// Replies for a fresh first-page load come back as message 3000; appended pages use 3003,
		// so the handler can tell a replace from an append.
		getCloudContactList(gid, page_index, mCloudHandler.obtainMessage(3000), tagId, tagCount);
	}
	
	public void appendCloudContactListReq() {
		// While mLoading is true every further call is ignored, so scrolling cannot queue the same
		// next page twice.
		if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT &&
				!mLoading) {
			mCloudContactWaiting.setVisibility(View.VISIBLE);
			mLoading = true;
			String searchText = getFilterText();
			// With no filter text the next page of the plain list is fetched; otherwise the next
			// page of the search results, with the same page size of 25 as the list request.
			if (TextUtils.isEmpty(searchText)) {
				getCloudContactList(mCloudGid, mCurrentPage + 1, mCloudHandler.obtainMessage(3003), tagId, tagCount);
			} else {
				sendPys(searchText, mCloudGid, "25", mCurrentPage + 1, mCloudHandler.obtainMessage(3003), tagId);
			}
		}
	}
	
	public String tagId = "";
	public String tagName = "";
	public String tagCount = "";
	public int mCurrentPage = 0;
	private ProgressBar mCloudContactWaiting;
	private boolean mReachEnd = false;
	public RelativeLayout mContainer_help;
	/**
	 * tag_id is sent only when non-empty. The title and section header are updated before the
	 * request is made, so they show the current tag even while the request is pending.
	 */
	public void getCloudContactList(long gid, int page_index, Message callMsg, String tagId, String tagCount) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if(!StringUtil.isEmpty(tagId)){
			params.add(new BasicNameValuePair("tag_id", tagId));
		}
		mTvListName.setText(this.tagName + " " + "▼");
		mCloudContactAdapter.setSection("云通讯录" + " " + "("+tagCount+")");
		String sid = LocalLogin.getInstance().mSid;
		
		params.add(new BasicNameValuePair("auth_token", sid));                
		params.add(new BasicNameValuePair("group_id", String.valueOf(gid)));
		params.add(new BasicNameValuePair("page_index", String.valueOf(page_index)));
		params.add(new BasicNameValuePair("page_size", "25"));
		GetContactListMsg getContactListMsg = new GetContactListMsg(callMsg);
		getContactListMsg.type = 200;
		getContactListMsg.mApi = "/api/contact/getlist";
		getContactListMsg.mParams = params;
		AsynHttpClient.getInstance(this).execCcHttp(getContactListMsg);
	}

	/**
	 * Compares the decimal text of the id, e.g. 9012 matches and 190 does not; an empty list
	 * returns false.
	 */
	private boolean hasUsefulNum(ArrayList<CloudGroup> list){
		for(CloudGroup group : list){
			if(String.valueOf(group.groupId).startsWith("90")){
				return true;
			}
		}
		
		return false;
	}

	private void showAddGroupAlert() {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		String title = getString(R.string.warm_prompt);
		String content = getString(R.string.has_useful_num);
		String confirmText = getString(R.string.immediately_add);
		String cancelText = getString(R.string.cancel);
		aldial.titleMsgBtnStyle(title, content, confirmText, cancelText);
		aldial.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				startActivity(new Intent(DialerContactsActivity.this, CloudGroupList.class));
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}
	
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
			case 3:
				TextView tv = (TextView) dialog.findViewById(R.id.quick_dial_title);
				tv.setText(getString(R.string.quick_dial_title) + index);
				
				EditText et = (EditText) dialog.findViewById(R.id.quick_dial_text);
				// The dialog is reused between shows, so the text is cleared explicitly when there
				// is no number instead of keeping the previous one.
				if(quickDialNumber != null){
					et.setText(quickDialNumber);
				} else {
					et.setText("");
				}
				
			break;
			case 4:
			case 5: {
				// Ids 4 and 5 require mGroupToRemove to be set before the dialog is shown.
				String groupName = mGroupToRemove.name;
				String label;
				if(id == 4){
					label = getString(R.string.label_remove_group);
					label = String.format(label, groupName);
				} else {
					label = getString(R.string.label_exit_group);
					label = String.format(label, groupName);
				}
				dialog.setTitle(label);
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
		Log.d("DialerContactsActivity", "onScroll: ... firstVisibleItem: "+firstVisibleItem
				+" visibleItemCount: "+visibleCount
				+" totalItemCount: "+totalCount
				+" mReachEnd: "+mReachEnd);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	public void showAddMemberDialog(String message, final CloudGroup cloudGroup) {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		String title = message;
		String content = getString(R.string.add_member_message);
		String confirmText = "上传新名片" ;
		String cancelText = getString(R.string.cancel);
		aldial.titleMsgBtnStyle(title, content, confirmText, cancelText);
		
		aldial.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			
			@Override
			public void onConfirmClick(Dialog dlg) {
				//直接跳转到添加群成员界面
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				freshContactsByStatus();
				// Order matters: the status is switched and the list refreshed before page 1 is
				// selected and the batch mode starts; the target group id is stored last.
				getDmg().setSelect(1, true);
				batchOperation(12);
				mCloudGid = cloudGroup.groupId;
				dlg.dismiss();
			}

			@Override
			public void onCancelClick(Dialog dlg) {
				dlg.dismiss();
			}
		});
	
	}

	public void showCloudMeetingDialog(String title, final CloudGroup cloudGroup) {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		Dialog dialog = aldial.sbDialog(cloudGroup.groupName, "",
				new String[] {"创建电话会议"});
		aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
			
			@Override
			public void onListItemClick(Dialog lDialog, int position) {
				switch (position) {
				case 0:
					//创建电话会议
					DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
					dxCallModel.dxMutilCloudCall(cloudGroup);
					lDialog.dismiss();
					break;
				default:
					lDialog.dismiss();
					break;
				}
			}
		});
		dialog.show();
	}
	
	public void showCreateGroupDialog(String message, final CloudGroup cloudGroup) {
		final AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		// A creator whose group has more than one member or at least one contact gets the full
		// three-item menu.
		if(cloudGroup.isCreator == 1 && (cloudGroup.memberCount > 1 || cloudGroup.contactCount > 0)) {
			String title = getString(R.string.cloud_title);
			String content = getString(R.string.cloud_content);
			 final Dialog dialog = aldial.sbDialog(cloudGroup.groupName, "",
	                 new String[] {"修改名称或权限", "创建电话会议", "邀请联系人加入"});
			 aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
				
				@Override
				public void onListItemClick(Dialog lDialog, int position) {
					switch (position) {
					case 0:
						Intent intent = new Intent(DialerContactsActivity.this, CreateGroupActivity.class);
						Bundle bundle = new Bundle();
						intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_UPDATE");
						bundle.putString("group_id", String.valueOf(cloudGroup.groupId));
						bundle.putString("group_name", cloudGroup.groupName);
						bundle.putString("group_type", String.valueOf(cloudGroup.groupType));
						intent.putExtras(bundle);
						startActivityForResult(intent, 1001);
						lDialog.dismiss();
						break;
					case 1:
						//创建电话会议
						DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
						dxCallModel.dxMutilCloudCall(cloudGroup);
						lDialog.dismiss();
						break;
					case 2:
						//直接跳转到添加群成员界面
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						freshContactsByStatus();
						getDmg().setSelect(1, true);
						batchOperation(18);
						mCloudGid = cloudGroup.groupId;
						// The menu dialog is dismissed through the captured final reference, which
						// is why it is declared final above.
						dialog.dismiss();
						break;

					default:
						lDialog.dismiss();
						break;
					}
					
				}
			});
			 dialog.show();
		} else {
			// Only a device whose id equals this exact string is offered "exit group" as the third
			// item.
			if(Constants.getDeviceId(this).equals("869904011546820")) {
				 Dialog dialog = aldial.sbDialog(cloudGroup.groupName, "",
		                 new String[] {"修改名称或权限", "创建电话会议", "退出此群"});
				 aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
					
					@Override
					public void onListItemClick(Dialog lDialog, int position) {
						switch (position) {
						case 0:
							Intent intent = new Intent(DialerContactsActivity.this, CreateGroupActivity.class);
							Bundle bundle = new Bundle();
							intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_UPDATE");
							bundle.putString("group_id", String.valueOf(cloudGroup.groupId));
							bundle.putString("group_name", cloudGroup.groupName);
							bundle.putString("group_type", String.valueOf(cloudGroup.groupType));
							intent.putExtras(bundle);
							startActivityForResult(intent, 1001);
							lDialog.dismiss();
							break;
						case 1:
							//创建电话会议
							DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
							dxCallModel.dxMutilCloudCall(cloudGroup);
							lDialog.dismiss();
							break;
						case 2:
							showExitGroupDlg(cloudGroup);
							lDialog.dismiss();
							break;
						default:
							lDialog.dismiss();
							break;
						}
					}
				});
				 dialog.show();
			} else {
				 Dialog dialog = null;
				 // Same bit test as (groupType & 0x10) != 0 for a non-negative type, e.g. 18
				 // (0x12) >> 4 = 1, 1 % 2 = 1, so the third item appears.
				 if(((cloudGroup.groupType >> 4) % 2) == 1) {
					 dialog = aldial.sbDialog(cloudGroup.groupName, "",
			                 new String[] {"修改名称或权限", "创建电话会议", "邀请联系人加入"});
				 } else {
					 dialog = aldial.sbDialog(cloudGroup.groupName, "",
			                 new String[] {"修改名称或权限", "创建电话会议"});
				 }
				 aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
					
					@Override
					public void onListItemClick(Dialog lDialog, int position) {
						switch (position) {
						case 0:
							Intent intent = new Intent(DialerContactsActivity.this, CreateGroupActivity.class);
							Bundle bundle = new Bundle();
							intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_UPDATE");
							bundle.putString("group_id", String.valueOf(cloudGroup.groupId));
							bundle.putString("group_name", cloudGroup.groupName);
							bundle.putString("group_type", String.valueOf(cloudGroup.groupType));
							intent.putExtras(bundle);
							startActivityForResult(intent, 1001);
							lDialog.dismiss();
							break;
						case 1:
							//创建电话会议
							DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
							dxCallModel.dxMutilCloudCall(cloudGroup);
							lDialog.dismiss();
							break;
						case 2:
							// The break sits inside the if, so when bit 0x10 is clear there is no
							// third item and control falls through to default, which only
							// dismisses.
							if(((cloudGroup.groupType >> 4) % 2) == 1) {
							//直接跳转到添加群成员界面
							mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
							freshContactsByStatus();
							getDmg().setSelect(1, true);
							batchOperation(18);
							mCloudGid = cloudGroup.groupId;
							lDialog.dismiss();
							break;
							}
						default:
							lDialog.dismiss();
							break;
						}
						
					}
				});
				 dialog.show();
			}
		}
	}
	
    private void exitGroup(long groupId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));

        // The group id travels in obj (boxed as a Long) so the reply handler for message 6 knows
        // which group was left.
        Message callMsg = mCloudHandler.obtainMessage(6);
        callMsg.obj = groupId;

        ExitGroupMsg exitGroupMsg = new ExitGroupMsg(callMsg);
        exitGroupMsg.mApi = "/api/group/exit";
        exitGroupMsg.mParams = params;
        AsynHttpClient.getInstance(this).execCcHttp(exitGroupMsg);
    }
	
	public void showExitGroupDlg(final CloudGroup groupItem) {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		String title = getString(R.string.exit_group_confirm, groupItem.groupName); 
		String confirmText = getString(R.string.label_btn_ok);
		String cancelText = "取消";
		aldial.alertBtnStyle(title, confirmText, cancelText);
		aldial.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			
			@Override
			public void onConfirmClick(Dialog lDialog) {
                exitGroup(groupItem.groupId);
				lDialog.dismiss();
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	public void addContactToGroupDirect(long groupid) {
		mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
		freshContactsByStatus();
		getDmg().setSelect(1, true);
		batchOperation(12);
		mCloudGid = groupid;
	}
	
    public boolean checkSIMCard() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else {
            return false;
        }
    }

	private boolean noChange(){
		// True only when status is non-null and equals the stored "my_status"; a null status
		// always counts as changed.
		if((status != null && status.equals((String)mPreferenceUtil.get("my_status", String.class)))){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化云通讯录
	 */
	private void initCloudView() {
		// The fragment is added only once; on later visits its onResume is called directly because
		// the fragment is not recreated.
		if (mCloudFragement == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mCloudFragement = new CloudFragement();
			mCloudFragement.setArguments(new Bundle());
			ft.add(R.id.cloud_container, mCloudFragement);
			ft.commit();
		} else {
			mCloudFragement.onResume();
		}
	}	
	
	public DialerMainGroup getDmg(){
		return dmg;
	}

	public void updateCloudContactList(ArrayList<CloudContact> cloudContactList) {
		// The first call creates the adapter even when selectedGroup is null; later calls with a
		// null group keep the old data and only show an error toast.
		if (mCloudContactAdapter == null) {
			mCloudContactAdapter = new CloudContactAdapter(this,
			        DialerContactsActivity.selectedGroup, cloudContactList);
	        mCloudContactAdapter.setColor(mSkinCommon.nameColor, mSkinCommon.jobTitleColor, mSkinCommon.phoneColor, mSkinCommon.listTextHightLightColor,
		    		mSkinCommon.listSectionColor, mSkinCommon.barTitleColor );
			mCloudContactAdapter.setInterrupted(false);
		} else if(DialerContactsActivity.selectedGroup != null){
			mCloudContactAdapter.setInterrupted(false);
			mCloudContactAdapter.updateCloudGroup(DialerContactsActivity.selectedGroup);
			// A "*" anywhere in the filter text is passed to the adapter as a flag.
			mCloudContactAdapter.updateData(cloudContactList, getFilterText().contains("*"));
		} else {
			Log.w("DialerContactsActivity", "updateCloudContactList selectedGroup is null, maybe user cancel the req.");
			Toast.makeText(DialerContactsActivity.this, R.string.err_fresh_cloud_contact, Toast.LENGTH_LONG).show();
		}
		// The adapter is set on the list on every call, including the path that keeps the old
		// data.
		mContactsListView.setAdapter(mCloudContactAdapter);
	}

	public void showCloudHelp() {
		// The help overlay is shown only while the "img_add_btn" preference is still true (true
		// when never stored) and no batch operation is active.
		boolean isFirst = mPreferenceUtil.getBoolean("img_add_btn", true);
		if (isFirst && mBatchOperationType == 0) {
			mContainer_help.setVisibility(View.VISIBLE);
			mIvShowAddBtn = (ImageView)findViewById(R.id.img_add_btn);
			mIvShowAddBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void appendCloudContactList(ArrayList<CloudContact> cloudContactList) {
		Log.d("DialerContactsActivity", "appendCloudContactList: "+Thread.currentThread());
		// Expects the adapter to have been created by an earlier updateCloudContactList call.
		mCloudContactAdapter.appendData(cloudContactList);
	}

	private void setMyState() {

	}

	@Override
	public void onChange(int currentPage) {
		// Pages 0 and 2 force the keyboard lock on; page 1 restores the saved lock state.
		switch (currentPage) {
		case 0:
			if(!mIsKeyBoardLock){
				mIsKeyBoardLock = true;
			}
			mSendCardShaker.pause();
			initCloudView();
			break;
		case 1:
			if (mSendCardShaker != null) {
				mSendCardShaker.pause();
			}
			mIsKeyBoardLock = mIsKeyBoardLockOld;
			if (mFunctionFrag != null && mFunctionFrag.mViewFlipper != null) {
				mFunctionFrag.mViewFlipper.stopFlipping();
			}
			break;
		case 2:
			if(!mIsKeyBoardLock){
				mIsKeyBoardLock = true;
			}
			if (mSendCardShaker != null) {
				mSendCardShaker.resume();
			}
			// The function fragment is created and added on the first visit to page 2 only; after
			// that the existing instance is resumed.
			if(mFunctionFrag==null){					
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();				
				mFunctionFrag = FunctionFragment.newInstance(new Bundle());										
				ft.add(R.id.settings_container, mFunctionFrag);								
				ft.commit();
				} else {
					mFunctionFrag.onResume();
				}
			break;
		}
	}

}
