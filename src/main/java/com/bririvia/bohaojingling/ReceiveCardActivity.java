/*
 * Shows the business cards received from other users in a checkable list and lets the user import
 * the selected ones into the device contacts or discard them. The list has two sources: cards held
 * in memory by the shared PinyinSearch instance, and cards stored through PreferenceUtil, whose
 * keys are the set bits of a serialized BitSet saved under "bitset". Selection is kept in four id
 * sets, split by source into selected and deselected, and each list row reads these sets to draw
 * its check mark. Accepting starts an InsertMemoryCardTask, refusing deletes the selected cards
 * from both sources, and both then lower the pending count in a MsgCenter message.
 * importOneContact turns one SimpleContact into a single ContactsContract batch, and
 * BackgroundHandler applies the list refreshes and progress dialog changes posted through
 * mHandler.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.MsgCenter.MsgDataItem;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.conversion.SimpleContact;
import com.bririvia.bohaojingling.contactssearch.conversion.SimpleContact.KeyValue;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import com.bririvia.bohaojingling.task.InsertMemoryCardTask;
import android.util.Base64;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is both the click listener for the accept, refuse and cancel buttons and the preference listener
 * registered in onCreate, so onDestroy must unregister it for every key it was registered on.
 */
public class ReceiveCardActivity extends Activity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Message code for BackgroundHandler: redraw the list and select every received card again.
     */
    public final static int FRESH_NAME_CARD = 1;

    /**
     * Message code that BackgroundHandler's switch has no case for, so posting it does nothing
     * here.
     */
    public final static int GET_SHARE_SERVICE = 2;

    /**
     * Message codes that show or dismiss the waiting dialog built in onCreate; each case first
     * checks the dialog's current state, so posting one twice is harmless.
     */
    public final static int PROGRESSDIALOG_SHOW = 3;

    public final static int PROGRESSDIALOG_CLOSE = 4;

    /**
     * Shared search singleton that owns the received cards: mBusinessCardGlobal maps card id to
     * SimpleContact, and getBusinessCardId() gives the ids in list order.
     */
    public PinyinSearch mPinyinSearch;

    /**
     * Adapter for the list; the row order, the check marks and the row click handling all come
     * from it.
     */
    private ReceiveCardActivity.EfficientAdapter mBusinessCardAdapter;

    /**
     * Accept and refuse buttons; each checks that at least one card is selected before asking for
     * confirmation.
     */
    Button mAcceptButton, mRefuseButton;

    private ListView mBusinessCardList;

    /**
     * Serialized BitSet read from the "bitset" preference; each set bit index, as a decimal
     * string, is the preference key of one stored SimpleContact. Empty or null means no stored
     * cards.
     */
    public String mNameCardNumber;

    PreferenceUtil mPreferenceUtil;
    
    /**
     * Group id and name taken from the launching Intent; they are only stored here.
     */
    public String mGroupId;
    
    public String mGroupName;
    
    DialerApp mDialerApp;

    /**
     * Value of the "sharepolicy" preference, refreshed by onSharedPreferenceChanged and written
     * back in onDestroy.
     */
    int mSharePolicy;

    private Context mContext;

    /**
     * Prefix text put before the sender's name when the card has its reply flag set.
     */
    String mSendBack;

    /**
     * Prefix text put before the sender's name in every other case.
     */
    String mSendFrom;

    LayoutInflater mInflater;

    TextView mReceiveCardSummary;
    
    public String mAction;
    
    public InputMethodManager imm;

    /**
     * Ids of selected cards from the in-memory source; it is filled with every received id by
     * selectAllCard, and a refresh through mHandler refills it.
     */
    public HashSet<String> mSelectedKey = new HashSet<String>();

    /**
     * Ids of selected stored cards; readPersistBusinessCard selects every stored card it loads.
     */
    public HashSet<String> mSelectedKeyForPersist = new HashSet<String>();
    
    /**
     * Ids the user has unchecked; they are kept so that selectAllNameCard can swap them with the
     * selected sets.
     */
    HashSet<String> mNotSelectedKey = new HashSet<String>();

    /**
     * Deselected ids of stored cards, the counterpart of mNotSelectedKey.
     */
    HashSet<String> mNotSelectedKeyForPersist = new HashSet<String>();

    private boolean mIsAllSel = true;// 默认全选

    private Dialog mProgressDilaog = null;

    private InsertMemoryCardTask mReceiveTask = null;

    /**
     * Stored cards loaded at start, keyed by the same decimal string as their preference key.
     */
    public HashMap<String, SimpleContact> mBusinessCardPersist;

    /**
     * Keys of the stored cards in bit order; the adapter lists stored cards in this order after
     * all received cards.
     */
    public ArrayList<String> mBusinessCardIdPersist;

    /**
     * Set created empty in onCreate; this class does not add to it.
     */
    public HashSet<ContactInfoTemp> mImportContacts;
    
    /**
     * Receives the refresh and dialog messages. It is created in onCreate on the UI thread, so its
     * messages are handled on that thread.
     */
    public Handler mHandler;

    /**
     * Creation time formatted as yyyyMMddHHmmss, a 14-digit string; this class only stores it.
     */
    private String mFormattedDate;
    
    /**
     * Shared, never-filled values used for the raw-contact insert so that the row gets only the
     * provider's defaults.
     */
    static final ContentValues sEmptyContentValues = new ContentValues();
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those calls return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_card_activity);
        
        // These collections must exist before readPersistBusinessCard fills them and before the
        // adapter's getCount reads mBusinessCardPersist.
        mBusinessCardPersist = new HashMap<String, SimpleContact>();
        mBusinessCardIdPersist = new ArrayList<String>();
        mImportContacts = new HashSet<ContactInfoTemp>();

        mContext = this;
        mPreferenceUtil = PreferenceUtil.getInstance(this);
        // Reads the serialized BitSet before readPersistBusinessCard, which decodes it.
        mNameCardNumber = mPreferenceUtil.get("bitset", String.class);
        mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());
        mBusinessCardList = (ListView) findViewById(R.id.receive_card_listview);
        // Stored cards are loaded before the adapter is attached, so the first draw already counts
        // and shows them.
        readPersistBusinessCard();
        mBusinessCardAdapter = new ReceiveCardActivity.EfficientAdapter(this);
        mBusinessCardList.setAdapter(mBusinessCardAdapter);
        // Every received card starts checked; stored cards were already checked while loading.
        selectAllCard();
        mAcceptButton = (Button) findViewById(R.id.receive_card_accept);
        mAcceptButton.setOnClickListener(this);
        mRefuseButton = (Button) findViewById(R.id.receive_card_refuse);
        mRefuseButton.setOnClickListener(this);

        getString(R.string.receive_card_already, getNameCardNumber());

        // Registers for three keys; onSharedPreferenceChanged acts on "sharepolicy" and
        // "card_received" only, so a change to "bitset" is ignored.
        mSharePolicy = mPreferenceUtil.get("sharepolicy", Integer.class);
        /* 注册监听器 */
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("sharepolicy", this);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("bitset", this);

        mPreferenceUtil.registerOnSharedPreferenceChangeListener("card_received", this);


        // Captures the current time once, so all later uses share the same timestamp.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        mFormattedDate = dataFormat.format(date);
        
        //软件盘管理
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        findViewById(R.id.receive_card_cancel).setOnClickListener(this);
        mInflater = getLayoutInflater();

        mSendBack = getResources().getString(R.string.send_back);
        mSendFrom = getResources().getString(R.string.send_from);

        // The waiting dialog is built here but not shown; it is shown and dismissed only through
        // PROGRESSDIALOG_SHOW and PROGRESSDIALOG_CLOSE.
        mProgressDilaog = IphoneDialogUtil.showWaittingDialog(mContext, R.string.receivecard_dialog_waitting_alertmsg);
        mHandler = new BackgroundHandler();
        
        // The action and group extras of the launching Intent are kept in public fields; a missing
        // extra leaves the field null.
        Intent it = getIntent();
        mAction = it.getAction();
        mGroupId = it.getStringExtra("groupId");
        mGroupName = it.getStringExtra("groupName");
    }

    /**
     * Total number of cards in the list: received cards (zero when the global map is null) plus
     * stored cards, for example 3 + 2 = 5. The adapter's getCount uses the same sum.
     */
    public int getNameCardNumber() {
        int global = 0;
        if (mPinyinSearch.mBusinessCardGlobal != null) {
            global = mPinyinSearch.mBusinessCardGlobal.size();
        }
        int persist = mBusinessCardPersist.size();
        return global + persist;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Marks every received (non-persisted) business card as selected.
     */
    private synchronized void selectAllCard() {
        // The clear comes first so that ids removed from the received list do not stay selected
        // after a refresh; any earlier unchecking of received cards is lost as well.
        mSelectedKey.clear();

        for (String key : mPinyinSearch.getBusinessCardId()) {
            mSelectedKey.add(key);
        }

    }

    /**
     * Rebuilds the stored-card state from the BitSet. Each set bit i becomes the key
     * Integer.toString(i); for bits {0, 4} the keys "0" and "4" are loaded. A key whose object is
     * gone is skipped and gets no row, so the list can be shorter than the bit count.
     */
    private void readPersistBusinessCard() {
        mSelectedKeyForPersist.clear();
        // With no serialized value there are no stored cards and nothing is decoded.
        if (!StringUtil.isEmpty(mNameCardNumber)) {
            BitSet bitset = (BitSet) StringUtil.objectWithString(mNameCardNumber);

            // nextSetBit walks only the set bits in rising order and returns -1 after the last
            // one, which ends the loop.
            for (int i = bitset.nextSetBit(0); i != -1; i = bitset.nextSetBit(i + 1)) {

                String persistCardKey = Integer.toString(i);
                SimpleContact simpleContact = (SimpleContact) mPreferenceUtil.getObject(persistCardKey);
                if (simpleContact != null) {
                    mBusinessCardPersist.put(persistCardKey, simpleContact);
                    mBusinessCardIdPersist.add(persistCardKey);

                    mSelectedKeyForPersist.add(persistCardKey);
                }
            }
        }
    }

    /**
     * Deletes one stored card: it removes the stored object, clears its bit and saves the
     * re-serialized BitSet under "bitset". It does not touch mBusinessCardPersist or
     * mBusinessCardIdPersist; the caller updates those. The key must be a decimal string, or
     * parseInt throws NumberFormatException.
     */
    public void removeSpecPersistCard(String persistCardKey) {
        if (!StringUtil.isEmpty(mNameCardNumber)) {
            BitSet bitset = (BitSet) StringUtil.objectWithString(mNameCardNumber);
            // The object is deleted before the bit is cleared; both steps are needed so the card
            // is neither listed nor loaded again.
            mPreferenceUtil.delObject(persistCardKey);
            bitset.clear(Integer.parseInt(persistCardKey));
            mNameCardNumber = StringUtil.stringWithObject(bitset);
            mPreferenceUtil.save("bitset", mNameCardNumber);
        }
    }

    /**
     * Deletes every selected stored card from storage in one pass and saves the BitSet once at the
     * end, then posts a refresh. The in-memory map and key list are left as they are.
     */
    public void removeAllPersistCard() {
        if (!StringUtil.isEmpty(mNameCardNumber)) {
            BitSet bitset = (BitSet) StringUtil.objectWithString(mNameCardNumber);
            // Each selected key is deleted from storage and cleared from the bit set, using the
            // same key-to-bit rule as readPersistBusinessCard.
            for (String persistCardKey : mSelectedKeyForPersist) {
                mPreferenceUtil.delObject(persistCardKey);
                bitset.clear(Integer.parseInt(persistCardKey));
            }
            mNameCardNumber = StringUtil.stringWithObject(bitset);
            mPreferenceUtil.save("bitset", mNameCardNumber);
            // The refresh is posted, so it runs on the handler thread after this method returns.
            mHandler.sendEmptyMessage(FRESH_NAME_CARD);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without auto-repeat closes with the slide-out animation. Every other key, including
        // repeated back, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Returning false after finish() leaves the event marked as unhandled; the custom
            // slide-out animation replaces the default exit transition.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills a freshly inflated name-card view from a received JSON card. Text fields are Base64 of
     * UTF-8 bytes, and "myDocument" holds a second JSON object as a string. getString throws
     * JSONException when "senderName", "contactName" or "myDocument" is missing; the optional
     * fields are checked with has() first.
     */
    public void showReceivedJSON(String tag, JSONObject jsonObj) throws JSONException, ParseException {
        View v = mInflater.inflate(R.layout.show_namecard, null);
        v.setTag(tag);

        TextView name = (TextView) v.findViewById(R.id.show_namecard_name);
        TextView number = (TextView) v.findViewById(R.id.show_namecard_number);
        TextView organizational = (TextView) v.findViewById(R.id.show_namecard_organizational);
        ImageView quickContactView = (ImageView) v.findViewById(R.id.show_namecard_quickContact);
        v.findViewById(R.id.header).setVisibility(View.GONE);
        StringBuffer sbNumber = new StringBuffer();
        StringBuffer sbOrg = new StringBuffer();

        // The sender and contact names are required; both are Base64-decoded, then read as UTF-8.
        String strSenderName = jsonObj.getString("senderName");
        strSenderName = EncodingUtils.getString(Base64.decode(strSenderName, 2), "UTF-8");
        
        String contactName = jsonObj.getString("contactName");        
        contactName = EncodingUtils.getString(Base64.decode(contactName, 2), "UTF-8");
        name.setText(contactName);
        
        // The nested document is parsed from its string form, so a malformed inner string throws
        // JSONException.
        JSONObject objContent = new JSONObject(jsonObj.getString("myDocument"));
        if (objContent.has("jobtitle")) {            
            String title = objContent.getString("jobtitle");
            title = EncodingUtils.getString(Base64.decode(title, 2), "UTF-8");
            if (!StringUtil.isEmpty(title)) {
                sbOrg.append(title);
                sbOrg.append("\n");
            }
        }
        if (objContent.has("department")) {            
            String department = objContent.getString("department");
            department = EncodingUtils.getString(Base64.decode(department, 2), "UTF-8");
            if (!StringUtil.isEmpty(department)) {
                sbOrg.append(department);
                sbOrg.append("\n");
            }
        }
        if (objContent.has("organization")) {
            String org = objContent.getString("organization");
            org = EncodingUtils.getString(Base64.decode(org, 2), "UTF-8");
            if (!StringUtil.isEmpty(org)) {
                sbOrg.append(org);
                sbOrg.append("\n");
            }
        }

        // "dphones" is a JSON array in string form, parsed with json-simple; each element is
        // Base64-decoded before the pairs are read.
        if (objContent.has("dphones")) {
            JSONParser parser = new JSONParser();
            String strNumbers = objContent.getString("dphones");
            if (!StringUtil.isEmpty(strNumbers)) {

                // A string that is not valid JSON throws ParseException from the parser, which
                // propagates to the caller.
                JSONArray array = (JSONArray) parser.parse(strNumbers);
                int num = 0;
                if (array != null) {
                    num = array.size();
                }
                if ( num > 0) {
                    int size = array.size();
                    String[] strNumberArray = new String[size];
                    for (int i = 0; i < size; ++i) {
                        // All elements are decoded first so the pairing loop below works on plain
                        // strings.
                        strNumberArray[i] = EncodingUtils.getString(Base64.decode(array.get(i).toString(), 2), "UTF-8");
                    }
                    // entries alternate between number and label
                    for (int i = 0; i < size - 1;) {
                        String phone = strNumberArray[i++];
                        String phoneKey = strNumberArray[i++];
                        sbNumber.append(phone);
                        sbNumber.append("\n");
                    }

                }
            }
        }

        // Only the exact value "auto" turns the reply flag on; any other value, or a missing key,
        // keeps the send-from prefix.
        boolean bHuidizi = false;// 检查是否有回帖子的字段，不许回复为TRUE
        if (objContent.has("dontreply")) {
            String strhuidizi = objContent.getString("dontreply");
            if (strhuidizi.equals("auto")) {
                bHuidizi = true;
            }
        }

        // A blank line separates the numbers from the sender line, for example "123\n456\n\n"
        // followed by the prefix and the sender's name.
        sbNumber.append("\n");
        if (bHuidizi) {
            sbNumber.append(mSendBack);
        } else {
            sbNumber.append(mSendFrom);
        }
        sbNumber.append(strSenderName);
        number.setText(sbNumber.toString());
        organizational.setText(sbOrg.toString());
        // The image uses default Base64 flags, unlike the text fields; an empty result falls back
        // to the placeholder drawable.
        if (objContent.has("image")) { 
            String strImage = objContent.getString("image");

            // Decode string using Base64 encoding and string to byte array convertion
            byte[] decodedString = Base64.decode(strImage, 0);
            if (decodedString == null || decodedString.length == 0) {
                quickContactView.setImageResource(R.drawable.noname);
            } else {
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                quickContactView.setImageBitmap(decodedByte);
            }

        }
    }

    /**
     * Does the same as showReceivedJSON, but for a SimpleContact that is already decoded, so no
     * Base64 or JSON parsing happens; the declared exceptions are never raised by this body.
     */
    public void showReceivedContact(String tag, SimpleContact simpleContact) throws JSONException, ParseException {
        View v = mInflater.inflate(R.layout.show_namecard, null);
        v.setTag(tag);

        TextView name = (TextView) v.findViewById(R.id.show_namecard_name);
        TextView number = (TextView) v.findViewById(R.id.show_namecard_number);
        TextView organizational = (TextView) v.findViewById(R.id.show_namecard_organizational);
        ImageView quickContactView = (ImageView) v.findViewById(R.id.show_namecard_quickContact);
        v.findViewById(R.id.header).setVisibility(View.GONE);
        StringBuffer sbNumber = new StringBuffer();
        StringBuffer sbOrg = new StringBuffer();

        // A null sender name is appended by StringBuffer as the text "null".
        String strSenderName = simpleContact.senderName;
        
        String contactName = simpleContact.displayName;        

        name.setText(contactName);
        
        if (!StringUtil.isEmpty(simpleContact.jobTitle)) {
            String title = simpleContact.jobTitle;
            if (!StringUtil.isEmpty(title)) {
                sbOrg.append(title);
                sbOrg.append("\n");
            }
        }
        if (!StringUtil.isEmpty(simpleContact.department)) {
            String department = simpleContact.department;
            if (!StringUtil.isEmpty(department)) {
                sbOrg.append(department);
                sbOrg.append("\n");
            }
        }
        if (!StringUtil.isEmpty(simpleContact.organizationName)) {
            String org = simpleContact.organizationName;
            if (!StringUtil.isEmpty(org)) {
                sbOrg.append(org);
                sbOrg.append("\n");
            }
        }

        // Only the values of the label/number pairs are shown, one per line; the labels are
        // ignored.
        if (simpleContact.phoneArray.size() > 0) {

            for (KeyValue obj : simpleContact.phoneArray) {
                String phone = obj.value;
                sbNumber.append(phone);
                sbNumber.append("\n");
            }
        }

        // The flag is already a boolean here, with the same meaning as the "dontreply" check in
        // showReceivedJSON.
        boolean bHuidizi = simpleContact.huidizi;// 检查是否有回帖子的字段，不许回复为TRUE

        sbNumber.append("\n");
        if (bHuidizi) {
            sbNumber.append(mSendBack);
        } else {
            sbNumber.append(mSendFrom);
        }
        sbNumber.append(strSenderName);
        number.setText(sbNumber.toString());
        organizational.setText(sbOrg.toString());

        // A null picture shows the placeholder; bytes that BitmapFactory cannot decode give a null
        // bitmap, which setImageBitmap then shows as empty.
        if (simpleContact.pic != null) {
            byte[] decodedString = simpleContact.pic;
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            quickContactView.setImageBitmap(decodedByte);
        } else {
            quickContactView.setImageResource(R.drawable.noname);
        }
    }

    /**
     * Inverts the selection by swapping the selected and deselected set of each source. For
     * example, selected {a, b} and deselected {c} become selected {c} and deselected {a, b}. The
     * argument does not change the result.
     */
    private void selectAllNameCard(boolean selAll) {
        HashSet<String> tmp = new HashSet<String>();
        tmp.addAll(mNotSelectedKey);
        mNotSelectedKey.clear();
        mNotSelectedKey.addAll(mSelectedKey);
        mSelectedKey.clear();
        mSelectedKey.addAll(tmp);
        tmp.clear();

        // The same three-step swap, through the temporary set, for the stored cards; tmp was
        // cleared above so nothing carries over.
        tmp.addAll(mNotSelectedKeyForPersist);
        mNotSelectedKeyForPersist.clear();
        mNotSelectedKeyForPersist.addAll(mSelectedKeyForPersist);
        mSelectedKeyForPersist.clear();
        mSelectedKeyForPersist.addAll(tmp);

        // The rows draw their check marks from these sets, so the list must be redrawn after the
        // swap.
        mBusinessCardAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a display address of up to three lines: street, PO box and neighborhood; then city,
     * region and postcode; then country. For example, street "1 Main", city "X", region "Y",
     * postcode "100" and country "Z" give "1 Main\nX ,Y 100\nZ". Returns null when every field is
     * empty.
     */
    protected String asFormattedAddress(ContentValues contentValues) {
        
        String sPostBox = contentValues.getAsString(StructuredPostal.POBOX);
        
        String sCity = contentValues.getAsString(StructuredPostal.CITY);
        String sArea = contentValues.getAsString(StructuredPostal.REGION);
        String sPostCode = contentValues.getAsString(StructuredPostal.POSTCODE);
        String sCountry = contentValues.getAsString(StructuredPostal.COUNTRY);
        String sStreet = contentValues.getAsString(StructuredPostal.STREET);
        String sNeighborhood = contentValues.getAsString(StructuredPostal.NEIGHBORHOOD);
        boolean hasStreet = !TextUtils.isEmpty(sStreet);
        boolean hasPostBox = !TextUtils.isEmpty(sPostBox);
        boolean hasNeighborhood = !TextUtils.isEmpty(sNeighborhood);
        boolean hasCity = !TextUtils.isEmpty(sCity);
        boolean hasArea = !TextUtils.isEmpty(sArea);
        boolean hasPostCode = !TextUtils.isEmpty(sPostCode);
        boolean hasCountry = !TextUtils.isEmpty(sCountry);

        // Each part is written only when at least one of its fields is present, and a newline goes
        // in only when an earlier part wrote something, so there are no blank lines.
        final StringBuilder sb = new StringBuilder();
        boolean m_hasPart1 = (hasStreet || hasPostBox || hasNeighborhood);
        boolean m_hasPart2 = (hasCity || hasArea || hasPostCode);
        boolean m_hasPart3 = hasCountry;

        // Inside the first part, each field starts on its own line once an earlier field of that
        // part was written.
        if (m_hasPart1) {
            if (hasStreet) {
                sb.append(sStreet);
            }
            if (hasPostBox) {
                if (hasStreet) {
                    sb.append("\n");
                }
                sb.append(sPostBox);
            }
            if (hasNeighborhood) {
                if (hasStreet || hasPostBox) {
                    sb.append("\n");
                }
                sb.append(sNeighborhood);
            }
        }
        // The region is joined to the city with " ," and the postcode with a single space, only
        // when something came before it on that line.
        if (m_hasPart2) {
            if (m_hasPart1) {
                sb.append("\n");
            }
            if (hasCity) {
                sb.append(sCity);
            }
            if (hasArea) {
                if (hasCity) {
                    sb.append(" ,");
                }
                sb.append(sArea);
            }
            if (hasPostCode) {
                if (hasCity || hasArea) {
                    sb.append(" ");
                }
                sb.append(sPostCode);
            }
        }
        // The country takes the last line and gets a newline before it only when the first or
        // second part was written.
        if (m_hasPart3) {
            if (m_hasPart1 || m_hasPart2) {
                sb.append("\n");
            }
            if (hasCountry) {
                sb.append(sCountry);
            }
        }
        // An empty builder gives null instead of "", so callers can test for null alone.
        final String formatted = sb.length() > 0 ? sb.toString() : null;
        return formatted;
    }
    
    @Override
    public void onClick(View v) {
        // Only the three button ids are acted on; any other view falls to the default case and is
        // ignored.
        final int id = v.getId();
        switch (id) {

            case R.id.receive_card_cancel:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            // The count adds both sources; with nothing selected a notice is shown instead of the
            // confirmation dialog.
            case R.id.receive_card_accept: {
                final int nCardsNumber = mSelectedKey.size() + mSelectedKeyForPersist.size();
                if (nCardsNumber == 0) {
                    IphoneDialogUtil.showCustomMessageOK(this, -1, R.string.namecard_note_alert, R.string.label_btn_ok);
                } else {
                    showAcceptDialog(nCardsNumber);
                }
            }
                break;
            // Refusing uses the same count and zero check as accepting, with its own notice text.
            case R.id.receive_card_refuse:
                final int nCardsNumber = mSelectedKey.size() + mSelectedKeyForPersist.size();
                if (nCardsNumber == 0) {
                    IphoneDialogUtil.showCustomMessageOK(this, -1, R.string.namecard_refuse_alert, R.string.label_btn_ok);
                } else {
                    showRefuseDialog(nCardsNumber);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the import confirmation dialog; cardsNumber is shown in the title and later
     * subtracted from the pending-card message.
     */
    public void showAcceptDialog(final int cardsNumber) {
        // A translucent, untitled dialog using the shared OK/cancel layout; both buttons are made
        // visible and set to partial opacity.
        final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.r_okcanceldialogview);
        Resources res = mContext.getResources();

        Button cancelBtn = (Button) lDialog.findViewById(R.id.r_dialog_cancel);
        cancelBtn.setText(res.getString(R.string.cancel));
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.getBackground().setAlpha(170);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();

            }
        });
        Button okBtn = (Button) lDialog.findViewById(R.id.r_dialog_ok);
        okBtn.setText(res.getString(R.string.namecard_insert));
        okBtn.setVisibility(View.VISIBLE);
        okBtn.getBackground().setAlpha(170);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the import task, then updates the pending-card message at once, without
                // waiting for the task to finish.
                lDialog.dismiss();
                mReceiveTask = new InsertMemoryCardTask(ReceiveCardActivity.this);
        		mReceiveTask.execute();
        		//刪除通知
                MsgCenter mc = MsgCenter.getInstance(ReceiveCardActivity.this);
        		// Looks up the message of type 10006 for argument 0; -1 means there is none, and
        		// nothing more is done.
        		long rel = mc.typeMsgExist(0, (short)10006);
        		if (rel != -1) {
        			MsgDataItem mdi = mc.getMsgItem(rel);
        			// argList holds the pending count as a decimal string; text that is not a
        			// number makes parseInt throw NumberFormatException.
        			int number = Integer.parseInt(mdi.argList);
        			// When every pending card was handled the message is deleted; otherwise the
        			// count is lowered, for example "5" minus 2 becomes "3", and displayText is
        			// rebuilt around the new number.
        			if (number == cardsNumber){
        				mc.deleteMsg(rel);
        			} else {
        				mdi.msgId	= rel;
        				mdi.argList	= "" + (number - cardsNumber);
        				mdi.displayText = "您有"+mdi.argList +"张名片未处理";
        				mc.updateMsg(mdi);
        			}
        			
        		}

            }
        });
        // The title is a formatted resource string with the number of cards in it.
        String blurb = mContext.getString(R.string.namecard_insert_contacts, cardsNumber);
        ((TextView) lDialog.findViewById(R.id.r_dialog_title)).setText(blurb);
        lDialog.show();
    }

    /**
     * Builds the discard confirmation dialog; on OK it deletes every selected card from both
     * sources, updates the pending-card message, refreshes the list and closes the activity.
     */
    public void showRefuseDialog(final int cardsNumber) {
        final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.r_okcanceldialogview);
        Resources res = mContext.getResources();

        Button cancelBtn = (Button) lDialog.findViewById(R.id.r_dialog_cancel);
        cancelBtn.setText(res.getString(R.string.cancel));
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.getBackground().setAlpha(170);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();

            }
        });
        Button okBtn = (Button) lDialog.findViewById(R.id.r_dialog_ok);
        okBtn.setText(res.getString(R.string.namecard_refuse));
        okBtn.setVisibility(View.VISIBLE);
        okBtn.getBackground().setAlpha(170);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();

                // Each selected received card is removed from both the global map and the global
                // id list, which keeps the two in step, as the adapter needs.
                for (String key : mSelectedKey) {
                    if (mPinyinSearch.mBusinessCardGlobal != null) {
                        mPinyinSearch.mBusinessCardGlobal.remove(key);
                    }
                    mPinyinSearch.getBusinessCardId().remove(key);
                }
                
                // Stored cards are removed from storage and the BitSet first, then from this
                // activity's map and key list, so the rows and the stored state agree.
                for (String key : mSelectedKeyForPersist) {
                    removeSpecPersistCard(key);
                    if (mBusinessCardPersist != null) {
                        mBusinessCardPersist.remove(key);
                    }
                    mBusinessCardIdPersist.remove(key);
                }                
                // The redraw comes after both loops so the counts and rows already reflect the
                // removals.
                mBusinessCardAdapter.notifyDataSetChanged();
                //刪除通知
                MsgCenter mc = MsgCenter.getInstance(ReceiveCardActivity.this);
        		// The same pending-count update as in the accept dialog: delete the message when
        		// the counts match, otherwise lower argList by cardsNumber.
        		long rel = mc.typeMsgExist(0, (short)10006);
        		if (rel != -1) {
        			MsgDataItem mdi = mc.getMsgItem(rel);
        			int number = Integer.parseInt(mdi.argList);
        			if (number == cardsNumber){
        				mc.deleteMsg(rel);
        			} else {
        				mdi.msgId	= rel;
        				mdi.argList	= "" + (number - cardsNumber);
        				mdi.displayText = "您有"+mdi.argList +"张名片未处理";
        				mc.updateMsg(mdi);
        			}
        			
        		}
                // The refresh is queued before finish(), so the handler may run it while the
                // activity is closing.
                mHandler.sendEmptyMessage(FRESH_NAME_CARD);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            }
        });
        String str = mContext.getString(R.string.namecard_refuse_contacts, cardsNumber);
        ((TextView) lDialog.findViewById(R.id.r_dialog_title)).setText(str);
        lDialog.show();
    }

    /**
     * Keeps mSharePolicy up to date and refreshes the list when a new card is recorded; other
     * keys, including "bitset", are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("sharepolicy")) {
            mSharePolicy = mPreferenceUtil.get("sharepolicy", Integer.class);
        } else if (key.equals("card_received")) {
            // The refresh goes through the handler, so the redraw and reselection run on the UI
            // thread.
            mHandler.sendEmptyMessage(FRESH_NAME_CARD);
        }
    }
    
    /**
     * Saves the share policy, then removes the three listeners added in onCreate, so no preference
     * callback reaches this finished activity.
     */
    @Override
    public void onDestroy() {
        // Writing "sharepolicy" while this activity is still registered may call
        // onSharedPreferenceChanged once more, which only re-reads the same value.
        mPreferenceUtil.save("sharepolicy", mSharePolicy);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("sharepolicy", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("bitset", this);

        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("card_received", this);
        super.onDestroy();
    }

    /**
     * Runs list refreshes and dialog changes on the thread of the looper it was created on.
     */
    private class BackgroundHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            // Codes without a case, such as GET_SHARE_SERVICE, are dropped without effect.
            switch (msg.what) {
                // Redraws the list, then makes every received card selected again; the stored-card
                // selection is left unchanged.
                case FRESH_NAME_CARD: {
                    mBusinessCardAdapter.notifyDataSetChanged();
                    // selectAllCard is called after notifyDataSetChanged but still before the next
                    // draw pass, so the rows show the new selection.
                    selectAllCard();

                    getString(R.string.receive_card_already, getNameCardNumber());
                }
                    break;
                // Showing only when not already shown, and dismissing only when shown, makes
                // repeated messages safe.
                case PROGRESSDIALOG_SHOW: {
                    if (mProgressDilaog != null && !mProgressDilaog.isShowing()) {
                        mProgressDilaog.show();
                    }
                }
                    break;
                case PROGRESSDIALOG_CLOSE: {
                    if (mProgressDilaog != null && mProgressDilaog.isShowing()) {
                        mProgressDilaog.dismiss();
                    }
                }
                    break;
            }
        }
    }

    /**
     * Holder for data about one imported contact; only the public fields are defined here.
     */
    public class ContactInfoTemp {
        public String displayName;// 联系人姓名

        public String formattedDate;

        public long rawContactId;

        public long contactId;

        public String sharedAddress;
    }

    /**
     * Reports each resume and pause of this screen to the analytics agent; the two calls are
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Inserts one SimpleContact as a new raw contact with a single applyBatch call. Operation 0
     * creates the raw contact, and every data row after it gets that row's id through
     * withValueBackReference(..., 0), so the order of the list matters. Returns true when the
     * batch returns results, and false on RemoteException or OperationApplicationException.
     */
    public boolean importOneContact(SimpleContact simpleContact) throws JSONException, ParseException {
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // This insert must stay first in the list; all later operations point at index 0.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);

        // Empty values let the provider pick its default account for the new raw contact.
        builder.withValues(sEmptyContentValues);
        operationList.add(builder.build());

        // Display name is explicitly set, so we have Name row as backreference 0
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // The name row is the first data row; a null displayName is passed on to the provider as
        // it is.
        builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

        builder.withValue(StructuredName.DISPLAY_NAME, simpleContact.displayName);// 联系人姓名
       
        operationList.add(builder.build());

        // One phone row per pair; the key is matched without regard to case against the known
        // label tokens.
        if (simpleContact.phoneArray.size() > 0) {
            for (KeyValue obj : simpleContact.phoneArray) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

                // Both the mobile token and "iPhone" map to TYPE_MOBILE; the other tokens map to
                // their own types.
                String phoneKey = obj.key;
                if (phoneKey.equalsIgnoreCase("_$!<Mobile>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                } else if (phoneKey.equalsIgnoreCase("iPhone")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                } else if (phoneKey.equalsIgnoreCase("_$!<Main>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
                } else if (phoneKey.equalsIgnoreCase("_$!<HomeFAX>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
                } else if (phoneKey.equalsIgnoreCase("_$!<WorkFAX>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
                } else if (phoneKey.equalsIgnoreCase("_$!<Pager>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
                } else if (phoneKey.equalsIgnoreCase("_$!<Work>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
                } else if (phoneKey.equalsIgnoreCase("_$!<Home>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
                } else if (phoneKey.equalsIgnoreCase("_$!<Other>!$_")) {
                    builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
                } else {
                    // An unknown label is kept as a custom type whose label is the label text
                    // itself, so it is not lost.
                    builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                    builder.withValue(Phone.LABEL, phoneKey);
                }
                builder.withValue(Phone.NUMBER, obj.value);
                operationList.add(builder.build());
            }
        }//end phone

        // The photo bytes are stored unchanged as a photo data row; without bytes no photo row is
        // added.
        if (simpleContact.pic != null) {
            byte[] decodedString = simpleContact.pic;
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Photo.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            builder.withValue(Photo.PHOTO, decodedString);
            operationList.add(builder.build());
        }//end photo   

        // Email labels map like phone labels, but only work, home and other have their own types;
        // anything else becomes a custom label.
        if (simpleContact.emailArray.size() > 0) {
            for (KeyValue obj : simpleContact.emailArray) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                String emailTag = obj.key;
                if (emailTag.equalsIgnoreCase("_$!<Work>!$_")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                } else if (emailTag.equalsIgnoreCase("_$!<Home>!$_")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                } else if (emailTag.equalsIgnoreCase("_$!<Other>!$_")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                    builder.withValue(Email.LABEL, emailTag);
                }
                builder.withValue(Email.DATA, obj.value);
                operationList.add(builder.build());
            }
        }//end email

        // One organization row holds title, department and company, and is added only when at
        // least one of them is non-empty; the empty ones are left out of the row.
        if (!StringUtil.isEmpty(simpleContact.jobTitle) ||
        		!StringUtil.isEmpty(simpleContact.department) ||
        		!StringUtil.isEmpty(simpleContact.organizationName)) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Organization.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            // The organization row is always typed as work.
            builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
            if (!StringUtil.isEmpty(simpleContact.jobTitle))
                builder.withValue(Organization.TITLE, simpleContact.jobTitle);
            if( !StringUtil.isEmpty(simpleContact.department))
            	builder.withValue(Organization.DEPARTMENT, simpleContact.department);
            if(!StringUtil.isEmpty(simpleContact.organizationName))            
            	builder.withValue(Organization.COMPANY, simpleContact.organizationName);
            operationList.add(builder.build());
        }//end job
        
        // A non-empty note becomes one note data row; a null or empty note adds nothing.
        if (!StringUtil.isEmpty(simpleContact.note)) {
            String note = simpleContact.note;
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note);
            operationList.add(builder.build());
        }        
        //end note
        
        boolean bExistGroup = false;
        // Each group name is matched by title against the cached group list. A match adds a
        // membership row with the existing group id; with no match, a non-empty title creates a
        // new group. When the cached list is null, no membership rows are added at all.
        if (simpleContact.groupNameArray != null) {
            // A static cache owned by ContactsDBReader; it is read here but not refreshed after a
            // new group is created.
            HashMap<String, GroupInfo> groupArray = ContactsDBReader.mGroupList;
            for (int i = 0; i < simpleContact.groupNameArray.length; ++i) {
                // The flag is reset for every name, so a match for one name does not carry over to
                // the next.
                bExistGroup = false;
                String groupTitle = simpleContact.groupNameArray[i];
                if (groupArray != null) {
                	  Set<String> keyset = groupArray.keySet();
                      Iterator<String> iterator = keyset.iterator();
                      while (iterator.hasNext()) {
                      	String key  = iterator.next();
                      	GroupInfo value = groupArray.get(key);
                        // Titles are compared with exact, case-sensitive equals.
                        if (!value.mGroupTitle.equals(groupTitle)) {
                            continue;
                        }
                        // group存在
                        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0);
                        builder.withValue(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                        // GROUP_ROW_ID takes the id of the group that already exists.
                        builder.withValue(GroupMembership.GROUP_ROW_ID, value.mGroupID);
                        operationList.add(builder.build());
                        bExistGroup = true;
                        break;
                    }
                    // A found group skips the creation step below.
                    if (bExistGroup) {
                        continue;
                    }
                    if (groupTitle != null && groupTitle.length() > 0) {
                        // 如果都没有，就建一个新的组
                        long cuGroupNum = ContactsDBReader.createGroup(getContentResolver(), groupTitle);
                        // Recounts the contacts after the new group is made; the returned row id
                        // is then used for the membership row.
                        ContactsDBReader.resetAllContactsNumber(this);
                        
                        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0);
                        builder.withValue(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                        builder.withValue(GroupMembership.GROUP_ROW_ID, cuGroupNum);
                        operationList.add(builder.build());
                    }
                }
            }
        }//end group
        
        // Website labels are compared with exact equals, unlike phone and email labels; anything
        // not known becomes a custom label.
        if (simpleContact.urlArray.size() > 0) {
            for (KeyValue obj : simpleContact.urlArray) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Website.RAW_CONTACT_ID, 0);
                builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);

                String websiteKey = obj.key;
                if (websiteKey.equals("_$!<HomePage>!$_")) {
                    builder.withValue(Website.TYPE, Website.TYPE_HOMEPAGE);
                } else if (websiteKey.equals("_$!<Home>!$_")) {
                    builder.withValue(Website.TYPE, Website.TYPE_HOME);
                } else if (websiteKey.equals("_$!<Work>!$_")) {
                    builder.withValue(Website.TYPE, Website.TYPE_WORK);
                } else if (websiteKey.equals("_$!<Other>!$_")) {
                    builder.withValue(Website.TYPE, Website.TYPE_OTHER);
                } else {
                    builder.withValue(Website.TYPE, Website.TYPE_CUSTOM);
                    builder.withValue(Website.LABEL, websiteKey);
                }
                builder.withValue(Website.URL, obj.value);

                operationList.add(builder.build());
            }
        }//end url
        
        // Each address entry maps a label to an array of value/field-name pairs and becomes one
        // postal row; a null array is skipped.
        if (simpleContact.address != null) {
            Set<String> keyset = simpleContact.address.keySet();
            Iterator<String> iterator = keyset.iterator();
            while (iterator.hasNext()) {
            	String addKey = iterator.next();
            	String[] addAttrValue= simpleContact.address.get(addKey);
            	if(addAttrValue == null)
            		continue;
                // One builder per address, so all fields of one entry end up in one row.
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0);
                builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                // entries alternate between value and field name
                for (int j = 0; j < addAttrValue.length - 1;) {
                	// The pairs are read as value, then field name. For example, {"1 Main",
                	// "Street", "Paris", "City"} sets STREET and CITY, and an odd trailing element
                	// is ignored.
                	String addAttr = addAttrValue[j++];
                    String name = addAttrValue[j++];

                    // Field names are matched exactly; "CountryCode" and any unknown name are
                    // dropped.
                    if(name.equals("Street")){
                        builder.withValue(StructuredPostal.STREET, addAttr);
                    }
                    else if(name.equals("City")){
                        builder.withValue(StructuredPostal.CITY, addAttr);
                    }
                    else if(name.equals("State")){
                        builder.withValue(StructuredPostal.REGION, addAttr);
                    }
                    else if(name.equals("ZIP")){
                        builder.withValue(StructuredPostal.POSTCODE, addAttr);
                    }
                    else if(name.equals("Country")){
                        builder.withValue(StructuredPostal.COUNTRY, addAttr);
                    }
                    else if(name.equals("CountryCode")){
                        // country code is not stored
                    }
                }
                // The address label sets the type: work, home and other map to their own types;
                // anything else is kept as a custom label.
                if (addKey.equals("_$!<Work>!$_")) {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                } else if (addKey.equals("_$!<Home>!$_")) {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                } else if (addKey.equals("_$!<Other>!$_")) {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
                } else {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
                    builder.withValue(StructuredPostal.LABEL, addKey);
                }
                operationList.add(builder.build());
            }
        }//end address


        // The shared address goes in as one more postal row with the custom label "MeetAddress",
        // using the same value/field-name pairing.
        if (simpleContact.sharedAddress != null) {
        	String keyShare = "MeetAddress";
        	String addKeyValue[] = simpleContact.sharedAddress;
        	if(addKeyValue != null) {
	            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	            builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0);
	            builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
	            // Pairs whose field name is empty are skipped without setting any column.
	            for (int j = 0; j < addKeyValue.length - 1;) {
	            	String addAttr = addKeyValue[j++];
	                String name = addKeyValue[j++];
	                if(StringUtil.isEmpty(name))
	                	continue;
	                if(name.equals("Street")){
	                    builder.withValue(StructuredPostal.STREET, addAttr);
	                }
	                else if(name.equals("City")){
	                    builder.withValue(StructuredPostal.CITY, addAttr);
	                }
	                else if(name.equals("State")){
	                    builder.withValue(StructuredPostal.REGION, addAttr);
	                }
	                else if(name.equals("ZIP")){
	                    builder.withValue(StructuredPostal.POSTCODE, addAttr);
	                }
	                else if(name.equals("Country")){
	                    builder.withValue(StructuredPostal.COUNTRY, addAttr);
	                }
	                else if(name.equals("CountryCode")){
	                    // country code is not stored
	                }
	            }
                // The type and label are set after the fields, so this row is always custom,
                // whatever the pairs hold.
                builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
                builder.withValue(StructuredPostal.LABEL, keyShare);
                operationList.add(builder.build());
            
        	}
        	
        }

        // The sender's name is stored as a postal row labeled "ShareBy", with the name in the
        // COUNTRY column.
        if (simpleContact.senderName != null) {
        	String keyShare = "ShareBy";
        	String strSenderName = simpleContact.senderName;
        	if(strSenderName != null) {
	            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	            builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0);
	            builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

	            builder.withValue(StructuredPostal.COUNTRY, strSenderName);
	            builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
	            builder.withValue(StructuredPostal.LABEL, keyShare);
	            operationList.add(builder.build());
        	}
        	
        }

   
        // All rows are written in one batch call.
        try {
            final ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            // A non-null result array counts as success.
            if (results != null)
                return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        
        // Both caught exceptions end up here after their stack trace is printed; other runtime
        // exceptions still reach the caller.
        return false;
    }
    
    /**
     * Lists received cards first and stored cards after them, and toggles a card's selection when
     * its row is tapped. It expects the global map and the global id list to stay the same size,
     * since getCount uses one and getView indexes the other.
     */
    private class EfficientAdapter extends BaseAdapter implements View.OnClickListener
    {

        /**
         * Inflater taken from the context passed in, used for new rows.
         */
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The same sum as getNameCardNumber, so the list length always matches the count used
         * elsewhere.
         */
        @Override
        public int getCount() {
            int global = 0;
            if (mPinyinSearch.mBusinessCardGlobal != null) {
                global = mPinyinSearch.mBusinessCardGlobal.size();
            }
            int persist = mBusinessCardPersist.size();
            return global + persist;
        }

        /**
         * There are no item objects; both the item and its id are just the position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when one is given; every field is set again below so that no data
         * from the earlier card stays in the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a null row is inflated; recycled rows keep their layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.show_namecard, null);
            }
            SimpleContact simpleContact;
            String bussinessCardId;
            // A new Tag per call records which card and which source the row shows now, so a click
            // on a recycled row acts on the right card.
            Tag tag = new Tag();
            // received cards come first, persisted cards follow
            if (position < mPinyinSearch.getBusinessCardId().size()) {
                // Received ids are looked up in the global map; an id missing from the map gives a
                // null contact.
                bussinessCardId = (String) mPinyinSearch.getBusinessCardId().get(position);
                simpleContact = mPinyinSearch.mBusinessCardGlobal.get(bussinessCardId);
                tag.persist = false;
            } else {
                // Stored cards are indexed after all received cards. With 3 received and 2 stored
                // cards, position 4 becomes index 1 in mBusinessCardIdPersist.
                int index = position - mPinyinSearch.getBusinessCardId().size();
                bussinessCardId = mBusinessCardIdPersist.get(index);
                simpleContact = mBusinessCardPersist.get(bussinessCardId);
                tag.persist = true;
            }
            tag.businessCardId = bussinessCardId;
            // The row itself is the click target, and the tag is what the adapter's onClick reads.
            convertView.setTag(tag);

            TextView name = (TextView) convertView.findViewById(R.id.show_namecard_name);
            TextView number = (TextView) convertView.findViewById(R.id.show_namecard_number);
            TextView organizational = (TextView) convertView.findViewById(R.id.show_namecard_organizational);
            TextView tvSendfrom = (TextView) convertView.findViewById(R.id.tv_sendfrom);
            TextView tvJobtitle = (TextView)convertView.findViewById(R.id.tv_jobtitle);
            ImageView quickContactView = (ImageView) convertView.findViewById(R.id.show_namecard_quickContact);
            // Each row uses this adapter as its click listener, so taps toggle selection without
            // going through the ListView.
            convertView.setOnClickListener(this);

            View check = convertView.findViewById(R.id.show_namecard_checkhook);
            ImageView unckecked = (ImageView) convertView.findViewById(R.id.show_namecard_unckecked);
            // Membership in either selected set shows the check mark; any other id shows the
            // unchecked image.
            if (mSelectedKey.contains(bussinessCardId) || mSelectedKeyForPersist.contains(bussinessCardId)) {
                check.setVisibility(View.VISIBLE);
                unckecked.setVisibility(View.GONE);
            } else {
                check.setVisibility(View.GONE);
                unckecked.setVisibility(View.VISIBLE);
            }

            StringBuffer sbNumber = new StringBuffer();
            StringBuffer sbOrg = new StringBuffer();

            String strSenderName = simpleContact.senderName;
            
            String contactName = simpleContact.displayName;        

            name.setText(contactName);
            tvJobtitle.setText("");
            if (!StringUtil.isEmpty(simpleContact.jobTitle)) {
                String title = simpleContact.jobTitle;
                if (!StringUtil.isEmpty(title)) {
                    // The job title is shown only when non-empty.
                    tvJobtitle.setText(title);
                }
            }
            if (!StringUtil.isEmpty(simpleContact.department)) {
                String department = simpleContact.department;
                if (!StringUtil.isEmpty(department)) {
                    // Department is prefixed with "-" and the company is appended right after it,
                    // for example "-Sales" followed by "Acme" gives "-SalesAcme".
                    sbOrg.append("-" + department);
                }
            }
            if (!StringUtil.isEmpty(simpleContact.organizationName)) {
                String org = simpleContact.organizationName;
                if (!StringUtil.isEmpty(org)) {
                    sbOrg.append(org);
                }
            }

            if (simpleContact.phoneArray.size() > 0) {

                for (KeyValue obj : simpleContact.phoneArray) {
                    String phone = obj.value;                    
                    // Each number is prefixed with two spaces and the trim below drops the leading
                    // ones, so "123" and "456" show as "123  456".
                    sbNumber.append("  "+phone);
                }
            }

            boolean bHuidizi = simpleContact.huidizi;// 检查是否有回帖子的字段，不许回复为TRUE

            if (bHuidizi) {
            }
            // A single line holds the reply-flag prefix plus the sender's name.
            tvSendfrom.setText((bHuidizi ? mSendBack : mSendFrom) + strSenderName);
            number.setText(sbNumber.toString().trim());

            // The organization line is hidden when empty and shown again otherwise, because a
            // recycled row may have hidden it.
            if (StringUtil.isEmpty(sbOrg.toString())) {
                organizational.setVisibility(View.GONE);
            } else {
                organizational.setVisibility(View.VISIBLE);
                organizational.setText(sbOrg.toString());
            }

            // A card without a picture shows the placeholder drawable.
            if (simpleContact.pic != null) {
                byte[] decodedString = simpleContact.pic;
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                quickContactView.setImageBitmap(decodedByte);
            } else {
                quickContactView.setImageResource(R.drawable.noname);
            }
            return convertView;
        }

        /**
         * Toggles the tapped row's check mark at once and moves its id between the selected and
         * deselected set of its source; no redraw is needed because the row's views are changed
         * directly.
         */
        @Override
        public void onClick(View v) {
            View check = v.findViewById(R.id.show_namecard_checkhook);
            ImageView unckecked = (ImageView) v.findViewById(R.id.show_namecard_unckecked);
            Tag tag = (Tag) v.getTag();
            // The current check-mark visibility decides which way to toggle; a row in neither
            // state is left unchanged.
            int visibility = check.getVisibility();
            if (visibility == View.VISIBLE) {
                check.setVisibility(View.GONE);
                unckecked.setVisibility(View.VISIBLE);
                // The Tag's persist flag chooses which pair of sets is updated.
                if (!tag.persist) {
                    mSelectedKey.remove(tag.businessCardId);
                    mNotSelectedKey.add(tag.businessCardId);
                } else {
                    mSelectedKeyForPersist.remove(tag.businessCardId);
                    mNotSelectedKeyForPersist.add(tag.businessCardId);
                }
            } else if (visibility == View.GONE) {
                // Checking again moves the id back into the selected set of its source.
                check.setVisibility(View.VISIBLE);
                unckecked.setVisibility(View.GONE);
                if (!tag.persist) {
                    mSelectedKey.add(tag.businessCardId);
                    mNotSelectedKey.remove(tag.businessCardId);
                } else {
                    mSelectedKeyForPersist.add(tag.businessCardId);
                    mNotSelectedKeyForPersist.remove(tag.businessCardId);
                }

            }

        }

        /**
         * Per-row marker holding the card id and whether the card comes from storage.
         */
        private class Tag {
            String businessCardId;

            boolean persist;
        }
    }
    
    /**
     * Hides the soft keyboard when the screen is touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only press and move events hide the keyboard, and only when a focused view with a window
        // token exists.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE ){
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            }
            // The event is always passed to the default handling, even after the keyboard is
            // hidden.
            return super.onTouchEvent(event);
    }
    
}
