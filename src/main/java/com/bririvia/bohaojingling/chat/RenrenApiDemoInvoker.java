package com.bririvia.bohaojingling.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renren.api.connect.android.Renren;

/**
 * Calls a Renren API method through the Renren SDK on its own thread. The JSON reply goes to the
 * handler as message 2003 with the text in the Bundle key "response". Nothing is sent while the
 * Renren access token is not valid.
 */
public class RenrenApiDemoInvoker {
	private static Renren sRenren;

	public static void init(Renren renren) {
		sRenren = renren;
	}

	public static void invoke(Context c, final Handler handler, final String method) {
		final Renren renren = sRenren;
		if (renren == null || !renren.isAccessTokenValid()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("method", method);
				String response = renren.requestJSON(params);
				Message m = handler.obtainMessage(2003);
				Bundle data = new Bundle();
				data.putString("response", response);
				m.setData(data);
				m.sendToTarget();
			}
		}).start();
	}
}
