package com.bririvia.bohaojingling.chat;

import android.os.Message;

import com.bririvia.bohaojingling.Http.AddContactListMsg;

/**
 * Reply of /api/contact/remove: arg1 is 0 on success, the error code otherwise.
 */
public class RemoveCloudContactCcMsg extends AddContactListMsg {

	public RemoveCloudContactCcMsg(Message callback) {
		super(callback);
	}
}
