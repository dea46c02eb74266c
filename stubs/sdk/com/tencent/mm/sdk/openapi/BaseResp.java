package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: WeChat's answer to a request, with its result code.
 */
public class BaseResp {

	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}
}
