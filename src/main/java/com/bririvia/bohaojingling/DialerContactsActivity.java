/*
 * Runs the main dialer screen. A three-page DialerMainGroup holds page 0 (the cloud fragment),
 * page 1 (the keypad and the list) and page 2 (the function fragment). mListStatus decides what
 * the list shows, and freshContactsByStatus loads it: it either starts an AsyncQueryHandler query
 * on the contacts provider or hands the work to ResultListManager. Keypad text flows from the
 * keyboard fragments through the TextWatchers into textChanged. That starts a local search, or, in
 * cloud mode, paged HTTP requests whose replies come back as Messages on mCloudHandler. Batch and
 * selection modes are bit sets: enterBatchOperation sets bit 1 << index in mBatchOperationType,
 * and enterSelectedStatus sets bit 1 << flag in mCheckBoxStatus. The send button ends in
 * BackgroundHandler message 11, which dispatches on those bits, and quitBatchOperation clears
 * them. onCreate must build the title bars, adapters and keyboard fragments before the first list
 * load, and the first completed query runs afterQueryComplete.
 */
package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.location.BDLocation;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.Http.AddContactListMsg;
import com.bririvia.bohaojingling.Http.GetMsgHttpReceiver;
import com.bririvia.bohaojingling.adapter.CityGroupListAdapter;
import com.bririvia.bohaojingling.adapter.ContactInfoActionButtonsLayout;
import com.bririvia.bohaojingling.adapter.GroupCenter;
import com.bririvia.bohaojingling.adapter.GroupListViewAdapter;
import com.bririvia.bohaojingling.adapter.LastNameGroup;
import com.bririvia.bohaojingling.adapter.LastNameGroupAdapter;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;
import com.bririvia.bohaojingling.calllog.CallLogList;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.chat.ChatActivity;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.ExitGroupMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.MsgCenter.MsgDataItem;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.RenrenApiDemoInvoker;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.contactssearch.SearchContactNameService;
import com.bririvia.bohaojingling.contactssearch.conversion.NameConvertService;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.dimensionCode.CaptureActivity;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.ContactPhoneEntryAdapter;
import com.bririvia.bohaojingling.list.GroupAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.map.GetGeoHash;
import com.bririvia.bohaojingling.skin.GetSkinResource;
import com.bririvia.bohaojingling.task.PersistBusinessCardTask;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil.DialogOnClickListener;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CloudGroupUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.ContactsSend;
import com.bririvia.bohaojingling.util.ContactsUtils;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.ImageUtil;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.LocaleUtil;
import com.bririvia.bohaojingling.util.NameCardUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.ShakeListener;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.vcard.ExportVCardActivity;
import com.bririvia.bohaojingling.vcard.ImportVCardActivity;
import com.bririvia.bohaojingling.widget.DialerMainGroup.OnChangeListener;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.Mp3Player;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.bririvia.bohaojingling.widget.TextImageButton;
import com.renren.api.connect.android.Renren;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Weibo;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 拨号与联系人的主界面。
 * 
 */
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
    /**
     * Message codes for mCloudHandler. They share a numbering space only with each other, so
     * MSG_CONTACT_ADDLIST and REQ_CITY_GROUP both being 3002, and MSG_CONTACT_GETLIST and
     * REQ_ORDER_CONTACT both being 3000, do not clash. The REQ_ values are activity request codes,
     * matched only in onActivityResult.
     */
    private static final int MSG_CONTACT_ADDLIST = 3002;
    private static final int MSG_CONTACT_APPEND_LIST = 3003;
    private static final int MSG_CONTACT_GETLIST = 3000;
    /**
     * MSG_EXIT_GROUP and MSG_REMOVE_GROUP are what values on mCloudHandler. exitGroup stores the
     * group id in obj as a Long, and the handler casts it back before removing the group from the
     * shared list.
     */
    private static final int MSG_EXIT_GROUP = 6;
    public static final int MSG_GET_GROUP = 4;
    public static final int MSG_GET_GROUP_ID_LIST = 5;
    private static final int MSG_MULTI_CALL_ADD_CONTACTS = 3004;
    private static final int MSG_REMOVE_GROUP = 3;
    /**
     * Selects group-membership data rows whose data1 equals the single bound group id.
     * setGroupInfo and retainGroupContact use the same text inline together with RAW_PROJECTION,
     * whose index 1 is the contact_id column they read.
     */
    public static final String RAW_CONTACTS_WHERE = "data1=? and mimetype='vnd.android.cursor.item/group_membership'";
    /**
     * Request codes for startActivityForResult. onActivityResult matches them, and also many bare
     * numbers such as 20, 21, 25 and 3131 used elsewhere in this class.
     */
    private static final int REQ_CITY_GROUP = 3002;
    private static final int REQ_CLOUD_ACTIVE = 36865;
    private static final int REQ_GROUP_LAST_NAME = 3001;
    private static final int REQ_ORDER_CONTACT = 3000;
    public static final String[] RAW_PROJECTION = {"raw_contact_id", "contact_id", "data1"};
    /**
     * Cloud group whose contacts are shown. It is static so other classes can read it.
     * cloudContactBack resets it to null, and with null, freshCloudContact and getCloudContactList
     * disable the add buttons.
     */
    public static CloudGroup selectedGroup = null;
	/**
	 * First-run hint overlay and hint images. Each hint is shown while its preference flag is
	 * still true. removeAllHelp hides the shown ones, writes their flags false and nulls the
	 * fields.
	 */
	public RelativeLayout mContainer_help;
	public ImageView mHelpSlipKey;
	public ImageView mHelpSwitchGroup;
	public ImageView mHelpMoveToCloud;
	/**
	 * Set when the contact detail screen (request 21) returns. The next onResume then keeps the
	 * keypad text instead of clearing it, and resets the flag.
	 */
	public static boolean isInContactDetail=false;
    DialerApp mDialerApp;
    public Mp3Player player;
    /**
     * Shake detector used only on page 2. onResume, onPause and onChange pause or resume it
     * according to the current page.
     */
    public SendCardShakeListener mSendCardShaker;
    public TextView mListTitle;
    private TextView mTvListName;
    public ImageView mSettingBtn;
    public ImageView mIvShowAddBtn;
    /**
     * First number received with result 10002 of request 21. It is kept while selection flag 6 is
     * active.
     */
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
     * States of sCloudSearch. textChanged sets PENDING_SEND before it starts a cloud search.
     * CloudSearchMsg drops any reply that arrives while the state is still PENDING_SEND; otherwise
     * it resets the state to IDLE and delivers the reply. CLOUD_SEARCH_MSG is the type tag given
     * to search requests, and GetContactListMsg uses the same value 200.
     */
    public static final int CLOUD_SEARCH_IDLE = 100;
    public static final int CLOUD_SEARCH_PENDING_SEND = 101;
    public static final int CLOUD_SEARCH_SEND_OUT = 102;
    public static final int CLOUD_SEARCH_MSG = 200;
	/**
	 * Static, so the search reply class, which has no reference to the activity, can read and
	 * reset it.
	 */
	public static int sCloudSearch = CLOUD_SEARCH_IDLE;
    public Button mTabSelectAll;
    public TextImageButton mExitCloud;

    private LayoutInflater mLayoutInflater;
    /**
     * Set in onCreate and cleared in onDestroy. getInstance therefore returns null before
     * creation, after destruction, and when onCreate left early for the welcome page.
     */
    static private DialerContactsActivity sInstance = null;

    /* 通用数据结构 */
    public enum ListStatus {
        /**
         * Each value selects what freshContactsByStatus loads into mContactsListView and which
         * title bars updateTitleMode prepares.
         */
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

    /**
     * Current list kind. It is changed by the tab listeners, the grouping popup, batchOperation
     * and onActivityResult, and each change is followed by freshContactsByStatus.
     */
    public ListStatus mListStatus;
    /**
     * Status to return to when leaving cloud mode. cloudContactBack restores it, except that city
     * and last-name groupings fall back to the plain contact list.
     */
    public ListStatus mOldListStatus;
    /**
     * 1 for contacts or 2 for the call log, chosen by initListStatus; it is passed to the
     * ResultListManager constructor.
     */
    private int mShowContent; // 显示何种内容
    public boolean mShowTimesContacted; // 显示通讯录联系次数

    /**
     * 1 orders contacts by sort_key; 2 orders by times_contacted descending, then sort_key. It is
     * loaded from "name_sort" (default 2) in initProperty. Any other value makes
     * freshContactsByStatus start no contact query, and makes getSections return
     * ORDER_BY_CALL_LOG.
     */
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
    /**
     * Bit set of active batch modes. enterBatchOperation(index) sets bit 1 << index, so delete
     * (index 4) is 0x10, ringtone (11) is 0x800, upload (12) is 0x1000, blacklist (13) is 0x2000
     * and whitelist (14) is 0x4000. quitBatchOperation with showAll true resets it to 0.
     */
    public int mBatchOperationType = 0;// 批量操作的类型
    private boolean mIsDisplayUnderPanel = true;// 是否显示下接面板
    public boolean mIfDisplayCheckBox = false;// 是否显示CheckBox多选框
    /**
     * Bit set of selection flags. enterSelectedStatus(flag) sets bit 1 << flag,
     * checkboxSelectedFor tests it, quitSelectedStatus clears one bit, and clearCheckboxStatus or
     * quitBatchOperation clear all of them. For example, flag 2 sets 4 and flag 6 sets 64.
     */
    private int mCheckBoxStatus = 0;// checkbox选择状态
    /**
     * Effective keypad lock. It is forced true while a page other than 1 is shown.
     * mIsKeyBoardLockOld keeps the stored preference so onChange(1) can restore it.
     */
    public boolean mIsKeyBoardLock = false;// 是否键盘锁
    public boolean mIsKeyBoardLockOld = false;// 旧键盘锁
    private int mKeyboardThemeColor = 0;// 拨号键盘主题色
    /**
     * Holds the onCreate time until the first onResume, which replaces it with the elapsed startup
     * time in milliseconds.
     */
    private long mStartTime = 0;
    public long mSelectedContactId = 0L;
    /**
     * Contact ids of the last query. select_all replaces this with the adapter's changed content
     * ids before selecting.
     */
    private ArrayList<Long> mSelectedListContactId;
    public int mFontSizeValue;
    /**
     * Ids from the last contacts query, in cursor order, cleared and refilled on each query.
     * changeResult keeps only search hits found here, unless the call log is shown outside a city
     * or last-name grouping.
     */
    private ArrayList<Long> mAllContactId = new ArrayList<Long>();
    public ArrayList<Integer> mAllContactIdByTime;
    public boolean mPopupWindowShow = false;
    public boolean mLongClickDial = false;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    boolean mFirstEnter = false;
    public ArrayList<GroupAdapter.GroupItem> datas = new ArrayList<GroupAdapter.GroupItem>();
    /**
     * Sound ids per digit key. The index found in vt9keys or ht9keys picks both the id and the
     * skin's t9mp3 entry, so the key for digit 5 plays under id "5".
     */
    public String[] t9PlayerIds = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9"};
    public String abcPlayerIds = "abcdefghigklmnopqrstuvwxyz";
    /**
     * All 26 letter keys play under this one id; the sound file itself is chosen from the skin
     * arrays by letter index.
     */
    public String abcPlayerSameId = "zm";
    /**
     * Sound ids for the star key, the delete keys (poundPlayerId) and the keypad swap animation
     * (lockPlayerId). playPhone pairs each id with the skin's default descriptor and file path.
     */
    public String starPlayerId = "star";
    public String poundPlayerId = "pound";
    public String ussdPlayerId = "ussd";
    public String lockPlayerId = "lock";
    public String tockPlayerId = "tock";
    private int mPushCode;

    private String mAction;
    private String targetUrl;
    /**
     * Set by onLongClick on a digit key. quickDialKey is "quick_dial_" plus the digit, for example
     * "quick_dial_7", and quickDialNumber is the number saved under that key. Dialog 3 shows and
     * edits it.
     */
    private String quickDialNumber;
    private String quickDialKey;
    /**
     * Makes afterQueryComplete start its background checks only once per activity instance.
     */
    private boolean firstAlert;
    /**
     * Makes onStart fetch the social status only on the first successful login of this instance.
     */
    private boolean firstToGetStatus;
    private String alertPushTitle;
    private String alertPushDesc;
    private String urlPushTitle;
    private String urlPushDesc;
    private static final int PICK_RING = 3125;
    private Uri mCustomRingtone;
    /**
     * Key tone setting read from "ishavesound". playPhone plays a sound only when it is above 0.
     */
    private int mIsHaveTone;
    /**
     * True while ringtones are being written after PICK_RING. The final progress message (what 19,
     * marked finished) clears it.
     */
    public boolean isSettingFlag = false;
    public TextWatcher mTextWatcher = null;
    public TextWatcher mTextWatcherQwerty = null;
    /**
     * Keypad layout. 1 (Configuration.ORIENTATION_PORTRAIT) shows the vertical keypad fragment and
     * 2 (ORIENTATION_LANDSCAPE) the horizontal one. The code compares it both with these constants
     * and with the literals 1 and 2, so the values must stay equal to them.
     */
    public int mKeyboardOri = 0;
    public SkinHorizData mHorizSkin;
    public SkinVertyData mVertySkin;
    /**
     * Which side the vertical keypad sits on; stored as "keypad_at_right" after each swap
     * animation.
     */
    private boolean mKeypadAtRight = true;
    public SkinCommonData mSkinCommon;
    public PreferenceUtil mPreferenceUtil;
    public KeyboardHoriFrag mKeyboardHoriFrag;
    public KeyboardVertFrag mKeyboardVertFrag;
    private View mKeypadHoriContainer;
    private View mKeypadVertContainer;
    /**
     * False until the first onResume. onResume measures startup time only while it is false and
     * then sets it true.
     */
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
    /**
     * View ids of the digit keys in digit order, so indexOf(id) yields the digit itself.
     * initToneAndKeyCodeMap fills both lists.
     */
    private ArrayList<Integer> ht9keys;
    private ArrayList<Integer> vt9keys;
    /**
     * Digit of the last long-pressed quick-dial key; it appears in dialog 3's title.
     */
    private int index;
    private String inviteCode;
    /**
     * Set while a keypad swap animation runs. The shake listener starts no swap in a direction
     * whose flag is still set, and the delayed runnable in each exchange method clears the flag.
     */
    private volatile boolean isLeftAnimation;
    private volatile boolean isRightAnimation;
    private PopupWindow mAddContactsWin;
    private PopupWindow mOrderContactsWin;
    private PopupWindow mPopCalllog;
    private PopupWindow mPopupWindow;
    /**
     * Progress dialogs: mBlackProgressDlg for black and white list writes, mProgressWaitDlg for
     * cloud uploads, mProgressWait for multi-call adds and invites, and pDialog for ringtone
     * writes.
     */
    private ProgressDialog mBlackProgressDlg;
    private ProgressDialog mProgressWaitDlg;
    private Dialog mProgressWait;
    ProgressDialog pDialog;
    /**
     * Contact ids of the chosen city and last-name groupings. consFilter turns them into the query
     * selection.
     */
    private HashSet<Long> mCityGroupContactId;
    private HashSet<Long> mLastNameContactId;
    private ProgressBar mCloudContactWaiting;
    private CloudFragement mCloudFragement;
    /**
     * Cloud group id sent with list, search, upload and invite requests. It is set when a group is
     * opened or chosen for adding members.
     */
    public long mCloudGid;
    private Context mContext;
    private boolean mDTMFToneEnabled;
    BatchOperation.DeleteTask mDeleteTask;
    private FunctionFragment mFunctionFrag;
    /**
     * Selected local group. -101 means all contacts, -102 means the ids in
     * ContactsDBReader.mNoGroupsSet, and any other value is a contacts-provider group id. It is
     * null until a grouping is chosen, and the code treats null like -101.
     */
    private Long mGroupID;
    private GroupAdapter.GroupItem mGroupToChat;
    private GroupAdapter.GroupItem mGroupToRemove;
    private Handler mHandler;
    private ImageView mIvCloud;
    private float mListDownY;
    private LocaleUtil mLocationUtil;
    /**
     * Wraps mHandler. It is sent as replyTo when the search service connects, so the service's
     * replies arrive as BackgroundHandler messages.
     */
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
    /**
     * True between onServiceConnected and unbinding. mSearchServiceBound records whether
     * bindService succeeded, so onStop unbinds only in that case.
     */
    private boolean mSearchContactServiceConnected = false;
    private boolean mSearchServiceBound = false;
    private SharedPreferences.OnSharedPreferenceChangeListener mSoundListener;
    /**
     * Runs searches and owns the call log list. freshContactsByStatus creates it on demand if it
     * is still null.
     */
    private ResultListManager mListManager = null;

    /**
     * Cloud group record. It is Serializable so it can travel as an intent extra; request 10089
     * reads it under the class-name key. In this class, bit 0x10 of groupType decides whether
     * non-creators get the invite and add-member actions.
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

        /**
         * For example, group 12 named Team prints as [12, Team].
         */
        @Override
        public String toString() {
            return "[" + groupId + ", " + groupName + "]";
        }
    };

    /**
     * Click handler for the select-mode title bar and the cloud footer. Unlike topListener, it
     * does not clear the stored grouping preferences when switching to the call log.
     */
    private View.OnClickListener mLeftListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The switch to the call log is refused while a selection flag is set, while a
                // batch mode other than delete (bit 0x10) is active, or while keypad text is
                // present.
                case R.id.tab_call_log:
                    if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT)
                        cloudContactBack();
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
                    // quitBatchOperation(false) keeps mBatchOperationType and the adapters'
                    // selections. An active batch delete is therefore re-entered on the call log
                    // just below, with its selection intact.
                    quitBatchOperation(false);

                    mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
                    freshContactsByStatus();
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

                // Selects every visible row: call log rows through the call log list's ids, phone
                // entries in batch status, and otherwise the contact ids the adapter currently
                // shows. Message 12 then refreshes the count on the send button.
                case R.id.select_all:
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
                    sendMessageToHandler(12);
                    break;
                case R.id.cloud_group_active:
                	// The footer button's tag holds a string resource id naming its action. The
                	// Integer unboxes when compared with each R.string value.
                	Integer footBtnTag = (Integer) v.getTag();
                	if (footBtnTag == R.string.active_tongxingzheng) {
                		Intent intentTongxing = new Intent(DialerContactsActivity.this, Tongxingzheng.class);
                		startActivityForResult(intentTongxing, REQ_CLOUD_ACTIVE);
                		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	} else if (footBtnTag == R.string.cloud_group_more) {
                        Intent intentAction = new Intent(DialerContactsActivity.this, MoreGroupOperationActivity.class);
                        intentAction.setAction("com.bririvia.bohaojingling.action_intent_more_group");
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
     * Registered for "broadcast_status_change" in createBroadCastListener and unregistered in
     * onDestroy through unregist. Any such broadcast reloads the current list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
           freshContactsByStatus();
        }
    };

    /**
     * Handles the two tabs of the normal title bar. The call log tab either switches to the call
     * log or, when it is already shown, opens the call statistics popup.
     */
    private View.OnClickListener topListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_call_log:
                    if (!mDisplayCallLog) {
                        if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT)
                            cloudContactBack();
                        // Leaving contacts for the call log drops any city, last-name or local
                        // group selection, both in memory and in the stored preferences, and
                        // resets the group button to the all-contacts label.
                        if (mLastNameContactId != null) {
                            mLastNameContactId.clear();
                        }
                        if (mCityGroupContactId != null) {
                            mCityGroupContactId.clear();
                        }
                        // 切换到通话记录时清除分组选择
                        mGroupID = -101L;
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
                        // Same refusal rules as in mLeftListener: selection flags, batch modes
                        // other than delete, or pending keypad text keep mDisplayCallLog false and
                        // stop here, after the preferences were already cleared.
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
                    // The first tap from the call log returns to all contacts (group -101). A tap
                    // while contacts are shown opens the grouping popup.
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
    /**
     * Last keypad text after searchReplace, or null when the editable passed in was null.
     */
    private String mText = "";
    public String tagId = "";
    public String tagName = "";
    public String tagCount = "";
    /**
     * Messenger to the contact search service. It is set in onServiceConnected and cleared when
     * the service disconnects.
     */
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
            // Registered by onQueryComplete only while the call log status is shown, and
            // unregistered otherwise and in onDestroy. Each change reloads the whole call log with
            // an empty filter.
            mListManager.freshCallLogList("");
        }
    }

	// Handles the results of the cloud contact and cloud group requests.
	private Handler mCloudHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After an upload to a cloud group, the result dialog appears, the main group returns
			// to the cloud page and the batch mode is fully cleared, whatever the outcome.
			case MSG_CONTACT_ADDLIST: { // contacts uploaded to the cloud
				if (mProgressWaitDlg != null) {
					mProgressWaitDlg.dismiss();
				}

				if (msg.arg1 == 0) {
					new AlertDialog.Builder(DialerContactsActivity.this)
							.setTitle(R.string.notice)
							.setMessage(R.string.addcontact_success)
							.setPositiveButton(R.string.label_btn_ok, null)
							.show();
				} else {
					new AlertDialog.Builder(DialerContactsActivity.this)
							.setTitle(R.string.notice)
							.setMessage(R.string.addcontact_fail)
							.setPositiveButton(R.string.label_btn_ok, null)
							.show();
				}
				getDmg().setSelect(0, true);
				quitBatchOperation(true, true);
			}
				break;
			// A reply's arg1 is 0 for success. The shown reply classes leave arg1 at the 0 it has
			// after obtainMessage, and set it only to an error code or -1.
			case MSG_CONTACT_GETLIST: { // all cloud contacts received
				// A reply that arrives after the user left cloud mode is ignored, so it cannot
				// replace the local contact list.
				if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
					Log.w("DialerContactsActivity", "cloud backed...");
					break;
				}
				mCloudContactWaiting.setVisibility(View.GONE);
				if (msg.arg1 == 0) {
					ArrayList<DialerContactsActivity.CloudContact> cloudContacts = (ArrayList<CloudContact>) msg.obj;
					updateCloudContactList(cloudContacts);
				}
			}
				break;
			case MSG_CONTACT_APPEND_LIST: { // next page of cloud contacts received
				if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
					Log.w("DialerContactsActivity", "cloud backed...");
					break;
				}
				mCloudContactWaiting.setVisibility(View.GONE);
				ArrayList<DialerContactsActivity.CloudContact> cloudContacts = (ArrayList<CloudContact>) msg.obj;

				// The page counter advances only on success, so a failed page is asked for again
				// by the next appendCloudContactListReq. mLoading is cleared either way so
				// scrolling can request again.
				if (msg.arg1 == 0) {
					mCurrentPage++;
					appendCloudContactList(cloudContacts);
				}
				// loading of this page is done
				mLoading = false;
			}

				break;
			// Reply to addMultiAddContacts, sent from message 11 for batch index 16 (bit 0x10000),
			// the mode that action_multi_call_add_contact enters. Both outcomes finish the
			// activity.
			case MSG_MULTI_CALL_ADD_CONTACTS: // contacts added to a group
				if (mProgressWait != null) {
					mProgressWait.dismiss();
				}

				if (msg.arg1 == 0) {
					Toast.makeText(DialerContactsActivity.this, "添加成功!",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(DialerContactsActivity.this, "添加失败!",
							Toast.LENGTH_LONG).show();
					finish();
				}

				break;
			case MSG_EXIT_GROUP: // left a cloud group
				// On success the group is removed from the shared cloud group list, using the Long
				// that exitGroup put in obj.
				if (msg.arg1 == 0) {
					Long gid = (Long) msg.obj;
					CloudGroupListCenter.getInstance(DialerContactsActivity.this)
							.deleteCloudGroupItem(gid);
				} else {
					Toast.makeText(DialerContactsActivity.this, R.string.exit_group_error, Toast.LENGTH_LONG).show();
				}
				break;
			// Value 3 is MSG_REMOVE_GROUP; only a failure is reported.
			case 3: // contacts removed
				if (msg.arg1 != 0) {
					Toast.makeText(DialerContactsActivity.this, "remove failed!",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * Last cloud contact page loaded, counting from zero. textChanged resets it to 0 for a new
	 * search, and a successful MSG_CONTACT_APPEND_LIST increments it.
	 */
	public int mCurrentPage = 0;

	/**
	 * True while a next-page request is in flight, so appendCloudContactListReq does not send a
	 * second one.
	 */
	private boolean mLoading = false;
	private boolean mReachEnd = false;

	/**
	 * Names of the chosen city and last-name groupings; getListName combines them into the list
	 * title.
	 */
	private String mSelectedCity = null;
	private String mSelectedLastName = null;

	/**
	 * One contact in a cloud group reply. The three key fields stay -1 for plain list replies;
	 * only CloudSearchMsg fills them, from key_startLocation, key_count and key_type.
	 */
	public static class CloudContact {
		public long contactId;
		public String contactName;
		public ArrayList<PhoneNumItem> contactPhoneNum;
		public String contactRemarks;
		public String contactUrl;
		public int contactedCount;
		public long gid;
		public int keyCount = -1;
		public int keyStartLocation = -1;
		public int keyType = -1;
	}

	/**
	 * Switches the keypad layout. tempText is read before mKeyboardOri changes, because
	 * getFilterText picks the fragment by mKeyboardOri. Skin data for the new layout loads off the
	 * UI thread. onPostExecute passes that text to updateKeypadVisibility and returns to page 1.
	 * orientation 2 loads the horizontal skin and drops the vertical one; any other value loads
	 * the vertical T9 or ABC skin according to "is_t9_vertial".
	 */
	public void setKeyBoardOrientation(final int orientation) {
		final Dialog progress = AllDialogUtil.getInstance(this).styleProgress(
				"正在切换请稍等...");
		final String tempText = getFilterText();

		mKeyboardOri = orientation;
		new AsyncTask<Void, Void, Void>() {
			
			
			@Override
			protected Void doInBackground(Void... params) {
				GetSkinResource resource = new GetSkinResource(
						DialerContactsActivity.this);
				mPreferenceUtil.save("keyboard_layout_orientation", orientation);
				String skinPath = mPreferenceUtil.getString("keyboard_packagename", "local");
				int tone = mPreferenceUtil.getInt("ishavesound", 0);
				mSkinCommon = resource.loadCommon(DialerContactsActivity.this, skinPath,tone);
				if (orientation == 2) {
					mHorizSkin = resource.getAllHorizSkinData(DialerContactsActivity.this,skinPath);
					resource.destroyVerty();
				} else {
					boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial", true);
					if (mVertySkin == null) {
						mVertySkin = new SkinVertyData();
					} 
					if (isT9) {
						mVertySkin = resource.getVertT9SkinData(mVertySkin,DialerContactsActivity.this, skinPath);
					}else {
						mVertySkin = resource.getVertABCSkinData(mVertySkin, DialerContactsActivity.this, skinPath);
					}
					resource.destroyHoriz();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				progress.show();
			}

			@Override
			protected void onPostExecute(Void result) {
				updateKeypadVisibility(tempText);
								
				// reset the keypad
				dmg.setSelect(1, true);
				progress.dismiss();
			}
		}.execute();
	}
	
	



	public Handler getHandler() {
		return mHandler;
	}

	public int getCheckBoxStatus() {
		return mCheckBoxStatus;
	}

	/**
	 * Tests bit 1 << aFor of mCheckBoxStatus. For example, status 68 (flags 2 and 6, 4 + 64)
	 * answers true for 2 and 6 and false for 1.
	 */
	public boolean checkboxSelectedFor(int aFor) {
		return (mCheckBoxStatus & (1 << aFor)) != 0;
	}

	/**
	 * Drops every selection flag and hides the contact checkboxes; the call log adapter is left as
	 * it is.
	 */
	public void clearCheckboxStatus() {
		mCheckBoxStatus = 0;
		mContactEntryAdapter.setIfCheckBoxShow(false);
		mContactEntryAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills both digit-key lists in digit order, so a list position equals the digit. onTouch uses
	 * that to pick the key sound and onLongClick to build the quick-dial key. Entries are
	 * appended, so this runs once, from onCreate.
	 */
	private void initToneAndKeyCodeMap() {

			if (vt9keys == null) {
				vt9keys = new ArrayList<Integer>();
			}
			if (ht9keys == null) {
				ht9keys = new ArrayList<Integer>();
			}

			vt9keys.add(R.id.dial_btn_num0);
			vt9keys.add(R.id.dial_btn_num1);
			vt9keys.add(R.id.dial_btn_num2);
			vt9keys.add(R.id.dial_btn_num3);
			vt9keys.add(R.id.dial_btn_num4);
			vt9keys.add(R.id.dial_btn_num5);
			vt9keys.add(R.id.dial_btn_num6);
			vt9keys.add(R.id.dial_btn_num7);
			vt9keys.add(R.id.dial_btn_num8);
			vt9keys.add(R.id.dial_btn_num9);
			ht9keys.add(R.id.dial_btn_num_h_0);
			ht9keys.add(R.id.dial_btn_num_h_1);
			ht9keys.add(R.id.dial_btn_num_h_2);
			ht9keys.add(R.id.dial_btn_num_h_3);
			ht9keys.add(R.id.dial_btn_num_h_4);
			ht9keys.add(R.id.dial_btn_num_h_5);
			ht9keys.add(R.id.dial_btn_num_h_6);
			ht9keys.add(R.id.dial_btn_num_h_7);
			ht9keys.add(R.id.dial_btn_num_h_8);
			ht9keys.add(R.id.dial_btn_num_h_9);
		

	}

	/**
	 * Keeps only the dialable network portion of data, formats it as a phone number and puts it on
	 * the keypad. An empty result leaves the current keypad text unchanged.
	 */
	protected void setFormattedDigits(String data) {
		// keep the dialable part and format it as a phone number
		String dialString = PhoneNumberUtils
				.extractNetworkPortion(data);
		dialString = PhoneNumberUtils.formatNumber(dialString);

		if (!TextUtils.isEmpty(dialString)) {
			setFilterText(dialString);
		}

	}

	
	/**
	 * Builds the screen in a fixed order because later steps dereference what earlier steps
	 * create: title bar views, list status, stored properties, keypad containers, skin, both title
	 * bars, text watchers and key maps, then the query handler and Messenger, the adapters, the
	 * keyboard fragment, and the skin styling of the list, before the first list load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		mStartTime = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// PreferenceUtil is needed before anything else: the first-start check reads it before any
		// layout is set.
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		boolean isFirst = mPreferenceUtil.getBoolean("first_started", true);
	
		// While "first_started" is still true, the welcome page opens and this activity finishes
		// without building the screen. No field below is set in that case, and sInstance stays
		// null.
		if(isFirst){
			Intent intent = new Intent(this, WelcomePage.class);
			startActivity(intent);
			this.finish();
		}else{
		setContentView(R.layout.main);

		mLayoutInflater = getLayoutInflater();

		final Intent intent = getIntent();
		mAction = intent.getAction();
		sInstance = this;
		mMainLayout = (ContactInfoActionButtonsLayout) findViewById(R.id.mainLayout);
		mContainer_help = (RelativeLayout) findViewById(R.id.container_help);
		mContainer_help.setOnClickListener(this);
		mContactsListView = (AmazingListView) findViewById(R.id.contactslist);
		// Pulling the list down does not reload it. The refresh completes at once and the sort
		// order popup opens instead.
		mContactsListView.setonRefreshListener(new AmazingListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				mContactsListView.onRefreshComplete();
				orderContactsWindow();
			}
		});
		

		mCloudContactWaiting = (ProgressBar) findViewById(R.id.cloud_contact_waiting);
		dmg = (DialerMainGroup) findViewById(R.id.container);
		dmg.setListener(this);
		mMainView = findViewById(R.id.main_activity);
		mDialerApp = (DialerApp) getApplication();
		mContext = this;

		Resources res = getResources();
		checkIconOff = res
				.getDrawable(android.R.drawable.checkbox_off_background);
		checkIconOn = res.getDrawable(android.R.drawable.checkbox_on_background);
		checkIconOff.setBounds(0, 0, checkIconOff.getMinimumWidth(),
				checkIconOff.getMinimumHeight());
		checkIconOn.setBounds(0, 0, checkIconOn.getMinimumWidth(),
				checkIconOn.getMinimumHeight());

		// initTitleBar must run before initSkin, which colors mTvListName and mIvCloud.
		// upgradeVersion must run before initProperty, so that properties are read after a version
		// change has cleared the stored settings.
		initTitleBar();
		upgradeVersion();
		initListStatus(intent);
		initProperty();
		initRootViewInKeyboard();
		initSkin();
		// updateTitleMode builds both title bars here, because initListStatus yields only the
		// contact or call log status. Later code dereferences the select-mode views without null
		// checks.
		updateTitleMode();
		initTextWatcher();
		setSelectImage(false);
		initToneAndKeyCodeMap();
		initABCMap();

		// The query handler and BackgroundHandler must exist before initListManager and the first
		// freshContactsByStatus, which start queries and post to mHandler.
		mBackgroundQueryHandler = new BackgroundQueryHandler(
				getContentResolver());
		mHandler = new BackgroundHandler();
		mMessenger = new Messenger(mHandler);
		initListManager(intent);
		// Creates the keyboard fragment for the stored layout. getFilterText and setFilterText
		// dereference that fragment, so this comes before the first list load.
		updateKeypadVisibility(null);
		setComponet(mSkinCommon);
		checkForUpgrade();
		toggleTabCallLog(false);
		if (mDisplayCallLog) {
			mBtnSelectGroup.setText("全部联系人");
		} else {
			mBtnSelectGroup.setText("全部联系人 ▼");
		}

		// Started to pick contacts for a multi-party call. Instead of the normal first load and
		// hint, it enters batch index 16 (bit 0x10000) on page 1, full screen, with a title.
		if (!StringUtil.isEmpty(mAction)
				&& mAction.equals("action_multi_call_add_contact")) {
			int resultCode = 16;
			String meeting = getString(R.string.batch_to_cheap_add);
			dmg.setSelect(1, true);
			batchOperation(resultCode);
			setFullScreen(meeting);
		} else {
			isRefreshable();
			shouldGoRawContact(intent);
			freshContactsByStatus();
			showMoveToCloud();
		}

		// started with the login action: open the login page
		if (!StringUtil.isEmpty(mAction)
				&& mAction.equals("android.intent.action.LOGIN")) {
			startActivity(new Intent(this, Tongxingzheng.class));
		}

		updateApk();
		registSoundListener();
		createBroadCastListener();
		
		 // Starts the name conversion service and restarts the common service on every full
		 // creation.
		 Intent start = new Intent(
	                "com.bririvia.bohaojingling.contactssearch.NameConvertService.START");
	        start.setClass(this, NameConvertService.class);
	        startService(start);
	        CommonService.restartCommonService(this);
		}
	}


	/**
	 * Shows a pushed alert with confirm and cancel. Confirming acts on the push code, then marks
	 * the matching message-center entry read through updateMsgCenter, including codes that have no
	 * action. Cancelling leaves the entry unread.
	 */
	private void showAlertPushDialog(String tagline, String description,
			final int code) {

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		dialogUtil.titleMsgBtnStyle(tagline, description, "确定", "取消");
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();

				Intent intent;
				switch (code) {
				case 41001:// 未注册
				case 41002:// 未打电话
					if (LocalLogin.getInstance().isNetworkEnable(mContext)) {
						// 进入到通信证页面去登录
						intent = new Intent(mContext, Tongxingzheng.class);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 41003:// 充值提醒
					// 进入到充值列表页面去充值
					intent = new Intent(mContext, SelectPayActivity.class);
					intent.putExtra("category", "1");
					startActivity(intent);
					break;
				}

				updateMsgCenter(code);
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	/**
	 * Looks up the message of type 0 with the given code. -1 means no such message exists.
	 * Otherwise the item is marked read with the read icon and saved.
	 */
	public void updateMsgCenter(int code) {// 设置消息为已读
		MsgCenter msgCenter = MsgCenter.getInstance(mContext);
		// 这里面给判断是为了验证数据库中确实存在这一条数据
		long flag = msgCenter.typeMsgExist(0, code);
		if (flag != -1) {
			MsgDataItem item = msgCenter.getMsgItem(flag);
			item.isReaded = 1;
			item.msgTypeDrawableId = R.drawable.ic_msg_readed;
			msgCenter.updateMsg(item);
		}
	}

	/**
	 * Runs only when Wi-Fi is connected. It compares the online config value "version_code" with
	 * the installed version code and offers a download when the config value is higher; for
	 * example 42 against 41 prompts, and 41 does not. A missing or non-numeric value makes
	 * Integer.valueOf throw, and the catch logs and reports it instead of prompting.
	 */
	private void updateApk() {
		MobclickAgent.updateOnlineConfig(this);
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State mWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (mWifi.compareTo(State.CONNECTED) == 0) {
			final String strVersionCode = MobclickAgent.getConfigParams(this,
					"version_code");
			try {
				int versionCode = Integer.valueOf(strVersionCode);
				int oldVersionCode = Constants.getVersionCode(this);
				if (versionCode > oldVersionCode) {
					AllDialogUtil dialogUtil = AllDialogUtil
							.getInstance(DialerContactsActivity.this);
					String versionName = MobclickAgent.getConfigParams(this,
							"version_name");
					String describe = MobclickAgent.getConfigParams(this,
							"version_describe");
					MobclickAgent.getConfigParams(this,
							"version_download_url");
					dialogUtil
							.styleProgress("正在下载中....");
					dialogUtil.titleMsgBtnStyle(versionName + "版本更新提示",
							describe, "现在下载", "以后再说");
					dialogUtil.setOnDialogListener(new DialogOnClickListener() {
						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_Uri2 = Uri
									.parse("https://www.apphost.example/static/android/app.apk");
							intent.setData(content_Uri2);
							startActivity(intent);
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
							return;
						}
					});
				}
			} catch (Exception e) {
				Log.e("main", e.toString());
				MobclickAgent.reportError(this, e.toString());
			}
		}
	}

	/**
	 * Confirming opens RechargeListActivity with the pushed URL in "intent_url". An empty URL only
	 * shows a toast.
	 */
	public void showUrlPushDialog(String tagline, String description,
			final String url) {

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		dialogUtil.titleMsgBtnStyle(tagline, description, "确定", "取消");
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				if (!"".equals(url)) {
					Intent intent = new Intent();
					intent.setClass(mContext, RechargeListActivity.class);
					intent.setAction("action_support");
					intent.putExtra("intent_url", url);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "连接有误",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	/**
	 * Confirming asks CloudGroupUtil to fetch and join the group with the invite code, and marks
	 * the message with code 21001 read.
	 */
	private void showCloudMemberDialog(String tagline, String description,
			final String groupid, final String code) {// 群成员已添加提示框

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		final CloudGroupUtil cloudGroupUtil = new CloudGroupUtil(this);
		dialogUtil.titleMsgBtnStyle(tagline, description, "确定加入", "取消");
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				cloudGroupUtil.getmCloudGroup(groupid, code);
				updateMsgCenter(21001);
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	/**
	 * Registers mBroadcastReceiver; onDestroy undoes this through unregist.
	 */
	private void createBroadCastListener() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast_status_change");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * The catch covers unregistering a receiver that is not registered, which makes
	 * unregisterReceiver throw IllegalArgumentException.
	 */
	private void unregist() {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Lets the user type an API base, stored under "test_version". The edit field starts with the
     * stored value or the given default.
     */
    public void  testVersion(){
        AllDialogUtil allDialogUtil = AllDialogUtil.getInstance(this);
        String api =
                PreferenceUtil.getInstance(this).getString("test_version","http://test.example:8000");
        allDialogUtil.titleEditBtnStyle("自己打接口吧～",api ,"不填为默认正式版本接口","走起!","取消");
        allDialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
            @Override
            public void onConfirmClick(Dialog lDialog, EditText ed) {
                lDialog.dismiss();
                PreferenceUtil.getInstance(DialerContactsActivity.this).save("test_version", ed.getText().toString());
                Toast.makeText(DialerContactsActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelClick(Dialog lDialog, EditText ed) {
                lDialog.dismiss();
                Toast.makeText(DialerContactsActivity.this, ">_<!", Toast.LENGTH_SHORT).show();
            }});
    }
	/**
	 * Pull-to-refresh opens the sort popup, so it is offered only where sorting applies: off for
	 * the call log and cloud contacts, on for every other status.
	 */
	public void isRefreshable(){
		if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG){
			mContactsListView.setCanRefreshable(false);
		}else if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT){
            mContactsListView.setCanRefreshable(false);
        }else {
			mContactsListView.setCanRefreshable(true);
		}
	}

    /**
     * Bottom popup for the sort order. The check mark follows "name_sort" (1 by name, 2 by
     * frequency, default 2). Picking an entry stores the value, sets mSortByProperty, returns to
     * page 1 and reloads the list.
     */
    private void orderContactsWindow(){
        View mainView = mLayoutInflater.inflate(R.layout.order_contacts_activity, null);
        mOrderContactsWin = new PopupWindow(this);
        mOrderContactsWin.setBackgroundDrawable(new BitmapDrawable());
        mOrderContactsWin.setFocusable(true);
        mOrderContactsWin.setTouchable(true);
        mOrderContactsWin.setOutsideTouchable(true);
        mOrderContactsWin.setContentView(mainView);
        mOrderContactsWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mOrderContactsWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mOrderContactsWin.setAnimationStyle(R.style.bottomStyle);

        ImageView fre_image = (ImageView) mainView.findViewById(R.id.image_frequency_select);
        ImageView name_image = (ImageView)mainView.findViewById(R.id.image_name_select);
        int type = PreferenceUtil.getInstance(this).getInt("name_sort", 2);
        if (type == 2){
            fre_image.setVisibility(View.VISIBLE);
            name_image.setVisibility(View.GONE);
        }else if (type == 1){
            fre_image.setVisibility(View.GONE);
            name_image.setVisibility(View.VISIBLE);
        }
        LinearLayout orderByName = (LinearLayout)mainView.findViewById(R.id.order_by_name);
        LinearLayout orderByFre = (LinearLayout)mainView.findViewById(R.id.order_by_frequency);
        Button cancel = (Button) mainView.findViewById(R.id.order_cancel);

        orderByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderContactsWin.dismiss();
                PreferenceUtil.getInstance(DialerContactsActivity.this).save("name_sort",1);
                mSortByProperty = 1;
                dmg.setSelect(1,true);
                freshContactsByStatus();
            }
        });
        orderByFre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderContactsWin.dismiss();
                PreferenceUtil.getInstance(DialerContactsActivity.this).save("name_sort",2);
                mSortByProperty = 2;
                dmg.setSelect(1,true);
                freshContactsByStatus();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderContactsWin.dismiss();
            }
        });
        mOrderContactsWin.showAtLocation(mMainView, Gravity.BOTTOM, 0,0);
        mOrderContactsWin.update();
    }


	/**
	 * Loads skin data for the stored keypad layout and package (default "local"): the horizontal
	 * set in landscape, otherwise the vertical T9 or ABC set. It then loads the common set, with
	 * the key tone setting. It also tints the title text and the cloud icon, so initTitleBar must
	 * have run first.
	 */
	private void initSkin()
	{

		mIsHaveTone = mPreferenceUtil.getInt("ishavesound", 0);
		mKeyboardOri = mPreferenceUtil.getInt("keyboard_layout_orientation", 1);
		String path = mPreferenceUtil.getString("keyboard_packagename", "local");
		// 获取皮肤信息
		GetSkinResource mGetSkinResource = new GetSkinResource(this);
		boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial",true);
		if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE)
		{// 横屏
			mHorizSkin = mGetSkinResource.getAllHorizSkinData(this, path);
		}
		else
		{// 竖屏

			if (mVertySkin == null){
				mVertySkin = new SkinVertyData();
			}
			if (isT9){
				mVertySkin = mGetSkinResource.getVertT9SkinData(mVertySkin,this, path);
			}else {
				mVertySkin = mGetSkinResource.getVertABCSkinData(mVertySkin,this, path);
			}
			
		}
		mSkinCommon = mGetSkinResource.loadCommon(this, path, mIsHaveTone);
		
		mTvListName.setTextColor(mSkinCommon.barTitleColor);
		Bitmap cloud_icon_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud_icon);
		cloud_icon_bitmap =  ImageUtil.getAlphaBitmap(cloud_icon_bitmap, mSkinCommon.barTitleColor);
		mIvCloud.setImageBitmap(cloud_icon_bitmap);
	}
	/**
	 * Builds the grouping popup with three tabs: local groups (mode 5), cities (6) and last names
	 * (7). It opens on the tab stored in "group_mode". A background task first rebuilds
	 * ContactsDBReader's group caches when they are empty, then onPostExecute fills the chosen
	 * tab. Each item click stores one of the three selection preferences, deletes the other two
	 * and reloads the list.
	 */
	private void fenZuPopupWindow() {

        final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);

        final int mode = preferenceUtil.getInt("group_mode", 0);
        View mainView = mLayoutInflater.inflate(R.layout.item_popu_fenzu, null);
        ListView viewList = (ListView) mLayoutInflater.inflate(R.layout.list_fenzu, null);
        final ListView list = (ListView) viewList.findViewById(R.id.item_list);

        final RelativeLayout containerCity = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_city_group, null);
        final View lastNameContainer = (View) mLayoutInflater.inflate(R.layout.display_last_name_item, null);
        final LinearLayout container_list = (LinearLayout) mainView.findViewById(R.id.container_list);
        final GroupListViewAdapter listAdapter = new GroupListViewAdapter(this);
        final LastNameGroupAdapter lastNameAdapter = new LastNameGroupAdapter(this, "");

        final CityGroupListAdapter cityGroupAdapter = new CityGroupListAdapter(this);
        final GridView gridList = (GridView)lastNameContainer.findViewById(R.id.msg_list);


        final GroupCenter center = new GroupCenter(this);

        final ListView cityList = (ListView) containerCity.findViewById(R.id.item_list);
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(mainView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popuStyle);

        final Button btnLeft = (Button) mainView.findViewById(R.id.btn_main_left);
        final Button btnCenter = (Button) mainView.findViewById(R.id.btn_main_center);
        final Button btnRight = (Button) mainView.findViewById(R.id.btn_main_right);
        Button groups = (Button) mainView.findViewById(R.id.groups_all);
        final Button btn_add = (Button) mainView.findViewById(R.id.btn_add);
        final TextView desc = (TextView) mainView.findViewById(R.id.tv_desc);

        //耗时
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {

                // Cities and last names need no cache refresh here. Every other mode reloads the
                // contact count, group list and no-group set when any of them is empty.
                switch (mode){
                    case 5:     //通讯录分组
                        if (ContactsDBReader.ALL_CONTACTS_NUMBER == 0
                                || ContactsDBReader.mGroupList.isEmpty()
                                || ContactsDBReader.mNoGroupsSet.isEmpty()) {
                            ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
                        }
                        break;
                    case 6:     //城市为分组
                    case 7:     //姓氏为分组
                        break;
                    default:
                        if (ContactsDBReader.ALL_CONTACTS_NUMBER == 0
                                || ContactsDBReader.mGroupList.isEmpty()
                                || ContactsDBReader.mNoGroupsSet.isEmpty()) {
                            ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
                        }
                        break;
                }
                return null;
            }
            @Override
            protected void onPreExecute() {

            }
            @Override
            protected void onPostExecute(Void aVoid) {
                switch (mode){
                    case 5:     //通讯录分组
                        if (container_list.getChildCount() != 0) {
                            container_list.removeAllViews();
                        }
                        btn_add.setVisibility(View.VISIBLE);
                        desc.setVisibility(View.GONE);

                        String selectedGroup = preferenceUtil.getString("group_selected_group","");

                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnLeft.setBackgroundResource(R.drawable.tab_left_press);
                        btnLeft.setTextColor(Color.WHITE);
                        // The group map's values are copied into a list; the stored group name
                        // marks the selected row.
                        listAdapter.setData(new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values()), selectedGroup);
                        list.setAdapter(listAdapter);
                        container_list.addView(list);
                        break;
                    case 6:     //城市为分组
                        if (container_list.getChildCount() != 0) {
                            container_list.removeAllViews();
                        }
                        String selected_group =
                                preferenceUtil.getString("group_selected_city","");
                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnCenter.setBackgroundResource(R.drawable.tab_center_press);
                        btnCenter.setTextColor(Color.WHITE);
                        btn_add.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);

                        center.executeCityGroup(desc, cityGroupAdapter, selected_group);
                        cityList.setAdapter(cityGroupAdapter);
                        container_list.addView(containerCity);
                        break;
                    case 7:     //姓氏为分组
                        if (container_list.getChildCount() != 0) {
                            container_list.removeAllViews();
                        }
                        String selected_name =
                                preferenceUtil.getString("group_selected_name","");
                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnRight.setBackgroundResource(R.drawable.tab_right_press);
                        btnRight.setTextColor(Color.WHITE);
                        btn_add.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);
                        center.executeLastNameGroup(desc, lastNameAdapter, selected_name);
                        gridList.setAdapter(lastNameAdapter);
                        container_list.addView(lastNameContainer);
                        break;
                    // For an unset or unknown mode, the list view is already in the container: the
                    // synchronous code at the end of fenZuPopupWindow added it before this runs.
                    default:
                        btn_add.setVisibility(View.VISIBLE);
                        desc.setVisibility(View.GONE);

                        String selectedGroup1 = preferenceUtil.getString("group_selected_group","");

                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnLeft.setBackgroundResource(R.drawable.tab_left_press);
                        btnLeft.setTextColor(Color.WHITE);
                        listAdapter.setData(new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values()), selectedGroup1);
                        list.setAdapter(listAdapter);
                        break;
                }
            }
        }.execute();
        //取消分组
        groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the grouping also deletes "group_mode", so the next popup opens on the
                // default tab.
                mSelectGroupName = getString(R.string.allcontacts_displayname);
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                preferenceUtil.save("group_selected_group",mSelectGroupName);
                preferenceUtil.delete("group_selected_city");
                preferenceUtil.delete("group_selected_name");
                preferenceUtil.delete("group_mode");
                mDisplayCallLog = false;
                mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
                mPopupWindow.dismiss();
                freshContactsByStatus();
            }
        });
        // The adapter's item id is used as the group id for updateGroupInfo. The all-contacts id
        // -101 therefore shows the plain list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPopupWindow.dismiss();
                ContactsDBReader.GroupInfo info = (ContactsDBReader.GroupInfo) parent.getAdapter().getItem(position);
                mSelectGroupName = info.mGroupTitle;
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                // While a batch mode is active, the select-mode title shows the chosen name as
                // well.
                if(mTabContactGroup!=null&&mBatchOperationType!=0){
                    mTabContactGroup.setText(mSelectGroupName);
                }
                preferenceUtil.save("group_selected_group",mSelectGroupName);
                preferenceUtil.delete("group_selected_city");
                preferenceUtil.delete("group_selected_name");
                updateGroupInfo(id);
            }
        });
        // A city item carries its name and contact id set, which become mSelectedCity and
        // mCityGroupContactId through updateCityGroup.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPopupWindow.dismiss();
                CityGroupActivity.CityGroup cityGroup = (CityGroupActivity.CityGroup) parent.getAdapter().getItem(position);
                mSelectGroupName = cityGroup.cityName;
                if(mTabContactGroup!=null&&mBatchOperationType!=0){
                    mTabContactGroup.setText(mSelectGroupName);
                }
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                preferenceUtil.save("group_selected_city",mSelectGroupName);
                preferenceUtil.delete("group_selected_name");
                preferenceUtil.delete("group_selected_group");
                updateCityGroup(cityGroup.cityName, cityGroup.contactIdSet);
            }
        });
        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPopupWindow.dismiss();
                LastNameGroup lastNameGroup = (LastNameGroup) parent.getAdapter().getItem(position);
                mSelectGroupName = lastNameGroup.cityName;
                if(mTabContactGroup!=null&&mBatchOperationType!=0){
                    mTabContactGroup.setText(mSelectGroupName);
                }
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                preferenceUtil.save("group_selected_name",mSelectGroupName);
                preferenceUtil.delete("group_selected_city");
                preferenceUtil.delete("group_selected_group");
                updateLastNameGroup(lastNameGroup.cityName, lastNameGroup.contactIdSet);
            }
        });

        // Opens group editing. Request 3131 then refreshes the group button's text from the group
        // list.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(DialerContactsActivity.this, GroupOperationActivity.class);
                startActivityForResult(intent, 3131);
            }
        });
        // Switching tabs stores the new mode at once, so the popup reopens on that tab even if
        // nothing is picked.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container_list.getChildCount() != 0) {
                    container_list.removeAllViews();
                }
                if (ContactsDBReader.ALL_CONTACTS_NUMBER == 0
                        || ContactsDBReader.mGroupList.isEmpty()
                        || ContactsDBReader.mNoGroupsSet.isEmpty()) {
                    ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
                }
                btn_add.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);

                bgClearBg(btnLeft, btnCenter, btnRight);
                btnLeft.setBackgroundResource(R.drawable.tab_left_press);
                btnLeft.setTextColor(Color.WHITE);
                listAdapter.setData(new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values()), "");
                list.setAdapter(listAdapter);
                container_list.addView(list);
                preferenceUtil.save("group_mode",5);
            }
        });
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_list.removeAllViews();
                String selected_group =
                        preferenceUtil.getString("group_selected_city","");

                bgClearBg(btnLeft, btnCenter, btnRight);
                btnCenter.setBackgroundResource(R.drawable.tab_center_press);
                btnCenter.setTextColor(Color.WHITE);
                btn_add.setVisibility(View.GONE);
                desc.setVisibility(View.VISIBLE);

                center.executeCityGroup(desc, cityGroupAdapter, selected_group);

                cityList.setAdapter(cityGroupAdapter);
                container_list.addView(containerCity);
                preferenceUtil.save("group_mode",6);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_list.removeAllViews();
                String selected_group =
                        preferenceUtil.getString("group_selected_name", "");
                bgClearBg(btnLeft, btnCenter, btnRight);
                btnRight.setBackgroundResource(R.drawable.tab_right_press);
                btnRight.setTextColor(Color.WHITE);
                btn_add.setVisibility(View.GONE);
                desc.setVisibility(View.VISIBLE);

                center.executeLastNameGroup(desc, lastNameAdapter, selected_group);
                gridList.setAdapter(lastNameAdapter);
                container_list.addView(lastNameContainer);
                preferenceUtil.save("group_mode",7);
            }
        });
        // Runs before the background task finishes, so the popup first shows the group list view;
        // for modes 5 to 7, onPostExecute then replaces the container's content.
        if (container_list.getChildCount() == 0) {
            container_list.addView(list);
        }
        mPopupWindow.showAsDropDown(mTitleBarNormalMode);
        mPopupWindow.update();
    }

    /**
     * Shows call totals counted from "clear_time" (-1 when never cleared), with buttons to restart
     * the count and to delete all call log rows. With no call data (null info), only a toast is
     * shown.
     */
    private void popupWindowCallLog() {
        View view = mLayoutInflater.inflate(R.layout.item_popu_calllog, null);
        long time = PreferenceUtil.getInstance(this).getLong("clear_time", -1L);
        mPopCalllog = new PopupWindow(this);
        mPopCalllog.setBackgroundDrawable(new BitmapDrawable());
        mPopCalllog.setFocusable(true);
        mPopCalllog.setTouchable(true);
        mPopCalllog.setOutsideTouchable(true);
        mPopCalllog.setContentView(view);
        mPopCalllog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopCalllog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopCalllog.setAnimationStyle(R.style.popuStyle);

        TextView outgoingCall = (TextView) view
                .findViewById(R.id.tv_outgoing_call);
        TextView incomingCall = (TextView) view
                .findViewById(R.id.tv_incoming_call);
        TextView totalTime = (TextView) view.findViewById(R.id.tv_total);
        Button btnClearTime = (Button) view
                .findViewById(R.id.btn_clear_duration);

        CallLogDBOperation.CallLogDurationInfo info = CallLogDBOperation.queryAlldurationByTime(
                this, time);
        if (info != null) {
            outgoingCall.setText(getString(R.string.outgoing_call,
                    StringUtil.formatTime(info.outGoingDur)));
            incomingCall.setText(getString(R.string.incoming_call,
                    StringUtil.formatTime(info.incomingDur)));
            totalTime.setText(getString(R.string.total_call,
                    StringUtil.formatTime(info.getTotalDur())));

            btnClearTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the current time makes later totals count only calls after this
                    // moment; the call log itself is untouched.
                    PreferenceUtil.getInstance(DialerContactsActivity.this)
                            .save("clear_time", System.currentTimeMillis());
                    mPopCalllog.dismiss();
                }
            });

            TextView calllogCount = (TextView) view
                    .findViewById(R.id.tv_calllog_count);
            TextView missingCount = (TextView) view
                    .findViewById(R.id.tv_calllog_missing);
            Button btnClearCallog = (Button) view
                    .findViewById(R.id.btn_clear_calllog);

            calllogCount.setText(getString(R.string.calllog_count, info.count));
            missingCount.setText(getString(R.string.missing_count,
                    info.missingCount));
            btnClearCallog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes every call log row through CallLogDBOperation, then reloads the
                    // current list.
                    new CallLogDBOperation(getContentResolver()).deleteAll();
                    mPopCalllog.dismiss();
                    freshContactsByStatus();
                }
            });

            mPopCalllog.showAsDropDown(mTitleBarNormalMode);
            mPopCalllog.update();
        } else {
            Toast.makeText(this, "还没有通话记录哦~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets all three grouping tabs to their normal image and grey text, before the caller
     * highlights one of them.
     */
    private void bgClearBg(Button btnLeft, Button btnCenter, Button btnRight) {
        btnLeft.setBackgroundResource(R.drawable.tab_left_normal);
        btnLeft.setTextColor(0xff666666);
        btnCenter.setBackgroundResource(R.drawable.tab_center_normal);
        btnCenter.setTextColor(0xff666666);
        btnRight.setBackgroundResource(R.drawable.tab_right_normal);
        btnRight.setTextColor(0xff666666);

    }

    /**
     * Wires the normal title bar. The cloud icon jumps to page 0, and both tabs share topListener.
     */
    private void initTitleBar() {
        mContainerFenZu = (LinearLayout) findViewById(R.id.btn_fenzu);
        mIvCloud = (ImageView) findViewById(R.id.btn_cloud);
        mIvCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dmg.setSelect(0, false);
            }
        });

        mTvListName = (TextView) findViewById(R.id.list_name_title);
        mTvListName.setOnClickListener(this);
        mTabCallLog = (Button) findViewById(R.id.tab_call_log);
        mBtnSelectGroup = (Button) findViewById(R.id.tab_contact_group);
        mBtnSelectGroup.setText(getString(R.string.allcontacts_displayname));
        mTabCallLog.setOnClickListener(topListener);
        mBtnSelectGroup.setOnClickListener(topListener);
    }

    /**
     * Shows either the grouping button container or the cloud list name, never both.
     */
    public void setOpposite(boolean isShowFenzu) {
        if (isShowFenzu) {
            mContainerFenZu.setVisibility(View.VISIBLE);
            mTvListName.setVisibility(View.GONE);
        } else {
            mContainerFenZu.setVisibility(View.GONE);
            mTvListName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows fenzuName with a down-arrow in the cloud list name, hiding the grouping button.
     */
    public void setTextFenzu(String fenzuName) {
        setOpposite(false);
        mTvListName.setText(fenzuName + " ▼");
    }

    /** 第一次滑动按键使用提示 */
    private void showSlipKey() {
        // Each hint is gated by its own "_v1" flag and appears only on the dial page (page 1).
        // removeAllHelp writes the flag false when the overlay is tapped.
        boolean flag = mPreferenceUtil.getBoolean("slip_key_v1", true);
        if (flag && dmg.getCurrentPage() == 1) {
            mContainer_help.setVisibility(View.VISIBLE);
            mHelpSlipKey = (ImageView) findViewById(R.id.slip_key);
            mHelpSlipKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First hint in a chain. onResume shows the slip-key hint only after this flag is false, and
     * the switch-group hint only after the slip-key flag is false. Each tap on the overlay thus
     * lets the next hint appear on a later onResume.
     */
    private void showMoveToCloud() {
        boolean flag = mPreferenceUtil.getBoolean("move_to_cloud_v1", true);
        if (flag && dmg.getCurrentPage() == 1) {
            mContainer_help.setVisibility(View.VISIBLE);
            mHelpMoveToCloud = (ImageView) findViewById(R.id.move_to_group);
            mHelpMoveToCloud.setVisibility(View.VISIBLE);
        }
    }

    private void showSwitchGroup() {
        boolean flag = mPreferenceUtil.getBoolean("switch_group_v1", true);
        if (flag && dmg.getCurrentPage() == 1) {
            mContainer_help.setVisibility(View.VISIBLE);
            mHelpSwitchGroup = (ImageView) findViewById(R.id.switch_group);
            mHelpSwitchGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除所有提示
     * */
    private void removeAllHelp() {
        // Only hints currently shown (non-null fields) get their flag written false, so hints not
        // yet shown keep their turn.
        if (mHelpSlipKey != null) {
            mHelpSlipKey.setVisibility(View.GONE);
            mPreferenceUtil.save("slip_key_v1", false);
            mHelpSlipKey = null;
        }
        if (mHelpSwitchGroup != null) {
            mHelpSwitchGroup.setVisibility(View.GONE);
            mPreferenceUtil.save("switch_group_v1", false);
            mHelpSwitchGroup = null;
        }
        if (mHelpMoveToCloud != null) {
            mHelpMoveToCloud.setVisibility(View.GONE);
            mPreferenceUtil.save("move_to_cloud_v1", false);
            mHelpMoveToCloud = null;
        }
        if (mIvShowAddBtn != null) {
            mIvShowAddBtn.setVisibility(View.GONE);
            mPreferenceUtil.save("img_add_btn", false);
            mIvShowAddBtn = null;
        }
        if (mContainer_help != null) {
            mContainer_help.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the installed versionName with "preversion". On a match it only refreshes the
     * function page. On first run or after an update it adds the shortcut, shows keyboard choice
     * dialog 2, checks the bundled dual-SIM list in the background and stores the new version.
     */
    private void checkForUpgrade() {

        String preVersion = mPreferenceUtil.getString("preversion", null);
        String curVersion = null;
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
            curVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if (curVersion != null && curVersion.equals(preVersion)) {
            if (null != mFunctionFrag) {
                mFunctionFrag.onContentChange();
            }
        } else {
            CommonCodeUtil.addShortcut(this);
            showDialog(2);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    checkTwoSims(true);
                    return null;
                }
            }.execute();
            mPreferenceUtil.save("preversion", curVersion);
        }
    }

    /**
     * Returns the running instance, or null outside onCreate to onDestroy.
     */
    public static DialerContactsActivity getInstance() {
        return sInstance;
    }

    /**
     * Adds the welcome message (code 10005) to the message center once. If it already exists, only
     * the function page is refreshed.
     */
    public void checkWelcome() {
        MsgCenter mc = MsgCenter.getInstance(mContext);
        long id = mc.typeMsgExist(0L, 10005);
        if (id == -1) {
            MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
            item.cloudId = 0;
            item.phoneNum = null;
            item.isReaded = 0;
            item.dateTime = System.currentTimeMillis();
            item.execCode = 10005;
            item.displayText = getString(R.string.localmsg_welcome);
            item.argList = "";
            item.msgTypeDrawableId = R.drawable.ic_msg_type;
            item.nextActionDrawableId = -1;
            mc.addNewMsg(item);
        } else {
            if (null != mFunctionFrag) {
                mFunctionFrag.onContentChange();
            }
        }
    }

    /**
     * Reads comma-separated lines, from the bundled asset when isstart is true and otherwise from
     * the app's private file of the same name. It looks for a line whose first two fields match
     * this device's model and manufacturer, ignoring case. Fields 0 to 4 are stored as model,
     * manufacturer, plugin package, download URL and type. Message 10008 is then added or marked
     * unread when the plugin package is not installed, or marked read when it is.
     */
    public void checkTwoSims(boolean isstart) {
        InputStream is = null;
        BufferedReader br = null;
        try {
            MsgCenter mc = MsgCenter.getInstance(mContext);
            Build build = new Build();
            String curTwoSimModel = build.MODEL.trim();
            String curTwoSimFactory = build.MANUFACTURER.trim();
            if (isstart) {
                is = getResources().getAssets().open("twosims.txt");
            } else {
                is = this.openFileInput("twosims.txt");
            }
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            String[] keys;
            // Stops at the first matching line; when no line matches, no preference is written.
            while ((line = br.readLine()) != null) {
                keys = line.split(",");
                if (curTwoSimModel.equalsIgnoreCase(keys[0])
                        && curTwoSimFactory.equalsIgnoreCase(keys[1])) {
                    mPreferenceUtil.save("istwosim", 1);
                    mPreferenceUtil.save("twosimmodel", keys[0]);
                    mPreferenceUtil.save("twosimfactory", keys[1]);
                    mPreferenceUtil.save("twosimpackage", keys[2]);
                    mPreferenceUtil.save("twosimdownloadurl", keys[3]);
                    mPreferenceUtil.save("twosimtype", keys[4]);

                    // getApplicationIcon throws NameNotFoundException for a package that is not
                    // installed, so reaching the next line means the plugin is present.
                    boolean isHaveInstalled = false;
                    PackageManager pm = getPackageManager();
                    try {
                        pm.getApplicationIcon(keys[2]);
                        isHaveInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (!isHaveInstalled) {
                        long serverid = mc.typeMsgExist(0L, 10008);
                        if (serverid == -1) {
                            MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
                            item.cloudId = 0;
                            item.phoneNum = null;
                            item.isReaded = 0;
                            item.dateTime = System.currentTimeMillis();
                            item.execCode = 10008;
                            item.displayText = getString(R.string.localmsg_twosims);
                            item.argList = keys[2] + "," + keys[3];
                            item.msgTypeDrawableId = R.drawable.ic_msg_type;
                            item.nextActionDrawableId = -1;
                            mc.addNewMsg(item);
                        } else {
                            MsgCenter.MsgDataItem item = mc.getMsgItem(serverid);
                            item.isReaded = 0;
                            item.msgTypeDrawableId = R.drawable.ic_msg_type;
                            mc.updateMsgReaded(item);
                            if (null != mFunctionFrag) {
                                mFunctionFrag.onContentChange();
                            }
                        }
                    } else {
                        long serverid = mc.typeMsgExist(0L, 10008);
                        if (serverid != -1) {
                            MsgCenter.MsgDataItem item = mc.getMsgItem(serverid);
                            item.isReaded = 1;
                            item.msgTypeDrawableId = R.drawable.ic_msg_readed;
                            mc.updateMsgReaded(item);
                            if (null != mFunctionFrag) {
                                mFunctionFrag.onContentChange();
                            }
                        }
                    }
                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            // The stream is closed after the reader in any case, and on its own when the reader
            // was never created.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a relaunch. The multi-call pick action re-enters batch index 16. Push extras show
     * the URL, alert or group-invite dialog; a group_id makes it an invite rather than a plain
     * alert. Unless cloud contacts are shown, the list status is re-read from the intent, the list
     * reloaded and the intent's digits given to the current keyboard fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mAction = intent.getAction();
            if (!StringUtil.isEmpty(mAction)
                    && mAction.equals("action_multi_call_add_contact")) {
                // 多路通话
                int resultCode = 16;
                String meeting = getString(R.string.batch_to_cheap_add);
                dmg.setSelect(1, true);
                batchOperation(resultCode);
                setFullScreen(meeting);
            }

            // 获取推送消息数据，展示在推送内容框
            alertPushTitle = intent.getStringExtra("alertPushTitle");
            alertPushDesc = intent.getStringExtra("alertPushDesc");
            urlPushTitle = intent.getStringExtra("urlPushTitle");
            urlPushDesc = intent.getStringExtra("urlPushDesc");
            targetUrl = intent.getStringExtra("targetUrl");
            group_id = intent.getStringExtra("group_id");
            inviteCode = intent.getStringExtra("code");
            mPushCode = intent.getIntExtra("pushCode", -1);
            if (urlPushTitle != null) {
                showUrlPushDialog(urlPushTitle, urlPushDesc, targetUrl);
            }
            if (alertPushTitle != null && group_id == null) {
                showAlertPushDialog(alertPushTitle, alertPushDesc, mPushCode);
            }
            if (group_id != null) {
                showCloudMemberDialog(alertPushTitle, alertPushDesc, group_id,
                        inviteCode);
            }

            // 设置listview联系人数据集
            if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
                initListStatus(intent);
                // 如果是通话记录列表，且拥有未读的未接电话提醒，则跳转到系统通话记录界面。
                shouldGoRawContact(intent);
                freshContactsByStatus();
                if (mKeyboardOri == Configuration.ORIENTATION_PORTRAIT) {
                    mKeyboardVertFrag.formatDigitInput(intent);
                } else {
                    mKeyboardHoriFrag.formatDigitInput(intent);
                }
            }
        }
    }

    /**
     * Only when both packages are signed with matching certificates, asks the user to uninstall
     * the other package. The button and cancelling the dialog both open the system uninstall
     * screen.
     */
    private void oldPackageUninstall() {
        PackageManager pm = getPackageManager();
        if (pm.checkSignatures("com.dialer", "com.bririvia.bohaojingling") == PackageManager.SIGNATURE_MATCH) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.uninstall_old_package_toast)
                    .setPositiveButton(R.string.btn_batchop,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Uri packageURI = Uri
                                            .parse("package:com.dialer");
                                    Intent uninstallIntent = new Intent(
                                            Intent.ACTION_DELETE, packageURI);
                                    startActivity(uninstallIntent);

                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Uri packageURI = Uri.parse("package:com.dialer");
                            Intent uninstallIntent = new Intent(
                                    Intent.ACTION_DELETE, packageURI);
                            startActivity(uninstallIntent);
                        }
                    }).show();
        }
    }

    // 如果是通话记录列表，且拥有未读的未接电话提醒，则跳转到系统通话记录界面。
    private void shouldGoRawContact(Intent data) {
        // Counts new missed calls (type 3 is CallLog.Calls.MISSED_TYPE). If any exist, a system
        // app that views the call list is preferred. If no app is found, the exception is
        // swallowed and this screen stays.
        if (CallLog.Calls.CONTENT_TYPE.equals(data.getType())
                && mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID }, "new=1 AND type=3",
                    null, null);
            if (c != null) {
                try {
                    if (c.getCount() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setType("vnd.android.cursor.dir/calls");
                        List<ResolveInfo> list = getPackageManager()
                                .queryIntentActivities(i, 0);
                        // 优先使用系统自带的通话记录界面
                        for (ResolveInfo info : list) {
                            try {
                                // An entry whose info fields throw is skipped. Without a system
                                // match, the intent stays implicit and the platform picks the
                                // handler.
                                if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    i.setComponent(new ComponentName(
                                            info.activityInfo.packageName,
                                            info.activityInfo.name));
                                    break;
                                }
                            } catch (RuntimeException e) {
                                continue;
                            }
                        }
                        try {
                            startActivity(i);
                            return;
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

	/**
	 * Shows or hides the vertical keypad container and adds or removes its fragment. The fragment
	 * is created once and reused, so the bundle with the intent and input reaches only a newly
	 * created fragment.
	 */
	private void keyBoardVert(boolean showKeyBoard, String input) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mKeypadVertContainer.setVisibility(showKeyBoard?View.VISIBLE:View.GONE);
		if (showKeyBoard) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("DATA", getIntent());
			if (input != null) {
				bundle.putString("input", input);
			}
			if (mKeyboardVertFrag == null) {
				mKeyboardVertFrag = KeyboardVertFrag.newInstance(bundle);
			}
			ft.replace(R.id.keypad_vert_container, mKeyboardVertFrag);
		} else {
			if (mKeyboardVertFrag != null) {
				ft.remove(mKeyboardVertFrag);
			}
		}
		ft.commit();
	}

	/**
	 * Horizontal counterpart of keyBoardVert, with the same reuse rule for the fragment and its
	 * bundle.
	 */
	private void keyBoardHori(boolean showKeyBoard, String input) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mKeypadHoriContainer.setVisibility(showKeyBoard?View.VISIBLE:View.GONE);
		if (showKeyBoard) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("DATA", getIntent());
			if (input != null) {
				bundle.putString("input", input);
			}
			if (mKeyboardHoriFrag == null) {
				mKeyboardHoriFrag = KeyboardHoriFrag.newInstance(bundle);
			}
			ft.replace(R.id.keypad_hori_container, mKeyboardHoriFrag);
		} else {
			if (mKeyboardHoriFrag != null) {
				ft.remove(mKeyboardHoriFrag);
			}
		}
		ft.commit();
	}
	/**
	 * 这里初始化阴影View和其背景图片信息
	 * @param orient keyboard orientation, 1 shows the side shadows, otherwise the bottom shadow
	 * @param floatright whether the keypad is on the right
	 */
	private void updateShadow(int orient,boolean floatright){
		// Shadows are created lazily on first use. With orient 1 only the shadow on the keypad's
		// side shows (right when floatright is true); otherwise only the bottom shadow shows. Each
		// gradient fades black from alpha 100 through 80 and 10 down to 0.
		if(orient == 1){
			if(leftShadowView == null){
				leftShadowView = mMainLayout.findViewById(R.id.left_shadow);
				leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						new int[] {
								Color.argb(100, 0, 0, 0),
								Color.argb(80, 0, 0, 0),
								Color.argb(10, 0, 0, 0),
								Color.argb(0, 0, 0, 0) });
				leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				leftShadowView.setBackgroundDrawable(leftShadow);
				
				rightShadowView = mMainLayout.findViewById(R.id.right_shadow);
				
				rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
						new int[] {
								Color.argb(100, 0, 0, 0),
								Color.argb(80, 0, 0, 0),
								Color.argb(10, 0, 0, 0),
								Color.argb(0, 0, 0, 0) });
				rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				rightShadowView.setBackgroundDrawable(rightShadow);
			}
			
			if(floatright){
				rightShadowView.setVisibility(View.VISIBLE);
				leftShadowView.setVisibility(View.GONE);
			}else{
				rightShadowView.setVisibility(View.GONE);
				leftShadowView.setVisibility(View.VISIBLE);
			}
			if(horizonShadowView != null){
				horizonShadowView.setVisibility(View.GONE);
			}
		}else{
			if(horizonShadowView == null){
				horizonShadowView = findViewById(R.id.hshadow);
				horizonShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
						new int[] { Color.argb(100, 0, 0, 0),
								Color.argb(80, 0, 0, 0),
								Color.argb(10, 0, 0, 0),
								Color.argb(0, 0, 0, 0) });
				horizonShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				horizonShadowView.setBackgroundDrawable(horizonShadow);
			}
			
			if(leftShadowView != null){
				leftShadowView.setVisibility(View.GONE);
				rightShadowView.setVisibility(View.GONE);
			}
			horizonShadowView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows exactly one keypad, chosen by mKeyboardOri (1 vertical, anything else horizontal),
	 * together with the matching shadow.
	 */
	private void updateKeypadVisibility(String input){
		if (mKeyboardOri == 1) {
			keyBoardHori(false, input);
			keyBoardVert(true, input);
			updateShadow(1, mKeypadAtRight);
			
			if (!mKeypadAtRight) {
				// 改为layout控件之后会发现在左侧放置key盘时图标会覆盖与listView上方，这里进行下处理
				View v = mMainLayout.getChildAt(0);
				// When the keypad is on the left, the child tagged "listview" is moved from first
				// to last position, so it is drawn after the keypad.
				String tag = (String) v.getTag();
				if (tag != null && tag.equals("listview")) {
					mMainLayout.removeView(v);
					mMainLayout.addView(v);
				}
			}
		}else{
			keyBoardHori(true, input);
			keyBoardVert(false, input);
			updateShadow(2, mKeypadAtRight);
		}
	}
	/**
	 * Every way out of the dialog, both buttons and cancel, stores 2 under
	 * "first_guide_show_weibo". onStart shows the dialog only for value 1, so it never appears
	 * again.
	 */
	private void firstGuideShowWeiboAlert(Context ctx, final PreferenceUtil p) {
		final Dialog d = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.goto_weibo_alert);
		final Button cancel = (Button) d.findViewById(R.id.i_known);
		final Button goto_weibo = (Button) d.findViewById(R.id.goto_weibo);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPreferenceUtil.save("first_guide_show_weibo", 2);
				d.dismiss();
			}
		});
		goto_weibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPreferenceUtil.save("first_guide_show_weibo", 2);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://social.example/dialer"));
				CloudGroupListCenter.startActivitySafe(DialerContactsActivity.this, intent);
				d.dismiss();
			}
		});
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mPreferenceUtil.save("first_guide_show_weibo", 2);
			}
		});
		d.show();
	}


	/**
	 * Marks one of the two title tabs selected and picks backgrounds from the skin's arrays: true
	 * uses left[0] and right[1], false uses left[1] and right[0]. Calls made before both buttons
	 * and mSkinCommon exist are ignored.
	 */
	private void toggleTabCallLog(boolean isCallLog) {
		if (mTabCallLog == null
				|| mBtnSelectGroup == null
				|| mSkinCommon == null)
			return;
		mTabCallLog.setSelected(isCallLog);
		int isCallLogIndex = isCallLog?0:1;
		mTabCallLog.setBackgroundDrawable(mSkinCommon.left[isCallLogIndex]);
		mBtnSelectGroup.setSelected(isCallLog?false:true);
		mBtnSelectGroup.setBackgroundDrawable(mSkinCommon.right[1-isCallLogIndex]);
	}
 
 
	/**
	 * Applies a new vertical skin: restyles the list and both title bars, passes the skin to the
	 * vertical keypad fragment, which must exist, and replaces the player with a new Mp3Player.
	 */
	public void changeVertSkin(SkinCommonData skinCommon, SkinVertyData skin) {
		this.mSkinCommon = skinCommon;
		this.mVertySkin = skin;
		setComponet(mSkinCommon);
		updateNormalTitleSkin();
		updateSelectTitleSkin();
		mKeyboardVertFrag.changeSkin(skin,skinCommon);
		player = new Mp3Player(this);
	}

	/**
	 * Horizontal counterpart of changeVertSkin; mKeyboardHoriFrag must exist.
	 */
	public void changeHorizSkin(SkinCommonData skinCommon, SkinHorizData skin) {
		this.mSkinCommon = skinCommon;
		this.mHorizSkin = skin;
		setComponet(skinCommon);
		updateNormalTitleSkin();
		updateSelectTitleSkin();
		mKeyboardHoriFrag.changeSkin(skin,skinCommon);
		player = new Mp3Player(this);
	}

	/**
	 * Styles the list from the common skin. A background image wins over a color, and a color of 0
	 * means unset, falling back to white for the background and 0x99b2b2b2 for dividers. Default
	 * highlight and section colors are written back into the skin object, so the adapters and
	 * later callers see them. The divider is 1 dp, for example 3 px at density 3.0, truncated to
	 * int.
	 */
	public void setComponet(SkinCommonData skin) {
		if (skin.listBgBitmap == null) {
			if (skin.listBgColor == 0) {
				mContactsListView.setBackgroundColor(0xffffffff);
			} else {
				mContactsListView.setBackgroundColor(skin.listBgColor);
				mContactsListView.setCacheColorHint(skin.listBgColor);
			}
		} else {
			// A cache color hint of 0 stops the list from painting a solid color over the
			// background image while it scrolls.
			mContactsListView.setCacheColorHint(0);
			mContactsListView.setBackgroundDrawable(skin.listBgBitmap);
		}

		final float scale = getResources().getDisplayMetrics().density;
		float dividerHeight = 1 * scale;
		if (skin.listDividerColor == 0) {
			mContactsListView.setDivider(new ColorDrawable(0x99b2b2b2));
		} else {
			mContactsListView
					.setDivider(new ColorDrawable(skin.listDividerColor));
		}
		if (skin.listTextHightLightColor == 0) {
			skin.listTextHightLightColor = 0xff0000ff;
		}

		if (skin.listSectionColor == 0) {
			skin.listSectionColor = Color.parseColor("#f1b6bfc6");
		}

		mContactsListView.setDividerHeight((int) dividerHeight);
		mContactsListView.setHeaderViewColorAndTextColor(skin.listSectionColor,skin.barTitleColor);

		mContactEntryAdapter.setSkin(skin);
		mContactEntryAdapter.setColor(skin.nameColor, skin.jobTitleColor,
				skin.phoneColor, skin.listTextHightLightColor,
				skin.listSectionColor,skin.barTitleColor);
		// 设置无名字个色
		mContactEntryAdapter.setNoNameDrawable(skin.noNameBitmap);
		mContactEntryAdapter.notifyDataSetChanged();

		mCallLogAdapter.setNoNameDrawable(skin.noNameBitmap);
		mCallLogAdapter.setColor(skin.nameColor, skin.jobTitleColor,
				skin.phoneColor, skin.listTextHightLightColor,
				skin.listSectionColor, skin.barTitleColor);
		mCallLogAdapter.notifyDataSetChanged();

		if (mCloudContactAdapter != null) {
			mCloudContactAdapter.setColor(skin.nameColor, skin.jobTitleColor,
					skin.phoneColor, skin.listTextHightLightColor,
					skin.listSectionColor,skin.barTitleColor);
			mCloudContactAdapter.notifyDataSetChanged();
		}
		
		mTvListName.setTextColor(mSkinCommon.barTitleColor);
		mMainTitle.setBackgroundDrawable(skin.mainTitleBgResid);

		mPreferenceUtil.save("keyboard_themecolor", mKeyboardThemeColor);
	}

	/**
	 * Posts the selected ids, as JSON from CheapCallActivity.generatJson, together with the login
	 * token. The reply comes to mCloudHandler as message handleMsg.
	 */
	private void addMultiAddContacts(long[] rawids, int handleMsg) {
		CheapCallActivity.CheapCallMsg msg = new CheapCallActivity.CheapCallMsg(
				this, mCloudHandler.obtainMessage(handleMsg));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token",
				LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("contacts",
				CheapCallActivity.generatJson(this, rawids)));
		msg.mApi = "/api/dianxin/talks/add";
		msg.mParams = nvps;
		AsynHttpClient.getInstance(this).exeDxHttp(msg);
	}

	/**
	 * For each selected contact, off the UI thread, deletes any existing communication rule and
	 * inserts a new one with all the contact's numbers and name, using a placeholder name when it
	 * is empty. The progress bar advances by one per contact, and the black or white list screen
	 * opens at the end. black is true when bit 0x2000 (batch index 13) is set.
	 */
	private void sendToBlackWhiteList(final ArrayList<Long> contactIdList) {
		mBlackProgressDlg = new ProgressDialog(this);
		final boolean black;
		if ((mBatchOperationType & 0x2000) != 0) {
			mBlackProgressDlg.setTitle(R.string.wait_to_join_blacklist);
			black = true;
		} else if ((mBatchOperationType & 0x4000) != 1) {
			mBlackProgressDlg.setTitle(R.string.wait_to_join_whitelist);
			black = false;
		} else {
			black = true;
		}
		final int totalSize = contactIdList.size();
		mBlackProgressDlg.setMax(totalSize);
		mBlackProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mBlackProgressDlg.setCancelable(false);
		mBlackProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
		mBlackProgressDlg.show();
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (long contactId : contactIdList) {
					List<String> phoneNumberlist = ContactsDBReader
							.getContactAllNumbers(getContentResolver(), String
									.valueOf(contactId));
					String name = ContactsDBReader
							.getContactNameByContactId(getContentResolver(),
									contactId);
					if(StringUtil.isEmpty(name)){
						name = "无名称";
					}
					// 如果此联系人已经存在与黑白名单数据库中，需要更新
					ContactsDBReader.deleteCommunicationRule(
							getContentResolver(), contactId);
					ContactsDBReader.insertCommunicationRule(
							getContentResolver(), phoneNumberlist, contactId,
							name, black);
					publishProgress(1);
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mBlackProgressDlg.dismiss();
				gotoBlackListActivity();
			}

			protected void onProgressUpdate(Integer... values) {
				mBlackProgressDlg.incrementProgressBy(values[0]);
			}
		}.execute();
	}
	/**
	 * Converts each selected contact to JSON in the background, one progress step each,
	 * gzip-compresses the whole array and posts it through addContactList. mCloudHandler dismisses
	 * the dialog on MSG_CONTACT_ADDLIST.
	 */
	private void uploadCloudContact(final ArrayList<Long> contactIdList) {
		final int totalSize = contactIdList.size();
		mProgressWaitDlg = new ProgressDialog(this);
		mProgressWaitDlg
				.setMax(totalSize);
		mProgressWaitDlg
				.setTitle(R.string.add_contactlist_title);
		mProgressWaitDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressWaitDlg.setCancelable(false);
		mProgressWaitDlg.setIcon(android.R.drawable.ic_dialog_info);
		mProgressWaitDlg.show();
		new AsyncTask<Void, Integer, Void>() {
			@Override
			public Void doInBackground(Void... params) {
				JSONArray jNameCardList = new JSONArray();
				for (int i = 0; i < totalSize; i++) {
					long id = contactIdList.get(i);
					NameCardUtil.contact2JsonCloudUpload(id, jNameCardList,
							DialerContactsActivity.this);
					publishProgress(1);
				}
				addContactList(StringUtil.compressByGzip(jNameCardList
						.toString()));
				return null;
			}

			@Override
			public void onProgressUpdate(Integer... progress) {
				mProgressWaitDlg.incrementProgressBy(progress[0]);
			}
		}.execute();
	}

	/**
	 * Sends the compressed list to cloud group mCloudGid; the reply arrives as
	 * MSG_CONTACT_ADDLIST.
	 */
	private void addContactList(String contactList) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token",
				LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("group_id", String.valueOf(mCloudGid)));
		nvps.add(new BasicNameValuePair("contacts_list", contactList));
		AddContactListMsg addContactList = new AddContactListMsg(mCloudHandler.obtainMessage(MSG_CONTACT_ADDLIST));
		addContactList.mApi = "/api/contact/addlist";
		addContactList.mParams = nvps;
		AsynHttpClient.getInstance(this).execCcHttp(addContactList);
	}

	/**
	 * Maps a contact id to a raw contact id through ContactsUtils, builds that raw contact's URI
	 * and asks the provider for the contact lookup URI; saveData writes the ringtone through it.
	 */
	private Uri getLookupUri(long contactId) {
		Uri mRowContactUri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, ContactsUtils.queryForRawContactId(
						getContentResolver(), contactId));
		return ContactsContract.RawContacts.getContactLookupUri(getContentResolver(),
				mRowContactUri);
	}

	/**
	 * A null pick or the Default entry stores the system default ringtone URI, so saveData always
	 * has a URI to write.
	 */
	private void handleRingtonePicked(Uri pickedUri) {
		if (pickedUri == null || RingtoneManager.isDefault(pickedUri)) {
			mCustomRingtone = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		} else {
			mCustomRingtone = pickedUri;
		}
	}

	/**
	 * Writes the custom ringtone through the lookup URI and returns 1 when a row changed. If none
	 * did, it retries on Contacts.CONTENT_URI with the last path segment; that retry's outcome is
	 * not counted, so the result stays 0. A null lookup URI or any exception also gives 0.
	 */
	public int saveData(Uri uri, Uri mRowLookupUri) {
		int result = 0;
		if (mRowLookupUri != null) {
			final ContentValues values = new ContentValues(2);
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
			try {
				int count = getContentResolver().update(mRowLookupUri, values,
						null, null);
				if (count > 0) {
					result = 1;
				} else {
					String lookupKeyStr = mRowLookupUri.getLastPathSegment();
					if (lookupKeyStr != null) {
						Uri lookupUri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI, lookupKeyStr);
						getContentResolver().update(lookupUri, values, null,
								null);
					}
				}
			} catch (Exception e) {
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Opens the system ringtone picker; the result comes back to onActivityResult as PICK_RING.
	 */
	private void doPickRingtone() {
		final Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Allow user to pick 'Default'
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		// Show only ringtones
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Don't show 'Silent'
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);

		startActivityForResult(ringtoneIntent, PICK_RING);
	}

	/**
	 * When the stored "lastRunVersionCode" differs from the installed versionCode, calls
	 * clearObjectAll and then stores the new code. The first launch after an update therefore
	 * starts from default settings.
	 */
	private void upgradeVersion(){
        try { 
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        	int lastRunVersion = mPreferenceUtil.get("lastRunVersionCode",
					Integer.class);
        	if(lastRunVersion != pInfo.versionCode){
        		Log.d("DialerContactsActivity","upgradeVersion...");
        		// clear all settings preferences
        		 mPreferenceUtil.clearObjectAll();
        		 //save current version 
        		mPreferenceUtil.save("lastRunVersionCode", pInfo.versionCode);
        	}
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Registers this activity for each key handled in onSharedPreferenceChanged. It is called from
	 * afterQueryComplete, which runs once after the first query, and onDestroy undoes it key by
	 * key.
	 */
	private void registePreferenceListener() {
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"keyboard_layout_orientation", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"keyboard_themecolor", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"name_sort", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener("synupFlag",
				this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"quick_dial", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"font_size", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"show_times_contacted", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"show_people_withphonenumber", this);
		mPreferenceUtil.registerOnSharedPreferenceChangeListener(
				"contact_id_2_dist_status", this);

	}

    /**
     * Sends phone numbers as a JSON array to invite them into mCloudGid. The reply arrives on
     * mHandler as message 333, with the error text in obj on failure.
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


    /**
     * Finds the title bar and both keypad containers, which later setup steps and
     * keyBoardVert/keyBoardHori use.
     */
    private void initRootViewInKeyboard() {
        mMainTitle = findViewById(R.id.main_title);
        mKeypadVertContainer = findViewById(R.id.keypad_vert_container);
        mKeypadHoriContainer = findViewById(R.id.keypad_hori_container);
    }


    /**
     * Resumes sensors by page, clears the keypad text unless returning from contact detail, and
     * recomputes the keypad lock. It reloads the call log when it is shown or when an SMS flag was
     * left in preferences, measures startup time once, and moves the first-run hint chain forward.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mShaker != null) {
            mShaker.resume();
        }
        if (mSendCardShaker != null) {
            if (dmg.getCurrentPage() == 2) {
                mSendCardShaker.resume();
            } else {
                mSendCardShaker.pause();
            }
        }
        if (mPinyinSearch == null) {
            mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());
        }
        if (!isInContactDetail) {
            setFilterText("");
        }
        isInContactDetail = false;

        mIsKeyBoardLock = (Boolean) mPreferenceUtil.get("iskeyboardlock",
                Boolean.class);
        mIsKeyBoardLockOld = mIsKeyBoardLock;
        // 仅当在拨号界面的时候有效
        mIsKeyBoardLock =  (dmg.getCurrentPage() != 1)  ||  mIsKeyBoardLock;
        if (dmg.getCurrentPage()== 2 && mFunctionFrag != null) {
            mFunctionFrag.refreshRight();
        }
        if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
            freshContactsByStatus();
        }
        // "sms_recive" holds "receive" when an SMS arrived meanwhile. It is deleted after
        // reloading, so it triggers once.
        String smsReceived = PreferenceUtil.getInstance(this).getString("sms_recive","");
        if (smsReceived.equals("receive")) {//收到短信,刷新短信列表
            freshContactsByStatus();
            refreshNumber();
            PreferenceUtil.getInstance(this).delete("sms_recive");
        }

        // For example, onCreate at t and the first onResume at t + 3000 ms gives 3000. That is
        // above the 2500 ms limit, so it is reported.
        if (!isOnCreating) {
            mStartTime = System.currentTimeMillis() - mStartTime;
            if (mStartTime > 2500) {
                MobclickAgent.reportError(this, "start_time: " + mStartTime);
                Log.d("test_tag", "Start time : " + mStartTime);
            }

        }
        isOnCreating = true;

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
        // Value 5 of "my_status_check" makes the status follow the current location.
        if (check == 5) {
            updataLocation();
        }
    }
    /**
     * Starts location updates. The first fix with a non-empty address stops them and sends a
     * SetStatus request whose status is "3" followed by the address. BackgroundHandler message 18
     * stores the address as "my_status" when the reply succeeds.
     */
    private void updataLocation() {
        mLocationUtil = new LocaleUtil(this);
        mLocationUtil.resumeLocation();
        final Client client = Client.getInstance(this);
        mLocationUtil.setListener(new LocaleUtil.LocationStatus() {
            @Override
            public void onLocated(BDLocation location) {
                newAddress = location.getAddrStr();
                if (!StringUtil.isEmpty(newAddress)) {
                    mLocationUtil.destoryLocation();
                    JSONObject msg = new JSONObject();
                    JSONObject msgBody = new JSONObject();
                    try {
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

    /**
     * Pauses both shake detectors, stops location, and, when logged in, drops the cloud contact
     * listener that afterQueryComplete registered.
     */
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

        if (mLocationUtil != null) {
            mLocationUtil.destoryLocation();
            mLocationUtil = null;
        }

        if (LocalLogin.getInstance().isLogedin()) {
            mPreferenceUtil
                    .unregisterCloudContactListener(this);
        }
    }

    /**
     * Reloads the list for mListStatus after cancelling any running search. Contact and batch
     * statuses start an async query (token 300, which onQueryComplete ignores), groups build an id
     * filter in setGroupInfo, the call log goes to ResultListManager, and city and last-name
     * groupings query their id sets. The manager's list flag records the kind shown: 1 contacts, 2
     * call log, 3 a group.
     */
    public void freshContactsByStatus() {
        if (mListManager == null)
            initListManager(getIntent());
        mListManager.cancelSearch();
        switch (mListStatus) {
            case ENUM_SHOW_CONTACT_INFO:
                if (mSortByProperty == 1) {
                    // When mIfShowPeopleNoPhone is false, the has_phone_number=1 selection leaves
                    // out contacts without a number.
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
                // Keypad text present turns the call log into a contact search: the status becomes
                // ENUM_SHOW_CONTACT_INFO and ResultListManager searches with that text.
                if (StringUtil.isEmpty(filterText)) {
                    mListManager.setListFlag(2);
                    mListManager.onRefresh("", mIfShowPeopleNoPhone);
                    // toggleTabCallLog touches views, so it is posted to the UI thread. During a
                    // batch mode the call log tab is shown unselected.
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
                // Keeps only flag 0 of mCheckBoxStatus and resets the send label to a count of 0.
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
     * The call log part of freshContactsByStatus on its own; it does nothing for any other status.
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
     * Reads the stored map from contact id to cloud status and posts it to both adapters on
     * mHandler's thread. Only the adapter of the visible list is notified.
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
     * Creates the keypad-swap shake detector when none exists or it has no sensor manager. An
     * UnsupportedOperationException during setup is swallowed, which leaves shake swapping off.
     */
    private void setupShakeListener() {
        if (mShaker == null || mShaker.mSensorMgr == null) {// 当没有加速度的时候，服务设置该监听失败
            try {
                mShaker = new ShakeListener(this);
                mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

                    @Override
                    public void onShake(float x, float y, float z) {
                        // Only the vertical keypad (mKeyboardOri 1) swaps, and never while locked.
                        // A positive x with the keypad on the right moves it left, and a negative
                        // x with it on the left moves it right.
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

    /**
     * Creates the card-sending shake detector once and pauses it at once; only page 2 resumes it.
     */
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
            mSendCardShaker.pause();
        }
    }

    /**
     * Slides the second child left by its left offset over 200 ms; for example a child at 400 px
     * ends at x 0. 300 ms later, after the animation, the runnable moves the first child to the
     * end, flips and stores "keypad_at_right", clears the animation flag and frees drawing caches.
     * The runnable rechecks mKeypadAtRight so the swap is not repeated.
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
                // The first child is laid out at the right edge at once, so it appears where the
                // sliding child leaves.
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
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mKeypadAtRight) {
                    return;
                }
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
     * Frees the drawing cache of the group and, recursively, of every descendant view.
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

    /**
     * Mirror of exchangeViewToLeft. It slides the first child right by the second child's width,
     * then moves the second child to index 0.
     */
    public void exchangeViewToRight() {
        isRightAnimation = true;
        final ViewGroup v = (ViewGroup) mMainLayout.getChildAt(0);
        final View v2 = mMainLayout.getChildAt(1);
        TranslateAnimation ta = new TranslateAnimation(0, v2.getWidth(), 0, 0);
        // bringChildToFront keeps the sliding child drawn on top; it is skipped on API 19.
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

    /**
     * Builds an "_id IN (...)" selection from the group's contact ids and starts the contacts
     * query. Group -102 takes the ids from mNoGroupsSet. Any other group reads the contact_id
     * column (index 1 of RAW_PROJECTION) of its membership rows; for example rows for contacts 3
     * and 8 give "_id IN (3,8) ". An empty group gives "_id IN () ".
     */
    private void setGroupInfo() {
        if (mGroupID.longValue() == -102L) {
            StringBuffer sb = new StringBuffer();
            HashSet<String> set = ContactsDBReader.mNoGroupsSet;
            for (String conID : set) {
                sb.append(conID).append(",");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            StringBuilder query = new StringBuilder();
            query.append(ContactsContract.Contacts._ID).append(" IN (")
                    .append(sb.toString()).append(") ");
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, query.toString(), null, null);
        } else {
            Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    RAW_PROJECTION,
                    "data1=? and mimetype='vnd.android.cursor.item/group_membership'",
                    new String[]{"" + mGroupID}, null);
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                sb.append(c.getInt(1));
                sb.append(",");
            }
            c.close();
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            StringBuilder query = new StringBuilder();
            query.append(ContactsContract.Contacts._ID).append(" IN (")
                    .append(sb.toString()).append(") ");
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, query.toString(), null,
                    ContactsContract.Contacts.TIMES_CONTACTED + " DESC");
        }
    }

    /**
     * Updates the list title on the UI thread, then queries the contacts in mLastNameContactId.
     * With mSortByProperty 2 they are ordered by frequency first; otherwise by sort key.
     */
    private void showLastNameGroup() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListTitle != null)
                    mListTitle.setText(getString(R.string.title_bar_list_name,
                            getListName()));
            }
        });

        String filter = consFilter(mLastNameContactId);

        if (mSortByProperty == 2) {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        } else {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, " " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        }
    }

    /**
     * Turns an id set into a selection such as "_id IN (4,9)", in HashSet iteration order. A null
     * or empty set gives "_id IN ()": the length check skips deleting the last character when no
     * id was added, so the "(" survives.
     */
    private String consFilter(HashSet<Long> filterData) {
        StringBuilder contactIdList = new StringBuilder();
        contactIdList.append(ContactsContract.Contacts._ID + " IN (");

        HashSet<Long> contactIdSet = new HashSet<Long>();

        if (filterData != null && filterData.size() > 0) {
            // 添加组中的联系人 ID
            contactIdSet.addAll(filterData);

            for (Long contactId : contactIdSet) {
                contactIdList.append(contactId).append(',');
            }
        }
        if (contactIdList.length() > (ContactsContract.Contacts._ID + " IN (").length()) {
            contactIdList.deleteCharAt(contactIdList.length() - 1);
        }
        contactIdList.append(')');
        return contactIdList.toString();
    }

    /**
     * Same as showLastNameGroup, but for the ids of the chosen city.
     */
    private void showCityGroup() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListTitle != null)
                    mListTitle.setText(getString(R.string.title_bar_list_name,
                            getListName()));
            }
        });

        String filter = consFilter(mCityGroupContactId);

        if (mSortByProperty == 2) {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        } else {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, " " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        }
    }


    /**
     * Narrows contactIdSet in place to the selected group's members. It leaves the set unchanged
     * for null or -101, keeps the no-group ids for -102, and otherwise keeps the provider's
     * membership rows. A group with no members empties the set.
     */
    private void retainGroupContact(HashSet<Long> contactIdSet) {
        if (mGroupID ==null) {
            return;
        }
        if (mGroupID.longValue() == -101L) {
            return;
        }

        if (mGroupID.longValue() == -102L) {
            HashSet<String> noGroupSet = ContactsDBReader.mNoGroupsSet;
            for (Iterator<Long> it = contactIdSet.iterator(); it.hasNext(); ) {
                if (!noGroupSet.contains(String.valueOf(it.next()))) {
                    it.remove();
                }
            }
        } else {
            HashSet<Long> groupContactId = new HashSet<Long>();
            Cursor c = null;
            try {
                c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        RAW_PROJECTION,
                        "data1=? and mimetype='vnd.android.cursor.item/group_membership'",
                        new String[]{String.valueOf(mGroupID)}, null);
                while (c.moveToNext()) {
                    groupContactId.add(c.getLong(1));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (groupContactId.size() == 0) {
                // 如果组号存在，但是在数据库中查询不到任何联系人的话，则是查询不到任何结果
                contactIdSet.clear();
            }

            for (Iterator<Long> it = contactIdSet.iterator(); it.hasNext();) {
                if (!groupContactId.contains(it.next())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Both names set gives the R.string.last_name_city format; one set gives that name; none gives
     * an empty string.
     */
    private String getListName() {
        String name = "";
        if (!TextUtils.isEmpty(mSelectedCity)
                && !TextUtils.isEmpty(mSelectedLastName)) {
            name = getString(R.string.last_name_city, mSelectedLastName,
                    mSelectedCity);
        } else if (!TextUtils.isEmpty(mSelectedCity)) {
            name = mSelectedCity;
        } else if (!TextUtils.isEmpty(mSelectedLastName)) {
            name = mSelectedLastName;
        }

        return name;
    }

    public void changeKeyBoard2FitDial() {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    private void inputRemoveCursorVisible() {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    /**
     * Reads the text from the fragment for the current layout and normalizes it with
     * searchReplace. Every search path compares this normalized form.
     */
    public String getFilterText() {
        String textToReturn = null;
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
            textToReturn = mKeyboardHoriFrag.getFilterText();
        } else {
            textToReturn = mKeyboardVertFrag.getFilterText();
        }

        textToReturn = CloudGroupListCenter.searchReplace(textToReturn);

        return textToReturn;
    }

    /**
     * Unlike getFilterText, returns the fragment's number text without searchReplace; the
     * add-contact form receives it as "phone".
     */
    public String getNumFilterText() {
        String textToReturn = null;
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
            textToReturn = mKeyboardHoriFrag.getNumberFilterText();
        } else {
            textToReturn = mKeyboardVertFrag.getNumFilterText();
        }
        return textToReturn;
    }

    /**
     * Writes into the fragment of the current layout only; the other fragment keeps its own text.
     */
    public void setFilterText(String text) {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
            mKeyboardHoriFrag.setFilterText(text);
        } else {
            mKeyboardVertFrag.setFilterText(text);
        }
    }

    /**
     * Re-runs the local search for the current keypad text; null or empty text does nothing.
     */
    public void freshSearchPart() {
        String keyWord = getFilterText();

        // First, we do some insurance
        if (keyWord == null || keyWord.length() <= 0)
            return;

        mContactEntryAdapter.setCurrentSearchText(keyWord);

        if (mListManager != null)
            mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
    }

    /**
     * Re-runs the search for the current text; empty text does nothing. In cloud mode it refetches
     * from the server. Otherwise a call log list (flag 2) first switches to contact search with
     * the all-contacts tab label.
     */
    public void freshSearchDisplay() {
        String keyWord = getFilterText();

        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
            freshCloudContact();
            return;
        }

        //到此处为止 说明现在不是云群组
        //关于联系人搜索
        if (keyWord != null && keyWord.length() > 0) {
            if (2 == mListManager.getListFlag()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTabContactGroup.setText(
                                getString(
                                        R.string.label_group_name_spinner,
                                        getString(R.string.allcontacts_displayname))
                        );

                        toggleTabCallLog(false);
                    }

                });
                mListManager.setListFlag(1);
                mContactEntryAdapter.setCurrentSearchText(keyWord);
                if (mListManager != null)
                    mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
            } else {
                mContactEntryAdapter.setCurrentSearchText(keyWord);
                if (mListManager != null)
                    mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
            }
        } else if (mDisplayCallLog
                && (mBatchOperationType & 0x40) == 0
                && (mBatchOperationType & 0x80) == 0
                && (mBatchOperationType & 0x20) == 0
                && (mBatchOperationType & 0x800) == 0
                && !checkboxSelectedFor(2)
                && !checkboxSelectedFor(1)
                && !checkboxSelectedFor(3)
                && !checkboxSelectedFor(4)
                && !checkboxSelectedFor(6)) {
            mContactEntryAdapter.setCurrentSearchText(keyWord);
            mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
            freshContactsByStatus();
        } else {
            mContactEntryAdapter.setCurrentSearchText(keyWord);
            freshContactsByStatus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDirection = !savedInstanceState.getBoolean("direction");
    }

    /**
     * Runs once, after the first completed contacts query. It registers the preference listeners
     * and starts the one-time background checks: message 6 compares the stored latest version,
     * then the dual-SIM list is re-read from the private file. It sets up both shake detectors and
     * creates the call log observer. When logged in, it loads cloud user data and registers for
     * changes to it.
     */
    public void afterQueryComplete() {
        registePreferenceListener();

        if (firstAlert == false) {
            firstAlert = true;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {


                    YaoyiyaoActivity.appStart(mContext);
                    mHandler.sendEmptyMessage(6);
                    YaoyiyaoActivity.updateTwoSims(mContext);
                    // 检查双sim卡情况(type是否需要变化以及mainintent的值)
                    checkTwoSims(false);

                    return null;
                }

            }.execute();
        }
        setupShakeListener();
        setupSendCardShakeListener();

        mCallLogObserver = new CallLogObserver(getHandler());

        if (LocalLogin.getInstance().isLogedin()) {
            // 获取当前登录用户的用户列表
            freshCloudUserList();
            mPreferenceUtil.registerCloudContactListener(this);
        }
    }

    /**
     * First-launch handling of a query result, used while Constants.IS_START_UP is true. Off the
     * UI thread it collects the ids and counts rows whose column 3 is positive; on the UI thread
     * it builds the sections and sets the adapter. whileLock drops a cursor that arrives while
     * another is still being processed, and the end of the task leaves start-up mode whatever the
     * result.
     */
    public void startUp(final Cursor cursor) {
        if (!whileLock) {
            whileLock = true;
            new AsyncTask<Void, Void, ArrayList<Long>>() {

                @Override
                protected ArrayList<Long> doInBackground(Void... params) {
                    contactedPeople = 0;
                    mAllContactId.clear();
                    //关于群组的预处理
                    if (ContactsDBReader.mGroupList.isEmpty()) {
                        ContactsDBReader.resetAllContactsNumber(mContext);
                    }
                    try {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            long contactId = cursor.getLong(0);
                            mAllContactId.add(Long.valueOf(contactId));
                            int contactedNumber = cursor.getInt(3);
                            if (contactedNumber > 0) {
                                contactedPeople++;
                            }
                        }

                        mSelectedListContactId = mAllContactId;
                    } finally {
                        cursor.close();
                    }
                    return mAllContactId;
                }

                @Override
                protected void onPostExecute(ArrayList<Long> result) {
                    if (result != null) {
                        List<Pair<String, List<Long>>> listPair = new ArrayList<Pair<String, List<Long>>>();
                        // With mSortByProperty 2, 10 rows and 3 counted, the sections are
                        // getSections()[0] with the first 3 ids and getSections()[1] with the
                        // other 7. The split assumes the counted rows are the first ones in the
                        // cursor.
                        if (mSortByProperty == 1) {
                            String section = getSections()[0] + "(" + result.size() + ")";
                            Pair<String, List<Long>> pair = new Pair<String, List<Long>>(section,
                                    result);
                            listPair.add(pair);
                        } else if (mSortByProperty == 2) {
                            if (contactedPeople > 0) {
                                try {
                                    String section = getSections()[0] + "(" + contactedPeople + ")";
                                    Pair<String, List<Long>> pair = new Pair<String, List<Long>>(
                                            section, result.subList(0, contactedPeople));
                                    listPair.add(pair);
                                    section = getSections()[1]
                                            + "("
                                            + (result.size() - contactedPeople) + ")";
                                    Pair<String, List<Long>> pair1 = new Pair<String, List<Long>>(
                                            section, result.subList(contactedPeople,
                                            result.size()));
                                    listPair.add(pair1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    whileLock = false;
                                    Constants.IS_START_UP = false;
                                    return;
                                }
                            } else {
                                String section = getSections()[1] + "(" + result.size() + ")";
                                Pair<String, List<Long>> pair = new Pair<String, List<Long>>(section,
                                        result);

                                listPair.add(pair);
                            }
                        }

                        //云通信相关数据
                        HashMap<Long, Integer> storedCloudData = (HashMap<Long, Integer>) mPreferenceUtil
                                .getCloudContact("contact_id_2_dist_status");

                        // The call log status keeps its own adapter, so the contact sections are
                        // built but not shown.
                        if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
                            mContactEntryAdapter.changeContent(listPair);
                            mContactsListView.setAdapter(mContactEntryAdapter);
                            mContactEntryAdapter.notifyDataSetChanged();
                        } else if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
                        } else {
                            mContactEntryAdapter.changeContent(listPair);
                            //云通信
                            mContactEntryAdapter.setCloudUserData(storedCloudData);
                            mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(R.layout.item_composer_header, mContactsListView, false));
                            mContactsListView.setAdapter(mContactEntryAdapter);
                            mContactEntryAdapter.notifyDataSetChanged();
                        }

                        // When keypad text is present, the search is re-run over the fresh ids,
                        // inside the group (flag 3) when a group other than -101 is selected.
                        String keyWord = getFilterText();
                        if (!TextUtils.isEmpty(keyWord)) {
                            if (mGroupID != null
                                    && mGroupID.longValue() != -101L) {
                                mListManager.setListFlag(3);
                            } else {
                                mListManager.setListFlag(1);
                            }

                            mContactEntryAdapter.setCurrentSearchText(keyWord);

                            if (mListManager != null)
                                mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
                        }

                    }
                    whileLock = false;
                    Constants.IS_START_UP = false;
                }
            }.execute();
        }
    }

    public int getListFlag() {
        return mListManager.getListFlag();
    }

    /**
     * Undoes the preference listeners, observer and sensors, frees the skin data and player, and
     * unregisters the receiver. It turns start-up mode back on for the next instance, clears
     * sInstance and removes the stored push extras.
     */
    @Override
    public void onDestroy() {
        // 取消注册
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "keyboard_layout_orientation", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "keyboard_themecolor", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "name_sort", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "synupFlag",
                DialerContactsActivity.this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "quick_dial", this);
        mPreferenceUtil
                .unregisterOnSharedPreferenceChangeListener(
                        "show_times_contacted", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "contact_id_2_dist_status", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "font_size", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "show_people_withphonenumber", this);
        if (mSoundListener != null) {
            mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                    "ishavesound", mSoundListener);
        }
        if (mCallLogObserver != null) {
            getContentResolver().unregisterContentObserver(mCallLogObserver);
        }
        if (mShaker != null)
            mShaker.pause();
        if (mSendCardShaker != null) {
            mSendCardShaker.pause();
        }

        if (mVertySkin != null) {
            mVertySkin = null;
        }
        if (mHorizSkin != null) {
            mHorizSkin = null;
        }
        if (player != null) {
            player.destory();
            player = null;
        }

        unregist();
        Constants.IS_START_UP = true;
        sInstance = null;

        SharedPreferences.Editor editor = mPreferenceUtil.edit();
        // 中间推送相关
        editor.putString("alertPushTitle", null);
        editor.putString("alertPushDesc", null);
        editor.putInt("pushCode", 0);
        editor.putString("cloudGroupId", null);
        editor.commit();


        super.onDestroy();
    }


    private void keyPressed(int caption) {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
    
    
    /**
     * Loads display settings with defaults: keypad at right true, sort 2, long-press quick dial
     * true, font size 18, show contacted count true. "show_people_withphonenumber" is applied only
     * when a value is stored.
     */
    private void initProperty() {
    	
    	mKeypadAtRight = mPreferenceUtil.getBoolean("keypad_at_right", true);
    	mKeyboardThemeColor  = mPreferenceUtil.get("keyboard_themecolor", Integer.class).intValue();
    	mSortByProperty = mPreferenceUtil.getInt("name_sort", 2);
    	
    	mLongClickDial = mPreferenceUtil.getPreference().getBoolean("quick_dial", true);
    	
    	mFontSizeValue = mPreferenceUtil.getInt("font_size", 18);     	    
    	mShowTimesContacted = mPreferenceUtil.getBoolean("show_times_contacted", true);
    	Boolean value = mPreferenceUtil.get("show_people_withphonenumber", Boolean.class);
    	
    	if(null != value) {
    		mIfShowPeopleNoPhone = value;
    	}
    }   
    
    
    
    /**
     * Looks up the normal title bar views once and sets their listeners.
     */
    private void initNormalMode() {
    	if( null == mTitleBarNormalMode) {
    		mTitleBarNormalMode = (RelativeLayout) mMainTitle.findViewById(R.id.title_bar_normal_mode);
        	
        	mListTitle =  (TextView) mTitleBarNormalMode.findViewById(R.id.list_title);
        	mListTitle.setOnClickListener(this);
    	}
    	// The list title is reset to all contacts on every call. The lookups above run only once,
    	// so listeners are not added twice.
    	mListTitle.setText(getString(R.string.title_bar_list_name, 
    			getString(R.string.allcontacts_displayname))); 
    	
    	if( null == mSettingBtn) {
    		mSettingBtn = (ImageView) mTitleBarNormalMode.findViewById(R.id.btn_setting);
        	mSettingBtn.setOnClickListener(this);
        	
        	mAddContact = (TextView) mTitleBarNormalMode.findViewById(R.id.btn_add_contact);
        	mAddContact.setOnClickListener(this);
    	}
    	
    	if(null == mExitCloud) {
    		mExitCloud = (TextImageButton) mTitleBarNormalMode.findViewById(R.id.mainactivity_cloud_back);
        	mExitCloud.setOnClickListener(mLeftListener);
    	}
    	
    }
    
    /**
     * Applies the skin colors to the normal title bar.
     */
    private void updateNormalTitleSkin() {
    	Resources res = mContext.getResources();
    	
    	mListTitle.setTextColor(mSkinCommon.barTitleColor);
	   Bitmap cloud_icon_bitmap = BitmapFactory.decodeResource(res, R.drawable.cloud_icon);
	   cloud_icon_bitmap = ImageUtil.getAlphaBitmap(cloud_icon_bitmap, mSkinCommon.barTitleColor);
	   mIvCloud.setImageBitmap(cloud_icon_bitmap);
    	
    	Bitmap function_icon_bitmap = BitmapFactory.decodeResource(res, R.drawable.function_icon);
    	function_icon_bitmap = ImageUtil.getAlphaBitmap(function_icon_bitmap, mSkinCommon.barTitleColor);
    	mSettingBtn.setImageBitmap(function_icon_bitmap);
    	mAddContact.setTextColor(mSkinCommon.barTitleColor);
    	
    	// A rounded rectangle with 12 px corners, filled with the skin's tint color. The touch
    	// listener swaps the button image between pressed and normal, and returns false so the
    	// click still fires.
    	RoundRectShape rr = new RoundRectShape(new float[]{12,12,12,12,12,12,12,12},null,null);
    	ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(mSkinCommon.tintColor);
		View.OnTouchListener selector = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN ) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_pressed);
					}
				} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_normal);
					}
				}			
				return false;
			}
		};
		mExitCloud.setBackgroundDrawable(sd);
		mExitCloud.setImageResource(R.drawable.navigation_btn_normal);;
		mExitCloud.setOnTouchListener(selector);
    }
    
    /**
     * Looks up the select title bar views once and sets their listeners.
     */
    private void initSelectMode() {
    	// Runs only once per activity, keyed on mTitleBarSelectMode. updateSelectTitleSkin and
    	// later code need every view found here.
    	if( null == mTitleBarSelectMode) {
    	
        	mTitleBarSelectMode = (RelativeLayout) mMainTitle.findViewById(R.id.title_bar_select_mode);
        	mTabContainer = (LinearLayout) mTitleBarSelectMode.findViewById(R.id.tabbtn_container);
        	
        	mTabSelectAll  = (Button) mTitleBarSelectMode.findViewById(R.id.select_all);
        	mTabSelectAll.setOnClickListener(mLeftListener);
        	
        	mTabContactGroup = (Button) mTitleBarSelectMode.findViewById(R.id.tab_contact_group);
        	mTabContactGroup.setText(getString(R.string.allcontacts_displayname));
        	mTabContactGroup.setOnClickListener(mLeftListener);            
        	    
        	mBtnCancel = (TextImageButton) mTitleBarSelectMode.findViewById(R.id.mainactvity_cancel);
        	mBtnCancel.setOnClickListener(this);

        	mBtnSend = (TextImageButton) mTitleBarSelectMode.findViewById(R.id.mainactivity_btn_send);
        	mBtnSend.setOnClickListener(this);
    	} 
    }
    
    /**
     * Called in updateTitleMode()
     * Applies the skin backgrounds and touch feedback to the select title bar.
     */
    private void updateSelectTitleSkin() {
    	
    	// On touch down and up the tab background toggles between the skin's two images, in an
    	// order that depends on whether the tab is selected. Returning false lets the click
    	// listener run.
    	View.OnTouchListener leftListener = new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (v.isSelected()) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.left[1]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.left[0]);
    				}
    			} else {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.left[0]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.left[1]);
    				}
    			}
    			return false;
    		}
    	};
    	View.OnTouchListener rightListener = new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (v.isSelected()) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.right[1]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.right[0]);
    				}
    			} else {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.right[1]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.right[0]);
    				}
    			}
    			return false;
    		}
    	};
    	mTabContactGroup.setBackgroundDrawable(mSkinCommon.right[0]);
    	mTabContactGroup.setOnTouchListener(rightListener);
    	
    	mTabSelectAll.setBackgroundDrawable(mSkinCommon.left[1]);
    	mTabSelectAll.setOnTouchListener(leftListener);
    	
    	// Btn Send
    	RoundRectShape rr = new RoundRectShape(new float[]{12,12,12,12,12,12,12,12},null,null);
    	ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(mSkinCommon.tintColor);
		View.OnTouchListener selector = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN ) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_pressed);
					}
				} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_normal);
					}
				}			
				return false;
			}
		};
		mBtnCancel.setBackgroundDrawable(sd);
		mBtnCancel.setImageResource(R.drawable.navigation_btn_normal);;
		mBtnCancel.setOnTouchListener(selector);
		
		mBtnSend.setBackgroundDrawable(sd);
		mBtnSend.setImageResource(R.drawable.navigation_btn_normal);;
		mBtnSend.setOnTouchListener(selector);
    }
    
    
    
    /**
     * Call this function whenever the Title Bar is needed to be updated.
     */
    private void updateTitleMode() {
    	switch (mListStatus) {
	    	case ENUM_SHOW_CONTACT_INFO:
	    	case ENUM_SHOW_CALL_LOG:
	    	case ENUM_SHOW_CLOUD_CONTACT:
	    		initNormalMode();
	    		updateNormalTitleSkin();
	    		// falls through: the select title bar is set up as well
	    	case ENUM_SHOW_BATCH_OPERATION:
	    		initSelectMode();
	    		updateSelectTitleSkin();
	    		break; 		
	    	default:
	    		break;
    	}
    }
    
    /** 
     * Creates the contact list adapter and the ResultListManager.
     */
    private void initListManager(Intent intent) {
       
        // init ResultListManager
        List<Pair<String ,List<Long>>> contactIds = new ArrayList<Pair<String ,List<Long>>>();
        // The adapter starts with no sections; query results replace them through changeContent.
        mContactEntryAdapter = new ContactEntryAdapter(mLayoutInflater, this, contactIds);

        mMainLayout.setClipChildren(false); 

        
        // The call log adapter comes from the manager's CallLogList, so mCallLogAdapter is valid
        // only after this line.
        mListManager = new ResultListManager(this, mContactsListView, mShowContent);
        mCallLogAdapter = mListManager.getCallLogList().getCallLogAdapter();
        mContactsListView.setAdapter(mContactEntryAdapter);
    
        // for touch keyboard begin.
        // we should move the keyboard away when scroll occur.
        mContactsListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mListDownY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mListDownY = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						// A vertical move of more than 16 px since the finger went down hides the
						// keypad; setKeypadInVisible acts only on the horizontal layout.
						if(Math.abs(event.getY() - mListDownY) > 16.0F) {
							setKeypadInVisible();
						}
						break;
					default:
						break;
				}
				return false;
			}
        });
        // for touch keyboard end.
    }
    
    
    /**
     * Picks the initial list status from the intent type or the saved preference.
     */
    private void initListStatus(Intent intent) {
    	String type = null;
		int content;
		
		type = intent.getType();
		
		// 启动打开主页界面，上次如果关闭时在通话记录界面，那么下次打开还是进入该界面
		if (!StringUtil.isEmpty(type) && type.equals("vnd.android.cursor.dir/calls")) {
			mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
			content = 2;
			
		} else {
			// Otherwise the value saved by onStop decides: 2 reopens the call log, and anything
			// else (default 1) opens the contacts.
			content = mPreferenceUtil.getInt("show_content", 1);
			
			if (content == 2) {
				mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
			} else {
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			}
		}
		mShowContent = content;
    }

	@Override
	protected void onStart() {
		super.onStart();
		// onStop unbinds it again; onServiceConnected keeps the Messenger for the contact search
		mSearchServiceBound = bindService(new Intent(this, SearchContactNameService.class), this, Context.BIND_AUTO_CREATE);
		 // "first_guide_show_weibo" goes from 0 to 1 in onStop, and to 2 when the dialog closes.
		 // The alert therefore appears on the second start, and not in selection or batch screens.
		 int showFirstGuide = mPreferenceUtil.get("first_guide_show_weibo", Integer.class).intValue();
		 // 只有不是多选选择联系人界面以及打电话选择联系人界面才显示多平台登陆状态选择
		 if (1 == showFirstGuide
				 && !mIfBatchOperation
				 && null != mContactEntryAdapter
				 && !mContactEntryAdapter.getIfCheckBoxShow()) {
			 firstGuideShowWeiboAlert(this, mPreferenceUtil);
		 }
		 
        if (mPinyinSearch == null) {
            mPinyinSearch = PinyinSearch.getInstance(this.getApplicationContext());
        }
        
        if (mPinyinSearch.mBusinessCardGlobal != null && mPinyinSearch.mBusinessCardGlobal.size() > 0) {
            new PersistBusinessCardTask(this).execute();
     	}
        
        // 进入程序的时候，登陆与我的状态一致的平台
        LocalLogin localLogin = LocalLogin.getInstance();
        // When not logged in but login succeeds, the status for the platform chosen in
        // "my_status_check" (2, 1 or 4) is fetched once per activity. The replies come to
        // BackgroundHandler.
        if (!localLogin.isLogedin()) {
        	if (localLogin.login(this)) {
        		if (!firstToGetStatus) {
        			int mStatusSelected = mPreferenceUtil.getInt("my_status_check", -1);
        			
        			if (2 == mStatusSelected) {
        				if (null != Weibo.getInstance().getAccessToken(mContext)) {
        					MyStateActivity.getLatestWeibo(mHandler, this);
        				}
        			} else if (1 == mStatusSelected) {
        				// 初始化人人网API
        				Renren renren = new Renren("YOUR_RENREN_API_KEY", 
        						"YOUR_RENREN_SECRET_KEY", 
        						"YOUR_RENREN_APP_ID", 
        						this);
        				RenrenApiDemoInvoker.init(renren);
        				// 如果Renren已经验证通过
        				if (renren.isAccessTokenValid()) {
        	    			RenrenApiDemoInvoker.invoke(this, mHandler, "users.getProfileInfo");
        	            } 
        			} else if (4 == mStatusSelected) {
        				MyStateActivity.getTXWeibo(mHandler, this, mPreferenceUtil);
        			}
        			
        			firstToGetStatus = true;
        			
        			if (!StringUtil.isEmpty(mAction) && !mAction.equals("action_multi_call_add_contact")) {
        			}
        		}
             }
        }
     
	}

	/**
	 * Unbinds the search service, moves the first-guide flag from 0 to 1, and stores whether the
	 * call log was shown, which initListStatus reads on the next launch.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (mSearchServiceBound) {
			unbindService(this);
			mSearchServiceBound = false;
			mSearchContactServiceConnected = false;
		}
		
		 // 第一次进入后标记已显示多平台选择引导
		if (0 == mPreferenceUtil.get("first_guide_show_weibo", Integer.class)) {
			mPreferenceUtil.save("first_guide_show_weibo", 1);
		}
		
		if(mListStatus == ListStatus.ENUM_SHOW_CALL_LOG || mDisplayCallLog) {
			mPreferenceUtil.save("show_content", 2);
		} else {
			mPreferenceUtil.save("show_content", 1);
		}
	}

	/**
	 * Any long press off the dial page only returns to page 1. On a digit key 1 to 9 it opens
	 * quick-dial dialog 3 for that digit; 0 is excluded. On the message key it offers an editable
	 * copy of the number to call or text. On the dial key it offers three call routes, or pastes
	 * the clipboard when the keypad is empty.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(dmg.getCurrentPage() != 1) {
			dmg.setSelect(1, true);
			return true;
		}
		
		
		//quick_dial long click begin
		int itemId = v.getId();
		// indexOf gives the digit because initToneAndKeyCodeMap adds the keys in digit order; for
		// example dial_btn_num_h_7 gives "quick_dial_7".
		if ((vt9keys != null && vt9keys.contains(itemId) 
				|| (ht9keys != null && ht9keys.contains(itemId))) 
				&& (itemId != R.id.dial_btn_num0
				&& itemId != R.id.dial_btn_num_h_0) ) {

			if (vt9keys.contains(itemId)) {
				index = vt9keys.indexOf(itemId);
			} else {
				index = ht9keys.indexOf(itemId);
			}

			quickDialKey = "quick_dial_" + index;
			quickDialNumber = mPreferenceUtil.getString(quickDialKey, null);
			showDialog(3);
			//quick_dial long click end
		} else {
			String number = getFilterText();
			switch (itemId) {
				case R.id.dial_btn_h_send_msg:
				case R.id.dial_btn_send_msg:
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
					// 将编辑后的内容发送出去
					dialogUtil.titleEditCloseBtnStyle("编辑后拨出", getFilterText(), null, "呼叫", "短信");
					dialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
						
						@Override
						public void onConfirmClick(Dialog lDialog, EditText ed) {
							lDialog.dismiss();
							CommonCodeUtil.launchCallByNumber(DialerContactsActivity.this, ed.getText().toString());
						}
						
						@Override
						public void onCancelClick(Dialog lDialog, EditText ed) {
							lDialog.dismiss();
							CommonCodeUtil.launchSendMessage(DialerContactsActivity.this, ed.getText().toString(), null);
						}
					}); 
					break;
					
				case R.id.dial_btn_h_dial:
				case R.id.dial_btn_dial:
					if(!mContactEntryAdapter.getIfCheckBoxShow() && !mIfBatchOperation) {
						int length = number.length();
						if(length > 0) {    		
							AllDialogUtil viewUtil = AllDialogUtil.getInstance(this);
							Dialog dialog = viewUtil.whiteDialog(new String[]{"Ip拨打", "固话拨打", "副号拨打"});
							viewUtil.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
			    				@Override
								public void onListItemClick(Dialog lDialog, int position) {
			    					switch (position) {
			    					case 0:
			    						// IP route: the number is prefixed with the configured IP
			    						// prefix, for example prefix P and 123 give P123. With no
			    						// prefix, result stays empty.
			    						String result = "";
			    						String ipPrefix = CommonCodeUtil.getIpPrefix(DialerContactsActivity.this);
										if (!StringUtil.isEmpty(ipPrefix)) {
											result = ipPrefix + number;
										}
										CommonCodeUtil.launchCallByNumber(DialerContactsActivity.this, result);
			    						break;
			    						
			    					case 1:
			    						// The fixed-line and secondary-number routes look up the
			    						// contact's name and id for the number, label unknown
			    						// numbers with a placeholder, and hand them to
			    						// DXCallModel.
			    						String name = ContactsDBReader.getContactNameByNum(DialerContactsActivity.this, number);
			    						long contactId = ContactsDBReader.getOneContactIdByPhoneNum(DialerContactsActivity.this, number);
				    					if (StringUtil.isEmpty(name)) {
				    						name = "陌生号码";
				    					}
				    					DXCallModel model = new DXCallModel(DialerContactsActivity.this);
				    					model.dxCall(number, name, contactId);
			    						break;
			    						
			    					case 2:
			    						name = ContactsDBReader.getContactNameByNum(DialerContactsActivity.this, number);
			    						contactId = ContactsDBReader.getOneContactIdByPhoneNum(DialerContactsActivity.this, number);
				    					if (StringUtil.isEmpty(name)) {
				    						name = "陌生号码";
				    					}
				    					DXCallModel sModel = new DXCallModel(DialerContactsActivity.this);
				    					sModel.scCallAction(number, contactId, name);
			    						break;
			    					}
			    					lDialog.dismiss();
			    				}
			    			});
							dialog.show();
						} else {
							// 如果拨号为空时长按则显示剪辑版内容
							ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							if(clip.getText() != null) {
								String clipText = clip.getText().toString();
								setFilterText(clipText);
							}
						}
					}
						
					break;
			
			}
    	}

    	return true;
    }

	/**
	 * Reacts to keypad edits. Text is normalized with searchReplace and ignored beyond 20
	 * characters. In cloud mode it restarts paging at 0 and either lists the group (empty text) or
	 * sends a server search. Otherwise it queues an area lookup (message 13), then either restores
	 * the full list for empty text or searches locally, switching a call log view to contact
	 * search unless batch delete (bit 0x10) is on.
	 */
	private void textChanged(Editable aEditable) {
		if (aEditable == null) {
			mText = null;
		} else {
			mText = aEditable.toString();
			mText = CloudGroupListCenter.searchReplace(mText);
			// For example, a 21-character paste sets mText but returns before any search, so the
			// list keeps its last result.
			if (mText.length() > 20)
				return;
		}

		if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT){
			sCloudSearch = CLOUD_SEARCH_PENDING_SEND;
			mCurrentPage = 0;
			mCloudContactWaiting.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mText)){
				//按gid获取联系人
				mCloudContactAdapter.setInterrupted(false);
				getCloudContactList(mCloudGid, 0);
			}
			else{
				//收索联系人
				mCloudContactAdapter.setInterrupted(true);
				sendPys(mText, mCloudGid, "25", 0, mCloudHandler.obtainMessage(MSG_CONTACT_GETLIST), tagId);
			}
			return;
		}
		Message message = mHandler.obtainMessage();
		message.what = 13;
		message.obj = mText;
		// Removing pending message 13 first leaves only the lookup for the latest text in the
		// queue.
		mHandler.removeMessages(13);
		mHandler.sendMessage(message);

		if (mText == null || mText.length() == 0) {
			// go back to the call log only when no batch mode flag or checkbox selection is active
			if (mDisplayCallLog
					&& ((mBatchOperationType & 0x40) == 0)
					&& ((mBatchOperationType & 0x80) == 0)
					&& ((mBatchOperationType & 0x20) == 0)
					&& ((mBatchOperationType & 0x800) == 0)
					&& !checkboxSelectedFor(2)
					&& !checkboxSelectedFor(1)
					&& !checkboxSelectedFor(3)
					&& !checkboxSelectedFor(4)
					&& !checkboxSelectedFor(6)) {
				mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
				freshContactsByStatus();
			} else {
				freshContactsByStatus();
			}
			mContactEntryAdapter.setCurrentSearchText(null);
			mContactEntryAdapter.setInterrupted(false);
		} else {
			inputRemoveCursorVisible();
			mContactEntryAdapter.setInterrupted(true);
			if (2 == mListManager
					.getListFlag()) {
				if ((mBatchOperationType & 0x10) == 0) {
					toggleTabCallLog(false);
					mListManager.setListFlag(1);
					mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
					mContactEntryAdapter.setCurrentSearchText(mText);
					if (mListManager != null) {
						mListManager
						.onRefresh(mText, mIfShowPeopleNoPhone);
					}
				}
			} else {
				mContactEntryAdapter.setCurrentSearchText(mText);
				if (mListManager != null)
					mListManager.onRefresh(mText, mIfShowPeopleNoPhone);
			}
			this.isRefreshable();
		}
	}

	/**
	 * Two watchers, one per keypad kind, record their text in mInputTextT9 or mInputTextQwerty and
	 * share textChanged.
	 */
	private void initTextWatcher() {
		mTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable aEditable) {
				mInputTextT9 = aEditable.toString();
				textChanged(aEditable);
			}

			@Override
			public void beforeTextChanged(CharSequence aCharSequence,
					int aStart, int aCount, int aAfter) {
			}

			@Override
			public void onTextChanged(CharSequence aCharSequence, int aStart,
					int aBefore, int aCount) {
			}
		};

		mTextWatcherQwerty = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable aEditable) {
				mInputTextQwerty = aEditable.toString();
				textChanged(aEditable);
			}

			@Override
			public void beforeTextChanged(CharSequence aCharSequence,
					int aStart, int aCount, int aAfter) {
			}

			@Override
			public void onTextChanged(CharSequence aCharSequence, int aStart,
					int aBefore, int aCount) {
			}
		};
	}

	/**
	 * Enables or disables the keypad-switch buttons of whichever keyboard fragments exist.
	 * Selection and batch modes disable them, and the quit paths enable them again.
	 */
	public void setAddContactAble(boolean able) {
		if (mKeyboardVertFrag != null) {
		    if (mKeyboardVertFrag.mChangeDialPadT9_vertical_right != null) {
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_right.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_right.setEnabled(able);
		    }

		    if (mKeyboardVertFrag.mChangeDialPadT9_vertical_left != null) {
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_left.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadT9_vertical_left.setEnabled(able);
		    }

		    if (mKeyboardVertFrag.mChangeDialPadAllWord_vertical_left != null) {
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_left.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_left.setEnabled(able);
		    }

		    if (mKeyboardVertFrag.mChangeDialPadAllWord_vertical_right != null) {
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_right.setClickable(able);
		        mKeyboardVertFrag.mChangeDialPadAllWord_vertical_right.setEnabled(able);
		    }
		}
        if (mKeyboardHoriFrag != null) {
            if (mKeyboardHoriFrag.mDisplayUnderPanelButton != null) {
                mKeyboardHoriFrag.mDisplayUnderPanelButton.setClickable(able);
                mKeyboardHoriFrag.mDisplayUnderPanelButton.setEnabled(able);
            }
        }
	}

	/**
	 * Enters batch mode resultCode with the select-mode title bar. Codes 4 to 7 and 11 first
	 * choose the list: only code 4 on a call log list (flag 2) stays on the call log; otherwise
	 * the list becomes all contacts or the selected group, by mGroupID, and is reloaded. Codes 12
	 * and 18 keep the current list, 13 and 14 use contacts or the group, and 15 to 17 all
	 * contacts. Other codes only switch the title bar.
	 */
	public void batchOperation(int resultCode) {
		mTabContactGroup.setSelected(false);
		mTitleBarSelectMode.setVisibility(View.VISIBLE);
		mTitleBarNormalMode.setVisibility(View.GONE);
		if (!StringUtil.isEmpty(mSelectGroupName))
			mTabContactGroup.setText(mSelectGroupName);
		if (resultCode == 4
				|| resultCode == 6
				|| resultCode == 5
				|| resultCode == 7
				|| resultCode == 11) {
			if (mDisplayCallLog
					&& resultCode == 4) {
				// The group tab's text is saved in its tag so that quitBatchOperation can restore
				// it.
				mTabContactGroup.setTag(mTabContactGroup.getText().toString());
				mTabContactGroup.setText(getString(R.string.calllog_displayname));
				toggleTabCallLog(false);
			}
			if (2 == mListManager
					.getListFlag()) {

				if (resultCode == 4) {
					mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
					enterBatchOperation(resultCode, true);
				} else {
					mListManager
					.setListFlag(1);

					// -101 stands for all contacts
					if (mGroupID == null
							|| mGroupID.longValue() == -101L)
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
					else
						mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;
					enterBatchOperation(resultCode, true);
					freshContactsByStatus();
				}
			}
			else {
				mListManager.setListFlag(1);

				if (mGroupID == null
						|| mGroupID.longValue() == -101L)
					mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				else
					mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;

				enterBatchOperation(resultCode, true);
				freshContactsByStatus();
			}
		} else if (resultCode == 12) {
			enterBatchOperation(resultCode, true);
		} else if (resultCode == 18) {
			enterBatchOperation(resultCode, true);
		} else if (resultCode == 13) {
			mListManager.setListFlag(1);

			if (mGroupID == null
					|| mGroupID.longValue() == -101L)
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			else
				mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;

			enterBatchOperation(13, true);
			freshContactsByStatus();
		} else if (resultCode == 14) {
			mListManager.setListFlag(1);

			if (mGroupID == null
					|| mGroupID.longValue() == -101L)
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			else
				mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;

			enterBatchOperation(14, true);
			freshContactsByStatus();
		} else if (resultCode == 15) {
			mDisplayCallLog = false;
			mListManager.setListFlag(1);
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			enterBatchOperation(15, true);
			freshContactsByStatus();
		} else if (resultCode == 16) {
			mListManager.setListFlag(1);
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			enterBatchOperation(16, true);
			freshContactsByStatus();
		} else if (resultCode == 17) {
			mListManager.setListFlag(1);
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			enterBatchOperation(17,
					true);
			freshContactsByStatus();
		}
	}

	public int getCurrentPage() {
		return dmg.getCurrentPage();
	}

	public void setSelect(int index) {
		dmg.setSelect(index, true);
	}

	/**
	 * Hides the status bar, lets the window extend past screen limits, and shows str as the screen
	 * title.
	 */
	public void setFullScreen(String str) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mainTitle = (TextView) findViewById(R.id.main_title_text);
		mainTitle.setText(str);
		mainTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	/**
	 * Reverses setFullScreen and hides the title, if one was shown.
	 */
	public void removeFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		if (mainTitle != null)
			mainTitle.setVisibility(View.GONE);
	}

	/**
	 * 联系人查询
	 */
	private void sendPys(String key, long gid, String step, int pageIndex, Message msg, String tagId){
		// Builds the path /api/pys plus /t9 or /zm (chosen by CloudGroupListCenter.isT9Key), then
		// key, group id, step and page; for example key 23, group 7, step 25 and page 0 end in
		// /23/7/25/0. An empty key sends nothing. CloudSearchMsg delivers the reply to msg.
		if (!TextUtils.isEmpty(key)){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (!StringUtil.isEmpty(tagId))
				params.add(new BasicNameValuePair("tag_id",tagId));
			params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
			String help = GetGeoHash.getInstance(this).getGeoHash();
			params.add(new BasicNameValuePair("key_geo", help));
			StringBuilder sb = new StringBuilder("/api/pys");
			if (CloudGroupListCenter.isT9Key(key))
				sb.append("/t9");
			else
				sb.append("/zm");
			sb.append('/').append(key).append('/').append(String.valueOf(gid)).append('/')
			.append(step).append('/').append(String.valueOf(pageIndex));
			
			CloudSearchMsg csm = new CloudSearchMsg(msg);
			csm.type = CLOUD_SEARCH_MSG;
			csm.mApi = sb.toString();
			csm.mParams = params;
			AsynHttpClient.getInstance(this).execCcHttp(csm);
		}
	}

	/**
	 * Any click off the dial page only returns to page 1. Dial with empty input fills in the last
	 * outgoing number instead of calling. The message key opens SMS, with the number passed
	 * through PhoneNumberArea.replaceIpCall.
	 */
	@Override
	public void onClick(View v) {
		if (dmg.getCurrentPage() != 1){
			dmg.setSelect(1, true);
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.btn_add_contact:
			if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT){
				showButtonWindow(true);
			}
			else{
				showButtonWindow(false);
			}
			break;
		case R.id.btn_setting:
			setSelect(2);
			break;
		case R.id.dial_btn_h_dial:
		case R.id.dial_btn_dial:
			if (mCallLogAdapter.getIfCheckBoxShow()
					|| mContactEntryAdapter.getIfCheckBoxShow()) {
				break;
			}

			try {
				String number = getFilterText();
				if (TextUtils.isEmpty(number)) {
					String contact = CallLog.Calls.getLastOutgoingCall(mContext);
					setFilterText(contact);
				} else {
					CommonCodeUtil.launchCallByNumber(this, number);
				}
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, getString(R.string.activity_not_found),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.dial_btn_send_msg:
		case R.id.dial_btn_h_send_msg:
			if (mContactEntryAdapter.getIfCheckBoxShow() || mIfBatchOperation) {
				break;
			} else {
				String number = getFilterText();
				if (number.equals("")){
					CommonCodeUtil.launchSendMessage(this, "", null);
				}else if (number.length() > 0) {
					PhoneNumberArea phoneNumberArea = PhoneNumberArea
							.getInstance(this);
					number = phoneNumberArea.replaceIpCall(number);
					CommonCodeUtil.launchSendMessage(this, number, null);
				}
			}
			break;
		case R.id.container_help:
			removeAllHelp();
			break;
		case R.id.list_title: // 进入联系人
			dmg.setSelect(0, true);
			break;
		case R.id.list_name_title:// 进入联系人管理
			// Opens cloud group management for mCloudGid with the current tag; its result comes
			// back as request 3171.
			LocalLogin login = LocalLogin.getInstance();
			Intent intent = new Intent(this, CloudGroupManage.class);
			intent.putExtra("intent_sid", login.mSid);
			intent.putExtra("intent_gid", String.valueOf(mCloudGid));
			intent.putExtra("group_name", selectedGroup.groupName);
			intent.putExtra("pid", tagId);
			startActivityForResult(intent, 3171);
			break;
		case R.id.mainactvity_cancel:
			// Cancel in a blacklist or whitelist batch (bits 0x2000, 0x4000) returns to the list
			// screen. Otherwise the list goes back to the call log if it came from there,
			// selection flag 1 returns to page 2, and a chat batch (bit 0x200, index 9) reopens
			// the chat.
			if (((mBatchOperationType & 0x2000) != 0)
					|| ((mBatchOperationType & 0x4000) != 0)) {
				gotoBlackListActivity();
			} else {
				boolean ifReturn = checkboxSelectedFor(1);
				if (mDisplayCallLog) {
					mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
					if ((mBatchOperationType & 0x10) != 0)
						mDisplayCallLog = true;
					else
						mDisplayCallLog = false;
				}
				if (ifReturn) {
					setSelect(2);
					sendMessageToHandler(14);
				}
				// reopen the chat the batch operation was started from
				if ((mBatchOperationType & 0x200) != 0) {
					Intent intent2 = new Intent(this, ChatActivity.class);
					intent2.putExtra("group_id", mGroupToChat.gid);
					intent2.putExtra("group_name", mGroupToChat.name);
					this.startActivityForResult(intent2, 29);
				}
				quitBatchOperation(true, true);
				freshContactsByStatus();
			}
			dmg.setCanLeft(true);
			DialerApp app = (DialerApp) getApplication();
			if (app.mYaoyiyaoShare) {
				app.mYaoyiyaoShare = false;
				app.mYaoyiyaoShareContactId = -1L;
			}

			setAddContactAble(true);
			removeFullScreen();
			if ("action_multi_call_add_contact".equals(mAction))
				finish();
			break;
		case R.id.mainactivity_btn_send: // 发送
			sendMessageToHandler(11);
			break;
		default:
			break;
		}
	}

	/**
	 * Bottom popup of ways to add contacts. In cloud mode it also offers uploading local contacts
	 * (batch 12), and passes the group to the manual, shake and scan paths.
	 */
	public void showButtonWindow(final boolean isInCloud) {

		MobclickAgent.onEvent(this, "click_add_button");

		final View mainView = mLayoutInflater.inflate(R.layout.alert_dialog_menu_layout, null);

		if (isInCloud) {
			View upload_view = mainView.findViewById(R.id.btn_add_contacts_by_upload);
			TextView create_text = (TextView) mainView.findViewById(R.id.text_create);
			create_text.setText("添加新成员");
			upload_view.setVisibility(View.VISIBLE);
		}
		mAddContactsWin = new PopupWindow(this);
		mAddContactsWin.setBackgroundDrawable(new BitmapDrawable());
		mAddContactsWin.setFocusable(true);
		mAddContactsWin.setTouchable(true);
		mAddContactsWin.setOutsideTouchable(true);
		mAddContactsWin.setContentView(mainView);
		mAddContactsWin.setWidth(LayoutParams.MATCH_PARENT);
		mAddContactsWin.setHeight(LayoutParams.WRAP_CONTENT);
		mAddContactsWin.setAnimationStyle(R.style.bottomStyle);

		Button uploadBtn = (Button) mainView.findViewById(R.id.btn_add_contacts_by_upload);
		uploadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				freshContactsByStatus();
				getDmg().setSelect(1, true);
				batchOperation(12);
			}

		});

		Button addBtn = (Button) mainView.findViewById(R.id.btn_add_contacts_by_manual);
		addBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				Intent i = new Intent(
						"com.bririvia.bohaojingling.action.INSERT",
						android.provider.ContactsContract.Contacts.CONTENT_URI);
				if (isInCloud) {
					i.putExtra("group_id", "" + mCloudGid);
					i.putExtra("cloud_mode", true);
				}
				i.putExtra("phone", getNumFilterText());
				i.putExtra("yaoyiyao", 1);
				startActivityForResult(i, 23);
			}

		});

		Button shakeBtn = (Button) mainView.findViewById(R.id.btn_shake_to_add);
		shakeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				Intent intent = new Intent(mContext, YaoyiyaoActivity.class);
				intent.putExtra("yaoyiyao", 1);
				if (isInCloud) {
					intent.putExtra("groupName", selectedGroup.groupName);
					intent.putExtra("groupId", "" + selectedGroup.groupId);
					intent.putExtra("contactId", -1);
					intent.setAction("addCloud");
				}
				startActivity(intent);
			}
		});

		Button scanBtn = (Button) mainView.findViewById(R.id.btn_scan_to_add);
		scanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
				Intent intent = new Intent(DialerContactsActivity.this, CaptureActivity.class);
				if (isInCloud) {
					intent.putExtra("group_id", "" + mCloudGid);
					intent.putExtra("cloud_mode", true);
				}
				startActivityForResult(intent, 3121);
			}
		});

		Button cancelBtn = (Button) mainView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddContactsWin.dismiss();
			}
		});

		mAddContactsWin.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
		mAddContactsWin.update();
	}

	/**
	 * Leaves cloud contacts: clears selectedGroup, drops a pending list reply, and restores the
	 * title bar. The list returns to mOldListStatus, or to all contacts for city and last-name
	 * groupings.
	 */
	private void cloudContactBack() {
		selectedGroup = null;

		setAddContactAble(true);

		if (mCloudHandler.hasMessages(MSG_CONTACT_GETLIST)) {
			mCloudHandler.removeMessages(MSG_CONTACT_GETLIST);
		}

		dmg.setCanLeft(true);
		mListTitle.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.list_title_min));
		mCloudContactWaiting.setVisibility(View.GONE);
		mExitCloud.setVisibility(View.GONE);

		mSettingBtn.setVisibility(View.VISIBLE);
		if (mOldListStatus == ListStatus.ENUM_SHOW_CITY_GROUP
				|| mOldListStatus == ListStatus.ENUM_SHOW_LAST_NAME_GROUP) {
			mOldListStatus = null;
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
		} else {
			mListStatus = mOldListStatus;
		}
		setOpposite(true);
		freshContactsByStatus();
	}

	/**
	 * Shows the checked or unchecked box on the select-all button.
	 */
	public void setSelectImage(boolean onOroff) {
		if (onOroff) {
			mTabSelectAll.setCompoundDrawables(checkIconOn, null, null, null);
		} else {
			mTabSelectAll.setCompoundDrawables(checkIconOff, null, null, null);
		}
	}

	/**
	 * Goes back to the black or white list screen. Message 14 first shows the tab container and
	 * send button again for the next selection.
	 */
	public void gotoBlackListActivity() {
		sendMessageToHandler(14);
		removeFullScreen();
		// bit of batch type 13
		boolean isBlackList = (mBatchOperationType & 0x2000) != 0;
		// Must follow the read above, since this clears the bits.
		quitBatchOperation(true, true);
		clearCheckboxStatus();
		Intent intent = new Intent(mContext, BlackListActivity.class);
		intent.putExtra("show_black_list", isBlackList);
		startActivityForResult(intent, 25);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * Sends an empty message with the given what to BackgroundHandler.
	 */
	public void sendMessageToHandler(int flag) {
		Message msg2 = mHandler.obtainMessage();
		msg2.what = flag;
		mHandler.sendMessage(msg2);
	}

	/**
	 * Sets selection flag 1 << flag, stops page flinging, and shows checkboxes and the select-mode
	 * bar.
	 */
	public void enterSelectedStatus(int flag) {
		dmg.setCanFling(false);
		mCheckBoxStatus |= (1 << flag);
		mContactEntryAdapter.setIfCheckBoxShow(true);
		mContactEntryAdapter.notifyDataSetChanged();
		mTitleBarSelectMode.setVisibility(View.VISIBLE);
		mTitleBarNormalMode.setVisibility(View.GONE);
	}

	public void buttonSwitch() {
		mBtnSend.setText(getString(R.string.setting_contactitemadapter_send, 0));
		mTitleBarSelectMode.setVisibility(View.VISIBLE);
		mTitleBarNormalMode.setVisibility(View.GONE);
	}

	/**
	 * Clears only bit 1 << flag and restores the normal title bar and flinging.
	 */
	public void quitSelectedStatus(int flag) {
		dmg.setCanFling(true);
		mCheckBoxStatus &= (~(1 << flag));
		mContactEntryAdapter.setIfCheckBoxShow(false);
		mContactEntryAdapter.notifyDataSetChanged();
		mTitleBarSelectMode.setVisibility(View.GONE);
		mTitleBarNormalMode.setVisibility(View.VISIBLE);
		setAddContactAble(true);
	}

	/**
	 * Adds bit 1 << index to mBatchOperationType (index 4 gives 0x10, 12 gives 0x1000) and sets
	 * the send label for it. Call log delete shows checkboxes on the call log and disables the
	 * group tab. showAll false uses the NoClear variants, which keep existing selections.
	 */
	public void enterBatchOperation(int index, boolean showAll) {
		updateTitleMode();
		dmg.setCanFling(false);
		mIfBatchOperation = true;
		mBatchOperationType |= (1 << index);
		if (index == 4) {// 批量删除
			sendMessageToHandler(12);
		} else if (index == 6) {
			mBtnSend.setText(getString(R.string.batch_operation_sendsms_sendlabel));
		} else if (index == 5) {
			mBtnSend.setText(getString(R.string.batch_operation_addgroup_sendlabel));
		} else if (index == 7) {
			mBtnSend.setText(getString(R.string.batch_operation_sendcard_sendlabel));
		} else if (index == 8) {
			mBtnSend.setText(getString(R.string.batch_operation_sim_sendlabel));
		} else if (index == 9
				|| index == 10) {
			mBtnSend.setText(getString(R.string.batch_operation_addgroup_sendlabel));
		} else if (index == 11) {
			mBtnSend.setText(getString(R.string.batch_operation_ringtong_complete));
		} else if (index == 12) {
			mBtnSend.setText(getString(R.string.batch_operation_upload));
		} else if (index == 13
				|| index == 14) {
			mBtnSend.setText(getString(R.string.batch_operation_addgroup_sendlabel));
		} else if (index == 15) {
			mBtnSend.setText(getString(R.string.batch_operation_multi_call, 0));
		} else if (index == 16) {
			mBtnSend.setText(getString(R.string.string_add));
		} else if (index == 17) {
			mBtnSend.setText(getString(R.string.sent_voice_sms));
		} else if (index == 18) {
			mBtnSend.setText(getString(R.string.invite));
		}
		setAddContactAble(false);
		if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG
				&& index == 4) {
			if (showAll)
				mCallLogAdapter.setIfCheckBoxShow(true);
			else
				mCallLogAdapter.setIfCheckBoxShowNoClear(true);
			mCallLogAdapter.notifyDataSetChanged();
			mTabContactGroup.setClickable(false);// 设置不可点击
			mTabContactGroup.setFocusable(true);
			mTabContactGroup.setEnabled(false);
		} else {
			if (index == 15
					|| index == 17
					|| index == 16) { // 群呼界面，将listview的适配器设置成普通的adapter
				if (showAll)
					mContactEntryAdapter.setIfCheckBoxShow(true);
				else
					mContactEntryAdapter.setIfCheckBoxShowNoClear(true);
				mContactsListView.setAdapter(mContactEntryAdapter);
				mContactEntryAdapter.notifyDataSetChanged();
			} else {
				if (showAll)
					mContactEntryAdapter.setIfCheckBoxShow(true);
				else
					mContactEntryAdapter.setIfCheckBoxShowNoClear(true);
			}
		}
	}

	/**
	 * 退出批量编辑模式
	 */
	public void quitBatchOperation(boolean showAll) {
		// showAll true also zeroes mBatchOperationType and clears both adapters' selections. With
		// false the checkboxes hide but the type and selections stay, which the call log tab
		// relies on to re-enter batch delete.
		dmg.setCanFling(true);
		mIfBatchOperation = false;
		mCheckBoxStatus = 0;

		if (showAll) {
			mBatchOperationType = 0;
		}

		if (showAll) {
			mContactEntryAdapter.setIfCheckBoxShow(false);
		} else {
			mContactEntryAdapter.setIfCheckBoxShowNoClear(false);
		}
		mTitleBarSelectMode.setVisibility(View.GONE);
		mTitleBarNormalMode.setVisibility(View.VISIBLE);
		mContactEntryAdapter.notifyDataSetChanged();
		if (showAll) {
			mCallLogAdapter.setIfCheckBoxShow(false);
		} else {
			mCallLogAdapter.setIfCheckBoxShowNoClear(false);
		}
		mCallLogAdapter.notifyDataSetChanged();

		setAddContactAble(true);
		toggleTabCallLog(false);
	}

	/**
	 * 退出批量编辑模式
	 */
	public void quitBatchOperation(boolean showAll, boolean notifyTitle) {
		// 切换成普通模式
		// bit of batch type 15
		if ((mBatchOperationType & 0x8000) != 0) {
			// Multi-call mode (bit 0x8000) also clears the contact selection and re-sets the
			// adapter.
			mContactEntryAdapter.clearSelected();
			mContactsListView.setAdapter(mContactEntryAdapter);
		}
		// With notifyTitle the title bar returns to normal and, on the call log, the group tab
		// text saved by batchOperation comes back. showAll false keeps the selection and type,
		// which the ringtone flow needs until its picker result arrives.
		if (notifyTitle) {
			setSelectImage(false);
			mTitleBarSelectMode.setVisibility(View.GONE);
			mTitleBarNormalMode.setVisibility(View.VISIBLE);
			if (mDisplayCallLog) {
				String preText = (String) mTabContactGroup.getTag();
				if (preText != null) {
					mTabContactGroup.setText(preText);
				} else {
					mTabContactGroup.setText(R.string.allcontacts_displayname);
				}

				toggleTabCallLog(true);
			}

		}
		mTabContactGroup.setClickable(true);// 恢复点击状态

		dmg.setCanFling(true);
		mIfBatchOperation = false;
		mCheckBoxStatus = 0;

		if (showAll) {
			mBatchOperationType = 0;
		}

		if (showAll) {
			mContactEntryAdapter.setIfCheckBoxShow(false);
		} else {
			mContactEntryAdapter.setIfCheckBoxShowNoClear(false);
		}

		mContactEntryAdapter.notifyDataSetChanged();
		if (showAll) {
			mCallLogAdapter.setIfCheckBoxShow(false);
		} else {
			mCallLogAdapter.setIfCheckBoxShowNoClear(false);
		}

		mCallLogAdapter.notifyDataSetChanged();

		setAddContactAble(true);
		toggleTabCallLog(false);

		removeFullScreen();
	}

	/**
	 * Hides the keypad only in the horizontal layout.
	 */
	public void setKeypadInVisible() {
		if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
			mKeyboardHoriFrag.setKeypadInVisible();
			inputRemoveCursorVisible();
		}
	}

	@Override
	public void onLongPressOne() {
	}

	@Override
	public int getInputType() {
		return 0;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyOther(View view, Editable content, KeyEvent event) {
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
	}

	/**
	 * Only the search service is recognized. Message what 1 with replyTo mMessenger is sent to it,
	 * so its results reach BackgroundHandler.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Message msg = Message.obtain(null, 1);
		msg.replyTo = mMessenger;
		try {
			if (name.getClassName()
					.equals("com.bririvia.bohaojingling.contactssearch.SearchContactNameService")) {
				mSearchContactService = new Messenger(service);
				mSearchContactService.send(msg);
				mSearchContactServiceConnected = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Losing the search service finishes the activity.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mSearchContactServiceConnected = false;
		mSearchContactService = null;
		finish();
	}

	public final Messenger getSearchService() {
		return mSearchContactService;
	}

	/**
	 * Turns a search hit set into list sections. It returns early whenever
	 * PinyinSearch.mHaveNewInput shows that newer input made this result stale. A hit is kept when
	 * the call log is shown outside city and last-name groupings, or when it is among the last
	 * query's ids. Sort 2 splits the hits by contacted count, read from PinyinSearch's cache or,
	 * on a cache miss, from the database.
	 */
	public void changeResult(LinkedHashSet<Long> mContactIdSet) {
		List<Pair<String, List<Long>>> result = new ArrayList<Pair<String, List<Long>>>();
		if (PinyinSearch.mHaveNewInput)
			return;
		if (mSortByProperty == 1) {
			ArrayList<Long> section = null;

			section = new ArrayList<Long>(mContactIdSet.size());
			Iterator<Long> i = mContactIdSet.iterator();
			while (i.hasNext()) {
				long contactid = i.next();
				if ((mDisplayCallLog
						&& mListStatus != ListStatus.ENUM_SHOW_LAST_NAME_GROUP && mListStatus != ListStatus.ENUM_SHOW_CITY_GROUP)
						|| mAllContactId.contains(contactid)) {
					section.add(contactid);
				}
			}
			if (PinyinSearch.mHaveNewInput)
				return;
			String title = Constants.ORDER_BY_NAME[0] + "(" + mContactIdSet.size() + ")";
			Pair<String, List<Long>> pair = new Pair<String, List<Long>>(title, section);
			result.add(pair);
		} else if (mSortByProperty == 2) {

			Iterator<Long> i = mContactIdSet.iterator();
			long contactedNum = 0;
			ArrayList<Long> contactedSection = new ArrayList<Long>();
			ArrayList<Long> noContactedSection = new ArrayList<Long>();
			while (i.hasNext()) {
				if (PinyinSearch.mHaveNewInput)
					return;
				long contactid = i.next();
				if (!((mDisplayCallLog
						&& mListStatus != ListStatus.ENUM_SHOW_CITY_GROUP && mListStatus != ListStatus.ENUM_SHOW_LAST_NAME_GROUP)
						|| mAllContactId.contains(contactid))) {
					continue;
				}
				if (mPinyinSearch == null) {
					mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());
				}
				PinyinSearch.ContactInfoNode info = (PinyinSearch.ContactInfoNode) mPinyinSearch.getContactInfo().get(contactid);
				if (info == null) {
					contactedNum = ContactsDBReader.getContactedNumber(contactid,
							getContentResolver());
				} else {
					contactedNum = info.contactedNumber;
				}
				if (contactedNum > 0) {
					contactedSection.add(contactid);
				} else {
					noContactedSection.add(contactid);
				}
			}
			String title = Constants.ORDER_BY_CALL_LOG[0] + "(" + contactedSection.size() + ")";
			Pair<String, List<Long>> pair = new Pair<String, List<Long>>(title, contactedSection);
			result.add(pair);
			title = Constants.ORDER_BY_CALL_LOG[1] + "(" + noContactedSection.size() + ")";
			pair = new Pair<String, List<Long>>(title, noContactedSection);
			result.add(pair);
		}
		if (PinyinSearch.mHaveNewInput)
			return;
		if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
			mContactPhoneEntryAdapter.changeContent(result);
			mContactPhoneEntryAdapter
					.setInterrupted(false);
			mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(
					R.layout.item_composer_header, mContactsListView, false));
			mContactsListView.setAdapter(mContactPhoneEntryAdapter);
		} else {
			mContactEntryAdapter.changeContent(result);
			mContactEntryAdapter.setInterrupted(false);
			mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(
					R.layout.item_composer_header, mContactsListView, false));
			mContactsListView.setAdapter(mContactEntryAdapter);
		}
	}

	/**
	 * Section titles for the current sort: name order for 1, call-log order otherwise.
	 */
	public String[] getSections() {
		return mSortByProperty == 1 ? Constants.ORDER_BY_NAME
				: Constants.ORDER_BY_CALL_LOG;
	}

	/**
	 * A pending share on DialerApp takes precedence over every request code: it opens contact
	 * selection for sharing to that contact. Otherwise the request code selects the follow-up, and
	 * codes without a case are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DialerApp app = (DialerApp) getApplication();
		if (dmg.getCurrentPage() == 2 && RESULT_OK != resultCode) {
			
		}
		if (app.mYaoyiyaoShare) {
			dmg.setSelect(1, false);
			String receiveName = ContactsDBReader.getDisplayNameFromContacts(getContentResolver(),
					app.mYaoyiyaoShareContactId);
			String shareString = getString(R.string.share_to_who, receiveName);
			setFullScreen(shareString);
			mSelectedContactId = app.mYaoyiyaoShareContactId;
			enterSelectedStatus(2);
			buttonSwitch();
			mTabSelectAll.setVisibility(View.VISIBLE);
			if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG && mDisplayCallLog) {
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				mDisplayCallLog = true;
				freshContactsByStatus();
			}
			mIsDisplayCommunication = false;
		} else {
			switch (requestCode) {
			case 20: {
				// Group edit result. need_update_group refreshes the selected group's name,
				// falling back to all contacts when the group no longer exists. Otherwise the
				// returned groupId is shown.
				if (RESULT_OK == resultCode) {
					if (data == null && mDisplayCallLog) {
						toggleTabCallLog(true);
						break;
					}
					dmg.setSelect(1, false);
					if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						cloudContactBack();
					}

					if (data.getBooleanExtra("need_update_group", false)) {
						ContactsDBReader.GroupInfo gi = ContactsDBReader.mGroupList.get(String.valueOf(mGroupID));
						if (gi != null) {
							mTabContactGroup.setText(getString(R.string.label_group_name_spinner,
									gi.mGroupTitle));
							mListTitle.setText(getString(R.string.label_group_name_spinner, gi.mGroupTitle));
						} else {// 如果mGroupID != -101L，就是选中的组已经被删除了
							mGroupID = -101L;
							// just display contact info
							mDisplayCallLog = false;
							mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;

							freshContactsByStatus();
						}
						break;
					}

					long gid = data.getExtras().getLong("groupId");

					// to refresh the list
					updateGroupInfo(gid);
				} else {
					if (mListStatus != ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						if(mDisplayCallLog) {
							toggleTabCallLog(true);
						}
					}
				}
				break;
			}
			case 21: {
				// Return from contact detail: the next onResume keeps the keypad text. The result
				// code picks an action: 0 deletes after confirmation, 1 starts sharing, 2 opens
				// group operation, 213 shows the no-number alert, and 10002 starts picking a
				// contact for the returned number.
				mIsDisplayCommunication = false;
				isInContactDetail = true;
				removeFullScreen();
				freshCloudContactFromResult(resultCode);
				if (resultCode == 10003) {
					setFilterText("");
				}

				if (data == null)
					break;
				if (resultCode == 0) {
					final String mContactName = data.getStringExtra("name");
					final long mContactID = data.getLongExtra("contactId", 0);
					final String confirmToDel = getString(R.string.dialog_label_confirm_note);
					final String delMsg = getString(R.string.delete_contact, mContactName);
					final String confirmBtn = getString(R.string.ok);
					final String cancelBtn = getString(R.string.cancel);
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
					dialogUtil.titleMsgBtnStyle(confirmToDel, delMsg, confirmBtn, cancelBtn);
					dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

						@Override
						public void onConfirmClick(Dialog lDialog) {
							// Deletion removes the contact, its pinyin entry and its stored data,
							// refreshes the list or search, then rebuilds the number cache on a
							// separate thread.
							ContactsDBReader.removeContactByContactId(getContentResolver(), mContactID);
							if (mPinyinSearch != null) {
								mPinyinSearch.delPinyinDict(mContactName, mContactID);
							}
							mPreferenceUtil.delObject(Long.toString(mContactID));
							mPreferenceUtil.delete("contactid");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String filterText = getFilterText();
									if (TextUtils.isEmpty(filterText)) {
										freshContactsByStatus();
									} else {
										freshSearchDisplay();
									}
								}});

							lDialog.dismiss();
							new Thread(){
								@Override
								public void run() {
									refreshNumber();
								}	
							}.start();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
						}
					});
				} else if (resultCode == 1) {
					dmg.setSelect(1, false);
					String receiveName = data.getStringExtra("ContactName");
					String shareString = getString(R.string.share_to_who, receiveName);
					mSelectedContactId = data.getLongExtra("contactId", 0);
					setFullScreen(shareString);
					mSelectedContactId = data.getLongExtra("ContactID", 0);
					enterSelectedStatus(2);
					buttonSwitch();
					mTabSelectAll.setVisibility(View.VISIBLE);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG && mDisplayCallLog) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						freshContactsByStatus();
					}
				} else if (resultCode == 2) {
					String mContactName;
					long mContactID = data.getLongExtra("contactId", 0);
					mContactName = data.getStringExtra("name");
					Intent groupOperation = new Intent(mContext, GroupOperationActivity.class);
					groupOperation.putExtra("name", mContactName);
					groupOperation.putExtra("contactId", String.valueOf(mContactID));
					startActivityForResult(groupOperation, 28);
				} else if (resultCode == 213) {
					noPhoneNumberAlert(data);
				}else if (resultCode == 10002) {
					setFullScreen(getString(R.string.select_contact_to_add));
					String[] phoneNumArr = data.getStringArrayExtra("phone_number_arr");
					if (phoneNumArr == null || 0 == phoneNumArr.length) {
						Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
					}else {
						mPhoneNum = phoneNumArr[0];
						enterSelectedStatus(6);
						if(mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
							mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
							mDisplayCallLog = true;
							freshContactsByStatus();
						}
					}
				} 
				break;
			}
			case 25: {
				mIsHaveTone = mPreferenceUtil.getInt("ishavesound", 0);
				player = new Mp3Player(this);
				// From the black or white list screen: 7 and 8 start picking contacts for the
				// blacklist (batch 13) or whitelist (batch 14), and RESULT_OK finishes. Key tone
				// and player are reloaded first.
				if (resultCode == 7) {
					setFullScreen(getString(R.string.select_contact_to_blacklist));
					dmg.setSelect(1, false);
					batchOperation(13);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						freshContactsByStatus();
					}
				} else if (resultCode == 8) {
					setFullScreen(getString(R.string.select_contact_to_whitelist));
					dmg.setSelect(1, false);
					batchOperation(14);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						freshContactsByStatus();
					}
				} else if (resultCode == RESULT_OK) {
					finish();
				}
				break;
			}
			case 26: {
				// Result 3 starts a selection with flag 1 on page 1, hiding the tabs and send
				// button through message 15.
				if (resultCode == 3) {
					dmg.setSelect(1, true);

					sendMessageToHandler(15);
					enterSelectedStatus(1);
					if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						mDisplayCallLog = true;
						toggleTabCallLog(false);
						freshContactsByStatus();
						setAddContactAble(false);
					}
				}
				break;
			}
			case 29: {
				// From chat: a batch result code (4, 5, 6, 7, 9, 11) enters that batch mode. Code
				// 36 with data starts SIM import or vCard import and export, as in case 36.
				if (resultCode != 4
						&& resultCode != 6
						&& resultCode != 5
						&& resultCode != 7
						&& resultCode != 9
						&& resultCode != 11) {
					if (resultCode != 8 && resultCode == 36 && data != null) {
						int process = data.getIntExtra("backup_process", -1);
						int target = data.getIntExtra("backup_target", -1);
						if (target == 0) {
							if(!checkSIMCard()) {
								Toast.makeText(mContext, R.string.simcard_not_inserted, Toast.LENGTH_LONG).show();
								break;
							}
							Intent intent = new Intent(mContext,
									SIMImportActivity.class);
							startActivityForResult(intent, 35);
						} else if (process == 0 && target == 1) {
							Intent importIntent = new Intent(this,
									ImportVCardActivity.class);
							startActivity(importIntent);
						} else if (process == 1 && target == 1) {
							Intent intent = new Intent(mContext,
									ExportVCardActivity.class);
							startActivity(intent);
						}
					}
					break;
				} else if (2 == mListManager.getListFlag()) {
					if (resultCode == 4) {
						mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
						enterBatchOperation(resultCode, true);
					} else {
						mTabContactGroup.setText(getString(R.string.label_group_name_spinner,
								getString(R.string.allcontacts_displayname)));
						toggleTabCallLog(false);
						mListManager.setListFlag(1);

						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;

						enterBatchOperation(resultCode, true);
						freshContactsByStatus();
					}
				} else {
					enterBatchOperation(resultCode, true);
				}
				break;
			}
			case 30:
				freshSearchDisplay();
				break;
			case 36:// import or export
				// backup_target 0 opens SIM import, which needs a ready SIM. Target 1 with process
				// 0 imports vCards, and with process 1 exports them.
				if (resultCode == RESULT_OK && data != null) {
					int process = data.getIntExtra("backup_process", -1);
					int target = data.getIntExtra("backup_target", -1);
					if (target == 0) {
						if(!checkSIMCard()) {
							Toast.makeText(mContext, R.string.simcard_not_inserted, Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(mContext,
								SIMImportActivity.class);
						startActivity(intent);
					} else if (process == 0
							&& target == 1) {
						Intent importIntent = new Intent(this,
								ImportVCardActivity.class);
						startActivity(importIntent);
					} else if (process == 1
							&& target == 1) {
						Intent exportIntent = new Intent(this,
								ExportVCardActivity.class);
						startActivity(exportIntent);
					}
				}
				break;
			case 39:
				// After batch delete, the group caches are rebuilt before the adapters are
				// notified and the list reloads.
				ContactsDBReader.getGroupHash(getContentResolver());
				ContactsDBReader.getNoGroupsSet(this);
				mContactEntryAdapter.notifyDataSetChanged();
				mCallLogAdapter.notifyDataSetChanged();
				freshContactsByStatus();
				refreshNumber();
				break;
			case 101:
				if (resultCode == 320) {
					Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
					startActivity(intent);
				}
				break;
			case 1993: {
				if (mFunctionFrag == null) break;
				boolean isOpen = data.getBooleanExtra("intent_boolean", false);
				mFunctionFrag.freshIconViews(isOpen);
				break;
			}
			case REQ_ORDER_CONTACT: {
				// The result code is the view id of the chosen sort row.
				if (resultCode == R.id.order_by_frequency) {
					mSortByProperty = 2;
					dmg.setSelect(1, true);
					freshContactsByStatus();
				} else if (resultCode == R.id.order_by_name) {
					mSortByProperty = 1;
					dmg.setSelect(1, true);
					freshContactsByStatus();
				}
				break;
			}
			case REQ_GROUP_LAST_NAME: {// 姓氏分组
				// The picker returns the chosen key and a HashSet of contact ids, which become the
				// last-name grouping.
				if (resultCode == RESULT_OK) {
					if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						cloudContactBack();
					}
					dmg.setSelect(1, false);
					mSelectedLastName = data.getStringExtra("checked_key");
					mLastNameContactId = (HashSet<Long>) data.getSerializableExtra("selected_contact_id");
					updateLastNameGroup(mSelectedLastName, mLastNameContactId);
				}
				break;
			}
			case REQ_CITY_GROUP: {// 城市分组
				if (resultCode == RESULT_OK) {
					if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
						cloudContactBack();
					}
					dmg.setSelect(1, false);
					mSelectedCity = data.getStringExtra("checked_key");
					mCityGroupContactId = (HashSet<Long>) data.getSerializableExtra("selected_contact_id");
					updateCityGroup(mSelectedCity, mCityGroupContactId);
				}
				break;
			}
			case PICK_RING: {// using common ringtone
				// Ringtone picked for the contacts still selected in batch mode 11, which
				// quitBatchOperation(false, true) left in place. Message 17 ends the batch mode. A
				// thread then writes the ringtone contact by contact and reports progress as
				// message 19, ending with a message flagged finished.
				if (data != null) {
					isSettingFlag = true;
					dialogNotice(mContext);

					final ArrayList<Long> selectedPeople = mContactEntryAdapter.getSelectedContacts();
					final int uu = selectedPeople.size();

					final String message = getString(R.string.setting_ringtone);
					sendMessageToHandler(17);

					//获取铃声Uri地址
					Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					handleRingtonePicked(pickedUri);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					//开启一个线程，循环的次数是由你选择的联系人决定的
					new Thread(new Runnable(){
						@Override
						public void run() {
							int i,j;
							Uri mRowLookupUri;
							j=0;
							// j counts contacts whose update succeeded; for example 5 selected
							// with one failure gives 4 of 5 in the final message.
							for(i=0;i<uu;i++)//确定要循环的次数
							{
								long id = selectedPeople.get(i);
								mRowLookupUri = getLookupUri(id);
								//获取通讯录中的目标uri
								if(1 == saveData(mCustomRingtone, mRowLookupUri)) {
									j++;
								}
								Bundle data = new Bundle();
								Message msg2 = mHandler.obtainMessage();//创建一个Message
								data.putInt("length",uu);//取几个人
								data.putInt("current_length", j);//已设置成功的人数
								msg2.setData(data);
								msg2.what = 19;
								mHandler.sendMessage(msg2);//发送一个切换Message
							}
							// Runs on this worker thread after the loop, before the final message.
							mContactEntryAdapter.clearSelected();
							Bundle done = new Bundle();
							done.putInt("length", uu);
							done.putInt("current_length", j);
							done.putBoolean("finished", true);
							Message msg3 = mHandler.obtainMessage(19);
							msg3.setData(done);
							mHandler.sendMessage(msg3);
						}}).start();
				}
				break;
			}
			case 3131:
				// Finds the selected group in the group list and puts its title on the group
				// button.
				if (ContactsDBReader.mGroupList == null) break;
				ArrayList<ContactsDBReader.GroupInfo> info = new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values());
				if (info.size() == 0) break;
				for (ContactsDBReader.GroupInfo grp : info) {
					if (mGroupID == null) {
						break;
					}
					if (mGroupID == grp.mGroupID) {
						mBtnSelectGroup.setText(grp.mGroupTitle + " ▼");
						break;
					}
				}
				break;
			case 3141:
				freshContactsByStatus();
				break;
			case 3171:
				// A chosen tag reloads the cloud list filtered by that tag; tag id "-1" reloads
				// without a tag.
				if (resultCode == RESULT_OK) {
					tagId = data.getStringExtra("tag_id");
					tagName = data.getStringExtra("intent_tag_name");
					tagCount = data.getStringExtra("tag_count");
					if (!tagId.equals("-1")) {
						getCloudContactList(mCloudGid, mCurrentPage,
								mCloudHandler.obtainMessage(MSG_CONTACT_GETLIST), tagId, tagCount);
					} else {
						getCloudContactList(mCloudGid, mCurrentPage,
								mCloudHandler.obtainMessage(MSG_CONTACT_GETLIST), "", tagCount);
					}
				}
				break;
			case REQ_CLOUD_ACTIVE: {
				// After activation the cloud page is set up as if it had just been shown.
				if (resultCode == RESULT_OK) {
					onChange(0);
				}
				break;
			}
			case 10086: {
				if (resultCode == RESULT_OK) {
					dmg.setSelect(1, true);
				}
				break;
			}
			case 10089: {
				// Result 520 carries a group id and the CloudGroup; contact selection for
				// uploading to that group starts at once.
				if (resultCode == 520) {
					long groudId = data.getLongExtra("group_id", -1);
					selectedGroup = (CloudGroup) data.getSerializableExtra(CloudGroup.class.getName());
					dmg.setSelect(1, false);
					addContactToGroupDirect(groudId);
				}
				break;
			}
			case 1001: {
				if (resultCode == 101) {
				} else if (resultCode == 103) {
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
					dialogUtil.alertBtnStyle("修改成功", "确定", null);
					dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
						}
					});
				}
				break;
			}
			case 444: {// 验证码接受邀请
				// Joining by invite code also deletes the message with the given id from the
				// message center.
				if (resultCode == RESULT_OK) {
					String groupid = data.getStringExtra("groupId");
					String invitecode = data.getStringExtra("inviteCode");
					long msgitemid = data.getLongExtra("msgitemid", -1);
					CloudGroupUtil cloudGroupUtil = new CloudGroupUtil(this);
					cloudGroupUtil.getmCloudGroup(groupid, invitecode);
					MsgCenter mc = MsgCenter.getInstance(this);
					mc.deleteMsg(msgitemid);
				}
				break;
			}
			}
		}
	}

	/**
	 * Shows the contacts of the chosen city; the call log flag is dropped.
	 */
	private void updateCityGroup(String selectedCity, HashSet<Long> data) {
		mDisplayCallLog = false;
		mListStatus = ListStatus.ENUM_SHOW_CITY_GROUP;
		mSelectedCity = selectedCity;
		mCityGroupContactId = data;
		freshContactsByStatus();
	}

	private void updateLastNameGroup(String selectedName, HashSet<Long> data) {
		mDisplayCallLog = false;
		mListStatus = ListStatus.ENUM_SHOW_LAST_NAME_GROUP;
		mSelectedLastName = selectedName;
		mLastNameContactId = data;
		freshContactsByStatus();
	}

	/**
	 * -101 shows all contacts. Any other id, including -102, shows the group status.
	 */
	private void updateGroupInfo(long groupId) {
		mGroupID = groupId;
		if (mGroupID == -101) {
			// just display contact info
			mDisplayCallLog = false;
			mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;

			freshContactsByStatus();
		} else {
			// just display group info
			mDisplayCallLog = false;
			mListStatus = ListStatus.ENUM_SHOW_GROUP_INFO;
			freshContactsByStatus();
		}
	}

    /**
     * Clears the cloud selection when in cloud mode; result 10001 also refetches the list.
     */
    private void freshCloudContactFromResult(int resultCode) {
        if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
            mCloudContactAdapter.clearSelectedStatus();
        }

        if (resultCode == 10001) {
            freshCloudContact();
        }
    }

    /**
     * Add buttons are enabled only when bit 0x10 of the group type is set or creator_uid is 1, and
     * disabled when there is no group. It then refetches the current page, or searches when keypad
     * text is present.
     */
    public void freshCloudContact() {
        if (selectedGroup != null) {
            if ((selectedGroup.groupType & 0x10) == 0
                    && selectedGroup.creator_uid != 1) {
                setAddContactAble(false);
            } else {
                setAddContactAble(true);
            }
        } else {
            setAddContactAble(false);
        }

        String searchText = getFilterText();
        mCloudHandler.post(new Runnable() {

            @Override
            public void run() {
                mCloudContactWaiting.setVisibility(View.VISIBLE);
            }
        });

        if (TextUtils.isEmpty(searchText)) {
            getCloudContactList(mCloudGid, mCurrentPage, mCloudHandler.obtainMessage(MSG_CONTACT_GETLIST), tagId,
                    tagCount);
        } else {
            sendPys(searchText, mCloudGid, "25", mCurrentPage, mCloudHandler.obtainMessage(MSG_CONTACT_GETLIST),
                    tagId);
        }
    }

    /**
     * Progress dialog for ringtone writing; BackgroundHandler message 19 updates and dismisses it.
     */
    private void dialogNotice(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setMessage("\u6b63\u5728\u8bbe\u7f6e\u94c3\u58f0..");
        pDialog.show();
    }

    /**
     * Tells the user the chosen contact has no number, naming the contact when a name came back.
     */
    private void noPhoneNumberAlert(Intent data) {
        final Dialog dlg = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.r_okdialogview);
        TextView title = (TextView) dlg.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_label_dial_none);

        String name = data.getStringExtra("ContactName");
        if (!StringUtil.isEmpty(name)) {
            TextView money = (TextView) dlg.findViewById(R.id.dialog_message);
            money.setText(name);
        }

        Button rechoose = (Button) dlg.findViewById(R.id.ok);
        rechoose.setText(R.string.rechoose);
        rechoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }

        });

        dlg.show();
    }

    /**
     * Back unwinds one level at a time, in this order: batch mode, selection flag 1, flag 2
     * (through the cancel button), flag 6, cloud contacts, then pages 0 and 2. Only on the dial
     * page with nothing active does it move the task to the back and log out. Menu opens page 2
     * when flinging is allowed and page 0 is not shown. Keys other than Menu also reach
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBatchOperationType != 0) {
                removeFullScreen();
                if (mDisplayCallLog) {
                    mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
                    if ((mBatchOperationType & 0x10) != 0) {
                        mDisplayCallLog = true;
                    } else {
                        mDisplayCallLog = false;
                    }
                } else {
                    if ((mBatchOperationType & 0x2000) != 0
                            || (mBatchOperationType & 0x4000) != 0) {
                        gotoBlackListActivity();
                    }
                }
                quitBatchOperation(true, true);
                freshContactsByStatus();
                return bRet;
            }

            if (checkboxSelectedFor(1)) {
                dmg.setSelect(2, true);
                sendMessageToHandler(14);
                quitBatchOperation(true);
                clearCheckboxStatus();
                return bRet;
            }
            if (checkboxSelectedFor(2)) {
                mBtnCancel.performClick();
                return bRet;
            }
            if (checkboxSelectedFor(6)) {
                removeFullScreen();
                if (mDisplayCallLog) {
                    mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
                    mDisplayCallLog = false;
                }
                quitSelectedStatus(6);
                freshContactsByStatus();
                return bRet;
            }
            if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
                cloudContactBack();
                return bRet;
            }
            if (dmg.getCurrentPage() == 2 || dmg.getCurrentPage() == 0) {
                dmg.setSelect(1, false);
                return bRet;
            }
            mInputTextT9 = "";
            mInputTextQwerty = "";

            moveTaskToBack(false);
            LocalLogin.getInstance().logout(this);

            removeAllHelp();
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (dmg.isCanFling() && dmg.getCurrentPage() != 0) {
                dmg.setSelect(2, true);
            }
        } else {
            keyPressed(keyCode);
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /**
     * Callers pass the new keypad side, so the side shadow follows it.
     */
    private void controlDisplayImageButtonForT9OrAllwords(boolean isAllwords) {

        mKeyboardVertFrag.controlDisplayImageButtonForT9OrAllwords(isAllwords);
        updateShadow(1, isAllwords);
    }

    /**
     * Applies each registered key. A sort change reloads only when the value differs. Font size
     * redraws the call log. The phone-number filter rebuilds the number cache and reloads. A cloud
     * status change re-runs the search.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("keyboard_themecolor")) {
            mKeyboardThemeColor = mPreferenceUtil.get("keyboard_themecolor", Integer.class);
        } else if (key.equals("name_sort")) {
            int sort = mPreferenceUtil.get("name_sort", Integer.class);
            if (sort != mSortByProperty) {
                mSortByProperty = sort;
                freshContactsByStatus();
            }
        } else if (key.equals("synupFlag")) {
            mContactEntryAdapter.notifyDataSetChanged();
        } else if (key.equals("quick_dial")) {
            mLongClickDial = mPreferenceUtil.get("quick_dial", Boolean.class);
        } else if (key.equals("font_size")) {
            mFontSizeValue = mPreferenceUtil.get("font_size", Integer.class);
            CallLogList sCallLogList = mListManager.getCallLogList();
            if (sCallLogList != null) {
                sCallLogList.updateListView();
            }
        } else if ("show_times_contacted".equals(key)) {
            mShowTimesContacted = mPreferenceUtil.getBoolean("show_times_contacted", true);
            if (mContactEntryAdapter != null) {
                mContactEntryAdapter.notifyDataSetChanged();
            }
        } else if ("show_people_withphonenumber".equals(key)) {
            mIfShowPeopleNoPhone = mPreferenceUtil.get("show_people_withphonenumber",
                    Boolean.class);
            ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
            freshContactsByStatus();
        } else if ("contact_id_2_dist_status".equals(key)) {
            freshSearchDisplay();
        }
    }

    /**
     * 为图片按钮设置皮肤的背景色及背景图片拉伸方式。
     * 
     * @param ib:图片按钮对象
     * @param skin: 皮肤通用数据对象
     */
    public static void setBgAndScalType(ImageButton ib, SkinCommonData skin) {
        ib.setScaleType(skin.scaleType);
        ib.setBackgroundColor(skin.backgroundColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /** 初始化26个字母键盘的集合 */
    private void initABCMap() {
        // Letter key ids in alphabet order, so indexOf gives the letter's position; for example
        // dial_btn_C gives 2, which picks that letter's sound in onTouch.
        if (mViewAbcMap == null)
            mViewAbcMap = new ArrayList<Integer>();

        mViewAbcMap.add(R.id.dial_btn_A);
        mViewAbcMap.add(R.id.dial_btn_B);
        mViewAbcMap.add(R.id.dial_btn_C);
        mViewAbcMap.add(R.id.dial_btn_D);
        mViewAbcMap.add(R.id.dial_btn_E);
        mViewAbcMap.add(R.id.dial_btn_F);
        mViewAbcMap.add(R.id.dial_btn_G);
        mViewAbcMap.add(R.id.dial_btn_H);
        mViewAbcMap.add(R.id.dial_btn_I);
        mViewAbcMap.add(R.id.dial_btn_J);
        mViewAbcMap.add(R.id.dial_btn_K);
        mViewAbcMap.add(R.id.dial_btn_L);
        mViewAbcMap.add(R.id.dial_btn_M);
        mViewAbcMap.add(R.id.dial_btn_N);
        mViewAbcMap.add(R.id.dial_btn_O);
        mViewAbcMap.add(R.id.dial_btn_P);
        mViewAbcMap.add(R.id.dial_btn_Q);
        mViewAbcMap.add(R.id.dial_btn_R);
        mViewAbcMap.add(R.id.dial_btn_S);
        mViewAbcMap.add(R.id.dial_btn_T);
        mViewAbcMap.add(R.id.dial_btn_U);
        mViewAbcMap.add(R.id.dial_btn_V);
        mViewAbcMap.add(R.id.dial_btn_W);
        mViewAbcMap.add(R.id.dial_btn_X);
        mViewAbcMap.add(R.id.dial_btn_Y);
        mViewAbcMap.add(R.id.dial_btn_Z);
    }

    /**
     * Plays the key sound on touch down, and returns false so the key's click and long click still
     * run. Digit keys use their digit's sound. Letters share one sound id and play only when the
     * skin has music. Star uses the star sound, and the delete keys use the pound sound.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        if (player == null) {
            player = new Mp3Player(DialerContactsActivity.this.mContext);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 按下

                if (vt9keys.contains(id)) {
                    int index = vt9keys.indexOf(id);
                    String playerId = null;
                    if (mSkinCommon != null) {
                        playerId = t9PlayerIds[index];
                        if (mSkinCommon != null) {
                            playPhone(player, mSkinCommon.def_t9mp3[index], playerId,
                                    mSkinCommon.t9mp3[index]);
                        }
                    }
                } else if (ht9keys.contains(id)) {
                    if (mSkinCommon != null) {
                        int index = ht9keys.indexOf(id);
                        String playerId = t9PlayerIds[index];
                        playPhone(player, mSkinCommon.def_t9mp3[index], playerId,
                                mSkinCommon.t9mp3[index]);
                    }
                } else if ((mViewAbcMap != null) && (mViewAbcMap.contains(id))) {
                    if (mSkinCommon != null) {
                        int index = mViewAbcMap.indexOf(id);
                        if (mSkinCommon.hasmusic > 0) {
                            playPhone(player, mSkinCommon.def_abcmp3[index], abcPlayerSameId,
                                    mSkinCommon.abcmp3[index]);
                        }
                    }
                } else if ((id == R.id.dial_btn_xing) || (id == R.id.dial_btn_h_xing)) {
                    if (mSkinCommon != null) {
                        playPhone(player, mSkinCommon.def_star, starPlayerId, mSkinCommon.star);
                    }
                } else if ((id == R.id.dial_btn_delete) || (id == R.id.dial_btn_h_delete)
                        || (id == R.id.btn_delete)) {
                    if (mSkinCommon != null) {
                        playPhone(player, mSkinCommon.def_pound, poundPlayerId, mSkinCommon.pound);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 按键音开启时，根据手机的铃声模式确定是否播放按键声音，静音和震动模式下不播放
     * 
     * @param player
     * @param descriptor
     * @param id
     * @param filePath
     */
    public void playPhone(Mp3Player player, AssetFileDescriptor descriptor, String id,
            String filePath) {
        if (player == null) {
            player = new Mp3Player(mContext);
        }
        if (mIsHaveTone > 0) {// 判断当前是否开启按键音
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // 判断当前是否为静音模式
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT
                    || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {// 静音或震动
            } else {
                player.setSource(id, descriptor, filePath);
            }
        }
    }

    /** 初始化编辑号码的编辑框 */
    private void initEditTextView() {
        if (mKeyboardOri == Configuration.ORIENTATION_PORTRAIT) {// 当前为竖屏
        } else {// 当前为横屏
        }
    }

    /** 重置所有联系人的号码数据 */
    public void refreshNumber() {
        ContactsDBReader.resetAllContactsNumber(this);
    }

    /**
     * When "ishavesound" changes and a player exists, its cached sounds are cleared and the common
     * skin, which carries the sound files, is reloaded.
     */
    public void registSoundListener() {
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("ishavesound",
                mSoundListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        if (player != null) {
                            player.clearMap();

                            String packageName = mPreferenceUtil.getString("keyboard_packagename",
                                    "local");
                            GetSkinResource keyboardres = new GetSkinResource(
                                    DialerContactsActivity.this);
                            int isHaveTone = mPreferenceUtil.getInt("ishavesound", 0);
                            mSkinCommon = keyboardres.loadCommon(DialerContactsActivity.this,
                                    packageName, isHaveTone);
                        }
                    }
                });
    }

    /**
     * Creates the dialogs shown through showDialog: 0 waiting, 2 keyboard layout choice, 3 quick
     * dial. Each is built once per activity and then reused; onPrepareDialog refreshes dialog 3's
     * title and number before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog lDialog = null;
        switch (id) {
            case 0:
                lDialog = IphoneDialogUtil.showWaittingDialog(mContext, R.string.waiting);
                break;

            case 2:
                lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                lDialog.setContentView(R.layout.select_keyboard);
                lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                // Choosing a layout stores it, loads that layout's skin and shows the keypad; the
                // bitmap shown in the dialog is recycled on dismiss.
                final boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial", true);// get is t9 or not
                final Bitmap bm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.begin_keybord_select);

                Button b = (Button) lDialog.findViewById(R.id.keyboard_verticcal);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mPreferenceUtil != null) {
                            mPreferenceUtil.save("keyboard_layout_orientation", 1);
                            GetSkinResource mSkinResource = new GetSkinResource(
                                    DialerContactsActivity.this);
                            String skinPackageName = mPreferenceUtil.getString(
                                    "keyboard_packagename", "local");
                            int hasSongs = mPreferenceUtil.getInt("ishavesound",
                                    0);
                            if (mVertySkin == null) {
                                mVertySkin = new SkinVertyData();
                            }
                            if (isT9) {
                                mVertySkin = mSkinResource.getVertT9SkinData(mVertySkin,
                                        DialerContactsActivity.this, skinPackageName);
                            } else {
                                mVertySkin = mSkinResource.getVertABCSkinData(mVertySkin,
                                        DialerContactsActivity.this, skinPackageName);
                            }
                        }
                        mKeyboardOri = Configuration.ORIENTATION_PORTRAIT;
                        updateKeypadVisibility(null);
                        dismissDialog(2);
                    }
                });

                Button b1 = (Button) lDialog.findViewById(R.id.keyboard_horizontal);
                b1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mPreferenceUtil != null) {
                            mPreferenceUtil.save("keyboard_layout_orientation", 2);
                            GetSkinResource mSkinResource = new GetSkinResource(
                                    DialerContactsActivity.this);
                            String skinPackageName = mPreferenceUtil.getString(
                                    "keyboard_packagename", "local");
                            int hasSongs = mPreferenceUtil.getInt("ishavesound",
                                    0);
                            mHorizSkin = mSkinResource.getAllHorizSkinData(
                                    DialerContactsActivity.this, skinPackageName);
                        }
                        mKeyboardOri = Configuration.ORIENTATION_LANDSCAPE;
                        updateKeypadVisibility(null);
                        dismissDialog(2);
                    }
                });

                ImageView iv = (ImageView) lDialog.findViewById(R.id.select_keyboard_img);
                iv.setImageBitmap(bm);
                lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (bm != null) {
                            bm.recycle();
                        }
                    }
                });
                break;
            case 3:
                AlertDialog.Builder builder;
                AlertDialog alertDialog;

                View temp = getLayoutInflater().inflate(R.layout.quick_dial, null);

                TextView title = (TextView) temp.findViewById(R.id.quick_dial_title);
                title.setText(getString(R.string.quick_dial_title) + index);

                final EditText number = (EditText) temp.findViewById(R.id.quick_dial_text);

                if (quickDialNumber != null) {
                    number.setText(quickDialNumber);
                } else {
                    number.setText("");
                }

                builder = new AlertDialog.Builder(mContext).setView(temp).setPositiveButton(
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(3);
                            }

                        }).setNegativeButton(getString(R.string.dial_button_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dial button stores the number under quickDialKey before
                                // calling; an empty entry only shows a toast.
                                quickDialNumber = number.getText().toString();

                                if (quickDialNumber.equals("")) {
                                    Toast.makeText(mContext,
                                            getString(R.string.quick_dial_empty),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    mPreferenceUtil.save(quickDialKey, quickDialNumber);
                                    PhoneNumberArea phoneNumberArea = PhoneNumberArea
                                            .getInstance(DialerContactsActivity.this);
                                    quickDialNumber = phoneNumberArea
                                            .replaceIpCall(quickDialNumber);
                                    CommonCodeUtil.launchCallByNumber(
                                            DialerContactsActivity.this, quickDialNumber);
                                    dismissDialog(3);
                                }
                            }
                        });
                alertDialog = builder.create();
                lDialog = alertDialog;
                break;
            default:
                lDialog = super.onCreateDialog(id);
        }
        return lDialog;
    }
	
	public boolean getIsDisplayUnderPanel(){
		return mIsDisplayUnderPanel;
	}

	/**
	 * Sets the add buttons from the group's permissions as freshCloudContact does, then requests
	 * the page with the current tag.
	 */
	public void getCloudContactList(long gid, int page_index) {
		if(selectedGroup != null){
			if(((selectedGroup.groupType & 0x10) == 0)
				&& selectedGroup.creator_uid != 1) {
				setAddContactAble(false);
			} else {
				setAddContactAble(true);
			}
		} else {
			setAddContactAble(false);
		}
		getCloudContactList(gid, page_index, mCloudHandler.obtainMessage(MSG_CONTACT_GETLIST), tagId, tagCount);
	}
	
	/**
	 * Requests the next page (mCurrentPage + 1) in cloud mode unless one is already loading. Empty
	 * keypad text lists the group; otherwise the search continues on that page. For example, after
	 * page 0 it asks for page 1, and a successful reply sets mCurrentPage to 1.
	 */
	public void appendCloudContactListReq() {
		if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT &&
				!mLoading) {
			mCloudContactWaiting.setVisibility(View.VISIBLE);
			mLoading = true;
			String searchText = getFilterText();
			if (TextUtils.isEmpty(searchText)) {
				getCloudContactList(mCloudGid, mCurrentPage + 1, mCloudHandler.obtainMessage(MSG_CONTACT_APPEND_LIST), tagId, tagCount);
			} else {
				sendPys(searchText, mCloudGid, "25", mCurrentPage + 1, mCloudHandler.obtainMessage(MSG_CONTACT_APPEND_LIST), tagId);
			}
		}
	}
	/**
	 * Posts a list request for page_index, 25 contacts per page, filtered by tag when one is
	 * given, and shows the tag name and count in the titles. GetContactListMsg parses the reply
	 * into callMsg.
	 */
	public void getCloudContactList(long gid, int page_index, Message callMsg, String tagId, String tagCount) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if(!StringUtil.isEmpty(tagId)){
			params.add(new BasicNameValuePair("tag_id", tagId));
		}
		mTvListName.setText(this.tagName + " " + "▼");
		mCloudContactAdapter.setSection("云通讯录" + " " + "("+tagCount+")");
		String sid = LocalLogin.getInstance().mSid;
		
		params.add(new BasicNameValuePair("auth_token", sid));                
		params.add(new BasicNameValuePair("group_id", String.valueOf(gid)));
		params.add(new BasicNameValuePair("page_index", String.valueOf(page_index)));
		params.add(new BasicNameValuePair("page_size", "25"));
		GetContactListMsg getContactListMsg = new GetContactListMsg(callMsg);
		getContactListMsg.type = 200;
		getContactListMsg.mApi = "/api/contact/getlist";
		getContactListMsg.mParams = params;
		AsynHttpClient.getInstance(this).execCcHttp(getContactListMsg);
	}

	/**
	 * True when any group's id, written in decimal, starts with "90".
	 */
	private boolean hasUsefulNum(ArrayList<CloudGroup> list){
		for(CloudGroup group : list){
			if(String.valueOf(group.groupId).startsWith("90")){
				return true;
			}
		}
		
		return false;
	}

	private void showAddGroupAlert() {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		String title = getString(R.string.warm_prompt);
		String content = getString(R.string.has_useful_num);
		String confirmText = getString(R.string.immediately_add);
		String cancelText = getString(R.string.cancel);
		aldial.titleMsgBtnStyle(title, content, confirmText, cancelText);
		aldial.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			
			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				startActivity(new Intent(DialerContactsActivity.this, CloudGroupList.class));
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}
	
	/**
	 * Refreshes dialog 3 with the current digit and stored number each time it is shown. Dialogs 4
	 * and 5 get a title naming mGroupToRemove.
	 */
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
			case 3:
				TextView tv = (TextView) dialog.findViewById(R.id.quick_dial_title);
				tv.setText(getString(R.string.quick_dial_title) + index);
				
				EditText et = (EditText) dialog.findViewById(R.id.quick_dial_text);
				if(quickDialNumber != null){
					et.setText(quickDialNumber);
				} else {
					et.setText("");
				}
				
			break;
			case 4:
			case 5: {
				String groupName = mGroupToRemove.name;
				String label;
				if(id == 4){
					label = getString(R.string.label_remove_group);
					label = String.format(label, groupName);
				} else {
					label = getString(R.string.label_exit_group);
					label = String.format(label, groupName);
				}
				dialog.setTitle(label);
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
		Log.d("DialerContactsActivity", "onScroll: ... firstVisibleItem: "+firstVisibleItem
				+" visibleItemCount: "+visibleCount
				+" totalItemCount: "+totalCount
				+" mReachEnd: "+mReachEnd);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Confirming reloads all contacts and enters upload batch 12 for the given group.
	 */
	public void showAddMemberDialog(String message, final CloudGroup cloudGroup) {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		String title = message;
		String content = getString(R.string.add_member_message);
		String confirmText = "上传新名片" ;
		String cancelText = getString(R.string.cancel);
		aldial.titleMsgBtnStyle(title, content, confirmText, cancelText);
		
		aldial.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			
			@Override
			public void onConfirmClick(Dialog dlg) {
				//直接跳转到添加群成员界面
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
				freshContactsByStatus();
				getDmg().setSelect(1, true);
				batchOperation(12);
				mCloudGid = cloudGroup.groupId;
				dlg.dismiss();
			}

			@Override
			public void onCancelClick(Dialog dlg) {
				dlg.dismiss();
			}
		});
	
	}

	/**
	 * Offers only a conference call for the group's members.
	 */
	public void showCloudMeetingDialog(String title, final CloudGroup cloudGroup) {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		Dialog dialog = aldial.sbDialog(cloudGroup.groupName, "",
				new String[] {"创建电话会议"});
		aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
			
			@Override
			public void onListItemClick(Dialog lDialog, int position) {
				switch (position) {
				case 0:
					//创建电话会议
					DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
					dxCallModel.dxMutilCloudCall(cloudGroup);
					lDialog.dismiss();
					break;
				default:
					lDialog.dismiss();
					break;
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Offers group actions. The creator of a group with more than one member or any contacts gets
	 * rename, conference call and invite.
	 */
	public void showCreateGroupDialog(String message, final CloudGroup cloudGroup) {
		final AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		if(cloudGroup.isCreator == 1 && (cloudGroup.memberCount > 1 || cloudGroup.contactCount > 0)) {
			String title = getString(R.string.cloud_title);
			String content = getString(R.string.cloud_content);
			 final Dialog dialog = aldial.sbDialog(cloudGroup.groupName, "",
	                 new String[] {"修改名称或权限", "创建电话会议", "邀请联系人加入"});
			 aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
				
				@Override
				public void onListItemClick(Dialog lDialog, int position) {
					switch (position) {
					case 0:
						Intent intent = new Intent(DialerContactsActivity.this, CreateGroupActivity.class);
						Bundle bundle = new Bundle();
						intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_UPDATE");
						bundle.putString("group_id", String.valueOf(cloudGroup.groupId));
						bundle.putString("group_name", cloudGroup.groupName);
						bundle.putString("group_type", String.valueOf(cloudGroup.groupType));
						intent.putExtras(bundle);
						startActivityForResult(intent, 1001);
						lDialog.dismiss();
						break;
					case 1:
						//创建电话会议
						DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
						dxCallModel.dxMutilCloudCall(cloudGroup);
						lDialog.dismiss();
						break;
					case 2:
						//直接跳转到添加群成员界面
						mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
						freshContactsByStatus();
						getDmg().setSelect(1, true);
						batchOperation(18);
						mCloudGid = cloudGroup.groupId;
						dialog.dismiss();
						break;

					default:
						lDialog.dismiss();
						break;
					}
					
				}
			});
			 dialog.show();
		} else {
			// Only a device whose id equals this exact string is offered "exit group" as the third
			// item. Today's platforms give this app no device id (null).
			if("869904011546820".equals(Constants.getDeviceId(this))) {
				 Dialog dialog = aldial.sbDialog(cloudGroup.groupName, "",
		                 new String[] {"修改名称或权限", "创建电话会议", "退出此群"});
				 aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
					
					@Override
					public void onListItemClick(Dialog lDialog, int position) {
						switch (position) {
						case 0:
							Intent intent = new Intent(DialerContactsActivity.this, CreateGroupActivity.class);
							Bundle bundle = new Bundle();
							intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_UPDATE");
							bundle.putString("group_id", String.valueOf(cloudGroup.groupId));
							bundle.putString("group_name", cloudGroup.groupName);
							bundle.putString("group_type", String.valueOf(cloudGroup.groupType));
							intent.putExtras(bundle);
							startActivityForResult(intent, 1001);
							lDialog.dismiss();
							break;
						case 1:
							//创建电话会议
							DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
							dxCallModel.dxMutilCloudCall(cloudGroup);
							lDialog.dismiss();
							break;
						case 2:
							showExitGroupDlg(cloudGroup);
							lDialog.dismiss();
							break;
						default:
							lDialog.dismiss();
							break;
						}
					}
				});
				 dialog.show();
			} else {
				 Dialog dialog = null;
				 // (groupType >> 4) % 2 == 1 tests bit 0x10 for non-negative types; for example
				 // 0x13 gives 1 and adds invite, while 0x03 gives 0.
				 if(((cloudGroup.groupType >> 4) % 2) == 1) {
					 dialog = aldial.sbDialog(cloudGroup.groupName, "",
			                 new String[] {"修改名称或权限", "创建电话会议", "邀请联系人加入"});
				 } else {
					 dialog = aldial.sbDialog(cloudGroup.groupName, "",
			                 new String[] {"修改名称或权限", "创建电话会议"});
				 }
				 aldial.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
					
					@Override
					public void onListItemClick(Dialog lDialog, int position) {
						switch (position) {
						case 0:
							Intent intent = new Intent(DialerContactsActivity.this, CreateGroupActivity.class);
							Bundle bundle = new Bundle();
							intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_UPDATE");
							bundle.putString("group_id", String.valueOf(cloudGroup.groupId));
							bundle.putString("group_name", cloudGroup.groupName);
							bundle.putString("group_type", String.valueOf(cloudGroup.groupType));
							intent.putExtras(bundle);
							startActivityForResult(intent, 1001);
							lDialog.dismiss();
							break;
						case 1:
							//创建电话会议
							DXCallModel dxCallModel = new DXCallModel(DialerContactsActivity.this);
							dxCallModel.dxMutilCloudCall(cloudGroup);
							lDialog.dismiss();
							break;
						// Without bit 0x10 this case has no break, so it falls into default and
						// only dismisses.
						case 2:
							if(((cloudGroup.groupType >> 4) % 2) == 1) {
							//直接跳转到添加群成员界面
							mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
							freshContactsByStatus();
							getDmg().setSelect(1, true);
							batchOperation(18);
							mCloudGid = cloudGroup.groupId;
							lDialog.dismiss();
							break;
							}
						default:
							lDialog.dismiss();
							break;
						}
						
					}
				});
				 dialog.show();
			}
		}
	}
	
    /**
     * Sends the exit request; the group id rides in the callback's obj for MSG_EXIT_GROUP.
     */
    private void exitGroup(long groupId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));

        Message callMsg = mCloudHandler.obtainMessage(MSG_EXIT_GROUP);
        callMsg.obj = groupId;

        ExitGroupMsg exitGroupMsg = new ExitGroupMsg(callMsg);
        exitGroupMsg.mApi = "/api/group/exit";
        exitGroupMsg.mParams = params;
        AsynHttpClient.getInstance(this).execCcHttp(exitGroupMsg);
    }
	
	/**
	 * Asks for confirmation before exitGroup.
	 */
	public void showExitGroupDlg(final CloudGroup groupItem) {
		AllDialogUtil aldial = AllDialogUtil.getInstance(DialerContactsActivity.this);
		String title = getString(R.string.exit_group_confirm, groupItem.groupName); 
		String confirmText = getString(R.string.label_btn_ok);
		String cancelText = "取消";
		aldial.alertBtnStyle(title, confirmText, cancelText);
		aldial.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
			
			@Override
			public void onConfirmClick(Dialog lDialog) {
                exitGroup(groupItem.groupId);
				lDialog.dismiss();
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}
		});
	}

	/**
	 * Same path as the upload button: reload all contacts and enter upload batch 12 for groupid.
	 */
	public void addContactToGroupDirect(long groupid) {
		mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
		freshContactsByStatus();
		getDmg().setSelect(1, true);
		batchOperation(12);
		mCloudGid = groupid;
	}
	
    /**
     * True only when the SIM state is SIM_STATE_READY.
     */
    public boolean checkSIMCard() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * True when the fetched status equals the stored "my_status"; a null status counts as changed.
	 */
	private boolean noChange(){
		if((status != null && status.equals((String)mPreferenceUtil.get("my_status", String.class)))){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化云通讯录
	 */
	private void initCloudView() {
		// Adds the cloud fragment on first use; later calls only call its onResume directly.
		if (mCloudFragement == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mCloudFragement = new CloudFragement();
			mCloudFragement.setArguments(new Bundle());
			ft.add(R.id.cloud_container, mCloudFragement);
			ft.commit();
		} else {
			mCloudFragement.onResume();
		}
	}	
	
	public DialerMainGroup getDmg(){
		return dmg;
	}

	/**
	 * Creates the cloud adapter on first use, styled with the skin colors. Later replies update it
	 * for selectedGroup, noting whether the keypad text contains "*". With no selected group, the
	 * reply is discarded with a toast. The list always switches to this adapter.
	 */
	public void updateCloudContactList(ArrayList<CloudContact> cloudContactList) {
		if (mCloudContactAdapter == null) {
			mCloudContactAdapter = new CloudContactAdapter(this,
			        DialerContactsActivity.selectedGroup, cloudContactList);
	        mCloudContactAdapter.setColor(mSkinCommon.nameColor, mSkinCommon.jobTitleColor, mSkinCommon.phoneColor, mSkinCommon.listTextHightLightColor,
		    		mSkinCommon.listSectionColor, mSkinCommon.barTitleColor );
			mCloudContactAdapter.setInterrupted(false);
		} else if(DialerContactsActivity.selectedGroup != null){
			mCloudContactAdapter.setInterrupted(false);
			mCloudContactAdapter.updateCloudGroup(DialerContactsActivity.selectedGroup);
			mCloudContactAdapter.updateData(cloudContactList, getFilterText().contains("*"));
		} else {
			Log.w("DialerContactsActivity", "updateCloudContactList selectedGroup is null, maybe user cancel the req.");
			Toast.makeText(DialerContactsActivity.this, R.string.err_fresh_cloud_contact, Toast.LENGTH_LONG).show();
		}
		mContactsListView.setAdapter(mCloudContactAdapter);
	}

	/**
	 * Shows the add-button hint once, and never during a batch mode.
	 */
	public void showCloudHelp() {
		boolean isFirst = mPreferenceUtil.getBoolean("img_add_btn", true);
		if (isFirst && mBatchOperationType == 0) {
			mContainer_help.setVisibility(View.VISIBLE);
			mIvShowAddBtn = (ImageView)findViewById(R.id.img_add_btn);
			mIvShowAddBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void appendCloudContactList(ArrayList<CloudContact> cloudContactList) {
		Log.d("DialerContactsActivity", "appendCloudContactList: "+Thread.currentThread());
		mCloudContactAdapter.appendData(cloudContactList);
	}

	private void setMyState() {

	}

	/**
	 * Called when the main group changes page. Page 0 locks the keypad and sets up the cloud
	 * fragment. Page 1 restores the stored lock and stops the function page's flipper. Page 2
	 * locks the keypad, resumes the card shake detector and sets up the function fragment.
	 */
	@Override
	public void onChange(int currentPage) {
		switch (currentPage) {
		case 0:
			if(!mIsKeyBoardLock){
				mIsKeyBoardLock = true;
			}
			if (mSendCardShaker != null) {
				mSendCardShaker.pause();
			}
			initCloudView();
			break;
		case 1:
			if (mSendCardShaker != null) {
				mSendCardShaker.pause();
			}
			mIsKeyBoardLock = mIsKeyBoardLockOld;
			if (mFunctionFrag != null && mFunctionFrag.mViewFlipper != null) {
				mFunctionFrag.mViewFlipper.stopFlipping();
			}
			break;
		case 2:
			if(!mIsKeyBoardLock){
				mIsKeyBoardLock = true;
			}
			if (mSendCardShaker != null) {
				mSendCardShaker.resume();
			}
			if(mFunctionFrag==null){					
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();				
				mFunctionFrag = FunctionFragment.newInstance(new Bundle());										
				ft.add(R.id.settings_container, mFunctionFrag);								
				ft.commit();
				} else {
					mFunctionFrag.onResume();
				}
			break;
		}
	}
	/**
	 * Receives the contacts queries started by freshContactsByStatus, setGroupInfo and the
	 * grouping queries, on the thread that created it.
	 */
	private final class BackgroundQueryHandler extends AsyncQueryHandler {
		public BackgroundQueryHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onDeleteComplete(int token, Object cookie, int result) {
		}

		/**
		 * The first result triggers afterQueryComplete, which creates mCallLogObserver before it
		 * is registered below. In start-up mode the cursor goes to startUp. Otherwise the ids are
		 * collected here and split into sections as startUp does, then set on the adapter, and any
		 * keypad text re-runs the search.
		 */
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			int contactedPeople = 0;
			if (mFirstQuery) {
				afterQueryComplete();
				mFirstQuery = false;
			}
			if (cursor != null) {
				if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG)
					getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
				else{
					getContentResolver().unregisterContentObserver(mCallLogObserver);
				}
				if (Constants.IS_START_UP) {
					startUp(cursor);
				} else {
					mAllContactId.clear();
					if(ContactsDBReader.mGroupList.isEmpty()){
						ContactsDBReader.resetAllContactsNumber(mContext);
					}
					try {
						cursor.moveToPosition(-1);
						while (cursor.moveToNext()) {
							long contactId = cursor.getLong(0);
							mAllContactId.add(contactId);
							final int contactedNumber = cursor.getInt(3);
							if(contactedNumber > 0){
								contactedPeople++;
							}
						}
						mSelectedListContactId = mAllContactId;
					} finally {
						cursor.close();
					}
					List<Pair<String,List<Long>>> res = new ArrayList<Pair<String,List<Long>>>();
					if(mSortByProperty == 1){
						String title = getSections()[0] + "(" + mAllContactId.size() + ")";
						Pair<String,List<Long>> sectionPair = new Pair<String,List<Long>>(title,mAllContactId);
						res.add(sectionPair);					
					}else if(mSortByProperty == 2){
						if(contactedPeople > 0){
							String title = getSections()[0] + "(" + contactedPeople + ")";
							Pair<String,List<Long>> sectionPair = new Pair<String,List<Long>>(title,mAllContactId.subList(0, contactedPeople));
							res.add(sectionPair);
							title = getSections()[1] + "(" + (mAllContactId.size()-contactedPeople) + ")";
							// The sections are subList views of mAllContactId, not copies.
							Pair<String,List<Long>> sectionPair1 = new Pair<String,List<Long>>(title,mAllContactId.subList(contactedPeople,mAllContactId.size()));
							res.add(sectionPair1);		
						}else{
							String title = getSections()[1] + "(" + mAllContactId.size() + ")";
							Pair<String,List<Long>> sectionPair = new Pair<String,List<Long>>(title,mAllContactId);
							res.add(sectionPair);		
						}										
					}
					HashMap<Long, Integer> contactId2DistStatus = (HashMap<Long, Integer>) mPreferenceUtil
							.getCloudContact("contact_id_2_dist_status");
					if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
						mContactEntryAdapter.changeContent(res);
						mContactsListView.setAdapter(mContactEntryAdapter);
						mContactEntryAdapter.notifyDataSetChanged();
					} else if (mListStatus != ListStatus.ENUM_SHOW_CALL_LOG) {						
						mContactEntryAdapter.changeContent(res);
						mContactEntryAdapter.notifyDataSetChanged();
						mContactEntryAdapter.setCloudUserData(contactId2DistStatus);
						mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(R.layout.item_composer_header, mContactsListView, false));
						mContactsListView.setAdapter(mContactEntryAdapter);

					}
					String filterText = getFilterText();
					if (!TextUtils.isEmpty(filterText)) {
						if(mGroupID == null || mGroupID.longValue() == -101L){
							mListManager.setListFlag(1);
						}else{
							mListManager.setListFlag(3);
						}						
						mContactEntryAdapter.setCurrentSearchText(filterText);
						if (mListManager != null)
							mListManager.onRefresh(filterText, mIfShowPeopleNoPhone);
					}
				}
			}
		}

	}

	public static class CloudContactCard{
		public String gid;
		public String contactName;
		public String contactPhoneNumber;
		public String contactRemarks;
		public String contactNameCard;
	}

	public static class PhoneNumItem implements Serializable{
		public String label;
		public String phoneNum;
	}

	/**
	 * Parses a cloud contact list reply into CloudContacts and sends them to the callback Message.
	 * Success leaves arg1 at 0. A JSON error sends arg1 -1 with the contacts parsed so far. A
	 * request error sends its code.
	 */
	static class GetContactListMsg extends CcMsgStructure {
		private Message mmCallback;

		public GetContactListMsg(Message callback) {
			this.mmCallback = callback;
		}

		@Override
		public void onReceive(JSONObject data) {
			ArrayList<CloudContact> contactList = new ArrayList<CloudContact>();
			try {
				JSONArray jContactList = data.getJSONArray("data");
				for (int i = 0; i < jContactList.length(); i++) {
					JSONObject jContact = jContactList.getJSONObject(i);
					CloudContact contact = new CloudContact();
					contact.gid = jContact.getLong("group_id");
					contact.contactName = jContact.getString("contact_name");
					contact.contactUrl = jContact.getString("contact_url");
					contact.contactRemarks = jContact.getString("contact_remarks");
					contact.contactedCount = jContact.getInt("contact_dialcount");
					String jNumListStr = jContact.getString("contact_phoneNumber");
					contact.contactPhoneNum = new ArrayList<PhoneNumItem>();
					if (!TextUtils.isEmpty(jNumListStr)) {
						JSONArray jNumListArr = new JSONArray(jNumListStr);
						PhoneNumItem phoneItem = null;
						// Numbers come as a flat JSON array of label and number pairs; for example
						// [mobile, 1, work, 2] gives two items. An odd-length array throws
						// JSONException on the last pair.
						for (int j = 0; j < jNumListArr.length(); j += 2) {
							phoneItem = new PhoneNumItem();
							phoneItem.label = jNumListArr.getString(j);
							phoneItem.phoneNum = jNumListArr.getString(j + 1);
							contact.contactPhoneNum.add(phoneItem);
						}
					}
					contact.contactId = jContact.getLong("contact_id");
					contactList.add(contact);
				}
				if (mmCallback != null) {
					mmCallback.obj = contactList;
					mmCallback.sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mmCallback != null) {
				mmCallback.arg1 = -1;
				mmCallback.obj = contactList;
				mmCallback.sendToTarget();
			}
		}

		@Override
		public void onError(int error, Object ret) {
			if (mmCallback != null) {
				mmCallback.arg1 = error;
				mmCallback.sendToTarget();
			}
		}
	}
	/**
	 * Parses a cloud search reply (contacts under data.result, with match fields) the same way. A
	 * reply that arrives while sCloudSearch is PENDING_SEND is dropped with no callback. Otherwise
	 * the state returns to IDLE and the list is sent.
	 */
	static class CloudSearchMsg extends CcMsgStructure {
		private Message mmCallback;

		public CloudSearchMsg(Message callback) {
			this.mmCallback = callback;
		}

		@Override
		public void onReceive(JSONObject data) {
			try {
				final ArrayList<CloudContact> contactList = new ArrayList<CloudContact>();
				JSONArray jContactList = data.getJSONObject("data").getJSONArray("result");
				for (int i = 0; i < jContactList.length(); i++) {
					JSONObject jContact = jContactList.getJSONObject(i);
					CloudContact contact = new CloudContact();
					contact.keyStartLocation = jContact.getInt("key_startLocation");
					contact.keyCount = jContact.getInt("key_count");
					contact.keyType = jContact.getInt("key_type");
					contact.contactName = jContact.getString("contact_name");
					contact.contactUrl = jContact.getString("contact_url");
					contact.contactRemarks = jContact.getString("contact_remarks");
					contact.contactId = jContact.getLong("contact_id");
					contact.contactedCount = jContact.getInt("contact_dialcount");
					String jNumListStr = jContact.getString("contact_phoneNumber");
					JSONArray jNumListArr = new JSONArray(jNumListStr);
					contact.contactPhoneNum = new ArrayList<PhoneNumItem>();
					PhoneNumItem phoneItem = null;
					for (int j = 0; j < jNumListArr.length(); j += 2) {
						phoneItem = new PhoneNumItem();
						phoneItem.label = jNumListArr.getString(j);
						phoneItem.phoneNum = jNumListArr.getString(j + 1);
						contact.contactPhoneNum.add(phoneItem);
					}
					contactList.add(contact);
				}
				if (sCloudSearch == CLOUD_SEARCH_PENDING_SEND) {
					Log.i("DialerContactsActivity", "cloud search interrupt...");
					return;
				}
				sCloudSearch = CLOUD_SEARCH_IDLE;
				if (mmCallback != null) {
					mmCallback.obj = contactList;
					mmCallback.sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mmCallback != null) {
				mmCallback.arg1 = -1;
				mmCallback.sendToTarget();
			}
		}

		@Override
		public void onError(int error, Object ret) {
			if (mmCallback != null) {
				mmCallback.arg1 = error;
				mmCallback.sendToTarget();
			}
		}
	}

	/**
	 * Main-thread dispatcher for numbered messages from this activity, the search service and HTTP
	 * replies.
	 */
	public class BackgroundHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			final int msgId = msg.what;
			switch (msgId) {
			// Compares the stored latest version with the installed versionName, each cut at the
			// first '_' and parsed as a float; for example "2.5_beta" becomes 2.5. A newer version
			// adds or refreshes message 10004; otherwise any such message is removed.
			case 6:{
				//如果有新的版本，通过消息中心提示用户
				String latestVerStr = mPreferenceUtil.get("latest_version", String.class);
				if(latestVerStr.contains("_")) {//去掉版本号中"_"之后的部分
					latestVerStr = latestVerStr.substring(0, latestVerStr.indexOf('_'));
				}
				if (!StringUtil.isEmpty(latestVerStr)) {
					float latestVerFloat = 0;
					try {
						latestVerFloat = Float.parseFloat(latestVerStr);
					} catch (NumberFormatException e) {
						Log.e("DialerContactsActivity", "NumberFormatException", e);
						Toast.makeText(mContext, R.string.version_num_error,
								Toast.LENGTH_LONG).show();
						break;
					}
					String versionNow = null;
					PackageInfo packInfo = null;
					try {
						packInfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (packInfo != null) {
						versionNow = packInfo.versionName;
					}
					if (versionNow != null && versionNow.contains("_")) {//去掉版本号中"_"之后的部分
						versionNow = versionNow.substring(0,versionNow.indexOf("_"));
					}
					float versionNowF = Float.parseFloat(versionNow);
					if (latestVerFloat > versionNowF) {// 如果用户现在的版本小于最新版本
						// 在消息中心加入消息，提示用户有最新版本
						MsgCenter mMsgCenter = MsgCenter.getInstance(mContext);
						long flag = mMsgCenter.typeMsgExist(0,	10004);
						if (flag == -1) {
							MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
							item.cloudId = 0;
							item.phoneNum = null;
							item.isReaded = 0;
							item.dateTime = System.currentTimeMillis();
							item.execCode = 10004;
							item.displayText = getString(R.string.localmsg_updateapp);
							item.argList = "";
							item.msgTypeDrawableId = R.drawable.ic_msg_type;
							item.nextActionDrawableId = -1;
							mMsgCenter.addNewMsg(item);
						} else {
							MsgCenter.MsgDataItem item = mMsgCenter.getMsgItem(flag);
							item.cloudId = 0;
							item.phoneNum = null;
							item.isReaded = 0;
							item.dateTime = System.currentTimeMillis();
							item.execCode = 10004;
							item.displayText = getString(R.string.localmsg_updateapp);
							item.argList = "";
							item.msgTypeDrawableId = R.drawable.ic_msg_type;
							item.nextActionDrawableId = -1;
							mMsgCenter.updateMsg(item);
						}
					}else{//如果当前版本大于或者等于最新版本号
						//从消息中心中删除本地最新版本消息
						MsgCenter mMsgCenter = MsgCenter.getInstance(mContext);
						long flag = mMsgCenter.typeMsgExist(0,	10004);
						if (flag != -1) {
							mMsgCenter.deleteMsg(flag);
						}
					}
				}
				break;
			}
			case 9: {
				freshSearchDisplay();
				break;
			}
			case 10: {
				toggleTabCallLog(true);
				break;
			}
			case 11: {
				// Send button dispatcher; the first matching batch bit decides, in this order:
				// delete 0x10 (index 4), multi-call 0x8000 (15), add to call 0x10000 (16), invite
				// 0x40000 (18), then 0x20000 (17). Otherwise the selected contacts go to the mode
				// picked by the remaining bits. With selection flag 1 or 2 set, they instead get
				// an SMS to their first mobile numbers.
				if ((mBatchOperationType & 0x10) != 0) {//批量删除
					ArrayList<Long> selectedItemList = mCallLogAdapter
							.getSelectedCallLog();
					final ArrayList<Long> realSelectedItemList = mCallLogAdapter
							.getRealSelectedCallLog();
					final ArrayList<Long> selectedPeople = mContactEntryAdapter
							.getSelectedContacts();
					// Nothing selected in either list: a notice replaces the confirmation, and the
					// batch mode stays.
					if (selectedPeople.size() + selectedItemList.size() == 0) {
						// 无选中项，弹框提醒
						IphoneDialogUtil.showCustomMessageOK(mContext, -1,
								R.string.batching_none_select,
								R.string.cancel);
						return;
					}
					String warningMessage = getString(R.string.batch_operation_delete_warning,
							selectedPeople.size(), selectedItemList.size());
					final AllDialogUtil dialogUtil = AllDialogUtil.getInstance(DialerContactsActivity.this);
					dialogUtil.titleMsgBtnStyle("确认删除",warningMessage, getString(R.string.delete),
							getString(R.string.cancel));
					dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
						@Override
						public void onConfirmClick(Dialog lDialog) {
							// The ids go to BatchDeleteActivity as long arrays; its result returns
							// as request 39, which rebuilds caches and reloads.
							Intent intent = new Intent(mContext,
									BatchDeleteActivity.class);
							Bundle bundle = new Bundle();
							long[] calllogs = new long[realSelectedItemList
									.size()];
							for (int i = 0; i < calllogs.length; i++) {
								calllogs[i] = realSelectedItemList.get(i);
							}
							bundle.putLongArray("calllogs", calllogs);

							long[] contacts = new long[selectedPeople.size()];
							for (int i = 0; i < contacts.length; i++) {
								contacts[i] = selectedPeople.get(i);
							}
							bundle.putLongArray("contacts", contacts);

							bundle.putInt("sorttype", mSortByProperty);
							intent.putExtras(bundle);
							startActivityForResult(intent, 39);

							mContactEntryAdapter.clearSelected();
							mCallLogAdapter.clearSelected();
							sendMessageToHandler(12);
							lDialog.dismiss();
							quitBatchOperation(true, true);
						}
						@Override
						public void onCancelClick(Dialog lDialog) {
							lDialog.dismiss();
						}
					});
				} else if ((mBatchOperationType & 0x8000) != 0) {//批量拨号
					ArrayList<Long> phoneNumSet;
					phoneNumSet = mContactEntryAdapter.getSelectedContacts();
					long[] resultList = new long[phoneNumSet.size()];
					for (int i = 0; i < phoneNumSet.size(); i++) {
						resultList[i] = phoneNumSet.get(i);
					}
					Intent intent = new Intent(
							"CheapCallActivity.ACTION_MULTI_DIAL");
					intent.setClass(DialerContactsActivity.this,
							CheapCallActivity.class);
					intent.putExtra("phone_num_id_set",
							resultList);
					startActivity(intent);
					quitBatchOperation(true, true);
				} else if ((mBatchOperationType & 0x10000) != 0) {//批量添加联系人
					ArrayList<Long> phoneNumSet;
					phoneNumSet = mContactEntryAdapter.getSelectedContacts();
					long[] resultList = new long[phoneNumSet.size()];
					for (int i = 0; i < phoneNumSet.size(); i++) {
						resultList[i] = phoneNumSet.get(i);
					}
					addMultiAddContacts(resultList, MSG_MULTI_CALL_ADD_CONTACTS);
					mProgressWait=AllDialogUtil.getInstance(DialerContactsActivity.this).styleProgress("正在操作中...");
					mProgressWait.show();
					quitBatchOperation(true, true);
				} else if ((mBatchOperationType & 0x40000) != 0) {//邀请加入群组
					ArrayList<Long> phoneNumSet = mContactEntryAdapter
							.getSelectedContacts();
					ArrayList<String> mobilePhoneNumberList = ContactsDBReader
							.getPhoneNumberByContactIds(getContentResolver(),
									phoneNumSet);
					JSONArray contactsJson = new JSONArray();
					for (int i = 0; i < mobilePhoneNumberList.size(); i++) {
						contactsJson.put(mobilePhoneNumberList.get(i));
					}
					inviteToGroup(contactsJson);
					mProgressWait=AllDialogUtil.getInstance(DialerContactsActivity.this).styleProgress("正在操作中...");
					mProgressWait.show();
					quitBatchOperation(true, true);
				} else if ((mBatchOperationType & 0x20000) != 0) {//批量发送短信
					ArrayList<Long> phoneNumSet;
					phoneNumSet = mContactEntryAdapter
							.getSelectedContacts();
					long[] resultList = new long[phoneNumSet.size()];
					for (int i = 0; i < phoneNumSet.size(); i++) {
						resultList[i] = phoneNumSet.get(i);
					}
					Intent intent = new Intent("action_multi_sms_send");
					intent.setClass(DialerContactsActivity.this,
							CheapSMSActivity.class);
					intent.putExtra("phone_num_id_set",
							resultList);
					startActivity(intent);
					quitBatchOperation(true, true);
				} else {
					ArrayList<Long> selectedPeople = mContactEntryAdapter
							.getSelectedContacts();
					// & 2 and & 4 test selection flags 1 and 2.
					if((mCheckBoxStatus & 2) == 0 
							&& (mCheckBoxStatus & 4) == 0){//非虚拟群
						Iterator<Long> it = selectedPeople.iterator();
						final long[] contactId = new long[selectedPeople.size()];
						for (int i = 0; it.hasNext(); i++) {
							long id = it.next();
							contactId[i] = id;
						}
						StringBuffer contactIdString = new StringBuffer();
						for (int i = 0; i < contactId.length; i++) {
							contactIdString.append(contactId[i]).append(",");
						}
						if ((mBatchOperationType & 0x40) != 0) {//群发短信
							Intent intent = new Intent(DialerContactsActivity.this, BulkSmsActivity.class);
							intent.putExtra("bulksms_selcontact_intent", contactId);
							startActivityForResult(intent, 33);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x20) != 0) {//群组成员操作
							Intent sGroupOperation = new Intent(DialerContactsActivity.this, GroupOperationActivity.class);
							if(!StringUtil.isEmpty(contactIdString.toString())){
								sGroupOperation.putExtra("contactId", contactIdString.toString());
							}
							startActivityForResult(sGroupOperation, 28);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x80) != 0){//多人分享
							Intent sendMultiCard = new Intent(mContext, YaoyiyaoActivity.class);
							sendMultiCard.putExtra("multi-contactId", contactIdString.toString());
							startActivityForResult(sendMultiCard, 34);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x800) != 0) {//设置铃声
							doPickRingtone();
							quitBatchOperation(false, true);
						} else if ((mBatchOperationType & 0x400) != 0) {
							setSelect(2);
							mBatchOperationType = 0;
						} else if ((mBatchOperationType & 0x200) != 0) {//发起群聊
							Intent intent1 = new Intent(DialerContactsActivity.this, ChatActivity.class);
							intent1.putExtra("group_id", mGroupToChat.gid);
							intent1.putExtra("group_name", mGroupToChat.name);
							long[] selects = new long[selectedPeople.size()];
							for (int i = 0; i < selects.length; i++) {
								selects[i] = selectedPeople.get(i);
							}
							intent1.putExtra("group_select", selects);
							startActivityForResult(intent1, 29);
							quitBatchOperation(true, true);
						} else if ((mBatchOperationType & 0x1000) != 0) {//新增云端同事
							//如果当前选中用户创建的群，提示需要审核
							if((selectedGroup.groupType & 0x20) != 0){
								final AllDialogUtil dialogUtil =AllDialogUtil.getInstance(DialerContactsActivity.this);
								dialogUtil.titleMsgBtnStyle("提示", "该群组添加联系人需要审核，请耐心等候您的提交结果！", "确定");
								dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
									@Override
									public void onConfirmClick(Dialog lDialog) {
										lDialog.dismiss();
										uploadCloudContact(mContactEntryAdapter.getSelectedContacts());
									}

									@Override
									public void onCancelClick(Dialog lDialog) {
									}
								});
							}else{
								if(mContactEntryAdapter.getSelectedContacts().size() == 0){
									Toast.makeText(mContext,"请至少选择一个联系人！", Toast.LENGTH_SHORT).show();
								}else{
									uploadCloudContact(mContactEntryAdapter.getSelectedContacts());
								}
							}
						} else if ((mBatchOperationType & 0x2000) != 0
								|| (mBatchOperationType & 0x4000) != 0) {//加入黑名单或白名单
							sendToBlackWhiteList(mContactEntryAdapter.getSelectedContacts());
						}
					}else{//虚拟群组
						Iterator<Long> it = selectedPeople.iterator();
						JSONArray arrs = new JSONArray();
						long contactId;
						StringBuffer sb = new StringBuffer();
						//获取所有选中用户的号码
						while(it.hasNext()){
							contactId = it.next();
							JSONObject obj = new JSONObject();
							String firstNumber = ContactsDBReader.getFirstMobilePhoneNumber(DialerContactsActivity.this, contactId, true);
							if(!StringUtil.isEmpty(firstNumber)){
								sb.append(firstNumber+",");
								// Above 10 recipients, each number is also put in a JSON object
								// keyed by contact id for batch sending. At 10 or fewer only the
								// comma list is used.
								if(selectedPeople.size() > 10){
									try {
										obj.put(contactId + "", firstNumber);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							if (obj.length() > 0) {
								arrs.put(obj);
							}
						}
						contactId = mSelectedContactId;
						// More than 10 recipients need a ready SIM. Dual-SIM devices use the
						// plugin package when it is installed; otherwise the built-in batch sender
						// opens and a message-center note (code 10008) is added.
						if(selectedPeople.size() > 10){//超过10条时走批量发送
							//判断当前手机SIM卡状态是否正常
							if(!checkSIMCard()){
								Toast.makeText(mContext, R.string.simcard_not_inserted, Toast.LENGTH_LONG).show();
								return;
							}
							//获取用户是否是双卡手机
							PreferenceUtil mPreferenceUtil = PreferenceUtil.getInstance(mContext);
							int isTwoSim = mPreferenceUtil.get("istwosim", Integer.class);
							if(isTwoSim == 1){//双卡手机，判断插件是否安装
								String twoSimPackage = mPreferenceUtil.getString("twosimpackage", null);
								MsgCenter mc = MsgCenter.getInstance(mContext);
								PackageManager pm = getPackageManager();
								//判断双卡插件是否安装
								boolean isHaveInstalled = false;
								try {
									pm.getApplicationIcon(twoSimPackage);
									isHaveInstalled = true;
								} catch (PackageManager.NameNotFoundException e) {//捕捉到这个异常表示没有安装
								}
								if(isHaveInstalled){
									//插件存在
									Intent intent1 = new Intent();  
						            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
						            intent1.setComponent(new ComponentName(twoSimPackage, (twoSimPackage + ".BatchSendSmsActivity")));   
						            intent1.setAction("com.bririvia.twosimplugin");
									intent1.putExtra("numbers", arrs.toString());
									startActivity(intent1);
								}else{
									//没有安装插件，直接进入自带的群发，并在消息中心提示
									Intent intent1 = new Intent(mContext,BatchSendSmsActivity.class);
									intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent1.putExtra("numbers", arrs.toString());
									if (contactId != -1) intent1.putExtra(BatchSendSmsActivity.TEXT_KEY, ContactsSend.getFormatedContact(DialerContactsActivity.this, contactId));
									startActivity(intent1);
	
									long flag = mc.typeMsgExist(0, 10008);
									if (flag == -1) {
										MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
										item.cloudId = 0;
										item.phoneNum = null;
										item.isReaded = 0;
										item.dateTime = System.currentTimeMillis();
										item.execCode = 10008;
										item.displayText = "有双卡插件需要安装";
										item.argList = "";
										item.msgTypeDrawableId = R.drawable.ic_msg_type;
										item.nextActionDrawableId = -1;
										mc.addNewMsg(item);
									} else {
										MsgCenter.MsgDataItem item = mc.getMsgItem(flag);
										item.isReaded = 0;
										item.msgTypeDrawableId = R.drawable.ic_msg_type;
										mc.updateMsgReaded(item);
									}
								}
							}else{//如果是单卡手机，直接进入自带的群发
								Intent intent1 = new Intent(mContext,BatchSendSmsActivity.class);
								intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent1.putExtra("numbers", arrs.toString());
								if (contactId != -1) intent1.putExtra(BatchSendSmsActivity.TEXT_KEY, ContactsSend.getFormatedContact(DialerContactsActivity.this, contactId));
								String type = mPreferenceUtil.getString("twosimtype", null);
								intent1.putExtra("type", type);
								startActivity(intent1);
							}
						}else{//没有超过10个用户，直接进入发送短信
							// Up to 10 recipients: the trailing comma is dropped, for example
							// "a,b," becomes "a,b". The SMS composer opens only when
							// mSelectedContactId is not -1, with that contact's card as text.
							if (sb != null && !sb.equals("") && sb.length() != 0) {
								//去掉最后一个","
								sb.deleteCharAt(sb.length()-1);
							}
							if(sb.length() > 0){
								if (contactId != -1) {
									CommonCodeUtil.launchSendMessage(DialerContactsActivity.this,
											sb.toString(),ContactsSend.getFormatedContact(DialerContactsActivity.this, contactId));
								}
							}else{
								if (contactId != -1) {
									CommonCodeUtil.launchSendMessage(DialerContactsActivity.this,
											"",ContactsSend.getFormatedContact(DialerContactsActivity.this, contactId));
								}
							}
						}
						quitBatchOperation(true, true);
					}
				}
				// After any send in share mode, the share state on DialerApp is reset.
				DialerApp app = (DialerApp)getApplication();
				if(app.mYaoyiyaoShare){
					quitBatchOperation(true, true);
					removeFullScreen();
					app.mYaoyiyaoShare = false;
					app.mYaoyiyaoShareContactId = -1;
				}
				break;
			}
			case 12: {
				// Updates the count on the send button. Delete mode counts both lists; the call
				// log counts its rows; otherwise the count in parentheses is appended or replaced,
				// for example "Add(2)" becomes "Add(3)".
				int cnt = 0, index;
				String txt;
				if ((mBatchOperationType & 0x10) != 0) {
					cnt += mCallLogAdapter.getSelectedCallLog().size();
					cnt += mContactEntryAdapter.getSelectedContacts().size();
					mBtnSend.setText(getString(R.string.batch_operation_del, cnt));
				} else if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
					cnt = mCallLogAdapter.getSelectedCallLog().size();
					mBtnSend.setText(getString(R.string.batch_operation_del, cnt));
				} else {
					cnt = mContactEntryAdapter.getSelectedContacts().size();
					txt = mBtnSend.getText();
					index = txt.indexOf("(");
					if (index == -1) {
						mBtnSend.setText(txt + "(" + cnt + ")");
					} else {
						String replace = "(" + cnt + ")";
						txt = txt.replaceAll("\\([\\d]*\\)", replace);
						mBtnSend.setText(txt);
					}
				}
				break;
			}
			case 13: {
				// Area lookup only for numeric input longer than 3 characters; shorter or
				// non-numeric input sets an empty area label.
				String num = (String) msg.obj;
				String area = "";
				if (num.length() > 3 && StringUtil.isNumeric(num)) {
					PhoneNumberArea phoneNumberArea = PhoneNumberArea
							.getInstance(DialerContactsActivity.this);
					area = phoneNumberArea.getArea(num, true);
				}
				if (mKeyboardOri == Configuration.ORIENTATION_PORTRAIT) {
					mKeyboardVertFrag.setArea(area);
				} else if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
					mKeyboardHoriFrag.setArea(area);
				}
				break;
			}
			case 14 : {
				// Messages 14 and 15 show or hide the tab container and send button, for selection
				// flows that need no batch action.
				mTabContainer.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.VISIBLE);
				break;
			}
			case 15 : {
				mTabContainer.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.GONE);
				break;
			}
			case 17 : {
				// Ends the ringtone batch mode once the picker returned.
				removeFullScreen();
				mBatchOperationType = 0;
				mIfBatchOperation = false;
				quitBatchOperation(false, true);
				freshContactsByStatus();
				break;
			}
			case 18 : {
				// SetStatus reply for the located address (updataLocation): arg1 0 is success.
				if (msg.arg1 == 0) {
					mPreferenceUtil.save("my_status", newAddress);
				}
				break;
			}
			case 19 : {
				Bundle lBundle = msg.getData();
				// length is the number of selected contacts, and current_length the successful
				// writes so far.
				int max = lBundle.getInt("length");
				int progress = lBundle.getInt("current_length");
				pDialog.setMax(max);
				pDialog.setProgress(progress);
				// The dialog closes and isSettingFlag is cleared when the final message of the
				// batch arrives.
				if (lBundle.getBoolean("finished")) {
					pDialog.dismiss();
					String text = getString(R.string.setting_ringtone_complete);
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
					isSettingFlag = false;
				}
				break;
			}
			case 304 : {
				// Restarts the common service.
				CommonService.restartCommonService(DialerContactsActivity.this);
				break;
			}
			case 333: {
				// Reply to inviteToGroup: closes the progress dialog and shows success, or the
				// error text from obj.
				if(mProgressWait != null && mProgressWait.isShowing())
					mProgressWait.dismiss();
				if(msg.arg1 == 0){
					AlertDialog ad = new AlertDialog.Builder(DialerContactsActivity.this)
					.setMessage("邀请成功!")
					.setNeutralButton("确定", null)
					.create();
					ad.show();
				}else{
					AlertDialog ad = new AlertDialog.Builder(DialerContactsActivity.this)
					.setTitle("错误!")
					.setMessage((String)msg.obj)
					.setNeutralButton("确定", null)
					.create();
					ad.show();
				}
				break;
			}
			case 1101: {
				// Status text from a platform reply. setMyState runs only when it differs from the
				// stored one, and this case then falls into 1002 to store it.
				status = (String) msg.obj;
				if (!noChange()) {
					setMyState();
				}
			}
			// 继续执行下面的保存状态
			case 1002: {
				mPreferenceUtil.save("my_status", status);
				if (mFunctionFrag != null) {
					mFunctionFrag.refreshRight();
				}
				Toast.makeText(mContext, R.string.set_success, Toast.LENGTH_LONG).show();
				break;
			}
			case 1003: {
				// The text from MyStateActivity.WeiBoVo becomes the status; unlike 1101, it is not
				// stored.
				MyStateActivity.WeiBoVo wbv = (MyStateActivity.WeiBoVo) msg.obj;
				status = wbv.text;
				if (!noChange()) {
					setMyState();
				}
				break;
			}
			case 2003: {
				// Reads status.content from the JSON in the "response" data; on a parse error the
				// previous status is kept.
				try {
					JSONObject json = new JSONObject(msg.getData().getString("response"));
					JSONObject jStatus = json.getJSONObject("status");
					status = jStatus.getString("content");
				} catch (JSONException e) {
					Log.e("DialerContactsActivity", "handleMessage GET_RENREN_STATUS: " + e.toString());
				}
				if (!noChange()) {
					setMyState();
				}
				break;
			}
			default:
				break;
			}
		}
	}

}
