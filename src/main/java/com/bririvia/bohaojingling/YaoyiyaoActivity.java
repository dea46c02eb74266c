/*
 * Runs the shake-to-exchange business card screen. It locates the device, turns the position into
 * an 8-character geohash, asks a lookup server which card server covers that cell, and lists the
 * nearby users that server returns. A background PostThread pings the card server every five
 * seconds with the geohash, user id and display name, and each 200 reply goes through mHandler to
 * getContactInfo. That method stores incoming cards in the PinyinSearch maps and may reply with
 * the user's own card through SendCardTask. Shaking plays a sound, marks the next three pings with
 * the SHAKE channel and refetches the nearby list, which is shown two seconds later through
 * handler message 102 or 103. mGeoHash and the static mNameCardServer are written by location
 * tasks and read by the ping thread, so pings and list requests do nothing until a location has
 * been handled.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.conversion.SimpleContact;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import com.bririvia.bohaojingling.list.FriendsListAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.task.SendCardTask;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import android.util.Base64;
import com.bririvia.bohaojingling.util.GeoHash;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.LocaleUtil;
import com.bririvia.bohaojingling.util.NameCardUtil;
import com.bririvia.bohaojingling.util.NetworkUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoyiyaoActivity extends Activity implements AdapterView.OnItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * Lookup endpoint used by getShareService and appStart; the card server host it returns is
     * then used for the /list and /ping requests.
     */
    private static final String FIXED_URI_1 = "http://nameserver.example/ncserver";
    /**
     * What codes for mHandler: UPDATE_ADDRESS is sent from the location callback and
     * GET_CONTACT_INFO from doServicePing, while 102 and 103 are sent by parseFriendList.
     */
    public static final int UPDATE_ADDRESS = 0;
    public static final int GET_CONTACT_INFO = 1;

    /**
     * Host of the card server, static so every instance shares it; it stays null until
     * getShareService succeeds, and while it is null getFriendList returns null and doServicePing
     * returns at once.
     */
    public static String mNameCardServer = null;
    /**
     * Suffix appended to each validation string before MD5 hashing, both in the instance requests
     * and in the static appStart.
     */
    public static final String VALID_HASH_PASSCODE = "YOUR_HASH_PASSCODE";
    public String mHostName;
    /**
     * UTF-8 round-trip copy of VALID_HASH_PASSCODE made in onCreate; it stays null if that
     * conversion throws.
     */
    public String mAppendingHashCode;
    /**
     * Random UUID persisted under user_id; initProperty and appStart both create it on first use
     * and otherwise reuse the stored one, so every request sends the same USERID.
     */
    public String mUserID;
    /**
     * 业务类型， 摇一摇为 SHAKE
     */
    private static String SHAKECHANNELMASKNAME = "SHAKE";
    /**
     * 摇一摇范围列表
     */
    private ArrayList<FriendsListAdapter.Friend> mFriendList = new ArrayList<FriendsListAdapter.Friend>();

    /**
     * Eight-character geohash of the last handled location, written on an AsyncTask worker in
     * handleLocation and read by the ping thread; null means no position yet, and doServicePing
     * then skips.
     */
    private String mGeoHash;

    /**
     * Holds 1, 2 or 3 as labelled in initProperty; 0 means unset and is replaced there by 2, and
     * getContactInfo forces 1 when the action is addCloud.
     */
    private int mSharePolicy;
    /**
     * True only for policy 3; the send button passes it to SendCardTask as the last argument.
     */
    private boolean mShareNameCard;

    private String mContactName;
    /**
     * Single contact to send: 0 in receive-only mode, -1 when none is known; getContactInfo only
     * auto-replies when it is positive.
     */
    private long mContactId;
    /**
     * Parsed from the comma-separated multi-contactId extra; when non-null, the send button shares
     * all these contacts instead of mContactId.
     */
    private Long[] mMultiContactId;
    private long mPhotoID;
    /**
     * Intent action; the value addCloud makes received cards also go into
     * PinyinSearch.mReciveCard, and any non-empty action is forwarded to ReceiveCardActivity with
     * the group extras.
     */
    private String mAction;
    private String mGroupId;
    private String mGroupName;

    /**
     * BitSet serialized to a string by StringUtil and kept in sync with the bitset preference; its
     * set-bit count adds to the received-card badge.
     */
    private String mNameCardNumber;

    /**
     * Badge showing how many cards have been received; updateUIWhenRecCard hides it when the count
     * is 0.
     */
    private TextView mRecNameCard;
    private FriendsListAdapter mFriendListAdapter;

    /**list title bar*/
    private View mListWaitView;
    private View mNoFrendsView;

    /**SoundPool */
    private SoundPool mSoundPool1;
    private SoundPool mSoundPool2;

    /** mhandler var */
    private AudioManager mAm;
    private float mAudioMaxVolumn;
    private float mAudioCurrentVolumn;
    /**
     * Current music volume divided by its maximum; initVolumn refreshes it before each sound, and
     * it is used as both channel volumes.
     */
    private float mVolumnRatio;

    /** Nearby ListView*/
    private ListView mNearbyLV;

    /**
     * Container shown with the nearby list on message 102, and hidden while waiting or when nobody
     * was found.
     */
    private LinearLayout mll_yaoyiyao_list;

    /** Send Namecard*/
    private Button mSendBT;
    private String mShareAddressStr = null;
    /**
     * Value of the yaoyiyao extra, -1 when absent; 1 selects receive-only mode.
     */
    private int flag = -1;
    /** Recieve Alert */
    private FrameLayout mFr_received;

    /** 选中的附近好友的列表 */
    private HashMap<String, FriendsListAdapter.Friend> mFriendListSelected = new HashMap<String, FriendsListAdapter.Friend>();

    /**
     * Shake detector created by initShake, paused in onPause and onDestroy and resumed in
     * onResume.
     */
    private SendCardShakeListener mShaker;

    /** 摇一摇震动判断 */
    private volatile boolean isYaoyiyao;

    private PreferenceUtil mPreferenceUtil;

    /**
     * Latest ping thread; sendServicePing replaces it, and a shake starts a new one only when it
     * is null or has died.
     */
    private PostThread mPostThread;

    private long mLastShakeTime;

    private Context mContext;

    /**
     * Location helper for the path chosen when isInForeign is false; its callback feeds
     * handleLocation.
     */
    private LocaleUtil mLocaleUtil;

    private String mCurrentAddressPrefix;

    private TextView tv_name;
    private TextView mTv_nocard;

    private PinyinSearch mPinyinSearch;

    /**
     * Countdown of pings that still carry CHANNELMASK=SHAKE; a shake sets it to 3, and each ping
     * that passes the server and geohash checks decrements it while it is positive.
     */
    private int iChannelMaskForPing = 0;

    /**
     * Chooses the platform LocationManager path over LocaleUtil in onCreate, onPause and
     * onDestroy, and skips the coordinate correction in handleLocation.
     */
    private boolean isInForeign;

    private LocationManager mGoogleLoctionManger;
    private LocationListener mGoogleLocationListener;

    private volatile boolean hasLocationListener;

    /**
     * Loop condition of PostThread; onDestroy clears it, so the thread exits after its current
     * sleep and ping.
     */
    private boolean mDoServicePing;

    /**
     * Set in onDestroy, so a later initShake call creates no shake detector.
     */
    private boolean mDestoryed = false;
    /** 所有分享的联系人的地址列表 */
    private String[] mShareAddress = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yaoyiyao);

        // mContext must be set before checkNet and PreferenceUtil use it.
        mContext = this;
        if (mPreferenceUtil == null) {
            mPreferenceUtil = PreferenceUtil.getInstance(mContext);
        }
        // Shows a dialog when there is no network, and setup continues underneath it; choosing
        // from the dialog finishes the activity.
        checkNet();
        PhoneNumberArea mPhoneNumberArea = PhoneNumberArea.getInstance(this);
        String contryCode = mPhoneNumberArea.getISOCountryCode();
        // An empty or cn ISO country code selects the LocaleUtil location path.
        if (StringUtil.isEmpty(contryCode) || "cn".equalsIgnoreCase(contryCode.trim())) {
            isInForeign = false;
        }

        // Writes the configured contact's name to hostname before initProperty reads that key, so
        // pings advertise the card owner's name rather than the device model; an id with no name
        // stores the unknown label.
        long contactId = mPreferenceUtil
                .getLong("contactid", -1L);
        if (contactId != -1) {
            String contactName = getContactName(contactId);
            mPreferenceUtil.save("hostname", contactName);
        }

        mFr_received = (FrameLayout) findViewById(R.id.fr_received);
        mFr_received.setOnClickListener(this);

        mNearbyLV = (ListView) findViewById(R.id.yaoyiyaolist);
        mll_yaoyiyao_list = (LinearLayout) findViewById(R.id.ll_yaoyiyao_list);
        mSendBT = (Button) findViewById(R.id.btn_yaoyiyao_send);
        mSendBT.setOnClickListener(this);
        findViewById(R.id.yaoyiyao_cancel).setOnClickListener(this);

        mRecNameCard = (TextView) findViewById(R.id.tv_received_count);

        mListWaitView = findViewById(R.id.in_search);
        mNoFrendsView = findViewById(R.id.no_received);

        // The adapter holds mFriendList by reference, so parseFriendList refills that same list
        // and only calls notifyDataSetChanged.
        mFriendListAdapter = new FriendsListAdapter(this, mFriendList);
        mNearbyLV.setAdapter(mFriendListAdapter);
        mNearbyLV.setOnItemClickListener(this);
        mNearbyLV.setSelector(R.drawable.transbg);
        mCurrentAddressPrefix = getString(R.string.current_address_prefix);
        try {
            mAppendingHashCode = new String(VALID_HASH_PASSCODE.getBytes(),
                    "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Each location delivered by LocaleUtil starts handleLocation, which recomputes the
        // geohash and refreshes the card server and nearby list; the address string is kept in
        // mShareAddressStr and, when non-empty, announced with UPDATE_ADDRESS.
        mLocaleUtil = new LocaleUtil(this, 60 * 1000);
        mLocaleUtil.setListener(new LocaleUtil.LocationStatus() {

            @Override
            public void onLocated(BDLocation location) {
                handleLocation(location);
                mShareAddressStr = location.getAddrStr();
                if (!StringUtil.isEmpty(mShareAddressStr)) {
                    Message msg = new Message();
                    msg.what = UPDATE_ADDRESS;
                    mHandler.sendMessage(msg);

                }
            }
        });

        //Audio
        mSoundPool1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        // Each pool loads one sound: this one holds the match sound used by messages 102 and 103,
        // and mSoundPool2 holds the shake sound; both are played with sound id 1.
        mSoundPool1.load(this, R.raw.shake_match, 1);

        mSoundPool2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        mSoundPool2.load(this, R.raw.shake_sound_male, 1);
        // initProperty must run after the views are bound, because it hides mSendBT and sets the
        // title and name texts, and before sendServicePing, so pings use the loaded user id,
        // policy and host name.
        initProperty();
        registePreferenceListener();

        // The flag must be true before the thread starts, or its loop would end at once.
        mDoServicePing = true;
        sendServicePing();

        // mShaker is still null at this point in onCreate, so initShake builds the detector.
        if (mShaker != null) {
            mShaker.resume();
        } else {
            initShake();
        }

        // Starts location updates; onResume does not restart them after onPause, and on the
        // LocaleUtil path only a shake does.
        if (isInForeign) {
            initGoogleLocationService();
        } else {
            if (mLocaleUtil != null) {
                mLocaleUtil.resumeLocation();
            }
        }
    }

    /**
     * Acts only when NetworkUtil reports no connection; the first list entry sets result code 320
     * before finishing, and any other position finishes without a result code.
     */
    private void checkNet() {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            final AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
            Dialog dialog = dialogUtil.sbDialog("网络连接异常,请检查网络设置", "", new String[] {"去设置"});
            dialogUtil.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {

                @Override
                public void onListItemClick(Dialog lDialog, int position) {
                    if (position == 0) {
                        lDialog.dismiss();
                        setResult(320);
                        finish();
                    } else {
                        lDialog.dismiss();
                        finish();
                    }
                }
            });
            dialog.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshes the volume ratio and the received-card badge, since both may have changed
        // while the activity was hidden.
        initVolumn();
        updateUIWhenRecCard();
        if (mShaker != null) {
            mShaker.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops shake detection and location updates while hidden; on the platform path the
        // listener and manager are discarded, not just paused.
        if (mShaker != null) {
            mShaker.pause();
        }

        if (isInForeign) {
            if (mGoogleLoctionManger != null) {
                mGoogleLoctionManger.removeUpdates(mGoogleLocationListener);
                mGoogleLocationListener = null;
                mGoogleLoctionManger = null;
            }
        } else {
            if (mLocaleUtil != null) {
                mLocaleUtil.stopLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestoryed = true;
        // Unregisters the same three keys that registePreferenceListener registered.
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "sharepolicy", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "bitset", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "hostname", this);
        if (isInForeign) {
            if (mGoogleLoctionManger != null) {
                mGoogleLoctionManger.removeUpdates(mGoogleLocationListener);
                mGoogleLocationListener = null;
                mGoogleLoctionManger = null;
            }
        } else {
            if (mLocaleUtil != null) {
                mLocaleUtil.stopLocation();
                mLocaleUtil.destoryLocation();
            }
        }
        mLocaleUtil = null;
        // PostThread checks this after its current sleep and ping, then exits.
        mDoServicePing = false;

        if (mShaker != null) {
            mShaker.pause();
            mShaker = null;
        }
        mSoundPool1.release();
        mSoundPool2.release();
    }

    private void initGoogleLocationService() {
        // Registers one listener with both the GPS and network providers, each limited to one
        // update per 35 seconds and 10 metres of movement; requestLocationUpdates throws
        // IllegalArgumentException for a provider the device lacks, and that provider is skipped.
        boolean providerInitSuccess = false;
        mGoogleLocationListener = new GoogleLoctionListener();
        mGoogleLoctionManger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            mGoogleLoctionManger.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 35000, 10,
                    mGoogleLocationListener);
            providerInitSuccess = true;
            hasLocationListener = true;
        } catch (IllegalArgumentException e) {
        }
        try {
            mGoogleLoctionManger.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 35000, 10,
                    mGoogleLocationListener);
            providerInitSuccess = true;
            hasLocationListener = true;
        } catch (IllegalArgumentException e) {
        }
        // Only when both named providers failed is the best enabled provider requested, matching
        // fine accuracy, low power and allowed cost; an empty name leaves no listener registered.
        if (!providerInitSuccess) {
            //can't set location provider, try to find a provider;
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); //set the accuracy
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true); //set the support cost
            criteria.setPowerRequirement(Criteria.POWER_LOW); //set power need low 
            String providerName = mGoogleLoctionManger.getBestProvider(
                    criteria, true);
            if (!StringUtil.isEmpty(providerName)) {
                mGoogleLoctionManger.requestLocationUpdates(providerName, 35000,
                        10, mGoogleLocationListener);
                hasLocationListener = true;
            }
        }
    }

    public class GoogleLoctionListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * Creates a fresh PostThread on each call and returns 0 when it starts, -1 when initialize
     * declines; the shake path checks isAlive first, so a running loop is not doubled from there.
     */
    public int sendServicePing() {
        mPostThread = new PostThread();
        if (mPostThread.initialize()) {
            mPostThread.start();
            return 0;
        }
        return -1;
    }

    private void initVolumn() {
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mAudioMaxVolumn = mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioCurrentVolumn = mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Worked example: current volume 6 of maximum 15 gives 0.4, passed as left and right
        // volume to SoundPool.play; a muted stream gives 0 and the sounds are silent.
        mVolumnRatio = mAudioCurrentVolumn / mAudioMaxVolumn;
    }

    /**
     * Created while the activity is constructed on the main thread, so ping results from
     * PostThread and the delayed list results are applied on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_CONTACT_INFO:
                String result = (String) msg.obj;
                getContactInfo(result);
                break;
            case 102:
                initVolumn();
                // Plays the match sound once, with no loop and normal rate, then swaps the waiting
                // view for the list.
                mSoundPool1.play(1, mVolumnRatio, mVolumnRatio, 0, 0, 1f);

                mNearbyLV.setVisibility(View.VISIBLE);
                mListWaitView.setVisibility(View.GONE);
                mNoFrendsView.setVisibility(View.GONE);
                mll_yaoyiyao_list.setVisibility(View.VISIBLE);
                break;
            case 103:
                initVolumn();
                mSoundPool1.play(1, mVolumnRatio, mVolumnRatio, 0, 0, 1f);

                mNoFrendsView.setVisibility(View.VISIBLE);
                Random r = new Random();
                // nextInt(6) yields 0 to 5, one index per entry of noFoundStrs; adding a message
                // means raising both.
                int no_foundstr_index = r.nextInt(6);
                mTv_nocard = (TextView) findViewById(R.id.tv_nocard);
                int[] noFoundStrs = new int[] {
                        R.string.no_friend_found1, R.string.no_friend_found2, R.string.no_friend_found3, R.string.no_friend_found4,
                        R.string.no_friend_found5, R.string.no_friend_found6
                };
                mTv_nocard.setText(noFoundStrs[no_foundstr_index]);

                mNearbyLV.setVisibility(View.GONE);
                mListWaitView.setVisibility(View.GONE);
                mll_yaoyiyao_list.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };

    // 处理接收的名片列表
    public void getContactInfo(String result) {
        // A ping reply is either the literal true or false, which carry no cards, or a JSON object
        // whose list field holds incoming cards; other text throws JSONException, which is only
        // printed.
        try {
            if (!result.equals("false") && !result.equals("true")) {
                JSONObject json = new JSONObject(result);
                String senderId;
                ArrayList<String> arrayReceivers = new ArrayList<String>();
                // Under the addCloud action the batch is treated as policy 1, collect without
                // reply, until a sharepolicy change reloads the stored value.
                if (!StringUtil.isEmpty(mAction) && mAction.equals("addCloud")) {
                    mSharePolicy = 1;
                }
                if (json.has("list")) {
                    String nameCardString = json.getString("list");
                    JSONArray nameCardArray = new JSONArray(nameCardString);
                    for (int i = 0; i < nameCardArray.length(); i++) {
                        JSONObject nameCardObject = nameCardArray.getJSONObject(i);
                        // The contactId of each entry is the key in mBusinessCardGlobal, so a card
                        // already stored is neither stored again nor answered under policies 1 and
                        // 2.
                        senderId = nameCardObject.getString("senderId");
                        String contactAndSenderId = nameCardObject.getString("contactId");
                        // Policy 3 replies to every sender whose card does not mark dontreply as
                        // auto or other; under this policy the loop only builds the reply list and
                        // stores no card.
                        if (mSharePolicy == 3) {
                            JSONObject myDocument = new JSONObject(nameCardObject.getString("myDocument"));
                            if (myDocument.has("dontreply")) {
                                String auto = myDocument.getString("dontreply");
                                if (auto.equals("auto") || auto.equals("other")) {
                                    //文件已发过， 不需要进行操作
                                } else {
                                    arrayReceivers.add(senderId);
                                }
                            } else {
                                arrayReceivers.add(senderId);
                            }
                        } else {
                            // Policy 1 never adds a receiver, and policy 2 adds one unless
                            // dontreply is auto or other. Example: under policy 2 a new card with
                            // dontreply set to auto is stored, but its sender is not added to
                            // arrayReceivers.
                            boolean needReply = true;
                            if (mPinyinSearch.mBusinessCardGlobal == null) {
                                mPinyinSearch.mBusinessCardGlobal = new ConcurrentHashMap<>();
                            }
                            if (!mPinyinSearch.mBusinessCardGlobal.containsKey(contactAndSenderId)) {
                                JSONObject myDocument = new JSONObject(nameCardObject.getString("myDocument"));
                                if (mSharePolicy == 1) {
                                    needReply = false;
                                } else {
                                    if (myDocument.has("dontreply")) {
                                        String auto = myDocument.getString("dontreply");
                                        if (auto.equals("auto") || auto.equals("other")) {
                                            needReply = false;
                                        }
                                    }
                                }
                                if (mSharePolicy == 2) {
                                    if (needReply) {
                                        arrayReceivers.add(senderId);
                                    }
                                }
                                SimpleContact contact = null;
                                JSONObject jContact = null;
                                // In addCloud mode the JSON form from NameCardUtil is kept
                                // alongside the parsed contact; a ParseException from the phone,
                                // email, group, address or URL arrays leaves contact null, and
                                // that card is skipped.
                                try {
                                    if (!StringUtil.isEmpty(mAction) && mAction.equals("addCloud")) {
                                        jContact = NameCardUtil.getJasonContact(this, nameCardObject);
                                    }
                                    contact = jsonToObject(nameCardObject);

                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                                if (contact != null) {

                                    if (mPinyinSearch.mBusinessCardGlobal == null) {
                                        mPinyinSearch.mBusinessCardGlobal = new ConcurrentHashMap<>();
                                    }
                                    if (!StringUtil.isEmpty(mAction) && mAction.equals("addCloud")) {
                                        if (mPinyinSearch.mReciveCard == null) {
                                            mPinyinSearch.mReciveCard = new ConcurrentHashMap<>();
                                        }
                                        mPinyinSearch.mReciveCard.put(contactAndSenderId, jContact);
                                    }
                                    // The same key goes into mBusinessCardGlobal and the business
                                    // card id collection, and the map size feeds the badge in
                                    // updateUIWhenRecCard.
                                    mPinyinSearch.mBusinessCardGlobal.put(contactAndSenderId, contact);
                                    mPinyinSearch.getBusinessCardId().add(contactAndSenderId);
                                }

                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUIWhenRecCard();
                        }
                    });
                    // The auto-reply sends only the single mContactId card, so it needs a name and
                    // a positive id; receive-only mode, with id 0, never replies.
                    if (arrayReceivers.size() > 0 && !StringUtil.isEmpty(mContactName) && mContactId > 0) {
                        String[] array = arrayReceivers.toArray(new String[arrayReceivers.size()]);
                        new SendCardTask(this, array, new Long[] {
                            mContactId
                        }, false, true).execute();
                    }
                    // Flipping card_received instead of setting it means the stored value changes
                    // on every batch that contains a list.
                    boolean cardRecieveFlag = mPreferenceUtil.get("card_received", Boolean.class);
                    mPreferenceUtil.save("card_received", !cardRecieveFlag);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public SimpleContact jsonToObject(JSONObject nameCardObject) throws JSONException, ParseException {
        // Text fields arrive Base64 encoded and are decoded with flag 2 (NO_WRAP) as UTF-8, while
        // the image uses flag 0 (DEFAULT); senderName, contactName and myDocument are required, so
        // if any is missing a JSONException is thrown.
        SimpleContact contact = new SimpleContact();
        String sendName = nameCardObject.getString("senderName");
        // base64解码
        sendName = EncodingUtils.getString(Base64.decode(sendName, 2), "UTF-8");
        contact.senderName = sendName;

        // contactName
        String contactName = nameCardObject.getString("contactName");
        // base64解码
        contactName = EncodingUtils.getString(Base64.decode(contactName, 2), "UTF-8");
        contact.displayName = contactName;

        // myDocument

        JSONObject nameCard = new JSONObject(nameCardObject.getString("myDocument"));
        // jobtitle
        if (nameCard.has("jobtitle")) {
            String jobtitle = nameCard.getString("jobtitle");
            jobtitle = EncodingUtils.getString(Base64.decode(jobtitle, 2), "UTF-8");
            if (!StringUtil.isEmpty(jobtitle)) {
                contact.jobTitle = jobtitle;
            }
        }
        // 共享的联系人 地址
        if (mShareAddress != null) {
            // Every parsed contact shares the same mShareAddress array reference.
            contact.sharedAddress = mShareAddress;
        }

        // department
        if (nameCard.has("department")) {
            String department = nameCard.getString("department");
            department = EncodingUtils.getString(Base64.decode(department, 2), "UTF-8");
            if (!StringUtil.isEmpty(department)) {
                contact.department = department;
            }
        }

        // organization
        if (nameCard.has("organization")) {
            String organization = nameCard.getString("organization");
            organization = EncodingUtils.getString(Base64.decode(organization, 2), "UTF-8");
            if (!StringUtil.isEmpty(organization)) {
                contact.organizationName = organization;
            }
        }

        // photo
        byte[] pic;
        String photo = null;
        if (nameCard.has("image")) {
            try {
                photo = nameCard.getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An image that decodes to zero bytes leaves contact.pic null.
            pic = Base64.decode(photo, 0);
            if (pic == null || pic.length == 0) {
                contact.pic = null;
            } else {
                contact.pic = pic;
            }
        }

        if (nameCard.has("dphones")) {
            JSONParser parser = new JSONParser();
            String dphones = nameCard.getString("dphones");
            if (!StringUtil.isEmpty(dphones)) {
                org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(dphones);
                int arraySize = 0;
                if (array != null) {
                    arraySize = array.size();
                }

                if (arraySize > 0) {
                    arraySize = array.size();
                    String[] phonesArray = new String[arraySize];
                    for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
                        phonesArray[arrayIndex] = EncodingUtils.getString(Base64.decode(array.get(arrayIndex).toString(),
                                2), "UTF-8");
                    }
                    // 值和类型成对存放
                    for (int count = 0; count < arraySize - 1; count++) {
                        // The loop advances two entries per pass, value then type. For [v0, t0,
                        // v1, t1] it reads the pairs (0,1) and (2,3) and stops at 4. An odd
                        // trailing entry is dropped: with size 3, count 2 fails count < 2.
                        SimpleContact.KeyValue obj = new SimpleContact.KeyValue();
                        obj.value = phonesArray[count++];
                        obj.key = phonesArray[count];
                        contact.phoneArray.add(obj);
                    }
                }
            }
        }

        if (nameCard.has("demails")) {
            JSONParser parser = new JSONParser();
            String demails = nameCard.getString("demails");
            if (!StringUtil.isEmpty(demails)) {
                org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(demails);
                int arraySize = 0;
                if (array != null) {
                    arraySize = array.size();
                }
                if (arraySize > 0) {
                    String[] emailArray = new String[arraySize];
                    for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
                        // base64解码
                        emailArray[arrayIndex] = EncodingUtils.getString(Base64.decode(array.get(arrayIndex).toString(),
                                2), "UTF-8");
                    }
                    // Same value-then-type pairing as the phone list.
                    for (int count = 0; count < arraySize - 1; count++) {
                        SimpleContact.KeyValue obj = new SimpleContact.KeyValue();
                        obj.value = emailArray[count++];
                        obj.key = emailArray[count];
                        contact.emailArray.add(obj);
                    }
                }
            }
        }

        if (nameCard.has("dgroups")) {
            JSONParser parser = new JSONParser();
            String dgroups = nameCard.getString("dgroups");
            if (!StringUtil.isEmpty(dgroups)) {
                org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(dgroups);
                int arraySize = 0;
                if (array != null) {
                    arraySize = array.size();
                }
                if (arraySize > 0) {
                    // Group names are stored as given, without the Base64 decoding the other lists
                    // get.
                    contact.groupNameArray = new String[arraySize];
                    for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
                        contact.groupNameArray[arrayIndex] = array.get(arrayIndex).toString();

                    }
                }
            }
        }

        if (nameCard.has("daddresses")) {
            JSONParser parser = new JSONParser();
            String address = nameCard.getString("daddresses");
            if (!StringUtil.isEmpty(address)) {
                org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(address);
                int arraySize = 0;
                if (array != null) {
                    arraySize = array.size();
                }
                // daddresses alternates an inner JSON array of Base64 address parts with a Base64
                // type label, and each type keys its decoded parts, so a repeated type keeps only
                // its last address. Example: [[a, b], home] stores home → [a, b] and moves count
                // to 2.
                int count = 0;
                contact.address = new HashMap<String, String[]>();
                while (count < arraySize) {
                    org.json.simple.JSONArray mArray = (org.json.simple.JSONArray) parser.parse(array.get(
                            count).toString());
                    String[] mStrArray = new String[mArray.size()];
                    for (int inner = 0; inner < mArray.size(); inner++) {
                        mStrArray[inner] = EncodingUtils.getString(Base64.decode(mArray.get(inner).toString(), 2),
                                "UTF-8");
                    }
                    String adddressType = EncodingUtils.getString(
                            Base64.decode(array.get(count + 1).toString(), 2), "UTF-8");
                    contact.address.put(adddressType, mStrArray);
                    count += 2;
                }
            }
        }

        if (nameCard.has("durls")) {
            JSONParser parser = new JSONParser();
            String durls = nameCard.getString("durls");
            if (!StringUtil.isEmpty(durls)) {
                org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(durls);
                int arraySize = 0;
                if (array != null) {
                    arraySize = array.size();
                }
                if (arraySize > 0) {
                    String[] urlArray = new String[arraySize];
                    for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
                        // base64解码
                        urlArray[arrayIndex] = EncodingUtils.getString(Base64.decode(array.get(arrayIndex).toString(),
                                2), "UTF-8");
                    }

                    // Same value-then-type pairing for URLs.
                    for (int count = 0; count < arraySize - 1; count++) {
                        SimpleContact.KeyValue obj = new SimpleContact.KeyValue();
                        obj.value = urlArray[count++];
                        obj.key = urlArray[count];
                        contact.urlArray.add(obj);
                    }
                }
            }
        }

        // note
        if (nameCard.has("note")) {
            String note = nameCard.getString("note");
            note = EncodingUtils.getString(Base64.decode(note, 2), "UTF-8");
            if (!StringUtil.isEmpty(note)) {
                contact.note = note;
            }
        }

        // dontreply
        if (nameCard.has("dontreply")) {
            // Only auto sets huidizi; other suppresses replies in getContactInfo but leaves
            // huidizi false.
            String auto = nameCard.getString("dontreply");
            if (auto.equals("auto")) {
                contact.huidizi = true;
            }
        }

        return contact;
    }

    public void initShake() {
        // The listener installed here survives pause and resume, which only toggle mShaker.
        if (!mDestoryed) {
            mShaker = new SendCardShakeListener(this);
            mShaker.setOnShakeListener(new SendCardShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    // isYaoyiyao blocks a new shake until the list request started below reaches
                    // onPostExecute.
                    if (!isYaoyiyao) {
                        // 执行网络请求，摇到的附近好友列表，
                        if (mPostThread == null || !mPostThread.isAlive()) {
                            // Restarts pinging when the previous PostThread has ended, for example
                            // after an exception broke its loop.
                            sendServicePing();
                        }
                        initVolumn();
                        mSoundPool2.play(1, mVolumnRatio, mVolumnRatio, 0, 0, 1f);
                        // 修改业务类型
                        iChannelMaskForPing = 3;
                        // Together with the countdown of 3 set just above, the next three pings
                        // that get past the server and geohash checks carry the SHAKE mask, about
                        // 15 seconds at the five-second interval.
                        isYaoyiyao = true;
                        // Old results are cleared at once, so the list is empty while waiting.
                        mFriendList.clear();
                        mFriendListAdapter.notifyDataSetChanged();
                        new AsyncTask<Void, Void, String>() {
                            protected void onPreExecute() {
                                mListWaitView.setVisibility(View.VISIBLE);
                                mNoFrendsView.setVisibility(View.GONE);
                                mll_yaoyiyao_list.setVisibility(View.GONE);
                            };

                            @Override
                            protected String doInBackground(Void... params) {
                                // Uses whatever mGeoHash and mNameCardServer the last location
                                // produced; with no server yet it returns null, parseFriendList
                                // ignores that, and the waiting view stays until handleLocation's
                                // own request completes.
                                return getFriendList();
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                parseFriendList(result);
                                isYaoyiyao = false;
                            };
                        }.execute();
                        // Also asks for a fresh location, whose handleLocation run fetches the
                        // list again with the updated geohash.
                        if (!isInForeign) {
                            mLocaleUtil.resumeLocation();
                        }
                    }
                }
            });
        }
    }

    private void updateUIWhenRecCard() {
        // The badge shows the cards held in PinyinSearch plus the set bits of mNameCardNumber.
        // Example: 2 stored cards and bits {0, 5} show 4, and a total of 0 hides the badge.
        int globalBusinessSize = 0;
        if (mPinyinSearch.mBusinessCardGlobal != null) {
            globalBusinessSize = mPinyinSearch.mBusinessCardGlobal.size();
        }
        int number = globalBusinessSize + getCurrentCardNumber();
        if (number > 0) {
            mRecNameCard.setVisibility(View.VISIBLE);
            mRecNameCard.setText("" + number);
        } else {
            mRecNameCard.setVisibility(View.GONE);
        }
    }

    /**
     * @return current card number that the receiver have recieved;
     */
    public int getCurrentCardNumber() {
        // An empty string is replaced by a serialized empty BitSet, so objectWithString always
        // gets input; this replacement is not written back to preferences.
        if (StringUtil.isEmpty(mNameCardNumber)) {
            BitSet mNameCardBitSet = new BitSet();
            mNameCardBitSet.clear();
            mNameCardNumber = StringUtil.stringWithObject(mNameCardBitSet);
        }

        int number = 0;
        BitSet currentBitSet = (BitSet) StringUtil.objectWithString(mNameCardNumber);
        // Walks the set bits with nextSetBit until it returns -1, which gives the same count as
        // BitSet.cardinality; for bits {1, 4, 7} the loop runs three times.
        for (int nextPosition = currentBitSet.nextSetBit(0); nextPosition != -1; nextPosition =
                currentBitSet.nextSetBit(nextPosition + 1)) {
            number++;
        }
        return number;

    }

    private void registePreferenceListener() {
        // Watches the three keys that onSharedPreferenceChanged reloads.
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("sharepolicy", this);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("bitset", this);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("hostname", this);
    }

    private void initProperty() {
        // user_id is created once and reused afterwards, so the server sees the same USERID across
        // launches.
        mUserID = mPreferenceUtil.get("user_id", String.class);
        if (StringUtil.isEmpty(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            mPreferenceUtil.save("user_id", mUserID);
        }

        mSharePolicy = mPreferenceUtil.get("sharepolicy", Integer.class);
        // 0 means the preference was never set; 2 is stored as the default.
        if (mSharePolicy == 0) {
            mPreferenceUtil.save("sharepolicy", 2);
            mSharePolicy = 2;
        }

        mNameCardNumber = mPreferenceUtil.get("bitset", String.class);
        if (StringUtil.isEmpty(mNameCardNumber)) {
            BitSet initialBitSet = new BitSet();
            initialBitSet.clear();
            mNameCardNumber = StringUtil.stringWithObject(initialBitSet);
            mPreferenceUtil.save("bitset", mNameCardNumber);
        }

        mHostName = mPreferenceUtil.get("hostname", String.class);
        // Without a stored name, pings advertise the device model.
        if (StringUtil.isEmpty(mHostName)) {
            mHostName = Build.MODEL;
            mPreferenceUtil.save("hostname", mHostName);
        }
        mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());

        mPreferenceUtil = PreferenceUtil.getInstance(mContext);
        if (mSharePolicy == 2) { //无回递
            mShareNameCard = false;
        } else if (mSharePolicy == 3) { // 全回递
            mShareNameCard = true;
        } else if (mSharePolicy == 1) { //自动收藏
            mShareNameCard = false;
        }

        // The intent decides what is sent: receive-only mode, several contacts, one contact, or
        // the contact saved in settings.
        Intent intent = getIntent();
        mAction = intent.getAction();
        mGroupId = intent.getStringExtra("groupId");
        mGroupName = intent.getStringExtra("groupName");
        if (intent.hasExtra("yaoyiyao")) {
            flag = intent.getIntExtra("yaoyiyao", -1);
            if (flag == 1) {//only receiver
                mSendBT.setVisibility(View.INVISIBLE);
                //标题部分
                TextView t = (TextView) findViewById(R.id.tv_title);
                t.setText("摇一摇接收");
            }

        }

        String multiContactId = intent.getStringExtra("multi-contactId");
        if (!StringUtil.isEmpty(multiContactId)) {
            // Example: multi-contactId "12,34" gives [12, 34] and a label formatted with the count
            // 2; a non-numeric entry throws NumberFormatException from Long.parseLong.
            String[] multContactId = multiContactId.split(",");
            mMultiContactId = new Long[multContactId.length];
            for (int i = 0; i < multContactId.length; i++) {
                mMultiContactId[i] = Long.parseLong(multContactId[i]);
            }
            mContactName = getString(R.string.dialog_label_share_multicard, mMultiContactId.length);
        } else {
            mContactId = intent.getLongExtra("contactId", -1);
            // In receive-only mode the id is forced to 0 and mContactName stays null, so the title
            // gets the receive label below.
            if (flag == 1) {
                mContactId = 0;
            } else if (mContactId != 0 && mContactId != -1L) {
                mContactName = getContactName(mContactId);
                mPhotoID = intent.getLongExtra("photoID", -1L);
            } else {
                // 从设置获得联系人名字
                mContactId = mPreferenceUtil.get("contactid", Long.class);
                // 此处有隐患，极端情况时，用户没有创建名片的情况下，联系人id正好为0
                if (mContactId != -1 && mContactId != 0) {
                    mContactName = getContactName(mContactId);
                }
                // getContactName never returns empty, so this is reached only when the saved id
                // was -1 or 0.
                if (StringUtil.isEmpty(mContactName)) {
                    mContactName = getString(R.string.namecard_send_namenotset);
                }
            }
        }
        tv_name = (TextView) findViewById(R.id.tv_name);
        // Null only when no send path set a name; the receive label is then stored in mContactName
        // as well as shown.
        if (mContactName == null) {
            tv_name.setText((mContactName = getString(R.string.label_receivecard)));
        } else {
            tv_name.setText("将 " + mContactName + " 发给");
        }
    }

    private String getContactName(long contactId) {
        // Falls back to the unknown label, so callers get a non-empty name for any id, including
        // ids with no matching contact.
        String contactName = ContactsDBReader.getContactNameByContactId(getContentResolver(), contactId);
        if (StringUtil.isEmpty(contactName)) {
            contactName = getString(R.string.unknown);
        }
        return contactName;
    }

    /**
     * 定位完成后执行地址处理和查找好友操作
     * 
     * @param BDLocation
     *            location
     */
    private void handleLocation(final BDLocation location) {
        // A null location is ignored, and the views are not touched.
        if (location != null) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mListWaitView.setVisibility(View.VISIBLE);
                    mNearbyLV.setVisibility(View.GONE);
                    mNoFrendsView.setVisibility(View.GONE);
                    mll_yaoyiyao_list.setVisibility(View.GONE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    String friendList = null;
                    // A geohash of length 8 gives cells of roughly 38 by 19 metres, which both the
                    // list request and the pings send as GEOHASHID.
                    if (location != null) {
                        if (!isInForeign) {
                            // 修正百度定位坐标
                            mGeoHash = GeoHash.encodeGeoHash(location.getLatitude() - 0.006f, location.getLongitude() - 0.0065f, 8);
                        } else {
                            // On the platform path the coordinates are encoded without the offset
                            // applied on the other branch.
                            mGeoHash = GeoHash.encodeGeoHash(location.getLatitude(), location.getLongitude(), 8);
                        }
                        getShareService();
                        // 注意:得到名片服务后，才能得到名片列表，否则：mNameCardServer=null
                        friendList = getFriendList();
                    }
                    return friendList;
                }

                @Override
                protected void onPostExecute(String result) {
                    // An empty result leaves the waiting view showing, because neither 102 nor 103
                    // is sent.
                    if (!StringUtil.isEmpty(result)) {
                        parseFriendList(result);
                    }
                }
            };
            task.execute();

        }
    }

    public boolean getShareService() {
        try {
            // Connection timeout is 5 seconds and read timeout 10 seconds.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("GEOHASHID", mGeoHash));
            parameters.add(new BasicNameValuePair("USERID", mUserID));
            // not using base64 but using geohashid;
            String validCode = mGeoHash + mUserID + mAppendingHashCode;
            // VALIDCODE is the MD5 hex of GEOHASHID, USERID and the passcode suffix joined in that
            // order, so changing a parameter means changing this string too.
            String validCodeAfterMD5 = StringUtil.md5ToHex(validCode);
            parameters.add(new BasicNameValuePair("VALIDCODE", validCodeAfterMD5));
            HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
            HttpPut httpRequest =
                    new HttpPut(FIXED_URI_1);
            httpRequest.setEntity(entity);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Only a 200 response whose JSON carries namecardServer updates the static host; any
            // failure, including a timeout, is printed and the previous host is kept.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                if (!StringUtil.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("namecardServer")) {
                        mNameCardServer = json.getString("namecardServer");
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getFriendList() {
        // Returns null without a known server; otherwise it returns the raw body of a 200 reply,
        // or null for other status codes and for the caught I/O and protocol errors.
        if (mNameCardServer == null) {
            return null;
        }
        String string = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("GEOHASHID", mGeoHash));
            parameters.add(new BasicNameValuePair("USERID", mUserID));
            // CHANNELMASK is sent but is not part of VALIDCODE, which is built from the same three
            // parts as in getShareService.
            parameters.add(new BasicNameValuePair("CHANNELMASK", "BHJL"));
            // not using base64 but using geohashid;
            String validCode = mGeoHash + mUserID + mAppendingHashCode;
            String validCodeAfterMD5 = StringUtil.md5ToHex(validCode);
            parameters.add(new BasicNameValuePair("VALIDCODE", validCodeAfterMD5));

            HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
            HttpPut httpRequest = new HttpPut("http://" + mNameCardServer + "/list");
            httpRequest.setEntity(entity);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                string = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final org.apache.http.ParseException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 好友名称列表解析显示
     * 
     * @param String
     *            result
     */
    public void parseFriendList(String result) {
        // Empty input does nothing and leaves the views as they were.
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray array = null;
                if (json.has("list")) {
                    array = json.getJSONArray("list");
                }
                // A list array, even an empty one, replaces both the shown list and the selection;
                // a reply without list keeps the previous entries, and 102 or 103 is chosen from
                // them.
                if (array != null) {
                    mFriendList.clear();
                    mFriendListSelected.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject friend = (JSONObject) array.get(i);
                        FriendsListAdapter.Friend friendObject = new FriendsListAdapter.Friend();
                        friendObject.userId = friend.getString("userId");
                        // 将从网络获取到的string进行base64解码

                        friendObject.userName = EncodingUtils.getString(Base64.decode(friend.getString("userName"), 2),
                                "UTF-8");
                        // Every user found starts checked and selected, so pressing send without
                        // touching the list sends to all of them.
                        friendObject.mChecked = true;
                        mFriendList.add(friendObject);
                        mFriendListSelected.put(friendObject.userId, friendObject);
                    }
                    mFriendListAdapter.notifyDataSetChanged();
                }

                if (mFriendList.size() > 0) {
                    Message message = new Message();
                    message.what = 102;
                    // Results appear two seconds later through the handler, with the match sound;
                    // a second result inside that window queues its own message as well.
                    mHandler.sendMessageDelayed(message, 2000);
                    //显示好友列表
                } else {
                    //2秒后显示没有摇到
                    Message message = new Message();
                    message.what = 103;
                    mHandler.sendMessageDelayed(message, 2000);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background ping loop that sleeps five seconds before each doServicePing, so the first ping
     * comes five seconds after start; any exception, including an interruption, ends the loop
     * until a shake starts a new thread.
     */
    private class PostThread extends Thread {

        private boolean initialize() {

            return true;
        }

        public PostThread() {
        }

        public void run() {

            try {
                while (mDoServicePing) {
                    sleep(5000);
                    doServicePing();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 每5秒发送原地等待Ping服务
     */
    public void doServicePing() {
        // Runs on PostThread; until handleLocation has stored a server and a geohash, each call
        // returns immediately.
        if (mNameCardServer == null) {
            return;
        }

        try {
            if (mGeoHash == null) {
                return;
            }
            ArrayList<NameValuePair> mPingParameters = new ArrayList<NameValuePair>();
            mPingParameters.add(new BasicNameValuePair("GEOHASHID", mGeoHash));
            mPingParameters.add(new BasicNameValuePair("USERID", mUserID));
            mPingParameters.add(new BasicNameValuePair("CHANNELMASK", "BHJL"));
            StringBuffer contactname = new StringBuffer();
            // Under policy 3 the advertised name is prefixed with the get_available string, and
            // the Base64 form of exactly this text is both sent and hashed.
            if (mSharePolicy == 3) {
                contactname.append(getString(R.string.get_available)).append(mHostName);
            } else {
                contactname.append(mHostName);
            }

            // base64 编码
            mPingParameters.add(new BasicNameValuePair("username", Base64.encodeToString(contactname.toString().getBytes(),
                    2)));

            // While the countdown is positive, a second CHANNELMASK pair with SHAKE follows BHJL
            // in the same form. Example: after a shake sets it to 3, the next three such pings
            // carry both values and the fourth carries only BHJL.
            if (iChannelMaskForPing > 0) {
                // 摇一摇业务
                mPingParameters.add(new BasicNameValuePair("CHANNELMASK", SHAKECHANNELMASKNAME));
                iChannelMaskForPing--;
            }

            StringBuffer validCodeForHash = new StringBuffer();
            validCodeForHash.append(mGeoHash);
            validCodeForHash.append(mUserID);

            // param username
            validCodeForHash.append(Base64.encodeToString(contactname.toString().getBytes(), 2));

            // The hash covers the geohash, user id and Base64 user name, then the passcode suffix;
            // CHANNELMASK is not included.
            String validCode = StringUtil.md5ToHex(validCodeForHash + mAppendingHashCode);
            mPingParameters.add(new BasicNameValuePair("VALIDCODE", validCode));

            HttpEntity entity = new UrlEncodedFormEntity(mPingParameters, "UTF-8");

            HttpPut httpRequest = new HttpPut("http://" + mNameCardServer + "/ping");
            httpRequest.setEntity(entity);

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                // The body goes to mHandler, so getContactInfo runs on the UI thread; replies that
                // are not 200 are dropped.
                Message msg = mHandler.obtainMessage();
                msg.what = GET_CONTACT_INFO;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            // The client is shut down only after a request has completed; an exception thrown
            // before this point skips it.
            httpclient.getConnectionManager().shutdown();
        } catch (final UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (final ClientProtocolException e2) {
            e2.printStackTrace();
        } catch (final IOException e2) {
            e2.printStackTrace();
        } catch (final org.apache.http.ParseException e2) {
            e2.printStackTrace();
        }
    }

    public void showSendCardByMsg(Context context, int titleStringId, int setNameCard) {
        // Shows a translucent dialog with a fixed title and a cancel button that only dismisses
        // it.
        final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.yaoyiyao_warning);
        lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        Button cancelButton = (Button) lDialog.findViewById(R.id.send_bymsg_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        TextView tv_Title = (TextView) lDialog.findViewById(R.id.send_namecard_title);
        tv_Title.setText("请选择可连接的设备");
        lDialog.show();
    }

    public static boolean appStart(Context context) {
        // Static check using a fixed geohash and the shared user_id; it blocks on network I/O on
        // the calling thread, so it must not be called from the main thread.
        try {
            String geohash = "000000";
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
            String userId = preferenceUtil.get("user_id", String.class);
            if (StringUtil.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
                preferenceUtil.save("user_id", userId);
            }
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("GEOHASHID", geohash));
            parameters.add(new BasicNameValuePair("USERID", userId));
            String appendingHashCode = new String(VALID_HASH_PASSCODE.getBytes(), "UTF-8");
            String validCode = geohash + userId + appendingHashCode;
            String validCodeAfterMD5 = StringUtil.md5ToHex(validCode);
            parameters.add(new BasicNameValuePair("VALIDCODE", validCodeAfterMD5));
            HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
            HttpPut httpRequest =
                    new HttpPut(FIXED_URI_1);
            httpRequest.setEntity(entity);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            String result = null;
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
            // Returns true for a non-empty 200 body unless that body parses as JSON without
            // versionAndroid; a body that fails to parse also returns true, and
            // latest_version_schedule is written only together with latest_version.
            if (!StringUtil.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("versionAndroid")) {
                        String versionAndroid = json.getString("versionAndroid");
                        preferenceUtil.save("latest_version", versionAndroid);
                        if (json.has("scheduleAndroid")) {
                            String scheduleAndroid = json.getString("scheduleAndroid");
                            preferenceUtil.save("latest_version_schedule", scheduleAndroid);
                        }
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.fr_received:
            // Opens the received-card list, forwarding the action and group extras only when an
            // action exists.
            Intent intent = new Intent(this, ReceiveCardActivity.class);
            if (!StringUtil.isEmpty(mAction)) {
                intent.setAction(mAction);
                intent.putExtra("groupId", mGroupId);
                intent.putExtra("groupName", mGroupName);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.btn_yaoyiyao_send:
            // Send Card Action
            //隐藏按钮还是会可用的
            if (((mContactId == 0 || mContactId == -1L) && mMultiContactId == null)) {
            } else if (mFriendListSelected.size() == 0 && mMultiContactId != null) {
                // Sharing several cards requires at least one selected receiver.
                IphoneDialogUtil.showDialAlertMessageOK(mContext, 0, R.string.share_multicard_warnning, 0, true).show();
            } else {
                // Several cards go to every selected user; dontReply mirrors mShareNameCard, so it
                // is true only under policy 3.
                if (mMultiContactId != null && mFriendListSelected.size() > 0) {// 共享多张名片
                    String[] arrayReceivers = new String[mFriendListSelected.size()];
                    Set<String> userIdSet = mFriendListSelected.keySet();
                    Iterator<String> it = userIdSet.iterator();
                    int count = 0;
                    FriendsListAdapter.Friend friend;
                    while (it.hasNext()) {
                        String userId = it.next();
                        friend = mFriendListSelected.get(userId);
                        arrayReceivers[count++] = friend.userId;
                    }
                    boolean dontReply = false;
                    if (mShareNameCard) {
                        dontReply = true;
                    }
                    new SendCardTask(this, arrayReceivers, mMultiContactId, false, dontReply).execute();
                } else if (mFriendListSelected.size() == 0 && (mContactId != 0) && (mContactId != -1L)) {
                    // A single card with nobody selected opens the device-choice dialog instead of
                    // sending.
                    this.showSendCardByMsg(this, R.string.namecard_send_message, R.string.namecard_send_description);
                } else if (mFriendListSelected.size() == 0
                    && ((mContactId == 0) || (mContactId == -1L))) {
                    //隐藏按钮还是会可用的
                } else {
                    // Receivers are the keys of mFriendListSelected, which are the user ids put
                    // there by parseFriendList and onItemClick.
                    String[] arrayReceivers = new String[mFriendListSelected.size()];
                    Set<String> userIdSet = mFriendListSelected.keySet();
                    Iterator<String> it = userIdSet.iterator();
                    int count = 0;
                    String receiverId;
                    while (it.hasNext()) {
                        receiverId = it.next();
                        arrayReceivers[count++] = receiverId;
                    }
                    boolean dontReply = false;
                    if (mShareNameCard) {
                        dontReply = true;
                    }
                    new SendCardTask(this, arrayReceivers, new Long[] {
                        mContactId
                    }, false, dontReply).execute();
                }
            }
            break;
        case R.id.yaoyiyao_cancel:
            // Cancel and the back key both end the activity with a slide-right transition.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggles the row and keeps mFriendListSelected matching the checked flags, keyed by
        // userId; if two rows share a userId, both map to one selection entry.
        FriendsListAdapter.Friend friend = mFriendList.get(position);
        friend.mChecked = !friend.mChecked;
        if (friend.mChecked) {
            if (!mFriendListSelected.containsKey(friend.userId)) {
                mFriendListSelected.put(friend.userId, friend);
            }
        } else {
            if (mFriendListSelected.containsKey(friend.userId)) {
                mFriendListSelected.remove(friend.userId);
            }
        }
        mFriendListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String changeKey = key;
        // Reloads only the value for the key that changed.
        if (changeKey.equals("sharepolicy")) {
            mSharePolicy = mPreferenceUtil.get("sharepolicy", Integer.class);

        } else if (changeKey.equals("bitset")) {
            mNameCardNumber = mPreferenceUtil.get("bitset", String.class);
        } else if (changeKey.equals("hostname")) {
            mHostName = mPreferenceUtil.get("hostname", String.class);
        }
    }

    //handle softkey_back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the cancel button, so it gets the same finish and transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((Button) findViewById(R.id.yaoyiyao_cancel)).performClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When both the request and result codes are 2000, the current contact id is recorded on
        // DialerApp and the same code is passed up before finishing.
        if (requestCode == 2000 && resultCode == 2000) {
            ((DialerApp) getApplication()).mYaoyiyaoShare = true;
            ((DialerApp) getApplication()).mYaoyiyaoShareContactId = mContactId;
            setResult(2000);
            finish();
        }
    }

    public static void updateTwoSims(Context context) {
        // Static and blocking: on a 200 response it copies the download in 1 KB chunks into the
        // app-private file twosims.txt, which MODE_PRIVATE overwrites; other status codes leave
        // any existing file untouched.
        String address = "http://files.example/twosims.txt";
        URL url = null;
        HttpURLConnection conn;
        InputStream is = null;
        OutputStream os = null;
        try {
            url = new URL(address);
            conn =
                    (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // The output file is opened only after the input stream exists, so a failed
                // request creates no empty file.
                os = context.openFileOutput("twosims.txt", Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            // 读取后不删除
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The output stream is closed inside the input stream's cleanup; since it is opened
            // only after the input stream, a null input means neither stream was opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
