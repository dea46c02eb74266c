/*
 * Places a call through a server dialing service. The launching intent's action picks one of four
 * kinds: a single contact, a multi-party call, adding contacts to a multi-party call, or a second
 * callback. The screen shows the callee and the call status meanwhile. onCreate clears the stored
 * call flags and session id, then initView reads the intent extras, fills the views and starts
 * cheapCall (an HTTP form post) or scCall (through DXCallModel). Both results come back as
 * Messages to mHandler, which updates the status, saves the session id and call-type flags, or
 * opens recharge, reactivation or verification screens. The back button hangs up using the saved
 * session id, and a change to "end_call_message", an "action_do_close" intent or the back key
 * close the screen.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合拨号,多路通话(群聊)
 */
public class CheapCallActivity extends Activity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Log tag, also read by the static nested CheapCallMsg.
     */
    private static final String TAG = "CheapCallActivity";

    /**按联系人逐个拨号*/
    public static final String ACTION_DIAL = "CheapCallActivity.ACTION_DIAL";

    /**
     * The what codes that mHandler switches on; MSG_END_CALL is public while the other two are
     * private.
     */
    private static final int MSG_CHEAP_CALL_DIAL = 1000;
    private static final int MSG_SC_CALL = 1001;
    public static final int MSG_END_CALL = 1004;

    private static final String HTTP_HOST = "http://203.0.113.10:8086";

    /**
     * Extra key for a long array whose entries generatJson treats as contact ids, one per
     * participant.
     */
    public static final String PHONE_NUM_ID_SET = "phone_num_id_set";

    private PreferenceUtil mPreferenceUtil;

    /**
     * Number from the "PhoneNumber" extra; it is sent as dial_num, used for the area lookup and
     * written to the call log after a successful single call.
     */
    private String mPhoneNum = null;

    /**
     * Action of the launching intent; it picks the request type in initView, the success handling
     * in mHandler and the hang-up type in onClick.
     */
    private String mAction = null;

    /**多方通话拨号*/
    public static final String ACTION_MULTI_DIAL = "CheapCallActivity.ACTION_MULTI_DIAL";

    /**
     * 二次回拨
     * */
    public static final String ACTION_SC_DIAL = "CheapCallActivity.ACTION_SC_DIAL";
    private TextView mStatusTextTv;
    private ImageView mContactPhotoIv;
    private TextView mContactNameTv;
    private TextView mPhoneNumTv, mAreaOperator;
    private String mDisplayName;
    private Button mBackBtn;
    /**
     * -1 when the "ContactID" extra is absent; a photo is loaded only when it is above 0, and
     * dial_id is sent only when it is not -1.
     */
    private long mContactId;
    /**
     * Only one of the two is made visible: the normal container for single and second-callback
     * calls, the multi container for multi-party dialing.
     */
    private LinearLayout mContainerNormal, mContainerMulti;

    /**
     * Filled after a call is set up, when logged in, with the user's own number that the service
     * will ring.
     */
    private TextView mTvRegNum;
    // 通知栏
    private NotificationUtil mNotificationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing these keys before any request starts means values left by an earlier call are
        // not read as this call's state; mHandler saves them again only on success.
        mPreferenceUtil = PreferenceUtil.getInstance(this);
        PreferenceUtil.getInstance(this).delete("normal_call_flag");
        PreferenceUtil.getInstance(this).delete("normal_call_flag_sc");
        PreferenceUtil.getInstance(this).delete("multi_call_flag");
        PreferenceUtil.getInstance(this).delete("session_id");

        setContentView(R.layout.cheap_call);
        mNotificationUtil = new NotificationUtil(this);
        initView(getIntent());

        // Registered after the call has been started; onSharedPreferenceChanged finishes the
        // screen on any callback it receives.
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("end_call_message", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads everything from the given intent, so the views must be looked up first because the
     * call branches below write to them right away.
     */
    private void initView(Intent i) {
        mStatusTextTv = (TextView) findViewById(R.id.status_text);
        mContactPhotoIv = (ImageView) findViewById(R.id.contact_photo);
        mContactNameTv = (TextView) findViewById(R.id.contact_name);
        mPhoneNumTv = (TextView) findViewById(R.id.phone_num);
        mAreaOperator = (TextView) findViewById(R.id.area_operator);
        mBackBtn = (Button) findViewById(R.id.back);
        mContainerNormal = (LinearLayout) findViewById(R.id.normal_call);
        mContainerMulti = (LinearLayout) findViewById(R.id.multi_call);
        mTvRegNum = (TextView) findViewById(R.id.tongxingzheng_num);

        mBackBtn.setOnClickListener(this);

        String displayName = i.getStringExtra("ContactName");

        // An empty or absent name falls back to a localized "unknown" string, which is also what
        // the dial request sends as dial_name.
        if (TextUtils.isEmpty(displayName)) {
            displayName = getString(R.string.unknown);
        }

        mContactNameTv.setText(mDisplayName = displayName);

        mAction = i.getAction();
        mContactId = i.getLongExtra("ContactID", -1);

        long[] phoneNumIdSet = null;
        // Second callback always shows the single-contact layout and goes through scCall rather
        // than the HTTP dial request.
        if (ACTION_SC_DIAL.equals(mAction)) {
            mContainerNormal.setVisibility(View.VISIBLE);
            mContainerMulti.setVisibility(View.GONE);
            mContactPhotoIv.setImageResource(R.drawable.contact_photo);

            mPhoneNum = i.getStringExtra("PhoneNumber");
            mPhoneNumTv.setText(!TextUtils.isEmpty(mPhoneNum) ? mPhoneNum : getString(R.string.no_number));
            scCall(mPhoneNum, mDisplayName, mContactId);
        } else {
            // Only the add-contact action takes ids from the extra here; every other action starts
            // with an empty array, which multi-dial then replaces with the extra.
            phoneNumIdSet = "action_multi_call_add_contact".equals(mAction) ? i.getLongArrayExtra(PHONE_NUM_ID_SET) : new long[0];
            if (ACTION_MULTI_DIAL.equals(mAction)) {
                phoneNumIdSet = i.getLongArrayExtra(PHONE_NUM_ID_SET);
                mContainerNormal.setVisibility(View.GONE);
                mContainerMulti.setVisibility(View.VISIBLE);
                mContactPhotoIv.setImageResource(R.drawable.icon_multi);
            } else {
                mContainerNormal.setVisibility(View.VISIBLE);
                mContainerMulti.setVisibility(View.GONE);
                mContactPhotoIv.setImageResource(R.drawable.contact_photo);
                mPhoneNum = i.getStringExtra("PhoneNumber");
            }
            // Read for every non-callback action; for multi-dial it is usually absent, so the
            // label shows the "no number" string and no area is looked up.
            mPhoneNum = i.getStringExtra("PhoneNumber");
            mPhoneNumTv.setText(!TextUtils.isEmpty(mPhoneNum) ? mPhoneNum : getString(R.string.no_number));
            // Starts the request right away; the result arrives later in mHandler as
            // MSG_CHEAP_CALL_DIAL.
            cheapCall(mPhoneNum, mAction, mDisplayName, mContactId, phoneNumIdSet);
        }

        
        // The area and operator text is set only when a number exists; otherwise the view keeps
        // its layout default.
        if (!TextUtils.isEmpty(mPhoneNum)) {
            mAreaOperator.setText(PhoneNumberArea.getInstance(this).getArea(mPhoneNum, true));
        }

        // A stored photo replaces the placeholder chosen above; for example, contact 12 with photo
        // id 0 keeps the default drawable.
        if (mContactId > 0) {
            long photoId = ContactsDBReader.getPhotoId(mContactId, this);

            if (photoId > 0) {
                Bitmap bmp = ContactsDBReader.getPhoto(this, photoId);

                mContactPhotoIv.setImageBitmap(bmp);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause, so the two calls stay paired
        // per visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 按数据ID查询电话号码,以逗号拼接
     */
    public static String getPhoneNumSet(Context ctx, HashSet<Long> phoneNumSet) {
        StringBuilder sb = new StringBuilder();
        sb.append(Phone._ID).append(" IN (");
        for (Iterator<Long> ite = phoneNumSet.iterator(); ite.hasNext();) {
            sb.append(ite.next()).append(',');
        }

        // Drops the comma after the last id; when the set is empty the last character is '(' and
        // nothing is removed.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append(')');

        StringBuilder phoneNumSb = new StringBuilder();

        Cursor c = null;

        // The cursor is closed in finally, so it is released even if reading a row throws.
        try {
            c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { Phone.NUMBER },
                    sb.toString(), null, null);

            while (c.moveToNext()) {
                phoneNumSb.append(PhoneNumberUtils.formatNumber(c.getString(0)))
                        .append(',');
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }

        // Removes the trailing separator; with no matching rows the result is an empty string.
        if (phoneNumSb.length() > 0) {
            phoneNumSb.deleteCharAt(phoneNumSb.length() - 1);
        }

        return phoneNumSb.toString();
    }

    @SuppressWarnings("unchecked")
    public void cheapCall(String phoneNumList, String action, String dislayName, long contactId,
            long[] phoneNumIdSet) {
        // The callback Message is obtained from mHandler, so the reply is handled by the
        // activity's handler with what MSG_CHEAP_CALL_DIAL.
        CheapCallMsg cheapCallDialMsg = new CheapCallMsg(this, mHandler.obtainMessage(MSG_CHEAP_CALL_DIAL));

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));

        // Multi-dial with no ids closes the screen without sending any request.
        if (ACTION_MULTI_DIAL.equals(action)) {
            // 多人拨号
            if (phoneNumIdSet.length == 0) {
                finish();
                return;
            } else {
                if (phoneNumIdSet != null) {
                    nvps.add(new BasicNameValuePair("contacts", generatJson(this, phoneNumIdSet)));
                    cheapCallDialMsg.mApi = "/api/dianxin/talks";
                }
            }
        } else if ("action_multi_call_add_contact".equals(action)) {
            // 多人拨号添加新的联系人
            if (phoneNumIdSet != null) {
                nvps.add(new BasicNameValuePair("contacts", generatJson(this, phoneNumIdSet)));
                cheapCallDialMsg.mApi = "/api/dianxin/talks/add";
            }
        } else {
            // 按联系人逐个拨号
            nvps.add(new BasicNameValuePair("my_num", PhoneNumberArea.stripShortNumber(LocalLogin.getInstance().mPhoneNum)));
            nvps.add(new BasicNameValuePair("dial_num", PhoneNumberArea.stripShortNumber(phoneNumList)));
            if (contactId != -1) {
                nvps.add(new BasicNameValuePair("dial_id", String.valueOf(contactId)));
            }
            nvps.add(new BasicNameValuePair("dial_name", dislayName));
            cheapCallDialMsg.mApi = "/api/dianxin/dial";
        }
        // Attached last, after the branch has chosen mApi, so the client sends the full parameter
        // list to the chosen path.
        cheapCallDialMsg.mParams = nvps;
        AsynHttpClient.getInstance(this).exeDxHttp(cheapCallDialMsg);
    }

    /**
     * 二次回拨
     */
    public void scCall(String phoneNumList, String displayName, long mContactId) {
        DXCallModel call = new DXCallModel(this);
        call.secondCallCALL(displayName, phoneNumList, mContactId, mHandler.obtainMessage(MSG_SC_CALL));
    }

    /**
     * Created on the main thread with the activity, so status text, preferences and dialogs are
     * updated on the UI thread when replies arrive. arg1 carries 0 for success or an error code,
     * and obj carries a session id or an error text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_END_CALL:
                finish();
                break;
            case MSG_SC_CALL:
                // On second-callback success only the "normal_call_flag_sc" flag is saved; no
                // session id is stored for this path.
                if (msg.arg1 == 0) {
                    // 二次回拨
                    mStatusTextTv.setText("呼叫建立成功");
                    if (LocalLogin.getInstance().isLogedin()) {
                        mTvRegNum.setText(getString(R.string.answer_by_number, LocalLogin.getInstance().mPhoneNum));
                    }
                    PreferenceUtil.getInstance(CheapCallActivity.this).save("normal_call_flag_sc", true);
                } else if (msg.arg1 == 50003) {
                    new AlertDialog.Builder(CheapCallActivity.this)
                            .setTitle("错误!")
                            .setMessage(getString(R.string.pause_service))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                } else if (msg.arg1 == 50004) {
                    new AlertDialog.Builder(CheapCallActivity.this)
                            .setTitle("错误!")
                            .setMessage(getString(R.string.pause_service))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                } else if (msg.arg1 == 50005) {
                    new AlertDialog.Builder(CheapCallActivity.this)
                            .setTitle("错误!")
                            .setMessage(getString(R.string.pause_service))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                } else {
                    // Any other callback code shows the text from obj, or a default failure text,
                    // and closes the screen 4000 ms later.
                    mStatusTextTv.setText(!StringUtil.isEmpty(((String) msg.obj)) ? ((String) msg.obj) : "呼叫建立失败...");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 4000);
                }
                break;
            case MSG_CHEAP_CALL_DIAL:
                // The saved session id is what onClick sends to end the call, so it must be stored
                // before the user can press the back button.
                if (msg.arg1 == 0) {
                    // 聚合拨号
                    mStatusTextTv.setText("呼叫建立成功");
                    PreferenceUtil.getInstance(CheapCallActivity.this).save("session_id", (String) msg.obj);
                    if (LocalLogin.getInstance().isLogedin()) {
                        mTvRegNum.setText(getString(R.string.answer_by_number, LocalLogin.getInstance().mPhoneNum));
                    }
                    // A multi-party call sets its own flag and posts the meeting-control
                    // notification; a single call sets "normal_call_flag" and writes a call-log
                    // entry for mPhoneNum.
                    if (ACTION_MULTI_DIAL.equals(mAction)) {
                        PreferenceUtil.getInstance(CheapCallActivity.this).save("multi_call_flag", true);

                        mNotificationUtil = new NotificationUtil(CheapCallActivity.this);
                        mNotificationUtil.multiMeettingControl("拨号精灵会议控制", "点击查看会议详情");
                    } else {
                        PreferenceUtil.getInstance(CheapCallActivity.this).save("normal_call_flag", true);
                        // 插入通话记录
                        ContactsDBReader.insertFakeCallLog(getContentResolver(), mPhoneNum);
                    }

                } else if (msg.arg1 >= 40000 && msg.arg1 < 50000) {
                    String errorMsg = (String) msg.obj;
                    if (!StringUtil.isEmpty(errorMsg)) {
                        mStatusTextTv.setText(errorMsg);
                    } else {
                        mStatusTextTv.setText("呼叫建立失败，请检查网络，并重新呼叫…");
                    }
                    if (msg.arg1 == 42001 || msg.arg1 == 42002) {
                        // 需要充值
                        try {
                            // If building or showing this dialog throws, the exception is only
                            // printed and the screen stays open with the error text.
                            new AlertDialog.Builder(CheapCallActivity.this)
                                    .setTitle("错误!")
                                    .setMessage(StringUtil.isEmpty(errorMsg) ? "呼叫建立失败,请充值" : errorMsg)
                                    .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The recharge screen gets its page address through
                                            // the "intent_url" extra, and this screen closes after
                                            // starting it.
                                            Intent i = new Intent(CheapCallActivity.this, RechargeListActivity.class).putExtra(
                                                    "intent_url", "http://recharge.example:8000/dianxin/recharge?");
                                            startActivity(i);
                                            finish();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.arg1 == 42003) {
                        // 需要重新开通
                        new AlertDialog.Builder(CheapCallActivity.this)
                                .setTitle("错误!")
                                .setMessage(StringUtil.isEmpty(errorMsg) ? "呼叫建立失败,请重新开通" : errorMsg)
                                .setPositiveButton("重新开通", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(CheapCallActivity.this, Tongxingzheng.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                    } else if (msg.arg1 == 42004 || msg.arg1 == 42005) {
                        // 需要实名认证
                        new AlertDialog.Builder(CheapCallActivity.this)
                                .setTitle("错误!")
                                .setMessage(StringUtil.isEmpty(errorMsg) ? "呼叫建立失败,请实名认证" : errorMsg)
                                .setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(CheapCallActivity.this, AuthenticationActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 4000);
                    }
                } else {
                    mStatusTextTv.setText("呼叫建立失败，请检查网络，并重新呼叫…");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 4000);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Turns the HTTP client's success and error callbacks into one Message for mHandler. A null
     * callback means nothing is sent.
     */
    static class CheapCallMsg extends CcMsgStructure {
        private Message mmCallback;

        public CheapCallMsg(Context c, Message callback) {
            mmCallback = callback;
        }

        @Override
        public void onReceive(JSONObject jobj) {
            // A successful reply must hold data.sessionid; if either is missing, the reply is
            // reported as error -1 with no text.
            Log.d(TAG, "onReceive --> " + jobj.toString());
            String sessionId = "";
            try {
                JSONObject dataObj = jobj.getJSONObject("data");
                sessionId = dataObj.getString("sessionid");
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns right after reporting the error, so the callback Message is not sent a
                // second time.
                onError(-1, null);
                return;
            }
            if (mmCallback != null) {
                mmCallback.arg1 = 0;
                mmCallback.obj = sessionId;
                mmCallback.sendToTarget();
            }
        }

        @Override
        public void onError(int error, Object ret) {
            String errorMsg = "";
            if (ret != null) {
                try {
                    errorMsg = new JSONObject(ret.toString()).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mmCallback != null) {
                // The error code goes into arg1 unchanged, so the server code ranges checked in
                // mHandler arrive exactly as the client reported them.
                mmCallback.arg1 = error;
                mmCallback.obj = errorMsg;
                mmCallback.sendToTarget();
            }

        }
    }

    /**
     * 拼接json串
     */
    public static String generatJson(Context context, long[] phoneNum) {
        Gson gs = new Gson();
        List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        String contactName = null;
        String phoneNumS = null;
        for (long contactId : phoneNum) {
            map = new HashMap<String, String>();
            contactName = ContactsDBReader.getContactNameByContactId(context.getContentResolver(), contactId);
            // 获取电话簿中的联系号码
            phoneNumS = ContactsDBReader.getFirstMobilePhoneNumber(context, contactId, true);
            if (StringUtil.isEmpty(contactName)) {
                map.put("name", "无名称");
            } else {
                map.put("name", contactName);
            }
            // An id of -1 is sent as an empty id string instead of "-1".
            if (contactId != -1) {
                map.put("id", String.valueOf(contactId));
            } else {
                map.put("id", "");
            }
            if (!StringUtil.isEmpty(phoneNumS)) {
                map.put("phone", PhoneNumberArea.stripShortNumber(phoneNumS));
                contacts.add(map);
            }
        }

        return gs.toJson(contacts);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            // 挂断
            DXCallModel endMulType = new DXCallModel();

            String endMsgSessionId = PreferenceUtil.getInstance(this).getString("session_id", "");

            if (ACTION_MULTI_DIAL.equals(mAction)) {// 多人拨号
                endMulType.endCall(0, endMsgSessionId, this, mHandler.obtainMessage(MSG_END_CALL));
            } else {
                endMulType.endCall(1, endMsgSessionId, this, mHandler.obtainMessage(MSG_END_CALL));
            }
            // Notifications are cancelled at once, without waiting for the hang-up reply.
            mNotificationUtil.cancelNotifications();
            break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (!StringUtil.isEmpty(action)) {
            if ("action_do_close".equals(action)) {
                // 关闭当前Activity
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mNotificationUtil.cancelNotifications();
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
