/*
 * Parses the reply to a cheap-call activation into a DianxinRegisterData, stores it in a local
 * file and passes it to the caller's Message with arg1 0. A missing field under "data" reports -1.
 * Transport errors pass both the error code and the raw result.
 */
package com.bririvia.bohaojingling.Http;

import android.app.Activity;
import android.os.Message;

import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.StorageData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheapCallActiveMsg extends CcMsgStructure {

	private Message mmCallback;
	private Activity mmActivity;

	public CheapCallActiveMsg(Activity activity, Message callback) {
		this.mmActivity = activity;
		this.mmCallback = callback;
	}

	@Override
	public void onReceive(JSONObject data) {
		JSONObject jData;
		try {
			// Every field is read with getString, so all six must be present; the first missing
			// one throws and lands in the catch.
			jData = data.getJSONObject("data");
			DianxinRegisterData dataSet = new DianxinRegisterData();
			dataSet.ims = jData.getString("Ims");
			dataSet.effectDate = jData.getString("EffectDate");
			dataSet.allPoint = jData.getString("AllPoint");
			dataSet.status = jData.getString("Status");
			dataSet.setExtraText(jData.getString("Message"));
			dataSet.setStatusDesc(jData.getString("StatusDesc"));
			// The file is written before the callback is sent, since the callback's handler reads
			// it back. A missing field skips both and reports -1 with no obj.
			StorageData storage = new StorageData(dataSet);
			storage.writeIn(mmActivity, "cheap_call_data.obj");
			if (mmCallback != null) {
				mmCallback.obj = dataSet;
				mmCallback.arg1 = 0;
				mmCallback.sendToTarget();
			}
		} catch (JSONException e) {
			if (mmCallback != null) {
				mmCallback.arg1 = -1;
				mmCallback.sendToTarget();
			}
			e.printStackTrace();
		}

	}

	@Override
	public void onError(int error, Object ret) {
		if (mmCallback != null) {
			mmCallback.arg1 = error;
			// Unlike the parse failure, obj here carries whatever the transport layer returned.
			mmCallback.obj = ret;
			mmCallback.sendToTarget();
		}
	}

}
