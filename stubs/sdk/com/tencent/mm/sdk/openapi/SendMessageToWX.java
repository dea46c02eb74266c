package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: the request that sends a message to WeChat.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		@Override
		public int getType() {
			return 2;
		}
	}
}
