package com.bririvia.bohaojingling.chat;

import android.os.Message;

import com.bririvia.bohaojingling.Http.AddContactListMsg;

/**
 * Reply of /api/group/update: arg1 is 0 on success, the error code otherwise.
 */
public class UpdateGroupMsg extends AddContactListMsg {

	public UpdateGroupMsg(Message callback) {
		super(callback);
	}
}
