package com.bririvia.bohaojingling.dimensionCode.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * What a scanned code holds and what the scan screen shows of it.
 */
public abstract class ResultHandler {
	protected final Activity mActivity;
	protected final ParsedResult mResult;

	ResultHandler(Activity activity, ParsedResult result) {
		mActivity = activity;
		mResult = result;
	}

	public CharSequence getDisplayContents() {
		return mResult.getDisplayResult();
	}
}
