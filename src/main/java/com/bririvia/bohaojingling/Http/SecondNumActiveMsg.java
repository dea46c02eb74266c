/*
 * Parses the reply to a second-number activation into a SecondCallData, writes it to a local file
 * and then sends it in obj with arg1 0. A missing field under "data" reports -1 with no obj and
 * writes nothing. Transport errors pass the code and raw result.
 */
package com.bririvia.bohaojingling.Http;

import android.content.Context;
import android.os.Message;

import com.bririvia.bohaojingling.DataBin.SecondCallData;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.StorageData;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondNumActiveMsg extends CcMsgStructure {

	private Message mmCallback;
	private Context mContext;

	public SecondNumActiveMsg(Context context, Message callback) {
		this.mContext = context;
		this.mmCallback = callback;
	}

	@Override
	public void onReceive(JSONObject data) {
		JSONObject jData;
		try {
			SecondCallData regData = new SecondCallData();
			jData = data.getJSONObject("data");
			regData.setBalance(jData.getString("balance"));
			regData.setBind_number(jData.getString("bind_number"));
			regData.setBind_number_status(jData.getString("bind_number_status"));
			regData.setEffect_date(jData.getString("effect_date"));
			regData.setHost_number(jData.getString("host_number"));
			regData.setUser_id(jData.getString("user_id"));
			// The JSON key read here is "status", and it fills the user status.
			regData.setUser_status(jData.getString("status"));
			// The timestamp is the local time of receipt, not a server value, so it records when
			// this data was fetched.
			regData.setTime_stamp(System.currentTimeMillis());
			StorageData storage = new StorageData(regData);
			// The file is written before the callback, so the stored copy already matches what the
			// handler receives.
			storage.writeIn(mContext, "second_call_data.obj");
			if (mmCallback != null) {
				mmCallback.obj = regData;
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
			mmCallback.obj = ret;
			mmCallback.sendToTarget();
		}
	}

}
