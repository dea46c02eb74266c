package com.bririvia.bohaojingling.chat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's session (sid and phone number, set by LocalLogin and Tongxingzheng) and the
 * group chat channel. SendMessage PUTs msg.mContent ({sid, method, body}) to the message API and
 * hands every reply, an error reply with "statusCode" too, to onReceive; onError means no reply.
 * Messages pushed to the user that carry a "method" (e.g. Sys.Group/Message) arrive on the push
 * socket opened by ensureConnect and go to the registered PushMsgListeners.
 */
public class Client {
	private static final String TAG = "Client";
	private static Client sInstance;

	public String mSid;
	public String mPhoneNum;

	private Context mContext;
	private Handler mSender;
	private HttpClient mHttpClient = new DefaultHttpClient();
	private NioClient mNioClient;
	private List<PushMsgListener> mListeners = new CopyOnWriteArrayList<PushMsgListener>();

	public interface PushMsgListener {
		void handleMsg(JSONObject data);
	}

	/**
	 * Sys.Sync/Ack; its reply is not used.
	 */
	public static class AckMsg extends AbsMsgStructure {
		@Override
		public void onReceive(JSONObject respObj) {
		}

		@Override
		public void onError(int errorCode, Object errorResp) {
		}
	}

	private Client(Context c) {
		mContext = c.getApplicationContext();
		HandlerThread ht = new HandlerThread(TAG);
		ht.start();
		mSender = new Handler(ht.getLooper());
	}

	public static synchronized Client getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new Client(c);
		}
		return sInstance;
	}

	/**
	 * False without a network; otherwise opens the push connection if it is not open yet.
	 */
	public synchronized boolean ensureConnect() {
		if (!AsynHttpClient.isConnect(mContext)) {
			return false;
		}
		if (mNioClient == null) {
			mNioClient = new NioClient(mContext, new ISocketResponse() {
				@Override
				public void onSocketResponse(String message) {
					dispatchPush(message);
				}
			});
			mNioClient.open("sync.cloudcontacts.example", 9010);
		}
		return true;
	}

	public void SendMessage(final AbsMsgStructure msg) {
		mSender.post(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					HttpPut put = new HttpPut("http://msg.api.example:9020/s");
					put.setEntity(new StringEntity(msg.mContent.toString(), HTTP.UTF_8));
					put.setHeader("Content-Type", "application/json");
					HttpResponse resp = mHttpClient.execute(put);
					reply = new JSONObject(EntityUtils.toString(resp.getEntity(), HTTP.UTF_8));
				} catch (Exception e) {
					Log.e(TAG, "SendMessage: " + e);
					msg.onError(AsynHttpClient.ERROR_UNKNOWN, null);
					return;
				}
				msg.onReceive(reply);
			}
		});
	}

	private void dispatchPush(String message) {
		try {
			JSONObject json = new JSONObject(message);
			if (json.has("method")) {
				for (PushMsgListener l : mListeners) {
					l.handleMsg(json);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, "push: " + e);
		}
	}

	public void registerPushListener(PushMsgListener l) {
		mListeners.add(l);
	}

	public void unregisterPushListener(PushMsgListener l) {
		mListeners.remove(l);
	}

	/**
	 * Closes the push connection; the next ensureConnect opens a new one.
	 */
	public synchronized void Stop() {
		if (mNioClient != null) {
			mNioClient.close();
			mNioClient = null;
		}
	}
}
