/*
 * Fetches an authentication status code, saves it as an integer under "authentication" in
 * preferences and reports it as a string in obj with arg1 0. An empty or missing code reports 2,
 * and a transport error reports -1.
 */
package com.bririvia.bohaojingling.Http;

import android.content.Context;
import android.os.Message;

import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthenticationStatus extends CcMsgStructure {

	private Message mCallBack;
	private Context mContext;

	public GetAuthenticationStatus(Message callback, Context context) {
		mCallBack = callback;
		mContext = context;
	}

	@Override
	public void onReceive(JSONObject data) {
		try {
			String code = data.getString("data");
			if (!StringUtil.isEmpty(code)) {
				PreferenceUtil.getInstance(mContext).save("authentication",
						Integer.valueOf(code));
			} else {

				if (mCallBack != null) {
					mCallBack.arg1 = 2;
					mCallBack.sendToTarget();
					// The return sits inside the null check, so the same Message is never sent
					// twice; with no callback the code reaches a second null check that also
					// skips.
					return;
				}

			}
			if (mCallBack != null) {
				mCallBack.obj = code;
				mCallBack.arg1 = 0;
				mCallBack.sendToTarget();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mCallBack != null) {
				mCallBack.arg1 = 2;
				mCallBack.sendToTarget();
			}
		}
	}

	@Override
	public void onError(int error, Object ret) {
		if (mCallBack != null) {
			// The error code is not forwarded: arg1 is always -1 here, with the raw result in obj.
			mCallBack.arg1 = -1;
			mCallBack.obj = ret;
			mCallBack.sendToTarget();
		}
	}

}
