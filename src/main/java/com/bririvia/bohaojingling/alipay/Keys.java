/*
 * Holds the partner ID, seller account and public key for the payment service as public static
 * final strings that other code reads directly from the class.
 */
package com.bririvia.bohaojingling.alipay;

public final class Keys {
	
	// 合作者身份ID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	
	// 卖家支付宝帐户（邮箱）
	public static final String DEFAULT_SELLER = "seller@shop.example";
	
	// 商户的支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
