package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: WeChat is not installed. The handle it gives registers nothing,
 * finds no WeChat message in any intent (the handler is never called) and sends nothing; each
 * call answers false.
 */

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
