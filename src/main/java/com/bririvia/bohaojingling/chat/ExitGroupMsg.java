/*
 * Relays an exit-group result to a Message. Success sends it unchanged; failure puts the error
 * code in arg1 and the payload in obj.
 */
package com.bririvia.bohaojingling.chat;

import android.os.Message;

import org.json.JSONObject;

public class ExitGroupMsg extends CcMsgStructure {
	private Message mCallBack;

	public ExitGroupMsg(Message msg) {
		mCallBack = msg;
	}

	@Override
	public void onReceive(JSONObject data) {
		if (mCallBack != null) {
			mCallBack.sendToTarget();
		}
	}

	@Override
	public void onError(int error, Object ret) {
		if (mCallBack != null) {
			mCallBack.arg1 = error;
			mCallBack.obj = ret;
			mCallBack.sendToTarget();
		}
	}
}
