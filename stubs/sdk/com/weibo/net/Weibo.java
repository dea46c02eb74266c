package com.weibo.net;

/*
 * STAND-IN, not the Weibo SDK: no Weibo sign-in exists here, so no access token is stored and
 * getAccessToken answers null (not signed in).
 */

import android.content.Context;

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
}
