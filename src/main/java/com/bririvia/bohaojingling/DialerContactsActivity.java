package com.bririvia.bohaojingling;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.adapter.ContactInfoActionButtonsLayout;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.ContactPhoneEntryAdapter;
import com.bririvia.bohaojingling.list.GroupAdapter;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("unused")
public class DialerContactsActivity extends FragmentActivity implements
        View.OnClickListener, View.OnLongClickListener, View.OnKeyListener,
        OnLongPressListener, KeyListener, ServiceConnection,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
        DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {

    static final String TAG = "DialerContactsActivity";
    private static final boolean D = false;
    public static final boolean STARTUP_TRACE = false;
    public static final String BATCH_OPERATION_DELETE_CALL_LOG = "batch_operation_delete_calllog";
    public static final String DATA = "DATA";
    public static final int MSG_ADD_CONTACTS = 7;
    private static final int MSG_CONTACT_ADDLIST = 3002;
    private static final int MSG_CONTACT_APPEND_LIST = 3003;
    private static final int MSG_CONTACT_GETLIST = 3000;
    private static final int MSG_EXIT_GROUP = 6;
    public static final int MSG_GET_GROUP = 4;
    public static final int MSG_GET_GROUP_ID_LIST = 5;
    private static final int MSG_MULTI_CALL_ADD_CONTACTS = 3004;
    private static final int MSG_REMOVE_GROUP = 3;
    /**
     * Group membership rows keep the group row id in data1, so the single argument binds a group
     * id.
     */
    public static final String RAW_CONTACTS_WHERE = "data1=? and mimetype='vnd.android.cursor.item/group_membership'";
    private static final int REQ_CITY_GROUP = 3002;
    private static final int REQ_CLOUD_ACTIVE = 36865;
    private static final int REQ_GROUP_LAST_NAME = 3001;
    private static final int REQ_ORDER_CONTACT = 3000;
    /**
     * Column order matters to anything reading these rows by index: raw contact id, contact id,
     * then data1.
     */
    public static final String[] RAW_PROJECTION = {"raw_contact_id", "contact_id", "data1"};
    /**
     * This field is static, so the selected cloud group is shared by every instance of this
     * activity.
     */
    public static CloudGroup selectedGroup = null;
	public RelativeLayout mContainer_help;
	public ImageView mHelpSlipKey;
	public ImageView mHelpSwitchGroup;
	public ImageView mHelpMoveToCloud;
	public static boolean isInContactDetail=false;
    DialerApp mDialerApp;
    public Mp3Player player;
    public SendCardShakeListener mSendCardShaker;
    public TextView mListTitle;
    private TextView mTvListName;
    public ImageView mSettingBtn;
    public ImageView mIvShowAddBtn;
    public String mPhoneNum;
    public TextView mAddContact;
    private LinearLayout mTabContainer;
    private Button mTabCallLog;
    private Button mTabContactGroup;
    private Button mBtnSelectGroup;
    private TextImageButton mBtnSend;
    private TextImageButton mBtnCancel;
    private RelativeLayout mTitleBarNormalMode;
    private RelativeLayout mTitleBarSelectMode;
    private View mMainTitle;
    private View mMainView;
    private LinearLayout mContainerFenZu;
    private ContactInfoActionButtonsLayout mMainLayout;
    /**
     * sCloudSearch holds one of the three CLOUD_SEARCH_ states. Because it is static, that state
     * survives this activity being recreated.
     */
    public static final int CLOUD_SEARCH_IDLE = 100;
    public static final int CLOUD_SEARCH_PENDING_SEND = 101;
    public static final int CLOUD_SEARCH_SEND_OUT = 102;
    public static final int CLOUD_SEARCH_MSG = 200;
	public static int sCloudSearch = CLOUD_SEARCH_IDLE;
    public Button mTabSelectAll;
    public TextImageButton mExitCloud;

    private LayoutInflater mLayoutInflater;
    /**
     * Static reference to the current instance. It is shared process-wide, not per activity.
     */
    static private DialerContactsActivity sInstance = null;

    /* 通用数据结构 */
    public enum ListStatus {
        ENUM_SHOW_CONTACT_INFO, // 显示通讯录列表
        ENUM_SHOW_GROUP_INFO, // 显示群组列表
        ENUM_SHOW_CALL_LOG, // 显示通话记录
        ENUM_SHOW_PICK_NAME, // 显示选择姓名的列表
        ENUM_SHOW_SEND_NAMECARD, // 发送名片列表
        ENUM_SHOW_BATCH_OPERATION, // 批量操作列表
        ENUM_SHOW_CLOUD_CONTACT, // 云联系人列表
        ENUM_SHOW_CITY_GROUP, // 城市分组
		ENUM_SHOW_LAST_NAME_GROUP
    };

    public ListStatus mListStatus;
    public ListStatus mOldListStatus;
    private int mShowContent; // 显示何种内容
    public boolean mShowTimesContacted; // 显示通讯录联系次数

    public int mSortByProperty = 0; // 排序方式
    public static final String CURRENT_GROUP_ID = "current_group_id";
    public static final String CURRENT_ACTIVITY = "current_activity";
    public static final String CURRENT_LENGTH = "current_length";
    public static final String SELECT_LENGTH = "length";
    private AmazingListView mContactsListView;// 通讯录联系人显示列表
    private ContactEntryAdapter mContactEntryAdapter;
    private ContactPhoneEntryAdapter mContactPhoneEntryAdapter;
    private CloudContactAdapter mCloudContactAdapter;
    public CallLogAdapter mCallLogAdapter;
    private CallLogObserver mCallLogObserver;
    public boolean mDisplayCallLog; // 当前通话记录界面是否显示
    public boolean mIfBatchOperation = false;// 是否进入批量操作状态
    public boolean mIfShowPeopleNoPhone = true;// 在批量操作模式下，是够显示没有电话的联系人
    public int mBatchOperationType = 0;// 批量操作的类型
    private boolean mIsDisplayUnderPanel = true;// 是否显示下接面板
    public boolean mIfDisplayCheckBox = false;// 是否显示CheckBox多选框
    private int mCheckBoxStatus = 0;// checkbox选择状态
    public boolean mIsKeyBoardLock = false;// 是否键盘锁
    public boolean mIsKeyBoardLockOld = false;// 旧键盘锁
    private int mKeyboardThemeColor = 0;// 拨号键盘主题色
    private long mStartTime = 0;
    public long mSelectedContactId = 0L;
    private ArrayList<Long> mSelectedListContactId;
    public int mFontSizeValue;
    private ArrayList<Long> mAllContactId = new ArrayList<Long>();
    public ArrayList<Integer> mAllContactIdByTime;
    public boolean mPopupWindowShow = false;
    public boolean mLongClickDial = false;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    boolean mFirstEnter = false;
    public ArrayList<GroupAdapter.GroupItem> datas = new ArrayList<GroupAdapter.GroupItem>();
    /**
     * Entry i holds the player id for digit key i, so the array must keep exactly ten entries in
     * digit order.
     */
    public String[] t9PlayerIds = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9"};
    public String abcPlayerIds = "abcdefghigklmnopqrstuvwxyz";
    public String abcPlayerSameId = "zm";
    public String starPlayerId = "star";
    public String poundPlayerId = "pound";
    public String ussdPlayerId = "ussd";
    public String lockPlayerId = "lock";
    public String tockPlayerId = "tock";
    private int mPushCode;

    private String mAction;
    private String targetUrl;
    private String quickDialNumber;
    private String quickDialKey;
    private boolean firstAlert;
    private boolean firstToGetStatus;
    private String alertPushTitle;
    private String alertPushDesc;
    private String urlPushTitle;
    private String urlPushDesc;
    private static final int PICK_RING = 3125;
    private Uri mCustomRingtone;
    private int mIsHaveTone;
    public boolean isSettingFlag = false;
    public TextWatcher mTextWatcher = null;
    public TextWatcher mTextWatcherQwerty = null;
    public int mKeyboardOri = 0;
    public SkinHorizData mHorizSkin;
    public SkinVertyData mVertySkin;
    private boolean mKeypadAtRight = true;
    public SkinCommonData mSkinCommon;
    public PreferenceUtil mPreferenceUtil;
    public KeyboardHoriFrag mKeyboardHoriFrag;
    public KeyboardVertFrag mKeyboardVertFrag;
    private View mKeypadHoriContainer;
    private View mKeypadVertContainer;
    private boolean isOnCreating = false;
    public String mInputTextT9;
    public String mInputTextQwerty;
    public GroupAdapter shurenquanAdapter;

    Drawable checkIconOff;
    Drawable checkIconOn;
    public DialerMainGroup dmg;
    private String group_id;
    private GradientDrawable horizonShadow;
    private View horizonShadowView;
    private GradientDrawable leftShadow;
    private View leftShadowView;
    private GradientDrawable rightShadow;
    private View rightShadowView;
    private ArrayList<Integer> ht9keys;
    private ArrayList<Integer> vt9keys;
    private int index;
    private String inviteCode;
    /**
     * These flags are volatile so changes are seen across threads without locking.
     */
    private volatile boolean isLeftAnimation;
    private volatile boolean isRightAnimation;
    private PopupWindow mAddContactsWin;
    private PopupWindow mOrderContactsWin;
    private PopupWindow mPopCalllog;
    private PopupWindow mPopupWindow;
    private ProgressDialog mBlackProgressDlg;
    private ProgressDialog mProgressWaitDlg;
    private Dialog mProgressWait;
    ProgressDialog pDialog;
    private HashSet<Long> mCityGroupContactId;
    private HashSet<Long> mLastNameContactId;
    private ProgressBar mCloudContactWaiting;
    private CloudFragement mCloudFragement;
    public long mCloudGid;
    private Context mContext;
    private boolean mDTMFToneEnabled;
    BatchOperation.DeleteTask mDeleteTask;
    private FunctionFragment mFunctionFrag;
    private Long mGroupID;
    private GroupAdapter.GroupItem mGroupToChat;
    private GroupAdapter.GroupItem mGroupToRemove;
    private Handler mHandler;
    private ImageView mIvCloud;
    private float mListDownY;
    private LocaleUtil mLocationUtil;
    Messenger mMessenger;
    public PinyinSearch mPinyinSearch;
    private String mSelectGroupName;
    private ShakeListener mShaker;
    private TextView mainTitle;
    private String newAddress;
    private String status;
    private VelocityTracker vt;
    private boolean mDirection = false;
    private ArrayList<Integer> mViewAbcMap = null;
    private boolean mSearchContactServiceConnected = false;
    private ResultListManager mListManager = null;

    /**
     * Serializable, so instances can travel in intents and bundles. Every field must stay
     * serializable.
     */
    public static class CloudGroup implements Serializable {
        public long groupId;
        public String groupName;
        public int isCreator;
        public int position;
        public long creator_uid;
        public long updateTime;
        public int groupType;
        public int memberCount;
        public int contactCount;
        public String verifyCode;
        public String groupDesc;

        @Override
        public String toString() {
            // Only the id and name are printed. The other fields are left out of log output.
            return "[" + groupId + ", " + groupName + "]";
        }
    };

    /**
     * Both tab handlers share this switch-to-call-log sequence. The guards run in order: an active
     * checkbox selection, then a batch operation without bit 0x10, then non-empty filter text.
     * Each guard stops the switch, and only the first two clear mDisplayCallLog.
     */
    private View.OnClickListener mLeftListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_call_log:
                    // Cloud contact mode is left first, so that the status set further down is not
                    // overwritten by cloudContactBack().
                    if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT)
                        cloudContactBack();
                    dmg.setCanLeft(true);
                    dmg.setSelect(1, true);
                    toggleTabCallLog(false);
                    // Any non-zero checkbox state means a selection is in progress, so the list is
                    // kept.
                    if (mCheckBoxStatus != 0) {
                        mDisplayCallLog = false;
                        break;
                    } else if ((mBatchOperationType & 0x10) == 0
                            && mBatchOperationType != 0) {
                        mDisplayCallLog = false;
                        break;
                    } else {
                        String tempStr = getFilterText();
                        if (!StringUtil.isEmpty(tempStr)) {
                            break;
                        }
                    }
                    // The batch mode is quit before the status changes, so the refresh draws the
                    // call log without checkboxes.
                    quitBatchOperation(false);

                    mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
                    freshContactsByStatus();
                    // This test reads mBatchOperationType after quitBatchOperation(false) has run.
                    // Type 4 is the batch type used on the call log.
                    if ((mBatchOperationType & 0x10) != 0) {
                        enterBatchOperation(4, false);
                    }
                    mDisplayCallLog = true;
                    break;

                case R.id.tab_contact_group:
                case R.id.next_action:
                    fenZuPopupWindow();
                    break;

                case R.id.mainactivity_cloud_back:
                    cloudContactBack();
                    break;

                case R.id.select_all:
                    // Only the element type is unchecked here. The adapter must return an
                    // ArrayList, or the cast throws ClassCastException.
                    mSelectedListContactId = (ArrayList<Long>) mContactEntryAdapter
                            .getChangeContentId();
                    if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
                        mCallLogAdapter.selectAllCallLog(mListManager
                                .getCallLogList().getAllCallLogId());
                    } else if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
                        mContactPhoneEntryAdapter.selectAllPhoneNum();
                    }
                    else {
                    	mContactEntryAdapter.selectAllContacts(mSelectedListContactId);
                    }
                    // Message 12 is posted on every select-all path, after the adapter has marked
                    // its items.
                    sendMessageToHandler(12);
                    break;
                case R.id.cloud_group_active:
                	// The tag must be an Integer holding a string resource id. A null tag throws
                	// NullPointerException when it is unboxed for the comparisons below.
                	Integer footBtnTag = (Integer) v.getTag();
                	if (footBtnTag == R.string.active_tongxingzheng) {
                		Intent intentTongxing = new Intent(DialerContactsActivity.this, Tongxingzheng.class);
                		startActivityForResult(intentTongxing, REQ_CLOUD_ACTIVE);
                		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	} else if (footBtnTag == R.string.cloud_group_more) {
                        Intent intentAction = new Intent(DialerContactsActivity.this, MoreGroupOperationActivity.class);
                        intentAction.setAction("com.bririvia.bohaojingling.action_intent_more_group");
                        // Results for this request come back under request code 1001, which is not
                        // one of the REQ_ constants.
                        startActivityForResult(intentAction, 1001);
                    } else if (footBtnTag == R.string.get_grouplist_error) {
                        CloudGroupListCenter.getInstance(DialerContactsActivity.this).getCloudGroupList(DialerContactsActivity.this);
                    }
                	break;
                default:
                    break;
            }
        }
    };
    private boolean mFirstQuery = true;
    /**
     * Every broadcast this receiver gets triggers a full refresh for the current status. The
     * intent contents are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
           freshContactsByStatus();
        }
    };

    private View.OnClickListener topListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_call_log:
                    // On the first tap the list switches to the call log. A tap while the call log
                    // is already shown opens its menu instead.
                    if (!mDisplayCallLog) {
                        if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT)
                            cloudContactBack();
                        // The group selection is cleared before the guards below, so it stays
                        // cleared even when a guard keeps the current list.
                        if (mLastNameContactId != null) {
                            mLastNameContactId.clear();
                        }
                        if (mCityGroupContactId != null) {
                            mCityGroupContactId.clear();
                        }
                        // 切换到通话记录时清除分组选择
                        mGroupID = -101L;
                        // The stored group keys are deleted first. Then group_selected_group is
                        // saved again, so it ends up holding the same label shown on the button.
                        PreferenceUtil.getInstance(DialerContactsActivity.this).delete("group_selected_name");
                        PreferenceUtil.getInstance(DialerContactsActivity.this).delete("group_selected_city");
                        PreferenceUtil.getInstance(DialerContactsActivity.this).delete("group_mode");
                        PreferenceUtil.getInstance(DialerContactsActivity.this).delete("group_selected_group");
                        mBtnSelectGroup.setText("\u5168\u90e8\u8054\u7cfb\u4eba");
                        mSelectGroupName = "\u5168\u90e8\u8054\u7cfb\u4eba";
                        PreferenceUtil.getInstance(DialerContactsActivity.this)
                                .save("group_selected_group", "\u5168\u90e8\u8054\u7cfb\u4eba");
                        dmg.setCanLeft(true);
                        dmg.setSelect(1, true);
                        toggleTabCallLog(false);
                        if (mCheckBoxStatus != 0) {
                            mDisplayCallLog = false;
                            break;
                        } else if ((mBatchOperationType & 0x10) == 0
                                && mBatchOperationType != 0) {
                            mDisplayCallLog = false;
                            break;
                        } else {
                            String tempStr = getFilterText();
                            if (!StringUtil.isEmpty(tempStr)) {
                                break;
                            }
                        }
                        quitBatchOperation(false);

                        mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
                        freshContactsByStatus();
                        if ((mBatchOperationType & 0x10) != 0) {
                            enterBatchOperation(4, false);
                        }
                        mDisplayCallLog = true;
                        break;
                    }
                    // 已在通话记录界面时弹出通话记录菜单
                    if (TextUtils.isEmpty(getFilterText())) {
                        popupWindowCallLog();
                    }
                    break;

                case R.id.tab_contact_group:
                    // From the call log this tab goes back to the full contact list, using the
                    // same -101L group value as above. Otherwise it opens the group popup.
                    if (mDisplayCallLog) {
                        mDisplayCallLog = false;
                        updateGroupInfo(-101L);
                        mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
                        freshContactsByStatus();
                        mBtnSelectGroup.setText("\u5168\u90e8\u8054\u7cfb\u4eba \u25bc");
                    } else {
                        MobclickAgent.onEvent(DialerContactsActivity.this, "click_grouping");
                        fenZuPopupWindow();
                    }
                    toggleTabCallLog(false);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean mFirstQueryWx = true;
    public boolean whileLock = false;
    int contactedPeople = 0;
    private String mText = "";
    public String tagId = "";
    public String tagName = "";
    public String tagCount = "";
    Messenger mSearchContactService = null;

    public boolean mIsDisplayCommunication = false;

    /**
     * Refreshes the call log list when the call log changes.
     */
    class CallLogObserver extends ContentObserver {
        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // An empty filter reloads the whole call log, not a filtered subset.
            mListManager.freshCallLogList("");
        }
    }

}
