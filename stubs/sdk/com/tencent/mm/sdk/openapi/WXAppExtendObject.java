package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: app data carried by a message (text and a file path).
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
	public String filePath;
}
