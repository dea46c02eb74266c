package com.bririvia.bohaojingling.dimensionCode.result;

import com.bririvia.bohaojingling.dimensionCode.CaptureActivity;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Any code that is not a contact card: the scan screen shows its text.
 */
public final class TextResultHandler extends ResultHandler {

	public TextResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
		super(activity, result);
	}
}
