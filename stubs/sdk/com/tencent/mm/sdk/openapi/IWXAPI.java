package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: the app's handle on WeChat. See WXAPIFactory.
 */

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
