/*
 * Holds a POST request for AsynHttpClient: mApi extends the base URL, mParams form the body, and
 * results come back through onReceive or onError.
 */
package com.bririvia.bohaojingling.chat;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Http message structure
 */
public abstract class CcMsgStructure {
	/* message format */
	public long id;
	public int type;
	public String mApi;
	public String errorMessage;
	public List<NameValuePair> mParams;


	public abstract void onReceive(JSONObject respObj);
	public abstract void onError(int errorCode, Object errorResp);
}
