/*
 * Imports the cards selected on the receive screen into the device contacts, or, when the
 * activity's action is addCloud, uploads them to a cloud group. The constructor sizes the progress
 * bar from both selected key sets. doInBackground walks the in-memory keys and then the persisted
 * keys, publishing one step per card and recording an outcome code. onPostExecute clears the
 * shared card maps on mPinyinSearch, refreshes contact counts, starts NameConvertService and
 * reports the outcome. In cloud mode saveToGroup sends one request, and its reply reaches
 * mHandler, which shows the final dialog.
 */
package com.bririvia.bohaojingling.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bririvia.bohaojingling.contactssearch.conversion.NameConvertService;
import com.bririvia.bohaojingling.Http.GetMsgHttpReceiver;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.ReceiveCardActivity;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.SimpleContact;
import org.json.simple.parser.ParseException;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertMemoryCardTask extends WeakAsyncTask<Void, Integer, Void, ReceiveCardActivity> {
	private ProgressDialog mProgress = null;
	/**
	 * Outcome code: 0 means every import succeeded, 1 that some card failed or threw, 2 that a
	 * cloud upload was started. A later 2 replaces an earlier 1. It is volatile because
	 * doInBackground writes it and onPostExecute reads it on the UI thread.
	 */
	private volatile int mInsertingResult; // 0 成功

	private final int mTotalCountContactsToReceive;
	private static final int MSG_CONTACT_ADDLIST = 100;
	JSONArray jNameCardList = new JSONArray();
	int success = 0;
	int failed = 0;

	public InsertMemoryCardTask(ReceiveCardActivity aTarget) {
		super(aTarget);
		// Progress max counts both selected sets, e.g. 3 in-memory keys plus 2 persisted keys give
		// 5 steps. In addCloud mode only the in-memory keys publish progress.
		mTotalCountContactsToReceive = aTarget.mSelectedKey.size() + aTarget.mSelectedKeyForPersist.size();
	}

	@Override
	protected void onPreExecute(ReceiveCardActivity aTarget) {
		mProgress = new ProgressDialog(aTarget);
		mProgress.setMax(mTotalCountContactsToReceive);
		mProgress.setTitle(R.string.receivecard_dialog_waitting);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setCancelable(false);
		mProgress.setIcon(android.R.drawable.ic_dialog_info);
		mInsertingResult = 0;
		mProgress.show();
	}

	@Override
	protected Void doInBackground(ReceiveCardActivity aTarget, Void... aParams) {
		// Iterates a private copy of mSelectedKey, so changes the activity makes to its own set
		// during the run cannot disturb this iterator.
		HashSet<String> selectedKey = new HashSet<String>(aTarget.mSelectedKey);
		Iterator<String> it = selectedKey.iterator();
		if (null != aTarget.mPinyinSearch.mBusinessCardGlobal) {
			while (it.hasNext()) {
				try {
					String cardIndex = it.next();
					if (!StringUtil.isEmpty(aTarget.mAction) && aTarget.mAction.equals("addCloud")) {
						final JSONObject jContact = aTarget.mPinyinSearch.mReciveCard.get(cardIndex);
						jNameCardList.put(jContact);
					} else {
						SimpleContact contact = aTarget.mPinyinSearch.mBusinessCardGlobal.get(cardIndex);
						if (null != contact && !aTarget.importOneContact(contact)) {
							mInsertingResult = 1;
						}
						// The key leaves the in-memory map whether the import succeeded, failed,
						// or found no card for it.
						aTarget.mPinyinSearch.mBusinessCardGlobal.remove(cardIndex);
					}
					publishProgress(1);
				} catch (ParseException e) {
					e.printStackTrace();
					mInsertingResult = 1;
				} catch (JSONException e) {
					e.printStackTrace();
					mInsertingResult = 1;
				}
			}
			// upload the collected cards once, after all of them have been gathered; the reply
			// tells the user the result
			if (!StringUtil.isEmpty(aTarget.mAction) && aTarget.mAction.equals("addCloud") && jNameCardList.length() > 0) {
				saveToGroup(aTarget, aTarget.mGroupId, jNameCardList);
				mInsertingResult = 2;
			}
		}
		// Persisted cards are handled only outside addCloud mode. A persisted card is removed from
		// storage when its import succeeds or its key has no card, and is kept when the import
		// fails.
		if (StringUtil.isEmpty(aTarget.mAction) || !aTarget.mAction.equals("addCloud")) {
			it = aTarget.mSelectedKeyForPersist.iterator();
			while (it.hasNext()) {
				try {
					String cardIndex = it.next();
					SimpleContact contact = aTarget.mBusinessCardPersist.get(cardIndex);
					if (null != contact && !aTarget.importOneContact(contact)) {
						mInsertingResult = 1;
					} else {
						aTarget.removeSpecPersistCard(cardIndex);
					}
					publishProgress(1);
				} catch (ParseException e) {
					e.printStackTrace();
					mInsertingResult = 1;
				} catch (JSONException e) {
					e.printStackTrace();
					mInsertingResult = 1;
				}
			}
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... aValues) {
		ReceiveCardActivity target = mTarget.get();
		if (target != null && !target.isFinishing()) {
			mProgress.incrementProgressBy(aValues[0]);
		}
	}

	@Override
	protected void onPostExecute(ReceiveCardActivity aTarget, Void aResult) {
		// Exceptions during cleanup are swallowed so that the completion dialog and toast below
		// still appear.
		try {
			if (null != aTarget.mPinyinSearch.mBusinessCardGlobal) {
				aTarget.mPinyinSearch.mBusinessCardGlobal.clear();
			}
			if (null != aTarget.mPinyinSearch.mReciveCard) {
				aTarget.mPinyinSearch.mReciveCard.clear();
			}
			aTarget.mPinyinSearch.getBusinessCardId().clear();
			mProgress.dismiss();
			ContactsDBReader.resetAllContactsNumber(aTarget);
			aTarget.mHandler.sendEmptyMessage(1);
			Intent INTENT_START = new Intent("com.bririvia.bohaojingling.contactssearch.NameConvertService.START");
			INTENT_START.setClass(aTarget, NameConvertService.class);
			aTarget.startService(INTENT_START);
		} catch (Exception e) {
		}
		// In cloud mode the completion dialog is skipped because mHandler reports the result once
		// the upload reply arrives. The success toast appears only for outcome 0.
		if (mInsertingResult != 2) {
			new AlertDialog.Builder(aTarget).setTitle(R.string.notice).setMessage("添加完成!").setPositiveButton(R.string.label_btn_ok, null)
					.show();
		}
		if (mInsertingResult == 0) {
			Toast.makeText(aTarget, aTarget.getString(R.string.receivecard_dialog_success), Toast.LENGTH_SHORT).show();
		} else if (mInsertingResult == 2) {

		}
	}

	/**
	 * Sends all collected cards as one gzip-compressed JSON string, together with the session
	 * token and the target group id. The call is asynchronous, and the reply comes back as a
	 * MSG_CONTACT_ADDLIST message on mHandler.
	 */
	public void saveToGroup(Context context, String goupId, JSONArray resultArry) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("group_id", goupId));
		nvps.add(new BasicNameValuePair("contacts_list", StringUtil.compressByGzip(resultArry.toString())));
		GetMsgHttpReceiver addContactList = new GetMsgHttpReceiver(mHandler.obtainMessage(MSG_CONTACT_ADDLIST));
		addContactList.mApi = "/api/contact/addlist";
		addContactList.mParams = nvps;
		AsynHttpClient.getInstance(context).execCcHttp(addContactList);
	}

	/**
	 * Handles the upload reply: arg1 0 counts a success and any other value a failure. A dialog
	 * reports it only while the activity is still reachable.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONTACT_ADDLIST:
				if (msg.arg1 == 0) {
					success += 1;
				} else {
					failed += 1;
				}
				ReceiveCardActivity target = mTarget.get();
				if (target != null) {
					new AlertDialog.Builder(target).setTitle(R.string.notice)
							.setMessage(msg.arg1 == 0 ? R.string.addcontact_success : R.string.addcontact_fail)
							.setPositiveButton(R.string.label_btn_ok, null).show();
				}
				break;

			}
		}
	};
}
