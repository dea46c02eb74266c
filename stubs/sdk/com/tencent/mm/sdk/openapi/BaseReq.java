package com.tencent.mm.sdk.openapi;

/*
 * STAND-IN, not the WeChat SDK: a request to or from WeChat.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
