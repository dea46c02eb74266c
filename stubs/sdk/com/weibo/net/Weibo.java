package com.weibo.net;

/*
 * STAND-IN, not the Weibo SDK: no Weibo sign-in exists here, so authorize refuses, no access token
 * is stored and getAccessToken answers null (not signed in).
 */

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Weibo {

	private static Weibo sInstance;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public String getAccessToken(Context context) {
		return null;
	}

	/** Not signed in: the sign-in is refused at once. */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		listener.onError("not signed in");
	}

	/** Not signed in: every API call answers the API's error form. */
	public String request(String url, Bundle params) {
		return "{\"error_code\":21301,\"error\":\"not signed in\"}";
	}
}
