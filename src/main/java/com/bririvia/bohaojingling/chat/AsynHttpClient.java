/*
 * Runs HTTP requests on one background thread and reports each result through the request object's
 * onReceive or onError callback. getInstance builds a single shared instance holding one
 * cookie-keeping Apache HttpClient and three Handlers that share one HandlerThread's Looper, so
 * requests are handled one at a time in the order they were posted. Each public exec method first
 * checks connectivity; with no network it calls onError with ERROR_LOCAL on the caller's thread,
 * and otherwise it hands the object to one handler as msg.obj. MsgSender PUTs JSON to a fixed URL,
 * while CcMsgSender and DxSender POST form data to a base URL plus mApi and share the cloud-search
 * flag held in DialerContactsActivity.
 */
package com.bririvia.bohaojingling.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.HfxSettingActivity;
import com.bririvia.bohaojingling.util.HttpClientCookieStoreProxy;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynHttpClient {
	private static final String TAG = "AsyncHttpClient";
    private static final boolean DBG = false;
	
	private static AsynHttpClient sAsynHttpClient;
	/**
	 * Static so the static nested handlers can reach it; the constructor assigns it before
	 * creating any handler, so no handler can run with it unset.
	 */
	private static HttpClient sHttpclient;
	private Context mContext;
	private ConnectivityManager mCm;
	private MsgSender mSender;
	private CcMsgSender mPostSender;
	private DxSender mDxSender;

	/** 服务器API **/
	public static final String HTTP_DX_API_CLIENT = "http://dx.api.example:8000";
	public static final String API_PYS = "/api/pys";
	public static final String API_GROUP_JOIN = "/api/group/join";
	public static final String API_GROUP_EXIT = "/api/group/exit";
	public static final String API_GROUP_REMOVE = "/api/group/remove";
	public static final String API_GROUP_ADD = "/api/group/add";
	public static final String API_GROUP_UPDATE = "/api/group/update";
	public static final String API_GROUP_GET = "/api/group/get";
	public static final String API_GROUP_GETLIST = "/api/group/getlist";
	public static final String API_CONTACT_GETNAMECARD = "/api/contact/getnamecard";
	public static final String API_CONTACT_ADDLIST = "/api/contact/addlist";
	public static final String API_CONTACT_REMOVE = "/api/contact/remove";
	public static final String API_CONTACT_GETLIST = "/api/contact/getlist";
	public static final String API_CONTACT_DIALCOUNT = "/api/contact/dialcount";
	/**钉信服务端API**/
	public static final String API_DIANXIN_ACTIVE = "/api/dianxin/active";
	/** 钉信-查询余额-指定手机号 */
	public static final String API_DX_GET_BALANCE = "/api/dianxin/getbalance";
	/** 钉信-激活管理号码 */
	public static final String API_DX_ACTIVE = "/api/dianxin/active";
	/** 钉信-二次呼叫 */
	public static final String API_DX_DIAL = "/api/dianxin/dial";
	/** 钉信-添加号码到会议(多次拨号) */
	public static final String API_DX_ADD_NUMBER = "/api/dianxin/talks/add";
	/** 钉信-拨打语音验证码提示 */
	public static final String API_DX_SMS = "/api/dianxin/sms_voice_notice";
	/** 钉信-二次呼叫(结束拨打) */
	public static final String API_DX_END_DIAL = "/api/dianxin/dialstop";
	/** 钉信-二次呼叫 */
	public static final String API_DX_MULTIDIAL = "/api/dianxin/talks";
	/** 钉信-二次呼叫(结束多次拨号) */
	public static final String API_DX_END_MULTIDIAL = "/api/dianxin/talks/stopall";
	/** 进行实名认证:获取用户实名认证数据 */
	public static final String API_DX_REAL_NAME_INFO = "/api/get_realname_audit_status";
	/**安卓二次号码管理API**/
	public static final String API_SN_ACTIVE = "/api/secondnum/active";

	/**
	 * Base URL for CcMsgSender; the cookie store is also built for this address.
	 */
	public static final String HTTP_API_CLIENT = "http://cc.api.example:8000";

	public static final String KEY_CC_CODE = "code";
	public static final String KEY_CC_DATA = "data";
	public static final String KEY_AUTH_TOKEN = "auth_token";
	public static final String KEY_GROUP_IDS = "group_ids";
	public static final String KEY_UPDATE_TIME = "update_time";
	public static final String KEY_GROUP_NAME = "group_name";
	public static final String KEY_GROUP_ID = "group_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CONTACTS_LIST = "contacts_list";
	public static final String KEY_GROUP_DESC = "group_desc";
	public static final String KEY_IS_CREATOR = "is_creator";
	public static final String KEY_CONTACT_ID = "contact_id";
	public static final String KEY_CONTACT_NAME = "contact_name";
	public static final String KEY_CONTACT_NAMECARD = "contact_namecard";
	public static final String KEY_PAGE_INDEX = "page_index";
	public static final String KEY_PAGE_SIZE = "page_size";
	public static final String KEY_CONTACT_COUNT = "contact_count";
	public static final String KEY_CONTACT_PHONENUMBER = "contact_phoneNumber";
	public static final String KEY_CONTACT_URL = "contact_url";
	public static final String KEY_CONTACT_REMARKS = "contact_remarks";
	public static final String KEY_CONTACT_DIALCOUNT = "contact_dialcount";
	public static final String KEY_GEO = "key_geo";
	public static final String KEY_KEY_COUNT = "key_count";
	public static final String KEY_KEY_START_LOCATION = "key_startLocation";
	public static final String KEY_KEY_TYPE = "key_type";

	public static final String KEY_DX_DIAL_ID = "dial_id";
	public static final String KEY_DX_MY_NUM = "my_num";
	/** 你要拨打的钉信手机号码 */
	public static final String KEY_DX_PHONE_NUMBER = "phone_num";
	public static final String KEY_DX_SESSIONID = "sessionid";
	public static final String KEY_DX_DIAL_NAME = "dial_name";
	public static final String KEY_DX_DIAL_NUM = "dial_num";
	/** 短信内容 */
	public static final String KEY_DX_TEXT = "text_content";
	/** key_value传true&&false */
	public static final String KEY_DX_CHECK_POINT = "check_point";
	public static final String KEY_DX_ACTION = "action";
	/** key_value传true&&false */
	public static final String KEY_LOW_POINT = "low_point";
	public static final String KEY_DX_SMS_NAME = "name";
	/** 号码 */
	public static final String KEY_DX_SMS_NUMBER = "phone";
	/** 联系人id */
	public static final String KEY_DX_SMS_ID = "id";
	/** 实名认证*/
	public static final String KEY_DX_REALNAMEAUDITSTATUS = "RealNameAuditStatus";
	/** 状态 */
	public static final String KEY_DX_STATUS = "Status";
	public static final String KEY_DX_STATUS_DESC = "StatusDesc";
	/** 会议号码*/
	public static final String KEY_DX_DIAL_NUM_LIST = "dial_num_list";
	/**联系人*/
	public static final String KEY_DX_CONTACT = "contacts";

	public static final String KEY_TAG_ID = "tag_id";
	public static final String KEY_SUPPORT_OS = "support_os";
	public static final String KEY_RESULT = "result";
	public static final String KEY_VERIFY_CODE = "verify_code";
	public static final String KEY_MEMBER_COUNT = "member_count";
	public static final String KEY_CREATOR_UID = "creator_uid";
	public static final String KEY_GROUP_TYPE = "group_type";

	public static final String KEY_DX_EFFECT_DATE = "EffectDate";
	/**可以钉信点数*/
	public static final String KEY_DX_ALL_POINT = "AllPoint";
	/** 钉信三网模式 */
	public static final String KEY_DX_IMS = "Ims";
	public static final String KEY_DX_MESSAGE = "Message";

	//联系人名片类型定义
	public static final int KEY_TYPE_CONTACT_NAME = 0;
	public static final int KEY_TYPE_CONTACT_REMARKS = 1;

	/**
	 * Kept as a String because request parameters travel as NameValuePair text.
	 */
	public static final String DEFAULT_PAGE_SIZE = "25";

	// STATIC CONSTANT
	public static final String ANDROID_OS = "2";

	/**
	 * ERROR_LOCAL is used when there is no network, and by DxSender for exceptions; ERROR_UNKNOWN
	 * is used when no response arrived; ERROR_SERVER is the default when a response came back but
	 * could not be read.
	 */
	public static final int ERROR_LOCAL = 1001;
	public static final int ERROR_SERVER = 1002;
	public static final int ERROR_UNKNOWN = 1003;

	/**
	 * Rewritten with the body of each MsgSender request on the worker thread, so it only ever
	 * holds the latest one.
	 */
	public static StringEntity entity = null;

	private AsynHttpClient(Context c) {
		mContext = c;
		mCm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		BasicHttpParams httpParams = new BasicHttpParams(); 
		// Both timeouts are 20000 ms, that is 20 seconds to connect and 20 seconds of silence
		// while reading.
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000); 
		HttpConnectionParams.setSoTimeout(httpParams, 20000); 
		CookieStore cookieStore = new HttpClientCookieStoreProxy(HTTP_API_CLIENT);
	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
	    // One client serves all three senders, so all of them send and store cookies through this
	    // one store.
	    httpClient.setCookieStore(cookieStore);
	    sHttpclient = httpClient;

	    HandlerThread ht = new HandlerThread("AsyncHttpClient");
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its Looper.
        ht.start();
        Looper l = ht.getLooper();
        mSender = new MsgSender(l);
        mPostSender = new CcMsgSender(l);
        mDxSender = new DxSender(l, mContext);
	}

	/**
	 * The first call builds the instance with its Context; later calls return that same instance
	 * and ignore their argument.
	 */
	public static AsynHttpClient getInstance(Context c) {
		if (sAsynHttpClient == null) {
			sAsynHttpClient = new AsynHttpClient(c);
		}
		return sAsynHttpClient;
	}

	/**
	 * Use this function to send message asyn.
	 */
	public void executeHttpPut(AbsMsgStructure absMsg) {
        // mContent must be non-null. Its "body" object gets DeviceName and OsVersion added before
        // the request is queued.
        if (!isConnected()) {
            absMsg.onError(ERROR_LOCAL, null);
        } else {
        	JSONObject body = null;
            try {
                body = absMsg.mContent.getJSONObject("body");
                body.put("DeviceName", "Android");
                body.put("OsVersion", HfxSettingActivity.getVersionName(mContext));
            } catch (JSONException e1) {
                try {
                    // no "body" object in the content yet: create one
                    if (body == null) {
                        body = new JSONObject();
                    }
                    body.put("DeviceName", "Android");
                    body.put("OsVersion", HfxSettingActivity.getVersionName(mContext));
                    absMsg.mContent.put("body", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Message m = mSender.obtainMessage();
            m.obj = absMsg;
            m.sendToTarget();
        }
	}

	/**
	 * Queues the message with no change to its params; the request runs later on the worker
	 * thread.
	 */
	public void execCcHttp(CcMsgStructure absMsg) {
        if (!isConnected()) {
            absMsg.onError(ERROR_LOCAL, null);
        } else {
            Message m = mPostSender.obtainMessage();
            m.obj = absMsg;
            m.sendToTarget();
        }
	}

	public void exeDxHttp(CcMsgStructure absMsg) {
        if (!isConnected()) {
            absMsg.onError(ERROR_LOCAL, null);
        } else {
            Message m = mDxSender.obtainMessage();
            m.obj = absMsg;
            m.sendToTarget();
        }
	}

    private boolean isConnected() {
        NetworkInfo info = mCm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as disconnected.
        if (info == null) {
            return false;
        } else {
            return info.isConnected();
        }
    }

    /**
     * Static form of isConnected for callers that have a Context but no instance.
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager cnn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cnn.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnected();
        }
    }

	static class MsgSender extends Handler {
		public MsgSender(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			AbsMsgStructure absMsg = (AbsMsgStructure) msg.obj;
			HttpResponse resp = null;
			try {
				// The URL is fixed and mApi is ignored; the whole of mContent goes as the JSON
				// body.
				HttpPut httpReq = new HttpPut("http://msg.api.example:9020/s");
				entity = new StringEntity(absMsg.mContent.toString(), HTTP.UTF_8);
				httpReq.setEntity(entity);
				httpReq.setHeader("Content-Type", "application/json");
				resp = sHttpclient.execute(httpReq);
			} catch (ClientProtocolException e) {
				Log.e(TAG, "MsgSender 1 ClientProtocolException: " + e.toString());
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "MsgSender 1 UnsupportedEncodingException: " + e.toString());
			} catch (IOException e) {
				Log.e(TAG, "MsgSender 1 IOException: " + e.toString());
			}
			// resp stays null if any exception was caught while sending, which gives
			// ERROR_UNKNOWN.
			if (resp == null) {
				Log.e(TAG, "MsgSender HttpResponse is null, maybe no connection.");
				absMsg.onError(ERROR_UNKNOWN, null);
			} else {
				boolean isRespOk = false;
				JSONObject respJson = null;
				int errorNum = ERROR_SERVER;
				try {
					String s = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
					respJson = new JSONObject(s);
					// Success needs HTTP 200 and no "statusCode" key. Example: status 200 with
					// {"statusCode":7} gives onError(7, json). A non-200 reply with no
					// "statusCode" makes getInt throw, so it gives onError(ERROR_SERVER, json). A
					// body that is not JSON gives onError(ERROR_SERVER, null).
					if (resp.getStatusLine().getStatusCode() == 200 && !respJson.has("statusCode")) {
						isRespOk = true;
					} else {
						errorNum = respJson.getInt("statusCode");
					}
				} catch (ParseException e) {
					Log.e(TAG, "MsgSender 2 ParseException: " + e.toString());
				} catch (JSONException e) {
					Log.e(TAG, "MsgSender 2 JSONException: " + e.toString());
				} catch (IOException e) {
					Log.e(TAG, "MsgSender 2 IOException: " + e.toString());
				}
				if (isRespOk) {
					absMsg.onReceive(respJson);
				} else {
					absMsg.onError(errorNum, respJson);
				}
			}
		}
	}
	
	static class CcMsgSender extends Handler {
		public CcMsgSender(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			CcMsgStructure absMsg = (CcMsgStructure) msg.obj;
			HttpResponse resp = null;
			try {
				HttpPost httpPost = new HttpPost();
				httpPost.setURI(new URI(HTTP_API_CLIENT + absMsg.mApi));
				httpPost.setEntity(new UrlEncodedFormEntity(absMsg.mParams, HTTP.UTF_8));
				// cloud search request: mark search as started
				if (absMsg.type == DialerContactsActivity.CLOUD_SEARCH_MSG) {
				    // The flag is set just before execute, so a cancel made while the request is
				    // in flight can be seen once the response arrives.
				    DialerContactsActivity.sCloudSearch = DialerContactsActivity.CLOUD_SEARCH_SEND_OUT;
				}
				resp = sHttpclient.execute(httpPost);
			} catch (ClientProtocolException e) {
				Log.e(TAG,"CcMsgSender 1 ClientProtocolException: " + e.toString());
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"CcMsgSender 1 UnsupportedEncodingException: " + e.toString());
			} catch (IOException e) {
				Log.e(TAG,"CcMsgSender 1 IOException: " + e.toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if (resp == null) {
				Log.e(TAG,"CcMsgSender HttpResponse is null, maybe no connection.");
				absMsg.onError(ERROR_UNKNOWN, null);
			} else {
			    if (absMsg.type == DialerContactsActivity.CLOUD_SEARCH_MSG) {
			        // search was cancelled while the request was running
			        if (DialerContactsActivity.sCloudSearch == DialerContactsActivity.CLOUD_SEARCH_PENDING_SEND) {
			            Log.i(TAG,"cloud search interrupt...");
			            // The unread body is consumed so that the shared client's connection is
			            // released. The caller is then told through onError(ERROR_UNKNOWN, null).
			            EntityUtils.consumeQuietly(resp.getEntity());
			            absMsg.onError(ERROR_UNKNOWN, null);
			            return;
			        }
			        // The flag is reset before parsing, so a cancel made after this point does not
			        // affect this response.
			        DialerContactsActivity.sCloudSearch = DialerContactsActivity.CLOUD_SEARCH_IDLE;
			    }
				boolean isRespOk = false;
				JSONObject respJson = null;
				int errorNum = ERROR_SERVER;
				try {
					String s = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
					respJson = new JSONObject(s);
					// "code" is read before the status check. Example: status 200 with {"code":3}
					// gives onError(3, json), and only code 0 with 200 succeeds. A missing "code"
					// leaves errorNum at ERROR_SERVER while respJson stays set.
					errorNum = respJson.getInt(KEY_CC_CODE);
					if (resp.getStatusLine().getStatusCode() == 200 && errorNum == 0) {
						isRespOk = true;
					}
				} catch (ParseException e) {
					Log.e(TAG,"CcMsgSender 2 ParseException: " + e.toString());
				} catch (JSONException e) {
					Log.e(TAG,"CcMsgSender 2 JSONException: " + e.toString());
				} catch (IOException e) {
					Log.e(TAG,"CcMsgSender 2 IOException: " + e.toString());
				}
				if (isRespOk) {
					absMsg.onReceive(respJson);
				} else {
					absMsg.onError(errorNum, respJson);
				}
			}
		}
	}

	static class DxSender extends Handler {
		private Context mContext;
		public DxSender(Looper l, Context c) {
			super(l);
		    mContext = c;
		}

		@Override
		public void handleMessage(Message msg) {
			CcMsgStructure absMsg = (CcMsgStructure) msg.obj;
			HttpResponse resp;
			try {
                HttpPost httpPost = new HttpPost();
                // The base URL is read from the "test_version" preference on every request, with
                // HTTP_DX_API_CLIENT as the default, so a change applies from the next request.
                String dx_url = PreferenceUtil.getInstance(mContext).getString("test_version", HTTP_DX_API_CLIENT);
                httpPost.setURI(new URI(dx_url + absMsg.mApi));
                // When mParams is null, the POST is sent with no body.
                if (absMsg.mParams != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(absMsg.mParams, HTTP.UTF_8));
                }
                if (absMsg.type == DialerContactsActivity.CLOUD_SEARCH_MSG) {
                    DialerContactsActivity.sCloudSearch = DialerContactsActivity.CLOUD_SEARCH_SEND_OUT;
                }
				resp = sHttpclient.execute(httpPost);
			} catch (ClientProtocolException e) {
				Log.e(TAG,"CcMsgSender 1 ClientProtocolException: " + e.toString());
				absMsg.onError(ERROR_LOCAL, "ClientProtocolException");
				return;
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"CcMsgSender 1 UnsupportedEncodingException: " + e.toString());
				absMsg.onError(ERROR_LOCAL, "UnsupportedEncodingException");
				return;
			} catch (IOException e) {
				Log.e(TAG,"CcMsgSender 1 IOException: " + e.toString());
				absMsg.onError(ERROR_LOCAL, "IOExcepition");
				return;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				absMsg.onError(ERROR_LOCAL, "URISyntaxException");
				return;
			}
			if (resp == null) {
				Log.e(TAG,"CcMsgSender HttpResponse is null, maybe no connection.");
				absMsg.onError(ERROR_UNKNOWN, "maybe no connection");
			} else {
                if (absMsg.type == DialerContactsActivity.CLOUD_SEARCH_MSG) {
                    // A cancelled search is dropped here without any callback, unlike in
                    // CcMsgSender, which calls onError.
                    if (DialerContactsActivity.sCloudSearch == DialerContactsActivity.CLOUD_SEARCH_PENDING_SEND) {
                        Log.i(TAG,"cloud search interrupt...");
                        EntityUtils.consumeQuietly(resp.getEntity());
                        return;
                    }
                    DialerContactsActivity.sCloudSearch = DialerContactsActivity.CLOUD_SEARCH_IDLE;
                }
				boolean isRespOk = false;
				JSONObject respJson;
				// There is no default value; every catch below returns, so errorNum is only read
				// once getInt has succeeded.
				int errorNum;
				try {
					String s = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
					respJson = new JSONObject(s);
					errorNum = respJson.getInt(KEY_CC_CODE);
					int statusCode = resp.getStatusLine().getStatusCode();
					// Success needs HTTP 200 and code 0; any other pair sends the parsed JSON to
					// onError with the server's code.
					if (statusCode == 200 && errorNum == 0) {
						isRespOk = true;
					}
				} catch (ParseException e) {
					Log.e(TAG,"CcMsgSender 2 ParseException: " + e.toString());
					absMsg.onError(ERROR_LOCAL, "ParseException");
					return;
				} catch (JSONException e) {
					Log.e(TAG,"CcMsgSender 2 JSONException: " + e.toString());
					absMsg.onError(ERROR_LOCAL, "JSONException");
					return;
				} catch (IOException e) {
					Log.e(TAG,"CcMsgSender 2 IOException: " + e.toString());
					absMsg.onError(ERROR_LOCAL, "IOException");
					return;
				}
				if (isRespOk) {
					absMsg.onReceive(respJson);
				} else {
					absMsg.onError(errorNum, respJson);
				}
			}
		}
	}
}
