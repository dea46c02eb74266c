package com.umeng.analytics;

/*
 * STAND-IN, not the umeng SDK: analytics that records and sends nothing. Only the members the app
 * calls. No online configuration is ever fetched, so getConfigParams answers "" for every key.
 */

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
