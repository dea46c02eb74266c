/*
 * Turns a group-info reply into a DialerContactsActivity.CloudGroup and hands it to the caller's
 * Message. On error it sends arg1 = -1, arg2 = the error code and obj = the error object instead.
 */
package com.bririvia.bohaojingling.chat;

import android.os.Message;
import android.util.Log;

import com.bririvia.bohaojingling.DialerContactsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupInfoMsg extends CcMsgStructure {
	private static String TAG = "GetGroupInfoMsg";
	
	/**
	 * Reply Message supplied by the caller; when it is null, both callbacks only log.
	 */
	Message mCallBack ;
	public GetGroupInfoMsg(Message msg) {
		this.mCallBack = msg;
	}
	/**
	 * 接收数据时的回调函数
	 */
	@Override
	public void onReceive(JSONObject json) {
		Log.d(TAG, "OnRecive --->" + json.toString());
		if(mCallBack != null){
			DialerContactsActivity.CloudGroup cg = new DialerContactsActivity.CloudGroup();
			// Fields are read in order, so a missing or mistyped key stops the copy at that point.
			// The partly filled group is still sent, and arg1 keeps whatever value the caller gave
			// it.
			try {
				JSONObject data = json.getJSONObject("data");
				cg.groupId = data.getLong("group_id");
				cg.groupName = data.getString("group_name");
				cg.isCreator = data.getInt("is_creator");
				cg.groupType = data.getInt("group_type");
				cg.memberCount = data.getInt("member_count");
				cg.contactCount = data.getInt("contact_count");
				cg.creator_uid = data.getInt("creator_uid");
				cg.updateTime = CloudGroupListCenter.jsonTime2Mills(data.getString("update_time"));
				cg.verifyCode = data.getString("verify_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mCallBack.obj = cg;
			mCallBack.sendToTarget();
		}
	}

	@Override
	public void onError(int errorcode, Object err) {
		Log.d(TAG, "OnErrorCode ---> " + errorcode);
		if(mCallBack != null){
			mCallBack.arg1 = -1;
			mCallBack.arg2 = errorcode;
			mCallBack.obj = err;
			mCallBack.sendToTarget();
		}
	}

}
