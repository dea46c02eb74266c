/*
 * Sends contact cards, or a card request, to a list of receiver ids through one HTTP PUT to the
 * name-card server's /send endpoint per contact id. onPreExecute shows a progress dialog sized to
 * the contact count. doInBackground builds and signs each request and counts replies with status
 * 200 in mSendSuccess. onPostExecute dismisses the dialog and shows that count in a toast.
 */
package com.bririvia.bohaojingling.task;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.YaoyiyaoActivity;
import android.util.Base64;
import com.bririvia.bohaojingling.util.ContactsSend;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WeakAsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCardTask extends WeakAsyncTask<Void, Integer, Void, YaoyiyaoActivity> {
	private ProgressDialog mProgress = null;
	private int mSendSuccess = 0;
	Long[] mContactId2Send = null;
	String[] mReceiversId = null;

	private final int mTotalCountContactsToReceive;
	/**
	 * When true, each request carries a fixed request document and request text instead of a real
	 * card.
	 */
	boolean mAskCard;
	/**
	 * When true, a dontreply flag is added to each card's JSON before it is sent.
	 */
	boolean mDontReply;

	public SendCardTask(YaoyiyaoActivity aTarget, String[] receiversId, Long[] contactId2Send, boolean askNameCard, boolean dontReply) {
		super(aTarget);
		mTotalCountContactsToReceive = contactId2Send.length;
		this.mReceiversId = receiversId;
		this.mContactId2Send = contactId2Send;
		this.mAskCard = askNameCard;
		this.mDontReply = dontReply;
	}

	@Override
	protected void onPreExecute(YaoyiyaoActivity aTarget) {
		mProgress = new ProgressDialog(aTarget);
		mProgress.setMax(mTotalCountContactsToReceive);
		mProgress.setTitle(R.string.sending_card_txt);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setCancelable(false);
		mProgress.setIcon(android.R.drawable.ic_dialog_info);
		mProgress.show();
	}

	@Override
	protected Void doInBackground(YaoyiyaoActivity aTarget, Void... aParams) {
		HttpEntity entity = null;
		// With no receivers or no contacts, nothing is sent and the toast reports 0.
		if (mReceiversId.length == 0 || mContactId2Send.length == 0) {
			return null;
		}
		// Receiver ids are joined with a trailing comma, e.g. {"a", "b"} becomes "a,b,". The same
		// string is both sent and hashed.
		StringBuffer receiverIDs = new StringBuffer();
		for (int i = 0; i < mReceiversId.length; i++) {
			receiverIDs.append(mReceiversId[i]);
			receiverIDs.append(",");
		}

		for (int idLen = 0; idLen < mContactId2Send.length; ++idLen) {
			long contactid = mContactId2Send[idLen];
			// The contact key joins the user id and the contact id with a dash, e.g. user "42" and
			// contact 7 give "42-7".
			String userContactId = aTarget.mUserID + "-" + Long.toString(contactid);
			try {
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("USERID", aTarget.mUserID));
				// Base64 flag 2 is NO_WRAP, which keeps the encoded value on one line. The same
				// encoding is repeated in the hash below.
				parameters.add(new BasicNameValuePair("USERNAME", Base64.encodeToString(aTarget.mHostName.getBytes(), 2)));
				parameters.add(new BasicNameValuePair("CONTACTID", userContactId));
				parameters.add(new BasicNameValuePair("RECEIVERIDS", receiverIDs.toString()));
				parameters.add(new BasicNameValuePair("CHANNELMASK", "BHJL"));
				String contactName;
				if (mAskCard) {
					contactName = "请赐名片";
					JSONObject jsonobject = new JSONObject();
					try {
						jsonobject.put("requestcard", "giveme");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					parameters.add(new BasicNameValuePair("NCDOC", jsonobject.toString()));
				} else {
					ContactsSend send = new ContactsSend();
					JSONObject nameCard = send.sendContacts(aTarget, contactid);
					if (mDontReply) {
						try {
							nameCard.put("dontreply", "auto");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					parameters.add(new BasicNameValuePair("NCDOC", nameCard.toString()));
					contactName = send.mContactName;
				}
				if (contactName != null) {
					parameters.add(new BasicNameValuePair("CONTACTNAME", Base64.encodeToString(contactName.getBytes(), 2)));

					// VALIDCODE is the hex MD5 of the user id, encoded host name, contact key,
					// encoded contact name and receiver ids, concatenated in this order with
					// mAppendingHashCode appended. Changing any of these values or their order
					// changes the digest.
					StringBuffer validCodeForHash = new StringBuffer();
					validCodeForHash.append(aTarget.mUserID);
					validCodeForHash.append(Base64.encodeToString(aTarget.mHostName.getBytes(), 2));
					validCodeForHash.append(userContactId);
					validCodeForHash.append(Base64.encodeToString(contactName.getBytes(), 2));
					validCodeForHash.append(receiverIDs.toString());
					String validCode = StringUtil.md5ToHex(validCodeForHash + aTarget.mAppendingHashCode);
					parameters.add(new BasicNameValuePair("VALIDCODE", validCode));
					entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				} else {
					publishProgress(1);
					continue;
				}

				HttpPut httpRequest = new HttpPut("http://" + YaoyiyaoActivity.mNameCardServer + "/send");
				httpRequest.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Only status 200 counts as sent. The body is read and discarded, and the
					// connection manager is shut down whether or not the request throws.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						EntityUtils.toString(httpResponse.getEntity());
						mSendSuccess += 1;
					}
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
				publishProgress(1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... aValues) {
		YaoyiyaoActivity target = mTarget.get();
		// Progress updates are dropped once the activity is gone or finishing.
		if (target != null && !target.isFinishing()) {
			mProgress.incrementProgressBy(aValues[0]);
		}
	}

	@Override
	protected void onPostExecute(YaoyiyaoActivity aTarget, Void aResult) {
		try {
			mProgress.dismiss();
			Toast.makeText(aTarget, "发送成功：" + mSendSuccess + "张名片", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

}
