/*
 * Turns a decoded barcode into a result handler: ZXing's ResultParser classifies the raw Result.
 * Address-book results get an AddressBookResultHandler carrying the stored group id and cloud
 * flag, and every other type gets a TextResultHandler. setCloudMode writes static state, so it
 * must run before makeResultHandler for its values to reach the next address-book handler.
 */
package com.bririvia.bohaojingling.dimensionCode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.bririvia.bohaojingling.dimensionCode.CaptureActivity;

/**
 * dimensionCode dimensionCode返回的处理类=▂=
 */
public final class ResultHandlerFactory {

	/**
	 * Shared by all callers; stays false and null until setCloudMode is called.
	 */
	private static boolean mIsCloud = false;
	private static String mGroupId = null;

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(CaptureActivity activity,
			Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ResultHandler resultHandler;
		switch (result.getType()) {
		case ADDRESSBOOK:
			resultHandler = new AddressBookResultHandler(activity, result,
					null, null, mGroupId, mIsCloud);
			break;
		default:
			resultHandler = new TextResultHandler(activity, result, rawResult);
			break;
		}
		return resultHandler;
	}

	public static void setCloudMode(String groupId, boolean isCloud) {
		mGroupId = groupId;
		mIsCloud = isCloud;
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);

	}

}
