/*
 * Reports an add-contact request's outcome to the caller's Handler through the Message it was
 * given. arg1 is 0 on any reply, and the reply body is ignored; on failure arg1 is the error code.
 */
package com.bririvia.bohaojingling.Http;

import android.os.Message;

import com.bririvia.bohaojingling.chat.CcMsgStructure;

import org.json.JSONObject;

public class AddContactListMsg extends CcMsgStructure {

	private Message mmCallback;

	public AddContactListMsg(Message callback){
		this.mmCallback = callback;
	}
	
	@Override
	public void onReceive(JSONObject data) {
		if(mmCallback != null){
			mmCallback.arg1 = 0;
			mmCallback.sendToTarget();
		}
	}

	@Override
	public void onError(int error, Object ret) {
		if(mmCallback != null){
			mmCallback.arg1 = error;
			mmCallback.sendToTarget();
		}
	}

}
