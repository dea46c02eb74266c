/*
 * Shows the detail screen for one phone entry in one of three modes, picked by the launching
 * Intent's action: a local contact, a call-log entry, or a cloud contact. onCreate reads the
 * extras into mPhoneNumber, mDataList and related fields, or queries the contacts provider when a
 * contact ID is given. initView then builds a list header with one row per number and a set of
 * action buttons, and attaches the call-log detail adapter below it. Button handlers either start
 * another screen, send a server request whose reply comes back through mHandler, or set a result
 * code for the caller and finish. Calling a number also rewrites the cached person record so that
 * the dialed number comes first.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents.Insert;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.DisplayContactActivity.ContainerDataHolder;
import com.bririvia.bohaojingling.adapter.ActionCloudContactsCenter;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.GetNameCardCcMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.RemoveCloudContactCcMsg;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DisplayCommunication extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    static final String TAG = "DisplayCommunication";
    private final static boolean TRACE = false;

    /**
     * Intent actions that select the display mode set up by onCreate and initView. Any other
     * action, including none, falls through to the contact mode.
     */
    public static final String ACTION_CONTACT = "com.bririvia.bohaojingling.ACTION_CONTACT";
    public static final String ACTION_CALL_LOG = "com.bririvia.bohaojingling.ACTION_CALL_LOG";
    public static final String ACTION_CLOUD_CONTACT = "com.bririvia.bohaojingling.ACTION_CLOUD_CONTACT";

    /**
     * Extra keys shared with callers and with DisplayPhoneOperation. PENDING_CLOUD_CONTACT_ID is
     * also a preference key, read and cleared by the dial-count update code at the end of this
     * class.
     */
    public static final String CLOUD_IS_CREATOR = "cloud_is_creator";
    public static final String CLOUD_CONTACT_ID = "cloud_contact_id";
    public static final String CLOUD_GROUP_ID = "cloud_group_id";
    public static final String CONTACT_DESC = "contact_desc";
    public static final String PHONE_NUMBER = "phone_num";
    public static final String PHONE_NUMBER_ARR = "phone_number_arr";
    public static final String PENDING_CLOUD_CONTACT_ID = "pending_cloud_contact_id";

    /**
     * Used to get ip call number, IP call rules related setting
     */
    private PreferenceUtil mPreferenceUtil;

    /**
     * Read once in onCreate from the "isthrow_call" preference. It controls whether the shake hint
     * is shown and whether a shake places a call.
     */
    private boolean throwCall;

    /**
     * Website URL taken from the contact's data rows, or from the "url" extra in cloud mode. When
     * it is empty, initView hides the home page button.
     */
    private String mHomePage;
    /**
     * Server-side ID of a cloud contact. Only the cloud branch of onCreate reads it from the
     * Intent, so in the other modes it keeps its default of 0.
     */
    public long mCloudContactId;
    /**
     * Local contacts provider ID, where -1 means no linked contact. In call-log mode that value
     * turns the edit button into save-as-new and shows save-to-existing.
     */
    public long mContactID;

    private long mCloudGroupId;
    /**
     * Equal to 1 when the extra marks the user as the creator of the cloud contact. It enables
     * delete, and it makes calls and messages report a contacted-count update.
     */
    private int mIsCreator;
    private String mContactName;
    /**
     * One holder per displayed number, in display order. initView builds one header row per entry
     * and uses the list size to choose row backgrounds.
     */
    private List<ContainerDataHolder> mDataList;
    private String mContactDesc;

    /**
     * Set only when an isInBlackList query finishes. addToBlackList therefore chooses between
     * remove and add based on the last completed lookup.
     */
    private boolean isInBlackListFlag;

    private View header;

    /**
     * Forwarded to DisplayPhoneOperation by getCommonExtraIntent; nothing in this class assigns
     * it.
     */
    private long mPhotoID;

    /**
     * Use in ACTION_CALL_LOG: the call record item's id
     */
    private long mPresentCallLogId;

    /**
     * Use in ACTION_CALL_LOG: the real call log id list gathered by this aggregate recorde
     */
    private ArrayList<Long> mRealCallLogIdList = null;
    /**
     * Supplies the ListView rows below the header. initView loads it from the call-log IDs in
     * mRealCallLogIdList.
     */
    private CallLogDetailAdapter mCalllogAdapter;
    private PhoneNumberArea mPhoneNumberArea;

    /**
     * Prefix and postfix pairs for two IP-call settings, loaded by initIpData. bindIpClick joins
     * them around a number.
     */
    private String mIpcall;
    private String mIpPostfix;
    private String mIpcall2;
    private String mIpPostfix2;
    /**
     * True when the matching pair has both prefix and postfix empty. bindIpClick uses the two
     * flags to choose between a chooser screen, a single rule, or a plain call.
     */
    private boolean isIp1Empty;
    private boolean isIp2Empty;
    private LayoutInflater inflater;

    /**
     * Created lazily by showWaiting and reused afterwards. It is not cancelable, so only
     * dismissWaiting, called from mHandler, closes it.
     */
    private ProgressDialog mProgressDlg;

    private TextView mDescTv;
    private Button mBtnEdit;
    private Button mBtnGoHomePage;
    private Button mBtnRoamingCallBack;
    /**
     * Numbers this screen acts on. Index 0 is used for blacklisting, shake calls and the
     * single-number branches. In contact mode it stays null if no contact row could be read.
     */
    private String[] mPhoneNumber;
    /**
     * Intent action copied in onCreate. Most click handlers compare it with the ACTION_ constants
     * to choose their behavior.
     */
    private String mAction;
    /**
     * Full extras bundle, filled only in call-log mode. It is forwarded unchanged as
     * "intent_flag_holder" by getCommonExtraIntent.
     */
    Bundle mAllData;
    private Button mAddBlackBtn;
    private Button mBtnCreateContactShortcut;
    private Button mBtnDelete;
    private Button mBtnSave2OldContact;
    private Button mBtnGroup;
    private Button mBtnSendEmail;
    /**
     * Addresses gathered by initContactData, which runs only in contact mode. In the other modes
     * the list stays empty and the send-email button stays hidden.
     */
    private ArrayList<String> mEmailList = new ArrayList<String>();

    private TextView mStatusTv;

    private String mStatusText;

    private Integer mStatus;
    private TextView mShakeDial;
    private SendCardShakeListener mShaker;

    /**
     * The first two values are Message.what codes handled by mHandler. SEND_TO_MAIN is the request
     * code used when opening DisplayContactActivity.
     */
    private static final int REMOVE_CLOUD_CONTACT = 1000;
    private static final int CONTACT_GET_NAMECARD = 1001;
    private static final int SEND_TO_MAIN = 101;

    /* Used when query blacklist, for processing fast switch */
    boolean isClick = true;

    /**
     * Receives replies to the AsynHttpClient requests built with mHandler.obtainMessage, on the
     * main thread. An arg1 of 0 is treated as success. Every branch first hides the waiting
     * dialog, then shows a one-button dialog whose confirm closes this screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AllDialogUtil dialogUtil = AllDialogUtil.getInstance(DisplayCommunication.this);
            switch (msg.what) {
                case REMOVE_CLOUD_CONTACT:
                    dismissWaiting();
                    if (msg.arg1 == 0) {
                        dialogUtil.titleMsgBtnStyle("提示", getString(R.string.remove_contact_success),
                                getString(R.string.label_btn_ok));
                        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                            @Override
                            public void onConfirmClick(Dialog lDialog) {
                                lDialog.dismiss();
                                // The result code 10001 is reported only after a successful
                                // removal. The failure branch finishes without setting any result.
                                setResult(10001);
                                finish();
                            }

                            @Override
                            public void onCancelClick(Dialog lDialog) {
                                // Do nothing
                            }

                        });
                    } else {
                        dialogUtil.titleMsgBtnStyle("提示", getString(R.string.remove_contact_fail), getString(R.string.label_btn_ok));
                        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                            @Override
                            public void onConfirmClick(Dialog lDialog) {
                                lDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onCancelClick(Dialog lDialog) {
                                // Do nothing
                            }

                        });
                    }
                    break;
                case CONTACT_GET_NAMECARD:
                    dismissWaiting();
                    if (msg.arg1 == 0) {
                        // On success, msg.obj carries the fetched card. It is written into local
                        // contacts before the success dialog appears, so the import has already
                        // happened even if the dialog is never confirmed.
                        NameCardContact contact = (NameCardContact) msg.obj;
                        BackupActivity.importOneContact(DisplayCommunication.this, contact);
                        dialogUtil.titleMsgBtnStyle("提示", getString(R.string.get_namecard_success), getString(R.string.label_btn_ok));
                        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                            @Override
                            public void onConfirmClick(Dialog lDialog) {
                                lDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onCancelClick(Dialog lDialog) {
                                // Do nothing
                            }

                        });
                    } else {
                        dialogUtil.titleMsgBtnStyle("提示", getString(R.string.get_namecard_fail), getString(R.string.label_btn_ok));
                        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                            @Override
                            public void onConfirmClick(Dialog lDialog) {
                                lDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onCancelClick(Dialog lDialog) {
                                // Do nothing
                            }

                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout mPhoneNumContainer;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_communication);
        mPreferenceUtil = PreferenceUtil.getInstance(this);

        mPhoneNumberArea = PhoneNumberArea.getInstance(this);

        // The preference is read as a Boolean and unboxed, so the call relies on PreferenceUtil
        // returning a non-null value for this key.
        throwCall = mPreferenceUtil.get("isthrow_call", Boolean.class).booleanValue();

        Intent intent = getIntent();
        mAction = intent.getAction();

        mDataList = new ArrayList<ContainerDataHolder>();
        mCalllogAdapter = new CallLogDetailAdapter(this);

        // Cloud mode: every entry of the "PhoneNumber" array becomes a row. The loop dereferences
        // the array, so this extra must be present.
        if (ACTION_CLOUD_CONTACT.equals(mAction)) {
            mPhoneNumber = intent.getStringArrayExtra("PhoneNumber");
            mContactName = intent.getStringExtra("ContactName");
            mContactDesc = intent.getStringExtra(CONTACT_DESC);
            mHomePage = intent.getStringExtra("url");

            mCloudContactId = intent.getLongExtra(CLOUD_CONTACT_ID, 0);
            mCloudGroupId = intent.getLongExtra(CLOUD_GROUP_ID, 0);
            mIsCreator = intent.getIntExtra(CLOUD_IS_CREATOR, 0);
            for (String number : mPhoneNumber) {
                ContainerDataHolder dataHolder = new ContainerDataHolder();
                dataHolder.phoneNumber = number;
                mDataList.add(dataHolder);
            }
        } else if (ACTION_CALL_LOG.equals(mAction)) {
            // Call-log mode keeps the whole number array for later actions, but only index 0 gets
            // a header row. The array must therefore have at least one element.
            mContactID = intent.getLongExtra("ContactID", -1);
            mPresentCallLogId = intent.getLongExtra("CallLogId", -1);
            // IDs of the individual call records grouped into this entry. They feed the adapter
            // and the delete confirmation in bottomBtnDelete.
            mRealCallLogIdList = (ArrayList<Long>) getIntent().getSerializableExtra("intent_flag_real_call_log_id");
            mPhoneNumber = intent.getStringArrayExtra("PhoneNumber");
            mContactName = intent.getStringExtra("ContactName");
            mAllData = intent.getExtras();
            ContainerDataHolder dataHolder = new ContainerDataHolder();
            dataHolder.phoneNumber = mPhoneNumber[0];
            mDataList.add(dataHolder);
        } else {
            // ACTION_CONTACT
            mContactDesc = intent.getStringExtra(CONTACT_DESC);
            mContactID = intent.getLongExtra("ContactID", -1);
            // Without a contact ID nothing is loaded, so mDataList stays empty, mPhoneNumber stays
            // null and initIpData is skipped.
            if (mContactID != -1) {
                initContactData();
            }
        }
        // IP-call settings are only needed when there is at least one number to dial.
        if (mDataList.size() > 0) {
            initIpData();
        }
        // initView reads every field set above, so it must run after mode-specific loading.
        initView();
    }

    /**
     * init contact's phonenumbers and other info from db
     */
    private void initContactData() {
        // Reads every data row of the contact and sorts them by MIME type. Phone rows fill
        // mDataList and the number list. The last name row sets mContactName, every email row is
        // appended to mEmailList, and the last website row sets mHomePage.
        if (mContactID != -1) {
            mEmailList.clear();
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactID);

            final String dataDir = Contacts.Data.CONTENT_DIRECTORY;
            Uri methodUri = Uri.withAppendedPath(contactUri, dataDir);

            Cursor c = null;
            try {
                // If the provider rejects the query, the exception is swallowed and c stays null.
                // mPhoneNumber then remains unassigned.
                c = getContentResolver().query(methodUri, ContactsDBReader.DATA_PROJECTION, null, null, null);
            } catch (IllegalArgumentException e) {
                // lack of data resources, the cursor stays null
            }

            // phoneNumberItem is cleared and refilled for each row, so each list entry is just
            // that row's number. phoneNumberList therefore matches mDataList entry for entry.
            StringBuffer phoneNumberItem = new StringBuffer();
            ArrayList<String> phoneNumberList = new ArrayList<String>();
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String mime = c.getString(c.getColumnIndex(Data.MIMETYPE));

                        if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                            String phoneNumber = c.getString(c.getColumnIndex(Phone.NUMBER));
                            String phoneType = c.getString(c.getColumnIndex(Phone.TYPE));
                            String label = c.getString(c.getColumnIndex(Phone.LABEL));
                            // Turns the type code and custom label into a display label. For
                            // example, type "2" (TYPE_MOBILE) gives the localized mobile label. An
                            // unparsable type becomes TYPE_CUSTOM, so the LABEL column text is
                            // used instead.
                            String phoneNumberLabel = CommonDataKinds.Phone.getTypeLabel(getResources(),
                                    ensurePhoneType(phoneType), label).toString();

                            phoneNumberItem.setLength(0);
                            // Rows with an empty number are skipped in both lists, which keeps
                            // mDataList and mPhoneNumber aligned.
                            if (!StringUtil.isEmpty(phoneNumber)) {
                                ContainerDataHolder dataHolder = new ContainerDataHolder();
                                dataHolder.phoneNumber = phoneNumber;
                                dataHolder.phoneType = phoneNumberLabel;
                                mDataList.add(dataHolder);
                                phoneNumberItem.append(phoneNumber);
                                phoneNumberList.add(phoneNumberItem.toString());
                            }
                        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                            mContactName = c.getString(c.getColumnIndex(StructuredName.DISPLAY_NAME));
                        } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                            mEmailList.add(c.getString(c.getColumnIndex(Email.DATA1)));
                        } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
                            mHomePage = c.getString(c.getColumnIndex(Website.URL));
                        }
                    }
                } finally {
                    // The cursor is closed even if reading a column throws.
                    c.close();
                }
                // mPhoneNumber is assigned only when the query returned a cursor. It can be an
                // empty array if the contact has no phone rows.
                mPhoneNumber = new String[phoneNumberList.size()];
                phoneNumberList.toArray(mPhoneNumber);
            }
        }
    }

    /**
     * Converts the given {@link String} column value into a valid value for the type column, in
     * case it was missing or corrupt.
     */
    private int ensurePhoneType(String phoneType) {
        // For example, "3" gives 3. A null or non-numeric value makes parseInt throw
        // NumberFormatException, which is logged, and TYPE_CUSTOM is returned so the label column
        // is shown.
        try {
            return Integer.parseInt(phoneType);
        } catch (NumberFormatException e) {
            Log.w(TAG, "NumberFormatException", e);
            return Phone.TYPE_CUSTOM;
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(mContactName) ? getString(R.string.unknown)
                : mContactName);

        if (ACTION_CLOUD_CONTACT.equals(mAction)) {
            // Cloud mode hides the share button. The other modes route it to onClick, which
            // returns the common extras to the caller.
            findViewById(R.id.share).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share).setOnClickListener(this);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);

        // display header
        inflater = getLayoutInflater();
        // The header is inflated without a parent. addHeaderView gives it list layout parameters
        // later.
        header = inflater.inflate(R.layout.header_display_layout, null);

        if (ACTION_CALL_LOG.equals(mAction)) {
            mAddBlackBtn = (Button) header.findViewById(R.id.add_to_blacklist);
            mAddBlackBtn.setVisibility(View.VISIBLE);
            mAddBlackBtn.setOnClickListener(this);
            // Call-log mode always has mPhoneNumber[0], because onCreate required it. The lookup
            // runs in the background and sets the button's label and color when it finishes.
            isInBlackList(mPhoneNumber[0]);
        }

        mStatusTv = (TextView) header.findViewById(R.id.status_text);

        mShakeDial = (TextView) header.findViewById(R.id.action_shake);
        mShakeDial.setVisibility(throwCall ? View.VISIBLE : View.GONE);

        mDescTv = (TextView) header.findViewById(R.id.desc);
        mDescTv.setVisibility(TextUtils.isEmpty(mContactDesc) ? View.GONE : View.VISIBLE);
        mDescTv.setText(mContactDesc);

        mPhoneNumContainer = (LinearLayout) header.findViewById(R.id.phone_num_container);

        // Add phone number items to the phone_num_container Container
        for (int i = 0; i < mDataList.size(); i++) {
            ContainerDataHolder c = mDataList.get(i);
            View view = this.getPhoneItemView(c.phoneType, c.phoneNumber);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (mDataList.size() == 1) {
                view.setBackgroundResource(R.drawable.list_bg_normal);
            } else if (i == 0) {
                view.setBackgroundResource(R.drawable.list_bg_top_normal);
            } else if (i == mDataList.size() - 1) {
                view.setBackgroundResource(R.drawable.list_bg_bottom_normal);
            } else {
                view.setBackgroundResource(R.drawable.list_bg_middle_normal);
            }

            mPhoneNumContainer.addView(view, params);
        }

        mBtnSendEmail = (Button) header.findViewById(R.id.btn_sendemail);
        mBtnSendEmail.setOnClickListener(this);
        mBtnSendEmail.setVisibility(mEmailList.isEmpty() ? View.GONE : View.VISIBLE);

        mBtnGoHomePage = (Button) header.findViewById(R.id.btn_go_home_page);
        mBtnGoHomePage.setOnClickListener(this);
        mBtnGoHomePage.setVisibility(TextUtils.isEmpty(mHomePage) ? View.GONE : View.VISIBLE);

        mBtnCreateContactShortcut = (Button) header.findViewById(R.id.btn_create_contact_shortcut);
        mBtnCreateContactShortcut.setOnClickListener(this);
        // Shortcut creation needs at least one number. onClick then picks between the chooser and
        // the name dialog.
        mBtnCreateContactShortcut.setEnabled(((mDataList.size() > 0) ? true : false));

        mBtnRoamingCallBack = (Button) header.findViewById(R.id.btn_roaming_call_back);
        mBtnRoamingCallBack.setOnClickListener(this);
        // Enabled only when displayRoamingCallBackBtn reports that a roaming callback applies.
        mBtnRoamingCallBack.setEnabled(displayRoamingCallBackBtn());

        mBtnDelete = (Button) header.findViewById(R.id.control_delete);
        mBtnDelete.setOnClickListener(this);
        mBtnGroup = (Button) header.findViewById(R.id.control_group);
        mBtnGroup.setOnClickListener(this);
        mBtnEdit = (Button) header.findViewById(R.id.control_edit);
        mBtnEdit.setOnClickListener(this);

        // Cloud mode enables delete only for the creator and relabels edit as save, which fetches
        // the card. Call-log mode without a linked contact shows save-to-existing and relabels
        // edit as save-new. Every other case shows the detail-info label.
        if (ACTION_CLOUD_CONTACT.equals(mAction)) {
            mBtnDelete.setEnabled(mIsCreator == 1);
            mBtnEdit.setText(R.string.label_popupwindow_save);
            mBtnGroup.setVisibility(View.GONE);
        } else if (ACTION_CALL_LOG.equals(mAction) && mContactID == -1) {
            mBtnSave2OldContact = (Button) header.findViewById(R.id.control_save2_old_contact);
            mBtnSave2OldContact.setVisibility(View.VISIBLE);
            mBtnSave2OldContact.setOnClickListener(this);
            mBtnEdit.setText(R.string.save2_new_contact);
            mBtnGroup.setVisibility(View.GONE);
        } else {
            mBtnEdit.setText(R.string.detail_info);
        }

        mListView = (ListView) findViewById(R.id.phone_num_list_container);
        // The header is added as not selectable, so taps on it go only to its own buttons and
        // rows.
        mListView.addHeaderView(header, null, false);

        mListView.setAdapter(mCalllogAdapter);
        mListView.setOnItemClickListener(this);

        mListView.setTag(Integer.valueOf(1));

        // Outside call-log mode mRealCallLogIdList is null; that null is passed to getCallLogData
        // as-is.
        mCalllogAdapter.updateData(CallLogDetailAdapter.getCallLogData(this, mRealCallLogIdList));
    }

    /**
     * Decide whether to display the roaming call back button
     */
    private boolean displayRoamingCallBackBtn() {
        // Returns true only when the "roaming_call_back_toggle" preference is on and either the
        // network reports roaming or the stored country code differs from "86". An unset country
        // code also counts as different, because "86".equals(null) is false.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String countryCode = mPreferenceUtil.getString("country_code", null);
        return mPreferenceUtil.get("roaming_call_back_toggle", Boolean.class).booleanValue()
                && (tm.isNetworkRoaming() || !"86".equals(countryCode));
    }

    /**
     * Looks up rule rows for this exact number on a background thread. The result is true at the
     * first row whose pattern has any of the bits 0x10, 0x4 or 0x40 set. For example, a pattern of
     * 0x14 matches through 0x10, while 0x01 is skipped.
     */
    private void isInBlackList(final String callLogNum) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {// background thread
                Cursor cursor = getContentResolver().query(ContactsSearchDB.CommunicationRule.CONTENT_URI,
                        new String[] { "phone_number", "pattern" },
                        "phone_number = ?", new String[] { callLogNum }, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String phoneNumber = cursor.getString(0);
                            int pattern = cursor.getInt(1);
                            if ((pattern & 0x10) != 0
                                    || (pattern & 0x4) != 0
                                    || (pattern & 0x40) != 0) {
                                // Returning from inside the try still runs the finally block, so
                                // the cursor is closed on every path.
                                return callLogNum.equals(phoneNumber);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // Runs on the main thread. It sets the button text, the color and
                // isInBlackListFlag together, then re-enables taps through isClick.
                if (result) {
                    mAddBlackBtn.setTextColor(Color.RED);
                    mAddBlackBtn.setText(getString(R.string.moveout_from_blacklist));
                    isInBlackListFlag = true;
                } else {
                    mAddBlackBtn.setTextColor(Color.BLACK);
                    mAddBlackBtn.setText(getString(R.string.move_to_blacklist));
                    isInBlackListFlag = false;
                }
                isClick = true;
            }
        }.execute();
    }

    /**
     * Called from every onResume, so each resume installs a new listener; onPause pauses the
     * current one. The listener pauses itself first, so one shake places at most one call. If the
     * conditions fail, it stays paused until the next resume.
     */
    private void setupShakeListener() {
        mShaker = new SendCardShakeListener(this);
        mShaker.setOnShakeListener(new SendCardShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                mShaker.pause();
                if (throwCall && mPhoneNumber != null && mPhoneNumber.length > 0) {
                    if (mIsCreator == 1) {
                        ActionCloudContactsCenter.updateCloudContactedCount(DisplayCommunication.this, mCloudContactId);
                    }

                    String number = mPhoneNumber[0];
                    // The same "last_call_contactid" key is saved before every call path in this
                    // class.
                    mPreferenceUtil.save("last_call_contactid", mContactID);
                    CommonCodeUtil.launchCallByNumber(DisplayCommunication.this, number);
                    DisplayCommunication.this.finish();
                }
            };
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mShaker != null) {
            mShaker.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setupShakeListener();
    }

    /**
     * Cases that break fall through to finish() at the end. Cases that return keep the screen
     * open. Edit and delete finish only when their helper returns true, because their dialogs or
     * async requests finish the screen later.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        switch (viewId) {
            /** title bar share button */
            case R.id.share:
                // Sends the common extras back to the caller with RESULT_FIRST_USER; finish()
                // follows below.
                setResult(Activity.RESULT_FIRST_USER, getCommonExtraIntent());
                break;
            case R.id.btn_go_home_page:
                btnGoHomePage();
                break;
            case R.id.control_save2_old_contact:
                setResult(10002, getCommonExtraIntent());
                break;
            case R.id.add_to_blacklist:
                if (isClick) {
                    isClick = false;
                    addToBlackList();
                }
                return;
            case R.id.btn_sendemail:
                btnSendEmail();
                return;
            case R.id.btn_create_contact_shortcut:
                // More than one number opens DisplayPhoneOperation with operation 10 so the user
                // picks a number. Exactly one number opens the name dialog directly. With no
                // numbers, nothing happens.
                if (mPhoneNumber != null && mPhoneNumber.length > 1) {
                    Intent intent = getCommonExtraIntent();
                    intent.putExtra("PhoneNumberOp", 10);
                    startActivity(intent);
                    return;
                } else if (mPhoneNumber != null && mPhoneNumber.length == 1) {
                    String number = mPhoneNumber[0];
                    shortCutDialog(number, mContactName, this, false);
                }
                return;
            case R.id.btn_roaming_call_back:
                btnRoamingCallBack();
                break;
            case R.id.control_edit:
                if (!bottomBtnEdit())
                    return;
                break;
            case R.id.control_group:
                bottomBtnGroup();
                break;
            case R.id.control_delete:
                if (!bottomBtnDelete())
                    return;
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onStop() {
        // Sets the shared static CloudContactAdapter.opening flag every time this screen stops.
        CloudContactAdapter.opening = true;
        super.onStop();
    }

    /**
     * Toggles the first number's blacklist state based on the last lookup. The rule name falls
     * back to the fixed "无名称" text when there is no contact name, and the toast then shows the
     * number instead of the name.
     */
    private void addToBlackList() {
        if (isInBlackListFlag) {
            String blackName = "无名称";
            if (!StringUtil.isEmpty(mContactName)) {
                blackName = mContactName;
                Toast.makeText(this, "已经将" + blackName + "移出黑名单!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "已经将" + mPhoneNumber[0] + "移出黑名单!", Toast.LENGTH_SHORT).show();
            }
            ContactsDBReader.deleteCommunicationRule(getContentResolver(), mPhoneNumber[0], blackName);
        } else {
            String blackName = "无名称";
            if (!StringUtil.isEmpty(mContactName)) {
                blackName = mContactName;
                Toast.makeText(this, "已经将" + blackName + "添加至黑名单!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "已经将" + mPhoneNumber[0] + "添加至黑名单!", Toast.LENGTH_SHORT).show();
            }
            List<String> tempList = new ArrayList<String>();
            tempList.add(mPhoneNumber[0]);
            ContactsDBReader.insertCommunicationRule(getContentResolver(), tempList, -1, blackName, true);
            // Adding a number also stores 2 under the "blockmode" preference; removal leaves that
            // preference unchanged.
            mPreferenceUtil.save("blockmode", 2);
        }
        // Re-running the lookup brings the button text and isInBlackListFlag back in line with the
        // provider, and it is also what sets isClick to true again.
        isInBlackList(mPhoneNumber[0]);
    }

    /**
     * Posts the login token, contact ID and group ID to the remove API. The reply is delivered to
     * mHandler as REMOVE_CLOUD_CONTACT, where the waiting dialog opened by the caller is
     * dismissed.
     */
    private void removeContact(long contactId, long gid) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        nvps.add(new BasicNameValuePair("contact_id", String.valueOf(contactId)));
        nvps.add(new BasicNameValuePair("group_id", String.valueOf(gid)));
        RemoveCloudContactCcMsg addGroup = new RemoveCloudContactCcMsg(mHandler.obtainMessage(REMOVE_CLOUD_CONTACT));
        addGroup.mApi = "/api/contact/remove";
        addGroup.mParams = nvps;
        AsynHttpClient.getInstance(this).execCcHttp(addGroup);
    }

    /**
     * Returns the contact name and ID to the caller under RESULT_FIRST_USER + 1; onClick then
     * finishes.
     */
    private void bottomBtnGroup() {
        Intent intent = new Intent();
        intent.putExtra("name", mContactName);
        intent.putExtra("contactId", mContactID);
        setResult(Activity.RESULT_FIRST_USER + 1, intent);
    }

    /**
     * Returns whether onClick should finish right away. Cloud mode asks for confirmation and then
     * sends the async removal. Call-log mode asks for confirmation, then deletes the grouped
     * records and finishes. Contact mode returns the contact ID and name to the caller under
     * RESULT_FIRST_USER - 1.
     */
    private boolean bottomBtnDelete() {
        boolean finish = true;
        if (ACTION_CLOUD_CONTACT.equals(mAction)) {
            String confirmToDel = getString(R.string.dialog_label_confirm_note);
            String delMsg = getString(R.string.cloud_contact_delete_confirm_msg, mContactName);
            String confirmBtn = getString(R.string.ok);
            String cancelBtn = getString(R.string.cancel);

            AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
            dialogUtil.titleMsgBtnStyle(confirmToDel, delMsg, confirmBtn, cancelBtn);
            dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                @Override
                public void onConfirmClick(Dialog lDialog) {
                    lDialog.dismiss();
                    showWaiting();
                    removeContact(mCloudContactId, mCloudGroupId);
                }

                @Override
                public void onCancelClick(Dialog lDialog) {

                    lDialog.dismiss();

                }
            });
            finish = false;
        } else if (ACTION_CALL_LOG.equals(mAction)) {

            AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
            dialogUtil.alertBtnStyle(getString(R.string.string_state_delete), getString(R.string.ok),
                    getString(R.string.cancel));

            dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                @Override
                public void onConfirmClick(Dialog lDialog) {
                    // When there are no record IDs nothing is deleted, but the dialog still closes
                    // and the screen still finishes.
                    if (mRealCallLogIdList != null && mRealCallLogIdList.size() > 0) {
                        CallLogDBOperation.deleteByIds(DisplayCommunication.this, mRealCallLogIdList);

                        // For a linked contact, the provider's TIMES_CONTACTED count is reset to 0
                        // once its call records are removed.
                        if (mContactID != -1) {
                            ContentValues values = new ContentValues();
                            values.put(Contacts.TIMES_CONTACTED, 0);
                            getContentResolver().update(Contacts.CONTENT_URI, values, "_id=" + mContactID, null);
                        }
                    }
                    lDialog.dismiss();
                    finish();
                }

                @Override
                public void onCancelClick(Dialog lDialog) {

                    lDialog.dismiss();

                }
            });
            finish = false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("contactId", mContactID);
            intent.putExtra("name", mContactName);
            setResult(Activity.RESULT_FIRST_USER - 1, intent);
        }
        return finish;
    }

    /**
     * Requests the cloud contact's card using the login token and contact ID. The reply arrives in
     * mHandler as CONTACT_GET_NAMECARD, which imports the card and closes this screen.
     */
    private void getCloudNameCard(long contactId) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        nvps.add(new BasicNameValuePair("contact_id", String.valueOf(contactId)));
        GetNameCardCcMsg addGroup = new GetNameCardCcMsg(mHandler.obtainMessage(CONTACT_GET_NAMECARD));
        addGroup.mApi = "/api/contact/getnamecard";
        addGroup.mParams = nvps;
        AsynHttpClient.getInstance(this).execCcHttp(addGroup);
    }

    /**
     * The first call creates and shows the dialog; later calls only re-show it if it is hidden.
     * This avoids stacking several dialogs when requests repeat.
     */
    private void showWaiting() {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this);
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        } else if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    private void dismissWaiting() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
    }

    /**
     * Returns whether onClick should finish right away. Cloud mode fetches the card asynchronously
     * and stays open. Without a linked contact, it opens the insert screen with the first number
     * prefilled and finishes. Otherwise it opens the contact detail for a result and stays open.
     */
    private boolean bottomBtnEdit() {
        boolean finish = true;
        if (ACTION_CLOUD_CONTACT.equals(mAction)) {
            showWaiting();
            getCloudNameCard(mCloudContactId);
            finish = false;
        } else if (mContactID == -1) {
            Intent insert = new Intent("com.bririvia.bohaojingling.action.INSERT", Contacts.CONTENT_URI);
            if (mPhoneNumber != null && mPhoneNumber.length > 0) {
                insert.putExtra(Insert.PHONE, mPhoneNumber[0]);
            }
            startActivity(insert);
        } else {
            Intent infoIntent = new Intent(DisplayCommunication.this, DisplayContactActivity.class);
            infoIntent.setAction(ACTION_CONTACT);
            infoIntent.putExtra("ContactID", mContactID);
            startActivityForResult(infoIntent, SEND_TO_MAIN);
            finish = false;
        }
        return finish;
    }

    /**
     * Only a RESULT_FIRST_USER reply from the contact detail screen is passed on with its data and
     * closes this screen. Any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SEND_TO_MAIN:
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    setResult(Activity.RESULT_FIRST_USER, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In cloud mode, a URL that starts with ANDROID_APP_URL_PREFIX names an activity to launch as
     * package/class after the prefix. Every other URL, and every URL outside cloud mode, goes to
     * ContactInfoActivity.go2Url.
     */
    private void btnGoHomePage() {
        if (ACTION_CLOUD_CONTACT.equals(mAction)) {
            if (mHomePage != null && mHomePage.startsWith(CloudGroupListCenter.ANDROID_APP_URL_PREFIX)) {
                // android-app://com.bririvia.bohaojinling/CircleGroupActivity
                final int i = mHomePage.indexOf('/');
                if (i < CloudGroupListCenter.ANDROID_APP_URL_PREFIX.length()) {
                    Toast.makeText(this, R.string.error_parse_contact_url, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String pkgName = mHomePage.substring(CloudGroupListCenter.ANDROID_APP_URL_PREFIX.length(), i)
                                .trim();
                        String clazzName = mHomePage.substring(i + 1).trim();
                        Intent it = new Intent();
                        it.setClassName(pkgName, clazzName);
                        CloudGroupListCenter.startActivitySafe(this, it);
                    } catch (IndexOutOfBoundsException e) {
                        Toast.makeText(this, R.string.error_parse_contact_url, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                ContactInfoActivity.go2Url(this, mHomePage);
            }
        } else {
            ContactInfoActivity.go2Url(this, mHomePage);
        }
    }

    /**
     * With one address, it sends directly and finishes. With several, it shows a picker and
     * finishes after the choice. Because the button is hidden when mEmailList is empty, the zero
     * case is not reached from the UI.
     */
    private void btnSendEmail() {
        final String emailContent = getResources().getString(R.string.email_content);
        Intent it;
        if (mEmailList.size() == 1) {
            it = new Intent(android.content.Intent.ACTION_SEND);
            it.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
            it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mEmailList.get(0) });
            it.setType("text/plain");
            startActivity(it);
            finish();
        } else {
            final CharSequence[] emailArr = new String[mEmailList.size()];
            mEmailList.toArray(emailArr);

            new AlertDialog.Builder(this).setItems(emailArr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it = new Intent(android.content.Intent.ACTION_SEND);
                    it.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
                    it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailArr[which].toString() });
                    it.setType("text/plain");
                    startActivity(it);
                    finish();
                }
            }).show();
        }
    }

    /**
     * More than one number opens DisplayPhoneOperation with operation 4. A single real number is
     * passed through replaceIpCall and turned into a roaming callback code, which is then dialed;
     * a null code shows the no-SIM toast. Zero numbers or the "无号码" placeholder set result 213.
     * mPhoneNumber must be non-null here.
     */
    private void btnRoamingCallBack() {
        if (mPhoneNumber.length > 1) {
            Intent intent = getCommonExtraIntent();
            intent.putExtra("PhoneNumberOp", 4);
            startActivityForResult(intent, 22);
        } else if (mPhoneNumber.length == 1 && !mPhoneNumber[0].equals("无号码")) {
            if (mIsCreator == 1) {
                ActionCloudContactsCenter.updateCloudContactedCount(DisplayCommunication.this, mCloudContactId);
            }
            String number = mPhoneNumber[0];
            number = mPhoneNumberArea.replaceIpCall(number);
            String roamingCall = CommonCodeUtil.getRoamingCallBackCode(this, number);
            if (roamingCall == null) {
                Toast.makeText(this, getString(R.string.simcard_not_inserted), Toast.LENGTH_SHORT).show();
            } else {
                mPreferenceUtil.save("last_call_contactid", mContactID);
                CommonCodeUtil.launchCallByNumber(this, roamingCall);
            }
        } else {
            // onClick also calls finish() after this method returns.
            setResult(213);
            finish();
        }
    }

    /**
     * Builds the Intent for DisplayPhoneOperation with the current mode, numbers, IDs, name and
     * call-log extras. It is used both as a result payload and to start the number chooser.
     */
    private Intent getCommonExtraIntent() {
        Intent intent = new Intent(this, DisplayPhoneOperation.class);
        intent.setAction(mAction);
        intent.putExtra(PHONE_NUMBER_ARR, mPhoneNumber);
        intent.putExtra(CLOUD_CONTACT_ID, mCloudContactId);
        intent.putExtra("ContactName", mContactName);
        intent.putExtra("ContactID", mContactID);
        intent.putExtra("PhotoID", mPhotoID);
        intent.putExtra("intent_flag_holder", mAllData);
        return intent;
    }

    /**
     * Asks the launcher, by broadcast, to add a home-screen icon that dials the number directly
     * with ACTION_CALL. The scheme is "sip" when StringUtil.isUriNumber accepts the number, "tel"
     * otherwise, and "duplicate" is set to false.
     */
    private void addContactShortcut(Activity activity, String number, String shortCutName) {
        String s = StringUtil.isUriNumber(number) ? "sip" : "tel";
        final Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
        shortcut.putExtra("duplicate", false); // 不允许重复创建
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(s, number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // 快捷方式的动作
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 快捷方式的图标
        final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity, R.drawable.noname);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        activity.sendBroadcast(shortcut);
    }

    /**
     * Shows a translucent dialog prefilled with the contact name. OK accepts names of 1 to 12
     * characters, then creates the shortcut and finishes the given activity if finshOrNot is set.
     * This screen passes false, so it stays open.
     */
    public void shortCutDialog(final String number, String contactname, final Activity context,
            final boolean finshOrNot) {
        final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.newgroup);

        final String addText = context.getString(R.string.shortCut_title);
        final TextView dialogTitle = (TextView) lDialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(addText);
        final EditText dialogEdit = (EditText) lDialog.findViewById(R.id.newgroup_name);
        dialogEdit.setText(contactname);
        Editable editable = dialogEdit.getText();
        // Selecting the whole prefilled name lets typing replace it in one step.
        Selection.setSelection(editable, 0, editable.length());

        String okText = context.getString(R.string.label_btn_ok);
        String cancelText = context.getString(R.string.cancel);

        // The keyboard starts hidden, and the window resizes when it appears so the buttons stay
        // reachable.
        lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button btnOk = (Button) lDialog.findViewById(R.id.ok);
        Button btnCancel = (Button) lDialog.findViewById(R.id.cancel);
        btnOk.setText(okText);
        btnCancel.setText(cancelText);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialogEdit.getText().toString();
                // For example, a 13-character name is rejected and the dialog stays open. An empty
                // name also shakes the field as a cue.
                if (name.length() > 12) {
                    Toast.makeText(context, R.string.lengtherror, Toast.LENGTH_LONG).show();
                } else if (name.length() == 0) {
                    Toast.makeText(context, R.string.lengthnull, Toast.LENGTH_LONG).show();
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                    dialogEdit.startAnimation(shake);
                } else {
                    lDialog.dismiss();
                    addContactShortcut(context, number, name);
                    if (finshOrNot) {
                        context.finish();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                lDialog.dismiss();

            }
        });

        lDialog.show();
    }

    /**
     * Reply handler for the dial-count request. Success deletes the pending preference so the
     * update is not sent again. On error the method does nothing, so the preference stays and a
     * later check2UpdateCloudContactedCount call sends it again.
     */
    static class UpdateDialCountCcMsg extends CcMsgStructure {

        private Context mmContext;

        UpdateDialCountCcMsg(Context c) {
            mmContext = c;
        }

        @Override
        public void onReceive(JSONObject data) {
            PreferenceUtil.getInstance(mmContext).delete(PENDING_CLOUD_CONTACT_ID);
        }

        @Override
        public void onError(int error, Object ret) {
        }

    }

    /**
     * Sends the dial-count update for the cloud contact ID stored under PENDING_CLOUD_CONTACT_ID.
     * A stored value of 0 means nothing is pending, so no request is made.
     */
    public static void check2UpdateCloudContactedCount(Context c) {
        PreferenceUtil prefUtil = PreferenceUtil.getInstance(c);
        long cloudContactId = prefUtil.get(PENDING_CLOUD_CONTACT_ID, Long.class).longValue();
        if (cloudContactId != 0) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
            nvps.add(new BasicNameValuePair("contact_id", String.valueOf(cloudContactId)));
            UpdateDialCountCcMsg updateDialCount = new UpdateDialCountCcMsg(c);
            updateDialCount.mApi = "/api/contact/dialcount";
            updateDialCount.mParams = nvps;
            AsynHttpClient.getInstance(c).execCcHttp(updateDialCount);
        }
    }

    /**
     * List row clicks do nothing here. Calls and messages are started from the header rows built
     * by getPhoneItemView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** 弹出confirm copy的对话框 */
    private void confirmCopy(final String phoneNumber) {
        new AlertDialog.Builder(this).setMessage("是否复制当前号码？").setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(phoneNumber);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Loads both IP-call rules. The first prefix comes from "ip_call" or, when that key is unset,
     * from PhoneNumberArea's default. The other three values default to "". For example, an empty
     * prefix with an empty postfix makes that rule count as empty.
     */
    private void initIpData() {
        String ip = mPreferenceUtil.getString("ip_call", null);
        String ipPostfix = mPreferenceUtil.getString("ip_call_postfix", "");

        // Only a missing key (null) falls back to getIpcallNum. A stored empty string is kept and
        // just trimmed.
        mIpcall = (ip == null ? mPhoneNumberArea.getIpcallNum(null) : ip).trim();
        mIpPostfix = ipPostfix.trim();

        isIp1Empty = StringUtil.isEmpty(mIpcall) && StringUtil.isEmpty(mIpPostfix);

        // Init ip call 2 data
        String ip2 = mPreferenceUtil.getString("ip_call2", "");
        String ipPostfix2 = mPreferenceUtil.getString("ip_call_postfix2", "");
        mIpcall2 = ip2.trim();
        mIpPostfix2 = ipPostfix2.trim();

        isIp2Empty = StringUtil.isEmpty(mIpcall2) && StringUtil.isEmpty(mIpPostfix2);
    }

    /**
     * Builds one header row showing the number and a label made of its type plus its area in
     * parentheses. A tap dials the number, refreshes the cached person and finishes. A long press
     * offers to copy it, and the SMS icon opens a message. It relies on inflater, which initView
     * sets before the first call.
     */
    public View getPhoneItemView(String phoneType, final String phoneNum) {
        View item = inflater.inflate(R.layout.display_phone_list, null);
        View phoneItem = item.findViewById(R.id.phone_item);
        TextView phoneNumView = (TextView) item.findViewById(R.id.phone_num);
        ImageView smsView = (ImageView) item.findViewById(R.id.sms);

        TextView phoneArea = (TextView) item.findViewById(R.id.phone_label);

        if (!StringUtil.isEmpty(phoneNum)) {
            StringBuffer sb = new StringBuffer();

            phoneNumView.setText(phoneNum);
            // A type that is empty or the literal text "null" (in any case) is left out, so the
            // label shows only the area.
            if (!"null".equalsIgnoreCase(phoneType) && !StringUtil.isEmpty(phoneType)) {
                sb.append(phoneType);
            }

            String area = mPhoneNumberArea.getArea(phoneNum, true);
            if (!StringUtil.isEmpty(area)) {
                sb.append("(").append(area).append(")");
            }
            phoneArea.setText(sb.toString());
        }

        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsCreator == 1) {
                    ActionCloudContactsCenter.updateCloudContactedCount(DisplayCommunication.this, mCloudContactId);
                }

                // Saved before dialing, like every other call path here. The number is rewritten
                // by replaceIpCall before it is dialed.
                mPreferenceUtil.save("last_call_contactid", mContactID);
                String num = phoneNum;
                CommonCodeUtil.launchCallByNumber(DisplayCommunication.this, mPhoneNumberArea.replaceIpCall(num));

                // Rebuilds the cached person record from its current fields so the tapped number
                // is stored first. Nothing happens if no record is cached for mContactID.
                Addressbook.Person person = mPreferenceUtil.getPerson(mContactID);
                if (person != null) {
                    PinyinSearch.ContactInPersist memory = new PinyinSearch.ContactInPersist();
                    memory.fuzzyString = person.getFuzzyString();
                    List<Addressbook.Person.PhoneNumber> phoneNumber = person.getPhoneList();
                    if (phoneNumber != null) {
                        memory.phoneNumber = new ArrayList<>();
                        Iterator<Addressbook.Person.PhoneNumber> phoneNumberIt = phoneNumber.iterator();
                        while (phoneNumberIt.hasNext()) {
                            Addressbook.Person.PhoneNumber phoneNumberElement = phoneNumberIt.next();
                            if (phoneNumberElement != null)
                                memory.phoneNumber.add(phoneNumberElement.getNumber());
                        }
                    }
                    // Moves the dialed number to the front only if it is already listed; for
                    // example, [A, B, C] becomes [C, A, B] after dialing C.
                    if (memory.phoneNumber.remove(num)) {
                        memory.phoneNumber.add(0, num);
                    }
                    List<Addressbook.Person.PhoneNumberArea> phoneNumberAreaList = person.getPhoneNumberAreaList();
                    if (phoneNumberAreaList != null) {
                        memory.phoneNumberArea = new ArrayList<>();
                        Iterator<Addressbook.Person.PhoneNumberArea> phoneNumberAreaIt = phoneNumberAreaList.iterator();
                        while (phoneNumberAreaIt.hasNext()) {
                            Addressbook.Person.PhoneNumberArea phoneNumberAreaElement = phoneNumberAreaIt.next();
                            if (phoneNumberAreaElement != null)
                                memory.phoneNumberArea.add(phoneNumberAreaElement.getArea());
                        }
                    }
                    memory.organization = person.getOrganization();
                    List<Addressbook.Person.GroupIdSet> groupIdSet = person.getGroupIdSetList();
                    if (groupIdSet != null) {
                        memory.groupIdSet = new HashSet<>();
                        Iterator<Addressbook.Person.GroupIdSet> groupIdSetIt = groupIdSet.iterator();
                        while (groupIdSetIt.hasNext()) {
                            Addressbook.Person.GroupIdSet groupId = groupIdSetIt.next();
                            if (groupId != null)
                                memory.groupIdSet.add(groupId.getGroupId());
                        }
                    }
                    memory.email = person.getEmail();
                    memory.fullName = person.getDisplayName();
                    memory.photoId = person.getPhotoId();
                    memory.rawId = person.getRawId();
                    memory.version = person.getVersion();
                    // Deleting before saving replaces the cached entry under the same contact ID
                    // with the rebuilt one.
                    mPreferenceUtil.deletePerson(mContactID);
                    mPreferenceUtil.savePerson(mContactID, memory);
                }

                finish();
            }
        });

        phoneItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                confirmCopy(phoneNum);
                return true;
            }
        });

        smsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mIsCreator == 1) {
                        ActionCloudContactsCenter.updateCloudContactedCount(DisplayCommunication.this, mCloudContactId);
                        // The SMS path both reports the contacted count and immediately sends any
                        // pending dial-count update.
                        check2UpdateCloudContactedCount(DisplayCommunication.this);
                    }
                    CommonCodeUtil.launchSendMessage(DisplayCommunication.this,
                            PhoneNumberArea.getInstance(DisplayCommunication.this).replaceIpCall(phoneNum), null);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DisplayCommunication.this, getString(R.string.activity_not_found), Toast.LENGTH_LONG)
                            .show();
                }
                finish();
            }
        });

        return item;
    }

    /**
     * Attaches an IP-dial handler when phoneNum is non-null. If both rules are set,
     * SelectIPCallActivity lets the user choose. If only one is set, it dials prefix + number +
     * postfix, so prefix "P", number "N" and postfix "S" give "PNS". If neither is set, it dials
     * the plain number.
     */
    private void bindIpClick(final String phoneNum, ImageView ipCall) {
        if (phoneNum != null) {

            ipCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rewritten number is what gets dialed and handed to the chooser. The
                    // cached-person update below uses the original phoneNum.
                    final String number = mPhoneNumberArea.replaceIpCall(phoneNum);
                    if (mIsCreator == 1) {
                        ActionCloudContactsCenter.updateCloudContactedCount(DisplayCommunication.this, mCloudContactId);
                    }

                    if (!isIp2Empty && !isIp1Empty) { // 当两个group设置都不为空的时候
                        Intent intent = new Intent(DisplayCommunication.this, SelectIPCallActivity.class);
                        intent.putExtra(PHONE_NUMBER, number);
                        intent.putExtra("ip_call", mIpcall);
                        intent.putExtra("ip_call2", mIpcall2);
                        intent.putExtra("ip_call_postfix", mIpPostfix);
                        intent.putExtra("ip_call_postfix2", mIpPostfix2);
                        startActivity(intent);
                    } else if (!isIp1Empty) { // 只有第一个group设置不为空
                        final String ipcall = mIpcall + number + mIpPostfix;
                        CommonCodeUtil.launchCallByNumber(DisplayCommunication.this, ipcall);
                    } else if (!isIp2Empty) { // 只有第二个group设置不为空
                        final String ipcall = mIpcall2 + number + mIpPostfix2;
                        CommonCodeUtil.launchCallByNumber(DisplayCommunication.this, ipcall);
                    } else { // 两个group都为空
                        CommonCodeUtil.launchCallByNumber(DisplayCommunication.this, number);
                    }

                    Addressbook.Person person = mPreferenceUtil.getPerson(mContactID);
                    if (person != null) {
                        PinyinSearch.ContactInPersist memory = new PinyinSearch.ContactInPersist();
                        memory.fuzzyString = person.getFuzzyString();
                        List<Addressbook.Person.PhoneNumber> phoneNumber = person.getPhoneList();
                        if (phoneNumber != null) {
                            memory.phoneNumber = new ArrayList<>();
                            Iterator<Addressbook.Person.PhoneNumber> phoneNumberIt = phoneNumber.iterator();
                            while (phoneNumberIt.hasNext()) {
                                Addressbook.Person.PhoneNumber phoneNumberElement = phoneNumberIt.next();
                                if (phoneNumberElement != null)
                                    memory.phoneNumber.add(phoneNumberElement.getNumber());
                            }
                        }
                        // The original phoneNum, not the rewritten number, is moved to the front
                        // of the cached list, so it matches how numbers are stored in the person
                        // record.
                        if (memory.phoneNumber.remove(phoneNum)) {
                            memory.phoneNumber.add(0, phoneNum);
                        }
                        List<Addressbook.Person.PhoneNumberArea> phoneNumberAreaList = person.getPhoneNumberAreaList();
                        if (phoneNumberAreaList != null) {
                            memory.phoneNumberArea = new ArrayList<>();
                            Iterator<Addressbook.Person.PhoneNumberArea> phoneNumberAreaIt = phoneNumberAreaList.iterator();
                            while (phoneNumberAreaIt.hasNext()) {
                                Addressbook.Person.PhoneNumberArea phoneNumberAreaElement = phoneNumberAreaIt.next();
                                if (phoneNumberAreaElement != null)
                                    memory.phoneNumberArea.add(phoneNumberAreaElement.getArea());
                            }
                        }
                        memory.organization = person.getOrganization();
                        List<Addressbook.Person.GroupIdSet> groupIdSet = person.getGroupIdSetList();
                        if (groupIdSet != null) {
                            memory.groupIdSet = new HashSet<>();
                            Iterator<Addressbook.Person.GroupIdSet> groupIdSetIt = groupIdSet.iterator();
                            while (groupIdSetIt.hasNext()) {
                                Addressbook.Person.GroupIdSet groupId = groupIdSetIt.next();
                                if (groupId != null)
                                    memory.groupIdSet.add(groupId.getGroupId());
                            }
                        }
                        memory.email = person.getEmail();
                        memory.fullName = person.getDisplayName();
                        memory.photoId = person.getPhotoId();
                        memory.rawId = person.getRawId();
                        memory.version = person.getVersion();
                        // As in getPhoneItemView, the old cached record is deleted before the
                        // rebuilt one is saved under the same contact ID, and the screen then
                        // closes.
                        mPreferenceUtil.deletePerson(mContactID);
                        mPreferenceUtil.savePerson(mContactID, memory);
                    }

                    finish();
                }
            });
        }
    }
}
