package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: WeChat's request to show a message (type 4).
 */
public class ShowMessageFromWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}
	}
}
