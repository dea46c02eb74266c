/*
 * Parses a name-card reply, whose data.contact_namecard field holds a JSON object encoded as a
 * string, into a NameCardContact filled by NameCardUtil.jsonToObject, and sends it through the
 * caller's Message.
 */
package com.bririvia.bohaojingling.chat;

import android.os.Message;

import com.bririvia.bohaojingling.DataBin.NameCardContact;
import org.json.simple.parser.ParseException;
import com.bririvia.bohaojingling.util.NameCardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNameCardCcMsg extends CcMsgStructure {

	private Message mmCallback;

	public GetNameCardCcMsg(Message callback) {
		this.mmCallback = callback;

	}

	@Override
	public void onReceive(JSONObject json) {

		NameCardContact nameCardContact = new NameCardContact();
		boolean failed = false;
		try {
			JSONObject data = json.getJSONObject("data");
			String jNameCardStr = data.getString("contact_namecard");
			// The card arrives as text, so it needs a second parse before it can be mapped.
			JSONObject jNameCard = new JSONObject(jNameCardStr);
			NameCardUtil.jsonToObject(nameCardContact, jNameCard);
		} catch (JSONException e) {
			e.printStackTrace();
			failed = true;
		} catch (ParseException e) {
			e.printStackTrace();
			failed = true;
		}
		
		// Sent even if parsing failed, carrying an empty or partly filled contact; arg1 = -1 then marks the failure.
		if (this.mmCallback != null) {
			if (failed) {
				this.mmCallback.arg1 = -1;
			}
			this.mmCallback.obj = nameCardContact;
			this.mmCallback.sendToTarget();
		}

	}

	@Override
	public void onError(int errorcode, Object err) {
		// Errors send the Message with arg1 = -1 and leave obj unset, so receivers get no contact
		// object.
		if (this.mmCallback != null) {
			this.mmCallback.arg1 = -1;
			this.mmCallback.sendToTarget();
		}
	}

}
