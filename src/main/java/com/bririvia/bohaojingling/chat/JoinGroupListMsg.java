/*
 * Forwards a join-group-list reply to the caller's Message as the raw JSONObject, leaving parsing
 * to the receiver; errors go out with arg1 = -1, arg2 = the code and obj = the error.
 */
package com.bririvia.bohaojingling.chat;

import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public class JoinGroupListMsg extends CcMsgStructure {
	private String TAG = "JoinGroupListMsg";
	private Message mmCallback;
	public JoinGroupListMsg(Message mmCallback) {
		this.mmCallback = mmCallback;
	}
	
	/**
	 * 接收数据时的回调函数
	 */
	@Override
	public void onReceive(JSONObject json) {
		Log.d(TAG, "onReceive --> " + json.toString());
		if(this.mmCallback != null) {
			// arg1 is not set here, so a success keeps whatever arg1 the Message was built with.
			this.mmCallback.obj = json;
			this.mmCallback.sendToTarget();
		}
	}

	@Override
	public void onError(int errorcode, Object err) {
		Log.d(TAG, "onError : " + errorcode + " ret: " + err);
		if(this.mmCallback != null) {
			this.mmCallback.arg1 = -1;
			this.mmCallback.arg2 = errorcode;
			this.mmCallback.obj = err;
			this.mmCallback.sendToTarget();
		}
	}
}
