package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: receives WeChat's requests and responses.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
