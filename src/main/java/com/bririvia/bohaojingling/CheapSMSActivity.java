/*
 * Lets the user type a message and send it to one or more contacts through a server API, not
 * through the phone's own SMS. The launching intent sets the recipients: ACTION_SMS_SEND brings
 * one contact's name, id and number, and any other non-empty action brings an array of contact
 * ids. When the user taps send, the recipients become a JSON array and are posted with the login
 * token and the text. The reply comes back through CheapSMSMsg, which fills a Message taken from
 * mHandler and sends it. The handler shows the outcome on the UI thread and closes the screen on
 * success.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheapSMSActivity extends Activity implements View.OnClickListener {
    public static final String ACTION_MULTI_SMS_SEND = "action_multi_sms_send";
    public static final String ACTION_SMS_SEND = "action_sms_send";
    public static final String PHONE_NUM_ID_SET = "phone_num_id_set";
    private String mAction;
    private Button mBtnCancel;
    private Button mBtnSend;
    private EditText mEditContent;
    /**
     * Starts empty rather than null, but for ACTION_SMS_SEND it is overwritten by the
     * "ContactName" extra, which may be absent.
     */
    private String mDisplayName = "";
    private String mPhoneNumber;
    private long mContactId;
    private long[] mContactIds;

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_cheap_sms);
        this.mBtnCancel = ((Button)findViewById(R.id.btn_cancel));
        this.mBtnSend = (Button)findViewById(R.id.send_sms);
        this.mEditContent = (EditText)findViewById(R.id.edit_cheap_sms);
        Intent intent = getIntent();
        this.mAction = intent.getAction();
        if (!StringUtil.isEmpty(this.mAction))
        {
            if (this.mAction.equals(ACTION_SMS_SEND))
            {
                this.mDisplayName = intent.getStringExtra("ContactName");
                // -1 is the marker for no contact id; generatJson turns it into an empty "id"
                // value.
                this.mContactId = intent.getLongExtra("ContactID", -1L);
                this.mPhoneNumber = intent.getStringExtra("PhoneNumber");
            }
            else
            {
                // Reads the same key as PHONE_NUM_ID_SET. The result is null if the extra is
                // missing, and generatJson(long[]) then returns null.
                this.mContactIds = intent.getLongArrayExtra("phone_num_id_set");
            }
        }
        this.mBtnCancel.setOnClickListener(this);
        this.mBtnSend.setOnClickListener(this);
    }

    private void sendSms(String content,String contact)
    {
        // Each send gets a fresh Message from mHandler, because a Message can be delivered only
        // once by sendToTarget.
        CheapSMSMsg msg = new CheapSMSMsg(this, mHandler.obtainMessage(MSG_SMS_SEND));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The session id comes from the LocalLogin singleton as it is at send time.
        params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        params.add(new BasicNameValuePair("action", "voice"));
        params.add(new BasicNameValuePair("text_content", content));
        params.add(new BasicNameValuePair("contacts", contact));
        msg.mParams = params;
        msg.mApi = "/api/dianxin/sms_voice_notice";
        AsynHttpClient.getInstance(this).exeDxHttp(msg);
    }

    /**
     * Builds a one-element JSON array. For id 42 the entry holds "id":"42" as a string, and for
     * the -1 default it holds an empty id. The phone number is passed through
     * PhoneNumberArea.stripShortNumber first.
     */
    private String generatJson(String nameStr, long id, String phone)
    {
        Gson gson = new Gson();
        List contactList = new ArrayList();
        Map phoneMap = new HashMap();
        phoneMap.put("name", nameStr);
        if (id != -1L)
            phoneMap.put("id", String.valueOf(id));
        else
            phoneMap.put("id", "");
        phoneMap.put("phone", PhoneNumberArea.stripShortNumber(phone));
        contactList.add(phoneMap);
        return gson.toJson(contactList);
    }

    /**
     * Looks up each id's name and first mobile number in the contacts provider on the calling (UI)
     * thread. Here "id" is stored as a Long, so Gson writes it as a JSON number, unlike the string
     * id of the single-contact version. A null or empty array yields null.
     */
    private String generatJson(long[] contactIds)
    {
        String json = null;
        if ((contactIds != null) && (contactIds.length > 0)) {
            Gson gson = new Gson();
            List contactList = new ArrayList();
            for (long id : contactIds) {
                Map phoneMap = new HashMap();
                String nameStr = ContactsDBReader.getContactNameByContactId(getContentResolver(), id);
                String phone = ContactsDBReader.getFirstMobilePhoneNumber(this, id, true);
                phoneMap.put("name", nameStr);
                phoneMap.put("phone", PhoneNumberArea.stripShortNumber(phone));
                phoneMap.put("id", id);
                contactList.add(phoneMap);
            }
            json = gson.toJson(contactList);
        }
        return json;
    }

    @Override
    protected void onResume(){
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.send_sms:
            if (!StringUtil.isEmpty(this.mAction)) {
                String json = null;
                if (this.mAction.equals(ACTION_SMS_SEND))
                {
                    json = generatJson(this.mDisplayName, this.mContactId, this.mPhoneNumber);
                }
                else if (this.mAction.equals(ACTION_MULTI_SMS_SEND))
                {
                    json = generatJson(this.mContactIds);
                }
                // The text is sent as entered, with no empty check.
                sendSms(this.mEditContent.getText().toString(), json);
            }
            Toast.makeText(this, "正在发送中...", Toast.LENGTH_SHORT).show();
            break;
        default:
                break;
        }
    }

    private static final int MSG_SMS_SEND = 100;

    /**
     * Created during activity construction, so it is bound to the main looper. Network callbacks
     * that reach it run their UI work there.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_SMS_SEND:{
                    int code = msg.arg1;
                    // arg1 0 is success. onReceive always sets 0, and onError copies the error
                    // code.
                    if (code == 0) {
                        Toast.makeText(CheapSMSActivity.this, "发送成功！",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        Toast.makeText(CheapSMSActivity.this, "发送失败，请检查网络!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * Carries the request (mParams, mApi) to AsynHttpClient and turns its callbacks into the
     * single Message it was built with.
     */
    class CheapSMSMsg extends CcMsgStructure{
        private Message mCallBack;
        private Context mContext;
        public CheapSMSMsg(Context context, Message callback){
            mContext = context;
            this.mCallBack = callback;
        }
        @Override
        public void onReceive(JSONObject jsonObj) {
            String id = "";
            try {
                 // If "data" or "sessionid" is missing, the exception is logged and id stays "".
                 // Success is still reported.
                 id = jsonObj.getJSONObject("data").getString("sessionid");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if(this.mCallBack!=null){
                this.mCallBack.arg1 = 0;
                this.mCallBack.obj = id;
                this.mCallBack.sendToTarget();
            }
        }

        @Override
        public void onError(int code, Object result) {
        	if(this.mCallBack!=null){
                this.mCallBack.arg1 = code;
                this.mCallBack.obj = result;
                this.mCallBack.sendToTarget();
            } 
        }
        
    }
    
}
