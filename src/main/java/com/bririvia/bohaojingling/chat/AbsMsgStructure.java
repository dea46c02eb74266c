package com.bririvia.bohaojingling.chat;

import org.json.JSONObject;

/**
 * The abstract class of each asyn-http-message.
 * Each high class need to extend it and implement the two API "onReceive" & "onError"
 */
public abstract class AbsMsgStructure {
	/* message format */
	public long id;
	public int type;
	public String errorMessage;
	public JSONObject mContent;

	
	public abstract void onReceive(JSONObject respObj);

	public abstract void onError(int errorCode, Object errorResp);

}
