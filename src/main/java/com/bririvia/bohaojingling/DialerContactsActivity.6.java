package com.bririvia.bohaojingling;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.Http.GetMsgHttpReceiver;
import com.bririvia.bohaojingling.adapter.ContactInfoActionButtonsLayout;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.LocaleUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.ShakeListener;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.Mp3Player;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.bririvia.bohaojingling.widget.TextImageButton;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener,
        OnLongPressListener, KeyListener, ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
        DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {

    private ResultListManager mListManager = null;
    public ListStatus mListStatus;
    public PreferenceUtil mPreferenceUtil;
    private Context mContext;
    private ContactEntryAdapter mContactEntryAdapter;
    public boolean mIfShowPeopleNoPhone = true;
    /**
     * Value 0 turns the call-log tab on when the call log is shown, and any other value leaves it
     * off.
     */
    public int mBatchOperationType = 0;
    public boolean mDisplayCallLog;
    public CallLogAdapter mCallLogAdapter;
    public SendCardShakeListener mSendCardShaker;
    private int mCheckBoxStatus = 0;
    public PinyinSearch mPinyinSearch;
    public long mCloudGid;
    private BackgroundQueryHandler mBackgroundQueryHandler;

    public DialerMainGroup dmg;// view的左右滑动页面

    private Button mTabContactGroup;
    private TextImageButton mBtnSend;
    public boolean mIsKeyBoardLock = false;
    public boolean mIsKeyBoardLockOld;
    /**
     * Only values 1 and 2 trigger a contact query in freshContactsByStatus.
     */
    public int mSortByProperty = 0;

    public static enum ListStatus {
        ENUM_SHOW_CONTACT_INFO,
        ENUM_SHOW_GROUP_INFO,
        ENUM_SHOW_CALL_LOG,
        ENUM_SHOW_PICK_NAME,//选择联系人跳转到我们的通讯录来选择
        ENUM_SHOW_SEND_NAMECARD,//发名片
        ENUM_SHOW_BATCH_OPERATION,//群发
        ENUM_SHOW_CLOUD_CONTACT,
        ENUM_SHOW_CITY_GROUP,
        ENUM_SHOW_LAST_NAME_GROUP
    }

    public String lockPlayerId = "lock";
    public Mp3Player player;

    /**
     * The reply is delivered to mHandler as message 333. mCloudGid must already hold the target
     * group, and ids is sent as its JSON text.
     */
    public void inviteToGroup(JSONArray ids) {
        GetMsgHttpReceiver getMsg = new GetMsgHttpReceiver(mHandler.obtainMessage(333));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        params.add(new BasicNameValuePair("group_id", mCloudGid + ""));
        params.add(new BasicNameValuePair("number_list", ids.toString()));
        getMsg.mApi = "/api/contact/invite";
        getMsg.mParams = params;
        AsynHttpClient.getInstance(mContext).execCcHttp(getMsg);
    }


    private void initRootViewInKeyboard() {
        mMainTitle = findViewById(R.id.main_title);
        mKeypadVertContainer = findViewById(R.id.keypad_vert_container);
        mKeypadHoriContainer = findViewById(R.id.keypad_hori_container);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mShaker != null) {
            mShaker.resume();
        }
        if (mSendCardShaker != null) {
            // Send-card shaking is active only on page 2 and is paused on every other page.
            if (dmg.getCurrentPage() == 2) {
                mSendCardShaker.resume();
            } else {
                mSendCardShaker.pause();
            }
        }
        if (mPinyinSearch == null) {
            mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());
        }
        // The search filter is cleared on every resume except when coming back from contact
        // detail. The static flag is then reset, so the next resume clears it again.
        if (!isInContactDetail) {
            setFilterText("");
        }
        isInContactDetail = false;

        mIsKeyBoardLock = (Boolean) mPreferenceUtil.get("iskeyboardlock",
                Boolean.class);
        // Keeps the stored preference before the page check below overrides it. The override
        // forces the lock on for every page except page 1.
        mIsKeyBoardLockOld = mIsKeyBoardLock;
        // 仅当在拨号界面的时候有效
        mIsKeyBoardLock =  (dmg.getCurrentPage() != 1)  ||  mIsKeyBoardLock;
        if (dmg.getCurrentPage()== 2 && mFunctionFrag != null) {
            mFunctionFrag.refreshRight();
        }
        if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
            freshContactsByStatus();
        }
        String ami = PreferenceUtil.getInstance(this).getString("sms_recive","");
        // The flag is deleted after one refresh so that a later resume does not refresh the SMS
        // list again.
        if (ami.equals("receive")) {//收到短信,刷新短信列表
            freshContactsByStatus();
            refreshNumber();
            PreferenceUtil.getInstance(this).delete("sms_recive");
        }

        // Runs only while isOnCreating is false, and the flag is set right after, so it runs once.
        // mStartTime is expected to hold a start timestamp and is turned into elapsed milliseconds
        // here. For example, a start at 10000 and a resume at 13000 gives 3000, which is over 2500
        // and gets reported.
        if (!isOnCreating) {
            mStartTime = System.currentTimeMillis() - mStartTime;
            if (mStartTime > 2500) {
                MobclickAgent.reportError(this, "start_time: " + mStartTime);
                Log.d("test_tag", "Start time : " + mStartTime);
            }

        }
        isOnCreating = true;

        // Both flags default to true, so a missing key shows nothing. Only an explicit false
        // triggers each prompt.
        boolean moveToCloud = mPreferenceUtil.getBoolean("move_to_cloud_v1", true);
        if (!moveToCloud) {
            showSlipKey();
        }

        boolean slipKey = mPreferenceUtil.getBoolean("slip_key_v1", true);
        if (!slipKey) {
            showSwitchGroup();
        }
        // update status with the current location
        int check = mPreferenceUtil.getInt("my_status_check", -1);
        // The location is fetched and sent as the status only when the stored check value is 5. A
        // missing key reads as -1.
        if (check == 5) {
            updataLocation();
        }
    }


    private LocaleUtil mLocationUtil;
    private String newAddress;
    private void updataLocation() {
        mLocationUtil = new LocaleUtil(this);
        mLocationUtil.requestLocation();
        final Client client = Client.getInstance(this);
        mLocationUtil.setListener(new LocaleUtil.LocationStatus() {
            @Override
            public void onLocated(BDLocation location) {
                newAddress = location.getAddrStr();
                if (!StringUtil.isEmpty(newAddress)) {
                    // Locating stops after the first non-empty address, so only one status update
                    // is sent. Empty addresses leave the listener waiting.
                    mLocationUtil.destoryLocation();
                    JSONObject msg = new JSONObject();
                    JSONObject msgBody = new JSONObject();
                    try {
                        // The address is sent with a "3" prefix in the Status field.
                        msgBody.put("Status", "3" + newAddress) ;
                        msgBody.put("StatusUrl","");
                        msg.put("sid", client.mSid);
                        msg.put("method", "Sys.User/SetStatus");
                        msg.put("body", msgBody);
                    } catch (JSONException e) {
                        Log.e("DialerContactsActivity", "JSONException: ", e);
                    }
                    //发送状态
                    MyStateActivity.SetStatusMsg setStatusMsg = new MyStateActivity.SetStatusMsg(DialerContactsActivity.this,
                            mHandler.obtainMessage(18));
                    setStatusMsg.mContent = msg;
                    AsynHttpClient.getInstance(DialerContactsActivity.this).executeHttpPut(setStatusMsg);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mShaker != null) {
            mShaker.pause();
        }

        if (mSendCardShaker != null) {
            mSendCardShaker.pause();
        }

        // The cloud-contact listener is unregistered only if the user is logged in when the
        // activity pauses.
        if (LocalLogin.getInstance().isLogedin()) {
            mPreferenceUtil
                    .unregisterCloudContactListener(this);
        }
    }

    public void freshContactsByStatus() {
        // The list manager is created lazily from the launching intent, so callers do not need to
        // create it first.
        if (mListManager == null)
            initListManager(getIntent());
        // Any running search is cancelled before the list is switched, so stale results from the
        // previous mode are dropped.
        mListManager.cancelSearch();
        switch (mListStatus) {
            case ENUM_SHOW_CONTACT_INFO:
                // Value 1 sorts by sort_key, and value 2 sorts by contact count and then sort_key.
                // Any other value, including the default 0, runs no query but still sets list flag
                // 1.
                if (mSortByProperty == 1) {
                    mBackgroundQueryHandler.startQuery(
                            300,
                            null,
                            ContactsContract.Contacts.CONTENT_URI,
                            ContactsDBReader.CONTACTS_SUMMARY_PROJECTION,
                            mIfShowPeopleNoPhone ? null : "has_phone_number=1",
                            null,
                            " sort_key ASC");
                } else if (mSortByProperty == 2) {
                    mBackgroundQueryHandler.startQuery(
                            300,
                            null,
                            ContactsContract.Contacts.CONTENT_URI,
                            ContactsDBReader.CONTACTS_SUMMARY_PROJECTION,
                            mIfShowPeopleNoPhone ? null : "has_phone_number=1",
                            null,
                            "times_contacted DESC, sort_key ASC");
                }
                mListManager.setListFlag(1);
                break;
            case ENUM_SHOW_GROUP_INFO:
                mListManager.setListFlag(3);
                setGroupInfo();
                break;
            case ENUM_SHOW_CALL_LOG:
                mDisplayCallLog = true;

                final String filterText = getFilterText();
                if (StringUtil.isEmpty(filterText)) {
                    mListManager.setListFlag(2);
                    mListManager.onRefresh("", mIfShowPeopleNoPhone);
                    // Tab changes go through runOnUiThread so that this method can also be called
                    // from a background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBatchOperationType == 0) {
                                toggleTabCallLog(true);
                            } else {
                                toggleTabCallLog(false);
                            }
                        }
                    });
                } else {//当前滑动到通话记录界面后,滑动到通讯录界面,
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTabContactGroup.setText(getString(R.string.label_group_name_spinner,
                                    getString(R.string.allcontacts_displayname)));
                            toggleTabCallLog(false);
                        }
                    });
                    mListManager.setListFlag(1);
                    mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
                    mContactEntryAdapter.setCurrentSearchText(filterText);
                    if (mListManager != null) {
                        mListManager.onRefresh(filterText, mIfShowPeopleNoPhone);
                    }
                }

                break;
            case ENUM_SHOW_PICK_NAME:
                setAddContactAble(false);
                mContactEntryAdapter.setIfCheckBoxShow(true);
                mContactEntryAdapter.notifyDataSetChanged();
                break;
            case ENUM_SHOW_SEND_NAMECARD:
                setAddContactAble(false);
                // Keeps only the lowest bit of mCheckBoxStatus, and the send button restarts at a
                // count of 0.
                mCheckBoxStatus &= 1;
                mBtnSend.setText(getString(R.string.setting_contactitemadapter_send, 0));
                mContactEntryAdapter.setIfCheckBoxShow(true);
                mContactEntryAdapter.notifyDataSetChanged();
                break;
            case ENUM_SHOW_BATCH_OPERATION:
                mBackgroundQueryHandler.startQuery(300,
                        null, ContactsContract.Contacts.CONTENT_URI,
                        ContactsDBReader.CONTACTS_SUMMARY_PROJECTION,
                        mIfShowPeopleNoPhone ? null : "has_phone_number=1",
                        null, " sort_key ASC");
                break;
            case ENUM_SHOW_CITY_GROUP:
                showCityGroup();
                break;
            case ENUM_SHOW_LAST_NAME_GROUP:
                showLastNameGroup();
                break;
            default:
                break;
        }
        isRefreshable();
    }

    /**
     * Does the same as the call-log branch of freshContactsByStatus. In every other status it only
     * cancels the running search.
     */
    private void freshCallLogByStatus() {
        if (mListManager == null)
            initListManager(getIntent());
        mListManager.cancelSearch();
        switch (mListStatus) {
            case ENUM_SHOW_CALL_LOG:
                mDisplayCallLog = true;

                final String filterText = getFilterText();
                if (StringUtil.isEmpty(filterText)) {
                    mListManager.setListFlag(2);
                    mListManager.onRefresh("", mIfShowPeopleNoPhone);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBatchOperationType == 0) {
                                toggleTabCallLog(true);
                            } else {
                                toggleTabCallLog(false);
                            }
                        }
                    });
                } else {//当前滑动到通话记录界面后,滑动到通讯录界面,
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTabContactGroup.setText(getString(R.string.label_group_name_spinner,
                                    getString(R.string.allcontacts_displayname)));
                            toggleTabCallLog(false);
                        }
                    });
                    mListManager.setListFlag(1);
                    mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
                    mContactEntryAdapter.setCurrentSearchText(filterText);
                    if (mListManager != null) {
                        mListManager.onRefresh(filterText, mIfShowPeopleNoPhone);
                    }
                }
                break;


            default:
                break;
        }
    }


    /**
     * The map is read on the calling thread and applied on mHandler. Both adapters must exist, and
     * only the list currently shown is notified.
     */
    private void freshCloudUserList() {
        final HashMap<Long, Integer> contactId2DistStatus = (HashMap<Long, Integer>) mPreferenceUtil
                .getCloudContact("contact_id_2_dist_status");
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mContactEntryAdapter != null && mCallLogAdapter != null) {
                    mContactEntryAdapter.setCloudUserData(contactId2DistStatus);
                    mCallLogAdapter.setCloudUserData(contactId2DistStatus);
                    if (!mDisplayCallLog) {
                        mContactEntryAdapter.notifyDataSetChanged();
                    } else {
                        mCallLogAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e("DialerContactsActivity", "ContactAdapter null or CallLogAdapter null...");
                }
            }
        });
    }

    /**
     * Static, so the flag is shared by every instance of this activity.
     */
    public static boolean isInContactDetail = false;
    public SkinCommonData mSkinCommon;
    private Handler mHandler;
    private ContactInfoActionButtonsLayout mMainLayout;// 拨号界面父view
    private View mMainTitle;
    private View mKeypadVertContainer;
    private boolean mKeypadAtRight = true;
    private View mKeypadHoriContainer;
    private FunctionFragment mFunctionFrag;
    private boolean isOnCreating = false;


    private void setupShakeListener() {
        // The listener is rebuilt when it has no sensor manager, so a listener with no sensor
        // available can be retried on a later call.
        if (mShaker == null || mShaker.mSensorMgr == null) {// 当没有加速度的时候，服务设置该监听失败
            // If the constructor throws UnsupportedOperationException, the exception is swallowed
            // and mShaker keeps its previous value, so shaking cannot move the keypad.
            try {
                mShaker = new ShakeListener(this);
                mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

                    @Override
                    public void onShake(float x, float y, float z) {
                        // Shakes are ignored unless mKeyboardOri is 1.
                        if (mKeyboardOri != 1) {
                            return;
                        }
                        if (mIsKeyBoardLock) {// 屏幕锁定不处理
                            return;
                        }
                        // only a shake towards the keypad's side moves it
                        if (x > 0 && !mKeypadAtRight) {
                            return;
                        } else if (x < 0 && mKeypadAtRight) {
                            return;
                        }
                        // The in-progress flags stop a second shake from starting a swap in the
                        // same direction before the delayed reorder clears them.
                        if (mKeypadAtRight && !isLeftAnimation) {
                            exchangeViewToLeft();
                        } else if (!mKeypadAtRight && !isRightAnimation) {
                            exchangeViewToRight();
                        }
                    }
                });
            } catch (UnsupportedOperationException howcouldyou) {

            }
        }
    }

    private ShakeListener mShaker;

    private void setupSendCardShakeListener() {
        if (mSendCardShaker == null) {
            mSendCardShaker = new SendCardShakeListener(this);
            mSendCardShaker.setOnShakeListener(new SendCardShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if (mFunctionFrag != null) {
                        mFunctionFrag.setYaoYiYao();
                    }
                }
            });
            // Starts paused. onResume resumes it only when page 2 is showing, and onPause always
            // pauses it.
            mSendCardShaker.pause();
        }
    }

    /**
     * Volatile so that the shake callback sees the flag once the delayed runnable on mHandler
     * clears it.
     */
    private volatile boolean isRightAnimation;

    /**
     * Child 1 slides left by its own left offset to x=0, while child 0 is laid out at the right
     * edge when the animation starts.
     */
    public void exchangeViewToLeft() {
        isLeftAnimation = true;
        final View v = mMainLayout.getChildAt(0);
        final ViewGroup v2 = (ViewGroup) mMainLayout.getChildAt(1);
        TranslateAnimation ta = new TranslateAnimation(0, 0 - v2.getLeft(),
                0, 0);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v.layout(mMainLayout.getWidth() - v.getWidth(), 0,
                        mMainLayout.getWidth(), v.getHeight());
                if (mSkinCommon != null) {
                    playPhone(player,mSkinCommon.def_lock,lockPlayerId,mSkinCommon.lock);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v2.clearAnimation();
                v2.layout(0, 0, v2.getWidth(), v2.getHeight());
            }
        });
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setDuration(200);
        v2.startAnimation(ta);
        // The 300 ms delay is longer than the 200 ms animation, so the children are reordered and
        // the side is saved only after the animation has ended.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the keypad already moved away from the right, nothing is reordered or saved.
                if (!mKeypadAtRight) {
                    return;
                }
                // Receives the side the keypad is about to move to, because mKeypadAtRight is
                // flipped only afterwards.
                controlDisplayImageButtonForT9OrAllwords(!mKeypadAtRight);
                mMainLayout.removeView(v);
                mMainLayout.addView(v);
                mKeypadAtRight = !mKeypadAtRight;
                mPreferenceUtil
                        .save("keypad_at_right", mKeypadAtRight);
                isLeftAnimation = false;
                destroryDrawingCache(v2);
                System.gc();
            }
        }, 300);
    }

    /**
     * Recurses through the whole view tree, so the recursion depth equals how deeply the views are
     * nested.
     */
    public void destroryDrawingCache(ViewGroup vg) {
        vg.destroyDrawingCache();
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                destroryDrawingCache((ViewGroup) v);
            } else {
                v.destroyDrawingCache();
            }
        }
    }

    public void exchangeViewToRight() {
        isRightAnimation = true;
        final ViewGroup v = (ViewGroup) mMainLayout.getChildAt(0);
        final View v2 = mMainLayout.getChildAt(1);
        TranslateAnimation ta = new TranslateAnimation(0, v2.getWidth(), 0, 0);
        // On API level 19 the child order is not changed before the animation.
        if (android.os.Build.VERSION.SDK_INT != 19) {
            mMainLayout.bringChildToFront(v);
        }
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v2.layout(0, 0, v2.getWidth(), v2.getHeight());
                if (mSkinCommon != null) {
                    playPhone(player,mSkinCommon.def_lock,lockPlayerId,mSkinCommon.lock);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                v.layout(mMainLayout.getWidth() - v.getWidth(), 0,
                        mMainLayout.getWidth(), v.getHeight());
            }
        });
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setDuration(200);
        v.startAnimation(ta);
        // Same sequence as the left swap, mirrored. The moved child goes back to index 0 so the
        // child order matches the new side.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mKeypadAtRight) {
                    return;
                }
                controlDisplayImageButtonForT9OrAllwords(!mKeypadAtRight);
                mMainLayout.removeView(v2);
                mMainLayout.addView(v2, 0);
                mKeypadAtRight = !mKeypadAtRight;
                mPreferenceUtil
                        .save("keypad_at_right", mKeypadAtRight);
                isRightAnimation = false;
                destroryDrawingCache(v);
                System.gc();
            }
        }, 300);
    }

    private volatile boolean isLeftAnimation;



    public int mKeyboardOri = 0;

    private long mStartTime = 0;
}
