package com.bririvia.bohaojingling.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Push socket client. It keeps one TCP connection to the push server on its own thread and hands
 * the text of each server message to ISocketResponse.onSocketResponse, once per message.
 * Framing, both ways: a 4-byte little-endian length (ChatUtils.putInt/getInt), then that many
 * bytes of UTF-8 JSON text. Right after connecting it sends {"sid":"<Client.mSid>"} so the server
 * knows whose pushes the connection takes. A lost connection is opened again after 5 s until
 * close() is called.
 */
public class NioClient {
	private static final String TAG = "NioClient";
	private static final int RETRY_DELAY = 5000;

	private Context mContext;
	private ISocketResponse mResponse;
	private volatile boolean mClosed;
	private volatile Socket mSocket;

	public NioClient(Context c, ISocketResponse response) {
		mContext = c;
		mResponse = response;
	}

	public void open(final String host, final int port) {
		mClosed = false;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mClosed) {
					try {
						mSocket = new Socket(host, port);
						String sid = Client.getInstance(mContext).mSid;
						if (!TextUtils.isEmpty(sid)) {
							write(new JSONObject().put("sid", sid).toString());
						}
						DataInputStream in = new DataInputStream(mSocket.getInputStream());
						byte[] head = new byte[4];
						while (!mClosed) {
							in.readFully(head);
							byte[] body = new byte[ChatUtils.getInt(head, 0)];
							in.readFully(body);
							mResponse.onSocketResponse(new String(body, "UTF-8"));
						}
					} catch (Exception e) {
						Log.w(TAG, "push connection " + host + ":" + port + ": " + e);
					}
					closeSocket();
					if (!mClosed) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}, TAG);
		t.setDaemon(true);
		t.start();
	}

	private void write(String text) throws Exception {
		byte[] body = text.getBytes("UTF-8");
		byte[] frame = new byte[4 + body.length];
		ChatUtils.putInt(frame, 0, body.length);
		System.arraycopy(body, 0, frame, 4, body.length);
		OutputStream out = mSocket.getOutputStream();
		out.write(frame);
		out.flush();
	}

	private void closeSocket() {
		Socket s = mSocket;
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	public void close() {
		mClosed = true;
		closeSocket();
	}
}
