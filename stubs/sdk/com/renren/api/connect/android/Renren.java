package com.renren.api.connect.android;

/*
 * STAND-IN, not the Renren SDK: no Renren sign-in exists here, so authorize refuses, no access
 * token is stored and isAccessTokenValid answers false (not signed in).
 */

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Renren {

	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	public boolean isAccessTokenValid() {
		return false;
	}

	/** Not signed in: the sign-in is refused at once. */
	public void authorize(Activity activity, RenrenAuthListener listener) {
		listener.onError("not signed in");
	}

	/** Not signed in: every API call answers the SDK's error form. */
	public String requestJSON(Bundle params) {
		return "{\"error_code\":450,\"error_msg\":\"not signed in\"}";
	}
}
