/*
 * Loads one contact's full ContactInfo on a background thread and posts it through a prepared
 * Message.
 */
package com.bririvia.bohaojingling.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.bririvia.bohaojingling.DataBin.ContactInfo;

public class AyncGetContactInfo extends AsyncTask<Long, Void, ContactInfo> {
	private GetContactInfo mInfo;
	private Message mCallBack;
	public AyncGetContactInfo(Context context , Message handler){
		mInfo = new GetContactInfo(context);
		mCallBack = handler;
	}

	@Override
	protected ContactInfo doInBackground(Long... params) {
		// Only the first id passed to execute is read.
		ContactInfo info = mInfo.getInfo(params[0]);
		return info;
	}

	@Override
	protected void onPostExecute(ContactInfo contactInfo) {
		// arg1 is 0 even when getInfo returned null because the contact had no data rows, so the
		// receiver has to check obj.
		if (mCallBack != null) {
			mCallBack.arg1 = 0;
			mCallBack.obj = contactInfo;
			mCallBack.sendToTarget();
		}
	}

}
