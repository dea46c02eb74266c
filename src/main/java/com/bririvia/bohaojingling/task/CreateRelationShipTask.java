package com.bririvia.bohaojingling.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.bririvia.bohaojingling.Http.AddContactsMessage;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后建立本地联系人与云端用户的对应关系：把本机所有号码以 Sys.User/AddContacts
 * {"UserNames":[号码, 序号, ...]} 上传，AddContactsMessage 保存返回的 cloudId 对应表；
 * 成功后置 local_cloud_relationship_ready，CommonService 在此之前一直等待。
 */
public class CreateRelationShipTask {
	private static final String TAG = "CreateRelationShipTask";

	private Context mContext;
	private HashMap<String, User> mContactsToAdd = new HashMap<String, User>();

	public static class User {
		public long contactId;
		public String number;
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				PreferenceUtil.getInstance(mContext).save("local_cloud_relationship_ready", true);
			} else {
				Log.w(TAG, "AddContacts failed: " + msg.arg1);
			}
		}
	};

	public CreateRelationShipTask(Context c) {
		mContext = c;
	}

	public void executeUpload() {
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				JSONArray userNames = new JSONArray();
				Cursor cursor = mContext.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String number = PhoneNumberArea.formatNum(mContext, cursor.getString(1));
						if (TextUtils.isEmpty(number)) {
							continue;
						}
						User u = new User();
						u.contactId = cursor.getLong(0);
						u.number = number;
						String id = String.valueOf(mContactsToAdd.size() + 1);
						mContactsToAdd.put(id, u);
						userNames.put(number);
						userNames.put(id);
					}
					cursor.close();
				}
				return userNames;
			}

			@Override
			protected void onPostExecute(JSONArray userNames) {
				JSONObject msg = new JSONObject();
				JSONObject msgBody = new JSONObject();
				try {
					msgBody.put("UserNames", userNames);
					msg.put("sid", Client.getInstance(mContext).mSid);
					msg.put("method", "Sys.User/AddContacts");
					msg.put("body", msgBody);
				} catch (JSONException e) {
					Log.e(TAG, "JSONException: ", e);
				}
				AddContactsMessage addContactsMsg = new AddContactsMessage(mContext,
						mHandler.obtainMessage(), mContactsToAdd);
				addContactsMsg.mContent = msg;
				AsynHttpClient.getInstance(mContext).executeHttpPut(addContactsMsg);
			}
		}.execute();
	}
}
