/*
 * Joins a cloud group, and rebuilds a private backup group from all local contacts, by chaining
 * asynchronous HTTP requests whose replies come back to one Handler as messages tagged with the
 * MSG_ codes. Joining runs getmCloudGroup, then group info, then joinGroup (after a password
 * dialog when the group is not public), then a dialog that can switch the host activity to that
 * group's contacts. Backup runs getPrivateGroup, then the group list, then exiting any existing
 * group named "我的私有群" with type 1, then creating a new one and uploading gzipped contact JSON to
 * it, and finally DoneListener. Each step's Handler case starts the next request, so state such as
 * group_id, mInviteCode and mCloudGroup must be set before the reply that reads it arrives.
 */
package com.bririvia.bohaojingling.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.DialerContactsActivity.ListStatus;
import com.bririvia.bohaojingling.Http.AddContactListMsg;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.CreateGroupListMsg;
import com.bririvia.bohaojingling.chat.ExitGroupMsg;
import com.bririvia.bohaojingling.chat.GetGroupInfoMsg;
import com.bririvia.bohaojingling.chat.JoinGroupListMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.widget.DialerMainGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGroupUtil {

	/**
	 * Each request gets its callback from handler.obtainMessage with one of these codes, and
	 * handleMessage switches on msg.what to pick the next step. In every case, arg1 == 0 counts as
	 * success.
	 */
	private static final int MSG_UPLOADED = 227;
	private static final int MSG_GET_GROUPINFO = 222;
	private static final int MSG_JOIN_GROUP = 223;
	private static final int MSG_CREATEGROUP = 224;
	private static final int MSG_GET_ALL_GOURP = 225;
	private static final int MSG_EXIT_GROUP = 226;
	/**
	 * Set from the group-info reply, and read again when the user confirms viewing the joined
	 * group.
	 */
	public CloudGroup mCloudGroup;
	private  DialerMainGroup dmg;
	private  AllDialogUtil mAllDialogUtil;
	private CloudGroup mPrivateCloudGroup;
	private Activity mContext;
	private Dialog mDialog;
	private DialerContactsActivity mActivity;
	private DoneListener mListener;
	/**
	 * Sent as invite_code by joinGroup. It is set by getmCloudGroup after the group-info request
	 * is already queued.
	 */
	private String mInviteCode;
	private String group_name;
	/**
	 * Non-null once createDefaultPrivateGroup has run. The create reply uses it to decide whether
	 * to set result code 102 on the activity.
	 */
	private CloudGroupListCenter listCenter;
	private long mAddedGroupId;

	public void setDoneListener(DoneListener listener){
		mListener=listener;
	}
	public CloudGroupUtil(Activity context) {
		mContext = context;
		try {
			// If the context is not a DialerContactsActivity, the exception is only printed and
			// mActivity stays null. The join-success confirm handler dereferences mActivity, so
			// that path needs the activity type.
			mActivity = (DialerContactsActivity) context;
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		mAllDialogUtil = new AllDialogUtil(context);
		// This progress dialog is shown by getPrivateGroup, and dismissed when any step of the
		// backup chain reports failure or when the upload finishes.
		mDialog = mAllDialogUtil.styleProgress("正在创建明文备份");
	}

	/**
	 * 获取群组信息
	 * 
	 * @param id 群组ID
	 */
	public void getmCloudGroup(String id, String inviteCode) {
		// group_id is kept for operationDone, which joins whichever group was last requested here.
		group_id=id;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth_token",
				LocalLogin.getInstance().mSid));
		params.add(new BasicNameValuePair("group_id", id));

		GetGroupInfoMsg getInfo = new GetGroupInfoMsg(
				handler.obtainMessage(MSG_GET_GROUPINFO));
		getInfo.mApi = "/api/group/get";
		getInfo.mParams = params;
		AsynHttpClient.getInstance(mContext).execCcHttp(getInfo);
		mInviteCode = inviteCode;
	}
	/**
	 * Bit 3 of groupType marks a group as password-protected. For example, type 8 gives 8>>3 = 1,
	 * and 1 % 2 = 1, so it is not public. Type 1 gives 0, so it is public. For a negative type the
	 * remainder is 0 or -1, never 1, so it always counts as public.
	 */
	public boolean isGroupPublic(CloudGroup cloudGroup) {
		int type = cloudGroup.groupType;
		if (((type >> 3) % 2) == 1) {
			return false;
		}
		return true;

	}

	/**
	 * Written by getmCloudGroup and read by operationDone.
	 */
	private String group_id;

	/**
	 * Uses the shared AllDialogUtil instance rather than the mAllDialogUtil field. Confirming
	 * passes the typed text on as the verify code. Cancelling or dismissing the dialog ends the
	 * join without sending any request.
	 */
	public void showVerifyCodeDialog(Activity context)
	{
		AllDialogUtil mAllDialogUtil = AllDialogUtil.getInstance(context);
		mAllDialogUtil.titleEditBtnStyle("请输入",null,"请输入密码",null,"密码：","确定","取消");
		mAllDialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener(){
			@Override
			public void onConfirmClick(Dialog lDialog, EditText ed) {
				lDialog.dismiss();
				operationDone(ed.getText().toString());
			}

			@Override
			public void onCancelClick(Dialog lDialog, EditText ed)
			{
				lDialog.dismiss();
			}
		});

		mAllDialogUtil.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {
			@Override
			public void onCancelable(Dialog lDialog) {// 对话框被取消时关闭
				lDialog.dismiss();
			}
		});
	}
	/**
	 * password is null for public groups, so verify_code is sent with a null value.
	 */
	public  void operationDone(String password){
			joinGroup(mContext, handler.obtainMessage(MSG_JOIN_GROUP),group_id,password);

	}

	/**
	 * Runs on the thread that created this object, and is normally constructed on the UI thread,
	 * since the cases show dialogs and toasts.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

				case MSG_GET_GROUPINFO:

					if (msg.arg1 == 0) {// 加入群组

						mCloudGroup = (CloudGroup) msg.obj;
						group_name=mCloudGroup.groupName;
						// Public groups are joined immediately. Others wait for the password
						// dialog.
						if (isGroupPublic(mCloudGroup)) {
							operationDone(null);
						}else {
							showVerifyCodeDialog(mContext);
						}
					}

					break;

				case MSG_JOIN_GROUP:
					// On success the user may choose to switch the contact list to the joined
					// group. Declining leaves the activity unchanged.
					if (msg.arg1 == 0) {// 加入群组
						AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mContext);
						dialogUtil.titleMsgBtnStyle("订阅成功",
								"您已成功订阅群【"+ group_name +"】，点击立即查看即可立即查看群信息，是否查看？", "立即查看","暂时不看");
						dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener(){
							@Override
							public void onConfirmClick(Dialog lDialog) {
								lDialog.dismiss();
								// Points the activity at this group, resets paging and tag
								// filters, and refreshes the cloud contact list. The previous list
								// status is saved only when it is not already the cloud view, so
								// that returning goes back to the earlier view rather than the
								// cloud view itself.
								DialerContactsActivity.selectedGroup=mCloudGroup;
								mActivity.mCloudGid=mCloudGroup.groupId;
								mActivity.mCurrentPage=0;
								mActivity.dmg.setCanLeft(false);
								mActivity.dmg.setSelect(1,true);
								mActivity.updateCloudContactList(null);
								mActivity.tagId="";
								mActivity.freshCloudContact();
								if (mActivity.mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT)
								{
									mActivity.mOldListStatus = mActivity.mListStatus;
									mActivity.mListStatus = ListStatus.ENUM_SHOW_CLOUD_CONTACT;
								}

								mActivity.isRefreshable();
								mActivity.setTextFenzu(DialerContactsActivity.selectedGroup.groupName);
								mActivity.tagName=DialerContactsActivity.selectedGroup.groupName;
								mActivity.mListTitle.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.list_title_max));
								if (DialerContactsActivity.selectedGroup != null) {
									mActivity.mExitCloud.setVisibility(View.VISIBLE);
									mActivity.mAddContact.setVisibility(View.GONE);
									mActivity.mSettingBtn.setVisibility(View.GONE);
									mActivity.mListTitle.setText(mContext.getString(
											R.string.title_bar_list_name,
											DialerContactsActivity.selectedGroup.groupName));
								}
							}
							@Override
							public void onCancelClick(Dialog lDialog) {
								lDialog.dismiss();
							}
						});

					} else {
						Toast.makeText(mContext, "订阅失败", Toast.LENGTH_SHORT)
								.show();
					}

					break;
				case MSG_CREATEGROUP:
					if (msg.arg1 == 0) {// 创建群组
						JSONObject js = (JSONObject) msg.obj;
						long gid;
						try {
							// Every local contact id is read and converted to card JSON before
							// upload. For a large address book, this work runs on the handler's
							// thread.
							long[] contacts = ContactsDBReader.getAllContactsId(mContext);
							// The "data" field of the create reply holds the new group's id. A
							// JSONException here skips the upload, so MSG_UPLOADED never arrives.
							gid = js.getLong("data");
							JSONArray array = getArrayJson(contacts);
							uploadAllContacts(array,gid+"",this.obtainMessage(MSG_UPLOADED));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Result 102 is set as soon as the group is created, before the upload has
						// finished.
						if (listCenter != null) {
							mContext.setResult(102);
						}
					} else if (mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					break;
				// The progress dialog closes whether or not the upload succeeded. The listener
				// fires only when arg1 is 0.
				case MSG_UPLOADED:
					if (mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					if (msg.arg1==0&&mListener!=null){
						mListener.done();
					}
					break;
				case MSG_GET_ALL_GOURP:
					if (msg.arg1 == 0) {
						@SuppressWarnings("unchecked")
						ArrayList<CloudGroup> allGroup = (ArrayList<CloudGroup>) msg.obj;
						if (allGroup != null) {
							boolean isExist = false;
							long id = -1;
							for (CloudGroup data : allGroup) {
								// The first group that is named "我的私有群" and has type 1 is chosen.
								// Other private groups are ignored.
								if (!StringUtil.isEmpty(data.groupName)
										&& data.groupName.equals("我的私有群")
										&& data.groupType == 1) {
									isExist = true;
									id = data.groupId;
									break;
								}
							}
							// An existing backup group is left first, and a fresh one is created
							// after MSG_EXIT_GROUP succeeds, so each run uploads into a new group.
							if (isExist && id != -1) {
								exitGroup(id);
							} else {
								createDefaultPrivateGroup(mContext,handler.obtainMessage(MSG_CREATEGROUP));
							}

						}
					} else if (mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					break;
				case MSG_EXIT_GROUP:
					if (msg.arg1 == 0) {
						createDefaultPrivateGroup(mContext,handler.obtainMessage(MSG_CREATEGROUP));
					} else if (mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * Sends the stored mInviteCode together with pwd. The reply goes to cb, which the handler
	 * expects to carry MSG_JOIN_GROUP.
	 */
	public void joinGroup(Context c,Message cb,final String gpId,String pwd) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(); // 请求参数
		param.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		param.add(new BasicNameValuePair("group_id", gpId));
		param.add(new BasicNameValuePair("invite_code", mInviteCode));
		param.add(new BasicNameValuePair("verify_code", pwd));

		JoinGroupListMsg addGroup = new JoinGroupListMsg(cb);
		addGroup.mApi = "/api/group/invitejoin";
		addGroup.mParams = param;
		AsynHttpClient.getInstance(c).execCcHttp(addGroup);
	}

	/**
	 * The JSON array is serialised, gzip-compressed through StringUtil, and sent as the
	 * contacts_list parameter.
	 */
	public  void uploadAllContacts(JSONArray array,String gid,Message callback){
		addContactList(StringUtil.compressByGzip(array.toString()), callback,gid);
	}
	/**
	 * Builds one JSONArray by letting NameCardUtil append an entry for each contact id in order.
	 * An empty id array yields an empty JSONArray.
	 */
	public JSONArray getArrayJson(long[] contacts) {
		List<Long> mAllContactIds = new ArrayList<Long>();
		for(long contact:contacts){
			mAllContactIds.add(contact);
		}
		JSONArray jNameCardList = new JSONArray();

		for (int i = 0; i < mAllContactIds.size(); i++) {
			NameCardUtil.contact2JsonCloudUpload(mAllContactIds.get(i), jNameCardList, mContext);
		}
		return jNameCardList;
	}

	public void addContactList(String contactListStr, Message callback,String gid) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("group_id", String.valueOf(gid)));
		nvps.add(new BasicNameValuePair("contacts_list", contactListStr));

		AddContactListMsg addContactList = new AddContactListMsg(
				callback);
		addContactList.mApi = "/api/contact/addlist";
		addContactList.mParams = nvps;
		AsynHttpClient.getInstance(mContext).execCcHttp(addContactList);
	}

	/**
	 * The new group gets type 1, which has bit 3 clear, so isGroupPublic treats it as public.
	 * Description and verify code are sent as null.
	 */
	public void createDefaultPrivateGroup(Context context,Message callback) {
		listCenter = CloudGroupListCenter
				.getInstance(mContext);
		String groupName = "我的私有群";
		String groupDesc = null;
		String groupCode=null;
		String groupType =String.valueOf(1);
		// The login is run before the request is built, so that the mSid read for auth_token right
		// after it comes from LocalLogin's refreshed state.
		LocalLogin.getInstance().login(context); // 请求初始化
		List<NameValuePair> param = new ArrayList<NameValuePair>(); // 请求参数
		param.add(new BasicNameValuePair("auth_token", LocalLogin
				.getInstance().mSid));
		param.add(new BasicNameValuePair("group_name", groupName));
		param.add(new BasicNameValuePair("group_desc", groupDesc));
		param.add(new BasicNameValuePair("verify_code", groupCode));
		param.add(new BasicNameValuePair("group_type", groupType));

		CreateGroupListMsg resp = new CreateGroupListMsg(callback);
		resp.mApi = "/api/group/add";
		resp.mParams = param;
		AsynHttpClient.getInstance(mContext).execCcHttp(resp);
	}

	/**
	 * Starts the backup chain. The steps that follow come from the handler cases for
	 * MSG_GET_ALL_GOURP, MSG_EXIT_GROUP, MSG_CREATEGROUP and MSG_UPLOADED.
	 */
	public void getPrivateGroup() {
		if (mDialog!=null){
			mDialog.show();
		}
		CloudGroupListCenter mCenter = CloudGroupListCenter
				.getInstance(mContext);
		mCenter.reqCloudGroupList(mContext, null,handler.obtainMessage(MSG_GET_ALL_GOURP));
	}

	private void exitGroup(long groupId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
		Message callback = handler.obtainMessage(MSG_EXIT_GROUP);
		// The callback carries the group id in obj, though the MSG_EXIT_GROUP case only checks
		// arg1.
		callback.obj = groupId;
		ExitGroupMsg exitGroupMsg = new ExitGroupMsg(callback);
		exitGroupMsg.mApi = "/api/group/exit";
		exitGroupMsg.mParams = params;
		AsynHttpClient.getInstance(mContext).execCcHttp(exitGroupMsg);
	}
	
	/**
	 * Called only after a successful contact upload, on the handler's thread.
	 */
	public interface DoneListener{
		void done();
	}
}
