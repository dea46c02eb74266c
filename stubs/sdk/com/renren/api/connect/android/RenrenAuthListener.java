package com.renren.api.connect.android;

/*
 * STAND-IN, not the Renren SDK: the answer of Renren.authorize (signed in, or refused with why).
 */

import android.os.Bundle;

public interface RenrenAuthListener {

	void onComplete(Bundle values);

	void onError(String error);
}
