package com.weibo.net;

/*
 * STAND-IN, not the Weibo SDK: the answer of Weibo.authorize (signed in, or refused with why).
 */

import android.os.Bundle;

public interface WeiboDialogListener {

	void onComplete(Bundle values);

	void onError(String error);
}
