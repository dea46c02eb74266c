/*
 * Runs GetContactInfo.getAllNumbers over a set of contact ids off the main thread and reports the
 * result through a prepared Message, moving a RoundProgressBar from zero up to the id count.
 */
package com.bririvia.bohaojingling.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.bririvia.bohaojingling.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Map;

public class AsyncAllContact extends AsyncTask<Void, Void, Map<Long, ArrayList<String>>> {
	private GetContactInfo mInfo;
	private Message mCallBack;
	private long[] mAllIds = null;
	private RoundProgressBar progressBar;
	public AsyncAllContact(Context context , long[] ids, Message handler, RoundProgressBar progressBar){
		mInfo = new GetContactInfo(context);
		mCallBack = handler;
		mAllIds = ids;
		this.progressBar = progressBar;
	}

	@Override
	protected Map<Long, ArrayList<String>> doInBackground(Void... params) {
		Log.d("same_contact", "AsyncAllContact doInBackground");
		// The maximum is the id count, so the per-contact progress set inside getAllNumbers and
		// the final value set in onPostExecute are measured against it.
		progressBar.setMax(mAllIds.length);
		Map<Long, ArrayList<String>> info = mInfo.getAllNumbers(mAllIds,progressBar);
		return info;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Map<Long, ArrayList<String>> contactInfos) {
		super.onPostExecute(contactInfos);
		Log.d("same_contact", "AsyncAllContact onPostExecute");
		progressBar.setProgress(mAllIds.length);
		// An empty map means no contact had two or more numbers; the target then gets arg1 -1 with
		// no obj, while a non-empty result goes out with arg1 0 and the map as obj.
		if (contactInfos != null && contactInfos.size() > 0) {
			if (mCallBack != null) {
				mCallBack.arg1 = 0;
				mCallBack.obj = contactInfos;
				mCallBack.sendToTarget();
				Log.d("same_contact", "AsyncAllContact onPostExecute has data");
			}
		} else {
			Log.d("same_contact", "AsyncAllContact onPostExecute no data");
			if (mCallBack != null) {
				mCallBack.arg1 = -1;
				mCallBack.sendToTarget();
			}
		}
	}

}
