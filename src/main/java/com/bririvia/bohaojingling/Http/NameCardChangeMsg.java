/*
 * Passes a name-card change reply or error straight to the caller's Message. On success arg1 is 0
 * with the JSON in obj; on failure arg1 is the error code and obj is the raw result.
 */
package com.bririvia.bohaojingling.Http;

import android.os.Message;

import com.bririvia.bohaojingling.chat.AbsMsgStructure;

import org.json.JSONObject;

public class NameCardChangeMsg extends AbsMsgStructure {

	private static final String TAG = "NameCardChangeMsg";
	private Message mCallback;
	
	/**
	 * With no callback, both outcomes are dropped.
	 */
	public NameCardChangeMsg() {
		
	}

	public NameCardChangeMsg(Message callback) {
		this.mCallback = callback;
	}
	
	@Override
	public void onReceive(JSONObject data) {
		if (mCallback != null) {
			mCallback.arg1 = 0;
			mCallback.obj = data;
			mCallback.sendToTarget();
		}
		
	}

	@Override
	public void onError(int error, Object ret) {
		if (mCallback != null){
			mCallback.arg1 = error;
			mCallback.obj = ret;
			mCallback.sendToTarget();
		}
			
	}

}
