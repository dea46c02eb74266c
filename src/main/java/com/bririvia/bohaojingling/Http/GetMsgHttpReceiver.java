/*
 * Forwards a reply's whole JSON object to the caller's Message with arg1 0, or arg1 2 when the
 * reply is null. On error, arg1 keeps the error code and obj always holds a non-empty text, either
 * the raw result's "msg" field or a fixed fallback.
 */
package com.bririvia.bohaojingling.Http;

import android.os.Message;

import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgHttpReceiver extends CcMsgStructure {

	private Message mCallback;

	public GetMsgHttpReceiver(Message callback) {
		this.mCallback = callback;
	}

	@Override
	public void onReceive(JSONObject data) {
		if (data != null){	
			if (mCallback != null) {
				mCallback.arg1 = 0;
				mCallback.obj = data;
				mCallback.sendToTarget();
			}

		} else {
			if (mCallback != null) {
				mCallback.arg1 = 2;
				mCallback.sendToTarget();
			}

		}

	}

	@Override
	public void onError(int error, Object ret) {
		String errorMsg = null;
		if (ret != null) {
			JSONObject JresponseJson;
			try {
				JresponseJson = new JSONObject(ret.toString());
				errorMsg = JresponseJson.getString("msg");
			} catch (JSONException e) {
				// A result that is not JSON or lacks "msg" gets this text; a null result or an
				// empty "msg" gets the text below instead.
				errorMsg = "服务端数据解析失败!";
				e.printStackTrace();
			}

		}

		if (mCallback != null) {
			mCallback.arg1 = error;
			if (!StringUtil.isEmpty(errorMsg)) {
				mCallback.obj = errorMsg;
			} else {
				mCallback.obj = "未知错误";
			}
			mCallback.sendToTarget();

		}

	}

}
