package com.alipay.android.app.sdk;

/*
 * STAND-IN, not the Alipay SDK: billing that takes no payment. pay() always answers "not paid", in
 * the result form the app parses (resultStatus={..};memo={..};result={..}). Only a test may set
 * another answer, through setAnswerForTest; the app never calls it.
 */

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static final String UNPAID = "resultStatus={4000};memo={订单未支付};result={}";

	private static volatile String sAnswer = UNPAID;

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return sAnswer;
	}

	/** For tests only: the answer pay() gives from now on; null restores the unpaid answer. */
	public static void setAnswerForTest(String answer) {
		sAnswer = answer == null ? UNPAID : answer;
	}
}
