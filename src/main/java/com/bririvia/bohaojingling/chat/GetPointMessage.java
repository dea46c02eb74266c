/*
 * Reads a points reply into a DianxinRegisterData and reports through the caller's Message with
 * arg1 as a status: 0 on success, 110 when the reply cannot be parsed, or the server error code
 * from onError.
 */
package com.bririvia.bohaojingling.chat;

import android.os.Message;

import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPointMessage extends CcMsgStructure {

	private Message mmCallBack;

	public GetPointMessage(Message callback) {
		this.mmCallBack = callback;
	}

	@Override
	public void onReceive(JSONObject json) {
		try {
			// Works on a fresh parse of the reply text. Every one of the five fields under data is
			// required, and the first missing one jumps to the 110 branch before anything is sent.
			JSONObject jData = new JSONObject(json.toString());
			JSONObject jInnerData = jData.getJSONObject("data");

			DianxinRegisterData mDianxinRegisterData = new DianxinRegisterData();
			mDianxinRegisterData.setIms(jInnerData.getString("Ims"));
			mDianxinRegisterData.setAllPoint(jInnerData.getString("AllPoint"));
			mDianxinRegisterData.setEffectDate(jInnerData
					.getString("EffectDate"));
			mDianxinRegisterData.setStatus(jInnerData.getString("Status"));
			mDianxinRegisterData.setStatusDesc(jInnerData
					.getString("StatusDesc"));

			if (this.mmCallBack != null) {
				this.mmCallBack.arg1 = 0;
				this.mmCallBack.obj = mDianxinRegisterData;
				this.mmCallBack.sendToTarget();
			}

		} catch (JSONException e) {

			if (this.mmCallBack != null) {
				this.mmCallBack.arg1 = 110;
				this.mmCallBack.sendToTarget();
			}
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int errorcode, Object err) {
		if (this.mmCallBack != null) {
			this.mmCallBack.arg1 = errorcode;
			this.mmCallBack.obj = err;
			this.mmCallBack.sendToTarget();
		}
	}
}
