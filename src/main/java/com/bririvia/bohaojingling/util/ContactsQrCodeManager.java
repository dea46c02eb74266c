/*
 * Links a QR-code login to the user's own name card in the phone's contacts. qrCodeLogined reads
 * the "contactid" preference; with no saved id it calls downLoadContact, whose reply comes back to
 * mHandler as MSG_GET_CODE. The handler imports that card as a local contact, saves the new id
 * under "contactid" and reports it through LoginInterface, so later logins skip the download.
 * uploadContact sends a local contact to the service, and saveSimpleContacts writes a bare
 * name-and-number contact without uploading it.
 */
package com.bririvia.bohaojingling.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.Http.NameCardChangeMsg;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.engine.observer.FreshContactObserver;
import org.json.simple.parser.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsQrCodeManager {
    private Context  mContext;
    private PreferenceUtil mPreferenceUtil;
    private LoginInterface mLoginInterface;
    public final static int MSG_GET_CODE = 100;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager, so the
     * manager must be created on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CODE:
                    // arg1 of 0 means success. Any other value, like a JSONException, ends in
                    // setName rather than logined.
                    if (msg.arg1 ==0) {
                        JSONObject obj = (JSONObject)msg.obj;
                        try {
                            // DetailInfo holds a JSON document as a string, so it is parsed a
                            // second time at the next line. A missing body, Details or DetailInfo
                            // key throws and goes to the catch.
                            String DetailInfo = obj.getJSONObject("body")
                                    .getJSONObject("Details")
                                    .getString("DetailInfo");
                            JSONObject contactJson = new JSONObject(DetailInfo);
                            NameCardContact contact = jsonToNameCard(contactJson);
                            long contactId = saveCloudContact(contact);
                            // Because the id is saved here, the next qrCodeLogined call finds it
                            // and logs in without a request.
                            mPreferenceUtil.save("contactid", contactId);
                            FreshContactObserver.LOCAL_SAVE = false;
                            if (mLoginInterface != null) {
                                mLoginInterface.logined(contactId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mLoginInterface != null) {
                                mLoginInterface.setName();
                            }
                        }
                    } else {
                        if (mLoginInterface != null) {
                            mLoginInterface.setName();
                        }
                    }
                    break;
            }
        }
    };

    public ContactsQrCodeManager(Context ctx) {
        mContext = ctx;
        mPreferenceUtil = PreferenceUtil.getInstance(ctx);
    }

    public void setLoginInterface(LoginInterface loginInterface) {
        mLoginInterface = loginInterface;
    }

    /**
     * 下载名片
     * @param sid
     * @param callback
     */
    public void downLoadContact(String sid, Message callback) {
        //拼接json串
        JSONObject jMsg = new JSONObject();
        // The body stays empty; only sid and the method name identify the request.
        JSONObject jBody = new JSONObject();
        try {
            jMsg.put("body",jBody);
            jMsg.put("sid", sid);
            jMsg.put("method", "Sys.User/GetDetails");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is handed to the request. qrCodeLogined passes a MSG_GET_CODE message from
        // mHandler, so its handler expects arg1 as a status and obj as the reply JSONObject.
        NameCardChangeMsg nameCardChangeMsg = new NameCardChangeMsg(callback);
        nameCardChangeMsg.mContent = jMsg;
        AsynHttpClient.getInstance(mContext).executeHttpPut(nameCardChangeMsg);
    }

    /**
     * 存储最简单的名片，不上传
     * @param name
     * @param number
     */
    public long saveSimpleContacts(String name, String number) {
        // -1 is returned when the name or the number is empty. The raw contact row is inserted
        // first, so it exists even in that case.
        long contactId = -1l;
        ContentValues cv = new ContentValues();
        ContentResolver resolver = mContext.getContentResolver();
        // Empty values create a raw contact with default fields. parseId takes the row id from the
        // end of the returned Uri.
        Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, cv);
        long rawContactId = ContentUris.parseId(uri);
        if (StringUtil.isEmpty(name)) {
            return contactId;
        } else {
            //name
            cv.clear();
            cv.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
            cv.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            cv.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);//填写联系人名字
            resolver.insert(ContactsContract.Data.CONTENT_URI, cv);
            // With a name but no number, the name row is already written yet -1 is still returned.
            if (StringUtil.isEmpty(number)) {
                return contactId;
            } else {
                cv.clear();
                cv.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
                cv.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);//填写联系人电话号码
                cv.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                resolver.insert(ContactsContract.Data.CONTENT_URI, cv);

                //to find back this contactid
                String rawIdCondition = rawContactId + "";
                // Contacts are found through their aggregate id, so the raw id is mapped back to
                // the contact id it was joined into.
                contactId = ContactsDBReader.getContactIdByRaw(resolver, rawIdCondition);
                return contactId;
            }
        }
    }

    /**
     * 存储名片
     * @param data
     */
    public long saveCloudContact(NameCardContact data) {
        return NameCardUtil.importOneContact(mContext, data);
    }

    /**
     * 寻找本地已经存储的名片
     * @param number
     * @return
     */
    public long findContactByNumber(String number) {
        //查询第一个
        long result = ContactsDBReader.getOneContactIdByPhoneNum(mContext, number);
        return result;
    }

    /**
     * 上传联系人
     * @param contactId
     * @param sid
     */
    public void uploadContact(long contactId, String sid) {
        ContactsSend sender = new ContactsSend();
        // sendContacts also sets sender.mContactName, which is only read after this call.
        JSONObject nameCard = sender.sendContacts(mContext, contactId);
        //拼接json串
        JSONObject jMsg = new JSONObject();
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("Name",sender.mContactName);
            // Details is sent as a JSON string, not a nested object.
            jBody.put("Details",nameCard.toString());
            jMsg.put("body",jBody);
            jMsg.put("sid",sid);
            jMsg.put("method", "Sys.User/UploadDetails");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No callback message is given, so the result of the upload is not reported here.
        NameCardChangeMsg nameCardChangeMsg = new NameCardChangeMsg();
        nameCardChangeMsg.mContent = jMsg;
        AsynHttpClient.getInstance(mContext).executeHttpPut(nameCardChangeMsg);
    }

    /**
     * On a parse error the contact is returned partly filled rather than null, and the handler
     * still saves it.
     */
    public NameCardContact jsonToNameCard(JSONObject data) {
        NameCardContact contact = new NameCardContact();
        try {
            NameCardUtil.jsonToObject(contact, data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return contact;
    }

    public void qrCodeLogined(String sid) {
        /**首先查看contactid存的是否有记录  有的话  直接登录
         * 没有的话  根据sid下载名片
         */
        long contactId = mPreferenceUtil.getLong("contactid", -1l);
        // -1 marks that no card has been saved yet, matching the default that saveSimpleContacts
        // returns.
        if(contactId != -1l) {
            if (mLoginInterface != null) {
                mLoginInterface.logined(contactId);
            }
        } else  {
            // obtainMessage sets what to MSG_GET_CODE, which routes the reply to the case above.
            downLoadContact(sid, mHandler.obtainMessage(MSG_GET_CODE));
        }
    }

    /**
     * logined receives either the cached id or the newly imported one. setName is called when the
     * download fails or cannot be parsed.
     */
    public interface LoginInterface {
        void logined(long contactId);
        void setName();
    }
}
