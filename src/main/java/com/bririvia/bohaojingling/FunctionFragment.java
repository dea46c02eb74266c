/*
 * Hosts the function page of the dialer activity: a paged grid of feature icons, a message-center
 * badge, a status line and a QR name card. The grid is built only after the scroll container
 * reports its height. onViewCreated turns that height into a page size and posts ALL_PREPARE to
 * mViewHandler, which fills mScrollLayout with GridView pages whose taps go to the listener
 * switch. The name card flows from updateNameCard, either through ContactsQrCodeManager when
 * logged in or through the stored "contactid" preference, into setQrcode. setQrcode starts an
 * async contact lookup whose result returns as MSG_GET_DONE and is encoded into the QR bitmap.
 * Preference listeners and the message-center listener keep the status, name card and unread badge
 * current, and every dialog flow shares one AllDialogUtil, registering its callback right after
 * building its dialog.
 */
package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.zxing.WriterException;
import com.bririvia.bohaojingling.DataBin.ContactInfo;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinDirData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.adapter.GridViewAdapter;
import com.bririvia.bohaojingling.adapter.SkinListAdapter;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.MsgCenterActivity;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.dimensionCode.CaptureActivity;
import com.bririvia.bohaojingling.dimensionCode.encode.QRCodeEncoder;
import com.bririvia.bohaojingling.engine.AyncGetContactInfo;
import com.bririvia.bohaojingling.skin.GetSkinResource;
import com.bririvia.bohaojingling.skin.UnZip;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.ContactsQrCodeManager;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.NetworkUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WxCenter;
import com.bririvia.bohaojingling.widget.GetHeightListener;
import com.bririvia.bohaojingling.widget.MyImageVIew;
import com.bririvia.bohaojingling.widget.MyRelativeView;
import com.bririvia.bohaojingling.widget.PageCountView;
import com.bririvia.bohaojingling.widget.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implements both listener interfaces so that preference writes to "my_status" and "contactid" and
 * message-center changes reach this fragment. The host must be a DialerContactsActivity, because
 * onCreate casts getActivity() to it and many handlers use its public fields (dmg,
 * mSendCardShaker, list status flags).
 */
public class FunctionFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        MsgCenter.OnContentChange {

    /**
     * Root view inflated in onCreateView; mMainView holds the same reference, and freshIconViews
     * and refreshRight test it for null before touching the layout.
     */
    private View mainView;
    private RelativeLayout mBtnMsg;
    private Button mBtnTongxingzheng;
    /**
     * Paged container that holds one GridView per page; setIconViewData empties and refills it,
     * and mCountView is bound to it after each rebuild.
     */
    private ScrollLayout mScrollLayout;
    private PageCountView mCountView;
    /**
     * Created in onCreate with room for one stream and one loaded sample, played by setYaoYiYao
     * and released in onDestroy, so it can only be played between those two lifecycle calls.
     */
    private SoundPool mSoundPool;
    /**
     * Looked up from the same dimension_code view as mIvDimension, so both fields point to one
     * widget; its tag (0 or 1) records whether a name-card contact is known.
     */
    private MyImageVIew mClickMe;

    public static final String NAME = "name";
    /**
     * Boolean extra that onActivityResult reads for TRANSFORM_ID and passes to freshIconViews to
     * rebuild the grid.
     */
    public static final String INTENT_BOOLEAN_KEY = "intent_boolean";
    private static final String TAG = "FunctionFragment";

    // gridViewItem 点击区域对应ID
    private static final int BATCH_ID = 1986;
    /**
     * setViewData stores these values in each IconsAndName, and onItemClick matches the adapter's
     * item id against them, so every value must stay distinct. TRANSFORM_ID and WX_ID are also
     * used as request codes for activity results.
     */
    private static final int BACKUP_ID = 1987;
    private static final int MEETTING_ID = 1989;
    private static final int SKIN_ID = 1988;
    public static final int TRANSFORM_ID = 1993;

    private static final int SETTING_ID = 1991;
    public static final int WX_ID = 1990;
    private static final int CHANGE_LAYOUT = 1994;
    private static final int BLACKLIST_ID = 1992;
    private static final int LOGIN_ID = 1995;
    private static final int SHARE_ID = 1996;
    /**
     * Request code for MyStateActivity; onActivityResult answers it with refreshRight so the
     * status line and name card reload.
     */
    private static final int FRESH_STATE = 3125;

    private Client mClient; // 当前登录用户对象
    /**
     * Number of icons per grid page. It starts at 3 and becomes 3 × rows once the container height
     * is known. It is a float so that the Math.ceil division in setIconViewData is not integer
     * division.
     */
    private float app_page_size = 3;
    private TextView mStatus;
    /**
     * Written by onContentChange and refreshRight and read by the runnable posted to mHandler, so
     * the posted update uses the count read just before posting.
     */
    private int unreadCount;
    /**
     * Bound to the looper of the thread that constructs the fragment; onContentChange posts its
     * badge update here so the views are changed on that thread.
     */
    private Handler mHandler = new Handler();
    private DialerContactsActivity mActivity;
    private int mWith = -1;
    public RelativeLayout mContainer_help;
    private ImageView mHelpTongxingzheng;
    public ViewFlipper mViewFlipper;
    private PreferenceUtil mPreferenceUtil;
    private View mMainView;
    private MyRelativeView mContainerSroll;
    private String mQrCodeContent;
    private TextView mIvEdit;
    private TextView mTvMyStatus;
    /**
     * Set to true when a QR bitmap has been drawn or a contact has been chosen in the setup
     * dialogs, and set to false when MSG_GET_DONE brings no contact info; showNameCard uses it to
     * pick between the setup dialogs and BusinessCardActivity.
     */
    private boolean mIsDimensionCodeSetted = false;
    private AllDialogUtil mDialogUtil;
    /**
     * These dialog references let setQrName(false) refuse to open a new phone-number dialog while
     * any setup or reminder dialog from either flow is still showing.
     */
    private Dialog mNoAlertDialog;
    private boolean mIsOnclikSetting = false;
    private Dialog mInputPhoneNumDialog;
    private Dialog mInputNameDialog;
    private boolean mIsCheckedNoDialog = false;
    private Dialog mOnclicNoAlertDialog;
    private Dialog mOnclicInputNameDialog;
    private Dialog mOnclicInputPhoneNumDialog;
    /**
     * Read once in onCreate from "sms_forword_toggle" and passed to setIconViewData whenever
     * ALL_PREPARE rebuilds the grid.
     */
    private boolean mIsOpen;

    /**
     * mCurrentPackage is the skin directory name from "keyboard_packagename"; when nothing is
     * stored it falls back to the app's package name, which mDefaultPkgName holds.
     */
    private String mDefaultPkgName;
    private String mCurrentPackage;
    private Dialog mProgressActive;
    private TextView mSendCardStatusTv;
    private ContactsQrCodeManager mManager;
    private WxCenter mWxCenter;
    /**
     * Contact intent from the last successful MSG_GET_DONE; sendCardWithWX does nothing while it
     * is still null.
     */
    private Intent mIntent;

    private static final int ALL_PREPARE = 1001;
    private static final int MSG_ACTIVE = 1002;
    private static final int MSG_GET_DONE = 1003;
    /**
     * Request codes for the skin screens; onActivityResult refreshes the skin list adapter when
     * either comes back.
     */
    private static final int REQ_DOWNLOAD_SKIN = 300;
    private static final int REQ_REMOVE_SKIN = 301;
    private String mPkg2Remove;

    /**
     * Handles three messages. ALL_PREPARE rebuilds the icon grid, MSG_ACTIVE ends an activation
     * attempt, and MSG_GET_DONE turns an async contact lookup into the QR name card.
     */
    private Handler mViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALL_PREPARE:
                    // The pages are rebuilt before bindScrollViewGroup so that the page indicator
                    // counts the new set of GridViews.
                    setIconViewData(mainView, mIsOpen);
                    mCountView.bindScrollViewGroup(mScrollLayout);
                    break;
                case MSG_ACTIVE:
                    mProgressActive.dismiss();
                    // arg1 == 0 is the success case: it logs in the cheap-call session and reopens
                    // Tongxingzheng with the activation action; any other value only shows a
                    // failure dialog.
                    if (msg.arg1 == 0) {
                        LocalLogin.getInstance().loginCheapCall(mActivity);
                        Intent intent = new Intent(mActivity, Tongxingzheng.class);
                        intent.setAction("com.bririvia.bohaojingling.ACTION_ACTIVED_CHEAP_CALL");
                        mActivity.startActivity(intent);
                    } else {
                        new AlertDialog.Builder(mActivity).setTitle("激活失败")
                                .setPositiveButton(R.string.ok, null).show();
                    }
                    break;
                case MSG_GET_DONE:
                    // The object comes from AyncGetContactInfo through the message built in
                    // setQrcode; null means no contact info, and the else branch then resets the
                    // tags to 0 and clears the stored contact id.
                    ContactInfo info = (ContactInfo) msg.obj;
                    try {
                        if (null != info) {
                            // The previous QR bitmap is recycled once the new one is encoded and
                            // set on mIvDimension, so only one is kept in memory.
                            WindowManager manager = (WindowManager) mActivity
                                    .getSystemService(Context.WINDOW_SERVICE);
                            Display display = manager.getDefaultDisplay();
                            // The full display width is passed as the QR code's target size, so
                            // the encoded bitmap is sized to the screen width.
                            int width = display.getWidth();
                            int smallerDimension = width;
                            mIntent = info.getIntent();
                            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mActivity, mIntent,
                                    smallerDimension, false);
                            // Keeps the encoded text and the contact intent so that later sends
                            // (sendCardWithWX) reuse exactly what the QR code shows.
                            mQrCodeContent = qrCodeEncoder.getContents();
                            Bitmap newBmp = qrCodeEncoder.encodeAsBitmap(-15441796, 0);
                            mIvDimension.setImageBitmap(newBmp);
                            if (null != bmp)
                                bmp.recycle();
                            bmp = newBmp;
                            mIvDimension.setBackgroundResource(R.drawable.transbg);
                            mIsDimensionCodeSetted = true;
                        } else {
                            mSendCardStatusTv.setText(R.string.no_setting);
                            mClickMe.setTag(0);
                            mSendCardStatusTv.setTag(0);
                            mIvEdit.setTag(0);
                            // Because this fragment listens for "contactid", this write can lead
                            // back into updateNameCard through onSharedPreferenceChanged.
                            mPreferenceUtil.save("contactid", -1L);
                            mIsDimensionCodeSetted = false;
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    private MyImageVIew mIvDimension;
    Dialog mDialog;

    /**
     * Standard factory: arguments go through setArguments, so they are kept when the system
     * recreates the fragment.
     */
    public static FunctionFragment newInstance(Bundle args) {
        FunctionFragment f = new FunctionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (DialerContactsActivity) getActivity();

        mPreferenceUtil = PreferenceUtil.getInstance(getActivity());
        // 获取屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double height = dm.heightPixels;
        double width = dm.widthPixels;
        double d = height / width;
        int densityDpi = dm.densityDpi;

        mManager = new ContactsQrCodeManager(getActivity());
        // ContactsQrCodeManager reports back through this interface. A known contact id is drawn
        // with setQrcode, and a request for a name opens the logged-in name dialog of
        // setQrName(true).
        mManager.setLoginInterface(new ContactsQrCodeManager.LoginInterface() {

            @Override
            public void logined(long id) {
                setQrcode(id);
            }

            @Override
            public void setName() {
                setQrName(true);
            }
        });
        mDialogUtil = AllDialogUtil.getInstance(mActivity);
        mWxCenter = new WxCenter(mActivity);
        // Read only here; later changes reach the grid through freshIconViews, not through this
        // field.
        mIsOpen = mPreferenceUtil.getBoolean("sms_forword_toggle", false);
        // The fragment registers here and unregisters in onDestroy, so status and name-card
        // changes update the page while it is alive.
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("my_status",
                this);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("contactid", this);
        // At most one stream plays at a time; the sample loaded next is the one setYaoYiYao plays.
        mSoundPool = new SoundPool(1, 1, 0);
        mSoundPool.load(mActivity, R.raw.shake_sound_male, 1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.founction_activity, container, false);
        mMainView = mainView;
        mContainerSroll = (MyRelativeView) mainView.findViewById(R.id.container_scroll);

        mScrollLayout = (ScrollLayout) mainView.findViewById(R.id.my_scroll);
        mScrollLayout = (ScrollLayout) mainView.findViewById(R.id.my_scroll);
        mCountView = (PageCountView) mainView.findViewById(R.id.page_count);

        mIvDimension = (MyImageVIew) mainView.findViewById(R.id.dimension_code);
        mBtnTongxingzheng = (Button) mainView.findViewById(R.id.btn_tongxingzheng);
        mSendCardStatusTv = (TextView) mainView.findViewById(R.id.card_name);
        // Every clickable header view shares mViewListener, which dispatches on the view id, so a
        // new clickable view needs both a listener here and a case there.
        mSendCardStatusTv.setOnClickListener(mViewListener);

        mIvEdit = (TextView) mainView.findViewById(R.id.iv_edit);

        mBtnTongxingzheng.setOnClickListener(mViewListener);
        mIvEdit.setOnClickListener(mViewListener);
        mBtnMsg = (RelativeLayout) mainView.findViewById(R.id.container_msg_center);
        mBtnMsg.setOnClickListener(mViewListener);

        mStatus = (TextView) mainView.findViewById(R.id.tv_msg_count);
        mTvMyStatus = (TextView) mainView.findViewById(R.id.my_status);
        mTvMyStatus.setOnClickListener(mViewListener);

        // The fragment is added as a listener so the unread badge follows new messages; see
        // onContentChange. onDestroyView removes it.
        MsgCenter.getInstance(mActivity).addContentChangeListener(this);

        // 点击名片图标
        mClickMe = (MyImageVIew) mainView.findViewById(R.id.dimension_code);
        // The flipper cycles its children with the push-up animations; refreshRight restarts it,
        // or builds it again from mainView if the field is null.
        mViewFlipper = (ViewFlipper) mainView.findViewById(R.id.flipper);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity,
                R.anim.push_up_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity,
                R.anim.push_up_out));
        mViewFlipper.startFlipping();

        mClickMe.setOnClickListener(mViewListener);

        // The app package name is the fallback skin name when "keyboard_packagename" has never
        // been saved.
        mDefaultPkgName = getActivity().getPackageName();
        mCurrentPackage = mPreferenceUtil.getString("keyboard_packagename",
                mDefaultPkgName);

        // 显示通信证向导
        showTongxingzheng(mainView);
        // The view is returned before onViewCreated attaches the height listener, so the grid
        // stays empty until a height arrives.
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Example: a reported height of 700 px with 70 dp items at density 2 (140 px) gives 700 /
        // 140 = 5 rows, so app_page_size = 15. A container shorter than one item gives pageSize 0,
        // and then no rebuild is posted.
        mContainerSroll.setGetHeightListener(new GetHeightListener() {
            public void getHeight(int height) {
                int itemHeight = AllDialogUtil.DipToPixels(mActivity, 70);
                int pageSize = height / itemHeight;
                if (pageSize != 0) {
                    app_page_size = 3 * pageSize;
                    // The rebuild goes through mViewHandler rather than running inline, so it
                    // happens as a separate message after this callback returns.
                    mViewHandler.sendEmptyMessage(ALL_PREPARE);
                }

            }
        }, R.id.container_scroll);
    }

    /**
     * Rebuilds all grid pages from scratch. Example: 9 entries with app_page_size 15 gives ceil(9
     * / 15.0) = 1 page, while the unmeasured default of 3 gives 3 pages. removeAllViews comes
     * first so repeated rebuilds do not stack pages.
     */
    private void setIconViewData(View v, boolean isOpen) {
        ArrayList<GridViewAdapter.IconsAndName> data = setViewData(isOpen);
        mScrollLayout.removeAllViews();

        int PageCount = (int) Math.ceil(data.size() / app_page_size);
        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(v.getContext());
            GridViewAdapter adapter = new GridViewAdapter(v.getContext());
            adapter.setPageSize((int) app_page_size);
            // Each adapter receives the full list plus its page index and the page size, so the
            // page index and app_page_size together decide which entries a page shows.
            adapter.setData(data, i);
            appPage.setCacheColorHint(0);
            appPage.setSelector(R.drawable.selector_null);
            appPage.setAdapter(adapter);
            // Three columns matches the factor of 3 used for app_page_size, so each page is full
            // rows of three.
            appPage.setNumColumns(3);
            appPage.setOnItemClickListener(listener);
            mScrollLayout.addView(appPage);
        }
    }

    // 来电转移界面刷新
    public void freshIconViews(boolean isOpen) {
        if (mainView != null && mScrollLayout != null) {
            setIconViewData(mainView, isOpen);
        }
    }

    public View.OnClickListener mViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Opens the QR scanner no matter what the view's tag says.
                case R.id.iv_edit:
                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    startActivity(intent);
                    break;

                // Checks the network before opening Tongxingzheng. The activity, not the fragment,
                // starts it, so the result goes to the activity's onActivityResult.
                case R.id.btn_tongxingzheng:
                    MobclickAgent.onEvent(mActivity, "click_tongxingzheng");
                    LocalLogin login = LocalLogin.getInstance();
                    if (login.isNetworkEnable(mActivity)) {
                        Intent i = new Intent(mActivity, Tongxingzheng.class);
                        getActivity().startActivityForResult(i, 10086);
                        mActivity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                // Two analytics events are logged. Without network only a toast appears; with
                // network a logged-in user gets MyStateActivity, and anyone else is sent to
                // Tongxingzheng with an "activate first" toast.
                case R.id.my_status:
                    MobclickAgent.onEvent(mActivity, "set_dimension_code");
                    LocalLogin loginCenter = LocalLogin.getInstance();
                    MobclickAgent.onEvent(mActivity, "click_my_status");
                    if (loginCenter.isNetworkEnable(mActivity)) {
                        if (loginCenter.isLogedin()) {
                            Intent intentMyState = new Intent(mActivity,
                                    MyStateActivity.class);
                            // Started from the activity, so this fragment's FRESH_STATE branch in
                            // onActivityResult runs only if the activity passes the result on.
                            mActivity.startActivityForResult(intentMyState,
                                    FRESH_STATE);
                            mActivity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else {
                            Intent intentTongxing = new Intent(mActivity,
                                    Tongxingzheng.class);
                            startActivity(intentTongxing);
                            mActivity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                            Toast.makeText(mActivity, R.string.active_first, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case R.id.container_msg_center:
                    getActivity().startActivityForResult(
                            new Intent(mActivity, MsgCenterActivity.class), 444);
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;

                case R.id.dimension_code:
                    // setQrcode, updateNameCard and the MSG_GET_DONE handler set the tag to 1 when
                    // a name card contact is known and to 0 when it is not. Any value other than 1,
                    // or no tag yet, opens the phone-number dialogs again.
                    if (!Integer.valueOf(1).equals(v.getTag())) {
                        setQrNameByOnClick();
                    } else {
                        // -1 is the "no contact" value used in every preference write in this
                        // class; with it the tap does nothing.
                        long contactId = mPreferenceUtil.getLong("contactid", -1l);
                        if (contactId != -1l) {
                            showSendCard(contactId);
                        }
                    }
                    break;

                case R.id.card_name:
                    showNameCard();
                    break;

                default:
                    break;
            }
        }
    };

    // 设置item点击事件
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        // Dispatches grid taps on the item id. The long is narrowed to int, which is lossless for
        // these small constants.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int m_id = new Long(id).intValue();
            switch (m_id) {

                case BATCH_ID:
                    // The shaker is paused while the batch menu is open and resumed after any list
                    // choice, including the default case.
                    mActivity.mSendCardShaker.pause();
                    // Seven entries; their order must match positions 0 to 6 in the switch below.
                    Dialog dialog = mDialogUtil.whiteDialog(new String[] {
                            "群发短信", "多人分组",
                            "名片批量传送", "导入/导出",
                            "批量设置铃声", "批量删除",
                            "联系人整理" });
                    // Registered on the shared AllDialogUtil right after whiteDialog builds the
                    // menu; every dialog flow in this class follows this build-then-register
                    // order.
                    mDialogUtil.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {

                        @Override
                        public void onListItemClick(Dialog lDialog, int position) {
                            switch (position) {
                                // Positions 0, 1, 2, 4 and 5 follow one pattern: select page 1 of
                                // dmg, start batchOperation with the branch's own code, and show a
                                // full-screen title.
                                case 0:
                                    // 群发短信
                                    MobclickAgent.onEvent(mActivity, "batch_send_sms");
                                    mActivity.dmg.setSelect(1, true);
                                    int resultCode = 6;
                                    mActivity.batchOperation(resultCode);
                                    String sendSmsTitle = getString(R.string.batch_to_sendsms);
                                    mActivity.setFullScreen(sendSmsTitle);
                                    lDialog.dismiss();
                                    break;

                                case 1:
                                    // 多人分组
                                    mActivity.dmg.setSelect(1, true);
                                    int resultCode1 = 5;
                                    mActivity.batchOperation(resultCode1);
                                    String addGroupTitle = getString(R.string.batch_to_fenzu);
                                    mActivity.setFullScreen(addGroupTitle);
                                    lDialog.dismiss();
                                    break;
                                case 2:
                                    // 批量发名片
                                    mActivity.dmg.setSelect(1, true);
                                    int resultCode2 = 7;
                                    mActivity.batchOperation(resultCode2);
                                    String sendCardTitle = getString(R.string.batch_to_sendcard);
                                    mActivity.setFullScreen(sendCardTitle);
                                    lDialog.dismiss();
                                    break;
                                case 3:

                                    // Only this branch checks dmg for null before selecting the
                                    // page; the import/export screen is started from the activity
                                    // with request code 36.
                                    if (mActivity.dmg != null) {
                                        mActivity.dmg.setSelect(1, true);
                                    }
                                    Intent intent = new Intent(mActivity, ImportExportActivity.class);
                                    mActivity.startActivityForResult(intent, 36);
                                    lDialog.dismiss();
                                    break;

                                case 4:
                                    // While the activity's isSettingFlag is set, the ringtone
                                    // batch mode is not entered and a toast is shown instead; the
                                    // dialog closes either way.
                                    if (!mActivity.isSettingFlag) {
                                        mActivity.dmg.setSelect(1, true);
                                        int resultCode3 = 11;
                                        mActivity.batchOperation(resultCode3);
                                        String ringtoneTitle = getString(R.string.batch_to_ringtone);
                                        mActivity.setFullScreen(ringtoneTitle);
                                    } else {
                                        Toast.makeText(mActivity, R.string.setting_ringtone,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    lDialog.dismiss();
                                    break;
                                case 5:
                                    mActivity.dmg.setSelect(1, true);
                                    int resultCode4 = 4;
                                    mActivity.batchOperation(resultCode4);
                                    String delTitle = getString(R.string.batch_to_del);
                                    String delCalllog = getString(R.string.batch_to_del_calllog);
                                    // The same delete batch code is used for both lists; only the
                                    // full-screen title changes, depending on whether the call log
                                    // is displayed.
                                    if (mActivity.mDisplayCallLog) {
                                        mActivity.setFullScreen(delCalllog);
                                    } else {
                                        mActivity.setFullScreen(delTitle);
                                    }
                                    lDialog.dismiss();
                                    break;
                                case 6:
                                    Intent intent2 = new Intent(mActivity,
                                            ActivityContactsCleanUp.class);
                                    startActivity(intent2);
                                    lDialog.dismiss();
                                    break;
                                default:
                                    lDialog.dismiss();
                                    break;
                            }
                            mActivity.mSendCardShaker.resume();
                        }
                    });
                    dialog.show();
                    break;
                case BACKUP_ID:
                    // Backup needs both network and login. A user who is not logged in is routed
                    // to Tongxingzheng with the same toast as the status button.
                    LocalLogin login = LocalLogin.getInstance();
                    if (login.isNetworkEnable(mActivity)) {
                        if (login.isLogedin()) {
                            MobclickAgent.onEvent(mActivity, "backup_contacts");
                            Intent intent = new Intent(mActivity, BackupActivity.class);
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else {
                            Intent intentTongxing = new Intent(mActivity, Tongxingzheng.class);
                            startActivity(intentTongxing);
                            mActivity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                            Toast.makeText(mActivity, R.string.active_first, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(mActivity,
                                R.string.network_unavailable,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MEETTING_ID:// 电话会议
                    DXCallModel model = new DXCallModel(mActivity);
                    model.dxMutilCall();
                    break;

                case SKIN_ID:
                    showSkinListDialog();
                    break;
                case WX_ID:
                    Intent intent = new Intent(mActivity, SyncWXContactsActivity.class);
                    // Started from the fragment itself, so the result is delivered to this
                    // fragment's onActivityResult with request code WX_ID.
                    startActivityForResult(intent, WX_ID);
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;

                case SETTING_ID:
                    Intent intentSetting = new Intent(mActivity, HfxSettingActivity.class);
                    // CLEAR_TOP makes an existing HfxSettingActivity in the task come to the front
                    // with the activities above it removed, instead of stacking a new copy.
                    intentSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivityForResult(intentSetting, 25);
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case CHANGE_LAYOUT:
                    showChangeLayoutDialog();
                    break;
                case BLACKLIST_ID:
                    Intent intent1 = new Intent(mActivity, BlackListActivity.class);
                    mActivity.startActivityForResult(intent1, 25);
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case LOGIN_ID:
                    MobclickAgent.onEvent(mActivity, "function_login");
                    LocalLogin loginCenter = LocalLogin.getInstance();
                    if (loginCenter.isNetworkEnable(mActivity)) {
                        Intent intent2 = new Intent(mActivity, Tongxingzheng.class);
                        getActivity().startActivityForResult(intent2, 10086);
                        mActivity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        Toast.makeText(mActivity,
                                R.string.network_unavailable,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_ID:
                    // Checks connectivity with NetworkUtil rather than LocalLogin and opens
                    // RechargeListActivity with the recommend action and a URL extra.
                    if (NetworkUtil.isNetworkAvailable(mActivity)) {
                        Intent tjIntent = new Intent();
                        tjIntent.setClass(mActivity, RechargeListActivity.class);
                        tjIntent.setAction("action_support");
                        tjIntent.putExtra("intent_url", "http://recommend.example");
                        startActivity(tjIntent);
                    } else {
                        Toast.makeText(mActivity, "当前网络不可用，请检查网络是否连接",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Kept after the skin dialog closes so that onActivityResult can refresh the list when a skin
     * is downloaded or removed; it stays null until the dialog is first opened.
     */
    private SkinListAdapter mSkinListAdapter = null;
    private boolean mSkinChanged = false;
    /**
     * Shows the installed skins. A tap applies a skin, a long press deletes a downloaded one, and
     * the shop button downloads more. The shaker is paused here and resumed when the dialog closes
     * through a tap or the exit button.
     */
    public void showSkinListDialog() {
        mActivity.mSendCardShaker.pause();
        final Dialog lDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = lDialog.getWindow().getAttributes();
        // A dim of 0.4 takes effect only together with FLAG_DIM_BEHIND, which is added next.
        lp.dimAmount = 0.4f;
        lDialog.getWindow().setAttributes(lp);
        lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        lDialog.setContentView(R.layout.dialog_image_list);
        // Outside touches do not close the dialog, so it closes only through the exit button or a
        // skin tap, both of which resume the shaker.
        lDialog.setCanceledOnTouchOutside(false);
        // The preference is read again on every open so that the adapter marks the skin that is
        // current now, not the one from onCreateView.
        mCurrentPackage = mPreferenceUtil.getString("keyboard_packagename",
                mDefaultPkgName);

        ListView list = (ListView) lDialog.findViewById(R.id.skin_list);
        Button btnMore = (Button) lDialog.findViewById(R.id.skin_shop);

        /*
         * get fetch active skin list from file system.
         */
        mSkinListAdapter = new SkinListAdapter(mActivity, mCurrentPackage);
        mSkinListAdapter.setData(getSkinData());

        Button btn_exit = (Button) lDialog.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();
                mActivity.mSendCardShaker.resume();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A tap saves the directory as the current skin and reloads resources for the
                // saved orientation (1 or unset means vertical, any other value horizontal) and
                // for the "ishavesound" setting, then hands them to the activity.
                lDialog.dismiss();
                GetSkinResource getSkinResource = new GetSkinResource(
                        getActivity());
                SkinDirData info = (SkinDirData) parent.getAdapter().getItem(
                        position);
                if (null != mPreferenceUtil) {
                    mPreferenceUtil.save("keyboard_packagename",
                            info.dirName);
                }
                int orentition = mPreferenceUtil.getInt(
                        "keyboard_layout_orientation", 1);
                int tone = mPreferenceUtil.getInt("ishavesound", 0);
                if (orentition == 1) {
                    SkinVertyData vertyData = getSkinResource
                            .getAllVertSkinData(getActivity(), info.dirName);
                    SkinCommonData commonData = getSkinResource.loadCommon(
                            getActivity(), info.dirName, tone);
                    mActivity.changeVertSkin(commonData, vertyData);
                } else {
                    SkinHorizData horizData = getSkinResource
                            .getAllHorizSkinData(getActivity(), info.dirName);
                    SkinCommonData commonData = getSkinResource.loadCommon(
                            getActivity(), info.dirName, tone);
                    mActivity.changeHorizSkin(commonData, horizData);
                }
                mSkinChanged = true;
                mActivity.mSendCardShaker.resume();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final SkinDirData info = (SkinDirData) parent.getAdapter()
                        .getItem(position);
                // The built-in "local" skin has no delete dialog, but the long press is still
                // consumed.
                if (!info.dirName.equals("local")) {
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle(getString(R.string.removeskin))
                            .setMessage(
                                    getString(R.string.removeskinask).replace(
                                            "a", info.skinName))
                            .setPositiveButton(getString(R.string.ok),
                                    new Dialog.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Deletes the skin's directory. If it was the saved
                                            // current skin (missing preference counts as "local"),
                                            // the saved name goes back to "local" and the vertical
                                            // local skin is applied whatever the orientation
                                            // setting.
                                            mPkg2Remove = info.dirName;
                                            /*
                                             * Delete the directory
                                             */
                                            UnZip zip = new UnZip(
                                                    getActivity());
                                            zip.deleteDirByDir(mPkg2Remove);

                                            String dirname = mPreferenceUtil
                                                    .getString(
                                                            "keyboard_packagename",
                                                            "local");
                                            if (dirname.equals(info.dirName)) {
                                                /*
                                                 * delete current used skin
                                                 * then change to default skin.
                                                 */
                                                GetSkinResource resource = new GetSkinResource(
                                                        getActivity());
                                                mPreferenceUtil.save(
                                                        "keyboard_packagename",
                                                        "local");
                                                int tone = mPreferenceUtil.getInt("ishavesound", 0);
                                                DialerContactsActivity activity = (DialerContactsActivity) getActivity();
                                                activity.changeVertSkin(
                                                        resource.loadCommon(getActivity(), "local", tone),
                                                        resource.getAllVertSkinData(getActivity(), "local"));
                                            }
                                            // The list is rebuilt from the file system so the
                                            // deleted entry disappears while the dialog is still
                                            // open.
                                            mSkinListAdapter
                                                    .setData(getSkinData());

                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancel),
                                    new Dialog.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SkinList.class);
                // Started from the fragment, so REQ_DOWNLOAD_SKIN comes back here and refreshes
                // mSkinListAdapter.
                startActivityForResult(intent, REQ_DOWNLOAD_SKIN);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        list.setAdapter(mSkinListAdapter);
        lDialog.show();

    }

    /**
     * 键盘布局
     */
    @SuppressWarnings("deprecation")
    private void showChangeLayoutDialog() {
        // Shows the keyboard-orientation chooser with the saved value checked: 1 checks vertical,
        // 2 checks horizontal, and any other value falls back to vertical. A choice is passed to
        // setKeyBoardOrientation and resumes the shaker.
        mActivity.mSendCardShaker.pause();
        final Dialog lDialog = new Dialog(mActivity,
                android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = lDialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        lDialog.getWindow().setAttributes(lp);
        lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        lDialog.setContentView(R.layout.dialog_change_layout);
        lDialog.setCanceledOnTouchOutside(true);
        final RadioButton radioBtn_v = (RadioButton) lDialog.findViewById(R.id.isSelRow6);
        final RadioButton radioBtn_h = (RadioButton) lDialog.findViewById(R.id.isSelRow7);
        int keyboard_layout_orientation = mPreferenceUtil.get("keyboard_layout_orientation", Integer.class);
        switch (keyboard_layout_orientation) {
            case 1:
                radioBtn_v.setChecked(true);
                break;
            case 2:
                radioBtn_h.setChecked(true);
                break;
            default:
                radioBtn_v.setChecked(true);
                break;
        }
        View view_vertical = lDialog.findViewById(R.id.group_vertical);
        view_vertical.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();
                radioBtn_v.setChecked(true);
                radioBtn_h.setChecked(false);
                // The new orientation goes to the activity; this dialog only reflects the setting
                // and does not write it itself.
                mActivity.setKeyBoardOrientation(1);
                mActivity.mSendCardShaker.resume();
            }
        });
        View view_horizontal = lDialog.findViewById(R.id.group_horizontal);
        view_horizontal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();
                radioBtn_h.setChecked(true);
                radioBtn_v.setChecked(false);
                mActivity.setKeyBoardOrientation(2);
                mActivity.mSendCardShaker.resume();
            }
        });
        Button btnExit = (Button) lDialog.findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();
                mActivity.mSendCardShaker.resume();
            }
        });
        lDialog.show();
    }

    /**
     * Builds a new GetSkinResource on each call, so the list always reflects the skin directories
     * currently on disk.
     */
    private ArrayList<SkinDirData> getSkinData() {
        GetSkinResource gr = new GetSkinResource(getActivity());
        return gr.getSkinDir(getActivity());
    }

    /**
     * Offers two ways to send the name card for contact_id: SMS through the contact list, or
     * WxCenter. The shaker resumes after any choice.
     */
    private void showSendCard(final long contact_id) {
        mActivity.mSendCardShaker.pause();
        final Dialog dialog = mDialogUtil.whiteDialog(
                new String[] { "以短信方式发送", "以微信方式发送" });
        mDialogUtil.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {

            @Override
            public void onListItemClick(Dialog lDialog, int position) {
                switch (position) {
                    case 0:
                        lDialog.dismiss();
                        sendCardWithSms(contact_id);
                        break;
                    case 1:
                        lDialog.dismiss();
                        sendCardWithWX(contact_id);
                        break;

                    default:
                        lDialog.dismiss();
                        break;
                }
                mActivity.mSendCardShaker.resume();
            }
        });
        dialog.show();
    }

    /**
     * Needs the name set by setQrcode; when it is empty, nothing happens. It records the card's
     * contact id on the activity, enters selection status 2 with a full-screen title, and switches
     * a call-log view back to the contact list so contacts can be picked.
     */
    private void sendCardWithSms(final long contact_id) {
        if (!StringUtil.isEmpty(mContactName)) {
            mActivity.dmg.setSelect(1, false);
            String shareString = getString(R.string.share_to_who, mContactName);
            mActivity.mSelectedContactId = contact_id;
            mActivity.setFullScreen(shareString);
            mActivity.enterSelectedStatus(2);
            mActivity.buttonSwitch();
            mActivity.mTabSelectAll.setVisibility(View.VISIBLE);
            if ((mActivity.mListStatus == DialerContactsActivity.ListStatus.ENUM_SHOW_CALL_LOG)
                    && mActivity.mDisplayCallLog) {
                mActivity.mListStatus = DialerContactsActivity.ListStatus.ENUM_SHOW_CONTACT_INFO;
                mActivity.mDisplayCallLog = true;
                mActivity.freshContactsByStatus();
            }
        }
    }

    /**
     * Uses the intent kept from MSG_GET_DONE; before a QR code has been built, the tap does
     * nothing.
     */
    private void sendCardWithWX(final long contact_id) {
        if (mIntent != null) {
            mWxCenter.sendToWX(mIntent, mActivity, contact_id);
        }
    }

    /**
     * Builds the nine grid entries in a fixed order. List order is grid order, so with three
     * columns the first three entries form the top row of page one.
     */
    private ArrayList<GridViewAdapter.IconsAndName> setViewData(boolean isOpen) {
        ArrayList<GridViewAdapter.IconsAndName> result = new ArrayList<GridViewAdapter.IconsAndName>();

        GridViewAdapter.IconsAndName iconsAndName = new GridViewAdapter.IconsAndName();
        iconsAndName.id = BATCH_ID;
        iconsAndName.name = "联系人批处理";
        iconsAndName.res_id = R.drawable.selector_batch;
        result.add(iconsAndName);

        GridViewAdapter.IconsAndName iconsAndName1 = new GridViewAdapter.IconsAndName();
        iconsAndName1.id = BACKUP_ID;
        iconsAndName1.name = "通讯录备份";
        iconsAndName1.res_id = R.drawable.selector_backup;
        result.add(iconsAndName1);

        GridViewAdapter.IconsAndName iconsAndName2 = new GridViewAdapter.IconsAndName();
        iconsAndName2.id = MEETTING_ID;
        iconsAndName2.name = "电话会议";
        iconsAndName2.res_id = R.drawable.selector_tel_meeting;
        result.add(iconsAndName2);

        GridViewAdapter.IconsAndName iconsAndName3 = new GridViewAdapter.IconsAndName();
        iconsAndName3.id = SKIN_ID;
        iconsAndName3.name = "皮肤主题";
        iconsAndName3.res_id = R.drawable.selector_skin;
        result.add(iconsAndName3);

        GridViewAdapter.IconsAndName iconsAndName4 = new GridViewAdapter.IconsAndName();
        iconsAndName4.id = CHANGE_LAYOUT;
        iconsAndName4.name = "键盘布局";
        iconsAndName4.res_id = R.drawable.selector_change_layout;
        result.add(iconsAndName4);

        GridViewAdapter.IconsAndName iconsAndName8 = new GridViewAdapter.IconsAndName();
        iconsAndName8.id = SETTING_ID;
        iconsAndName8.name = "设置";
        iconsAndName8.res_id = R.drawable.selector_setting;
        result.add(iconsAndName8);

        GridViewAdapter.IconsAndName iconsAndName9 = new GridViewAdapter.IconsAndName();
        iconsAndName9.id = SHARE_ID;
        iconsAndName9.name = "精品推荐";
        iconsAndName9.res_id = R.drawable.selector_share;
        result.add(iconsAndName9);

        GridViewAdapter.IconsAndName iconsAndName10 = new GridViewAdapter.IconsAndName();
        iconsAndName10.id = BLACKLIST_ID;
        iconsAndName10.name = "来电防火墙";
        iconsAndName10.res_id = R.drawable.selector_blacklist;
        result.add(iconsAndName10);

        GridViewAdapter.IconsAndName iconsAndName11 = new GridViewAdapter.IconsAndName();
        iconsAndName11.id = LOGIN_ID;
        iconsAndName11.name = "用户登陆";
        iconsAndName11.res_id = R.drawable.selector_login;
        result.add(iconsAndName11);

        return result;
    }

    /**
     * Dispatches on the request code: skin download or removal refreshes the skin list,
     * TRANSFORM_ID rebuilds the grid, the contact pickers save a new contact id, and FRESH_STATE
     * reloads the header.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + " resultCode: "
                + resultCode + " data: " + data);
        if (REQ_DOWNLOAD_SKIN == requestCode) {
            // The adapter exists only if the skin dialog has been opened, so the refresh is
            // skipped otherwise.
            if (null != mSkinListAdapter) {
                mSkinListAdapter.setData(getSkinData());
            }
        } else if ((requestCode == REQ_REMOVE_SKIN)
                && !isAppInstalled(getActivity(), mPkg2Remove)) {
            // If the removed skin was the one in use, the local vertical skin is applied and
            // mCurrentPackage falls back to the app's package name.
            if (!TextUtils.isEmpty(mCurrentPackage)
                    && mCurrentPackage.equals(mPkg2Remove)) {
                GetSkinResource resource = new GetSkinResource(getActivity());
                int tone = mPreferenceUtil.getInt("ishavesound", 0);
                mActivity.changeVertSkin(
                        resource.loadCommon(getActivity(), "local", tone),
                        resource.getAllVertSkinData(getActivity(), "local"));
                mCurrentPackage = mDefaultPkgName;
            }
            mSkinListAdapter.setData(getSkinData());
        } else if (requestCode == TRANSFORM_ID) {
            // Only a RESULT_OK result with data carries the new toggle; anything else leaves the
            // grid unchanged.
            if (null != data && DialerContactsActivity.RESULT_OK == resultCode) {
                boolean isOpen = data.getBooleanExtra(INTENT_BOOLEAN_KEY, false);
                freshIconViews(isOpen);
            }

        } else if (requestCode == 38) {
            if (null != data) {
                // A missing extra reads as -1 and is not saved; refreshRight still runs whenever
                // data is present.
                long contactId = data.getLongExtra("contactId", -1);
                if (contactId != -1) {
                    ContactsDBReader.getContactNameByContactId(
                            getActivity().getContentResolver(), contactId).replaceAll(" ", "");
                    mPreferenceUtil.save("contactid", contactId);
                }
                refreshRight();
            }
        } else if (requestCode == FRESH_STATE) {
            refreshRight();
        } else if(requestCode == 30){
            if(null != data){
                // Same as the branch above without the name lookup: a real id is saved, and the
                // header refreshes whenever data is present.
                long contactId = data.getLongExtra("contactId", -1);
                if (contactId != -1) {
                    mPreferenceUtil.save("contactid", contactId);
                }
                refreshRight();
            }
        }
    }

    /**
     * Treats NameNotFoundException from getPackageInfo as "not installed"; any package that
     * resolves counts as installed.
     */
    public static boolean isAppInstalled(Context c, String pkg) {
        PackageManager packageManager = c.getPackageManager();
        boolean appInstalled;

        try {
            packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }

        return appInstalled;
    }

    /**
     * Pauses the shaker and does not resume it here. With no QR code set it opens the phone-number
     * flow; otherwise it opens BusinessCardActivity with the stored contact id, which is -1 if the
     * preference was cleared.
     */
    @SuppressWarnings("deprecation")
    private void showNameCard() {
        mActivity.mSendCardShaker.pause();
        if (!mIsDimensionCodeSetted) {
            setQrNameByOnClick();
        } else {
            long contactId = mPreferenceUtil.getLong("contactid", -1l);
            Intent businessCardIntent = new Intent(mActivity, BusinessCardActivity.class);
            businessCardIntent.putExtra("contactId", contactId);
            startActivity(businessCardIntent);
        }
    }

    @Override
    public void onResume() {
        // The header is refreshed only when the activity's pager is on page 2; the check runs
        // before super.onResume.
        if (mActivity.dmg.getCurrentPage() == 2) {
            refreshRight();
        }
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, so message-center changes stop reaching this
        // fragment once its views are gone.
        MsgCenter.getInstance(mActivity).removeContentChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate; releasing the SoundPool here means setYaoYiYao
        // must not run after onDestroy.
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("my_status",
                this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("contactid", this);
        mSoundPool.release();
    }

    /**
     * Uses the Client singleton, fetched lazily on the first call. An empty session id shows the
     * gray icon and the "not set" text. Otherwise it shows the given text or "not set", with a red
     * icon when "incoming_call_2_sms_toggle" is on and a green one when it is off.
     */
    private void updateMyStatus(String state) {
        if (mClient == null) {
            mClient = Client.getInstance(mActivity);
        }
        if (!TextUtils.isEmpty(mClient.mSid)) {
            mTvMyStatus.setText(TextUtils.isEmpty(state) ? getString(R.string.my_status_not_set)
                    : state);
            boolean distrub = mPreferenceUtil.getBoolean("incoming_call_2_sms_toggle", false);
            if (distrub) {
                mTvMyStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_red, 0, 0, 0);
            } else {
                mTvMyStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_green, 0, 0, 0);
            }
        } else {
            mTvMyStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_gray, 0, 0, 0);
            mTvMyStatus.setText(getString(R.string.my_status_not_set));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changeKey) {
        // Only the two registered keys are handled: a status change redraws the status line, and a
        // contact-id change rebuilds the name card.
        if ("my_status".equals(changeKey)) {
            String statusDesc = mPreferenceUtil.get("my_status",
                    String.class);
            updateMyStatus(statusDesc);
        } else if ("contactid".equals(changeKey)) {
            updateNameCard();
        }
    }

    /**
     * Updates the unread badge, then the name card and status line. Examples: 0 unread hides the
     * badge, 7 shows "7", 12 shows "9+". The flipper is restarted, or built again from mainView
     * when the field is null.
     */
    public void refreshRight() {
        // mStatus is null before onCreateView, and then only the flipper part runs.
        if (mStatus != null) {
            unreadCount = MsgCenter.getInstance(mActivity).getUnreadMsgCount();
            if (unreadCount > 0) {
                mStatus.setVisibility(View.VISIBLE);
                if (unreadCount < 10) {
                    mStatus.setText("" + unreadCount);
                } else {
                    mStatus.setText("9+");
                }
            } else {
                mStatus.setVisibility(View.GONE);
            }
            updateNameCard();
            String statusDesc = mPreferenceUtil.get("my_status",
                    String.class);
            updateMyStatus(statusDesc);
        }

        if (mViewFlipper != null) {
            mViewFlipper.startFlipping();
        } else if (mainView != null) {
            mViewFlipper = (ViewFlipper) mainView.findViewById(R.id.flipper);
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.push_up_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.push_up_out));
            mViewFlipper.startFlipping();
        }
    }

    /**
     * 更新名片
     */
    private void updateNameCard() {
        // login() is called on every update before the check. A logged-in user's card comes from
        // ContactsQrCodeManager through the LoginInterface callbacks; otherwise the stored contact
        // id is drawn, or with none the setup dialogs start and the tags go to 0.
        LocalLogin login = LocalLogin.getInstance();
        login.login(getActivity());
        if (login.isLogedin()) {
            final String sid = login.mSid;
            mManager.qrCodeLogined(sid);
        } else {

            long contactId = mPreferenceUtil.getLong("contactid", -1l);
            if (contactId != -1) {
                setQrcode(contactId);
            } else {
                // 未登录时弹出对话框，要求用户自己输入电话号码和真实姓名
                setQrName(false);
                mClickMe.setTag(0);
                mSendCardStatusTv.setTag(0);
                mIvEdit.setTag(0);
            }
        }
    }

    /**
     * isLogin true asks only for a name: it creates a contact from that name and the logged-in
     * phone number, uploads it, and draws it. isLogin false starts the phone-number flow, but only
     * if the user has not opted out and no setup dialog is showing.
     */
    private void setQrName(boolean isLogin) {
        if (isLogin) {
            final String myNumber = LocalLogin.getInstance().mPhoneNum;
            final String sid = LocalLogin.getInstance().mSid;
            // Guards against stacking a second name dialog while one is already visible.
            if (null == mInputNameDialog || !mInputNameDialog.isShowing()) {
                mInputNameDialog = mDialogUtil.etDialog("设置我的二维码名片", "请输入您的姓名",
                        3);
                mDialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {

                    @Override
                    public void onConfirmClick(Dialog lDialog, EditText ed) {
                        String inputName = ed.getText().toString().trim();
                        if (!StringUtil.isEmpty(inputName)) {
                            lDialog.dismiss();

                            long contactId = mManager.saveSimpleContacts(inputName, myNumber);
                            mManager.uploadContact(contactId, sid);

                            setQrcode(contactId);
                            mIsDimensionCodeSetted = true;
                        } else {
                            Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelClick(Dialog lDialog, EditText ed) {
                        lDialog.dismiss();
                    }
                });
                mInputNameDialog.show();
                Toast.makeText(getActivity(),"setQrName!!",Toast.LENGTH_SHORT).show();
            }
        } else if (!(mPreferenceUtil.getBoolean("mIsCheckedNoDialog", false))
                && (mNoAlertDialog == null || !mNoAlertDialog.isShowing())
                && (mInputPhoneNumDialog == null || !mInputPhoneNumDialog.isShowing())
                && (mInputNameDialog == null || !mInputNameDialog.isShowing())
                && (mOnclicInputNameDialog == null || !mOnclicInputNameDialog.isShowing())
                && (mOnclicInputPhoneNumDialog == null || !mOnclicInputPhoneNumDialog
                        .isShowing()) && (mOnclicNoAlertDialog == null || !mOnclicNoAlertDialog.isShowing())) {
            // The user cannot dismiss this dialog with back or an outside touch, so the flow ends
            // only through confirm or cancel.
            mInputPhoneNumDialog = mDialogUtil.etDialog("设置我的二维码名片", "请输入手机号",
                    1);
            mInputPhoneNumDialog.setCancelable(false);
            mDialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {

                @Override
                public void onConfirmClick(Dialog lDialog, EditText ed) {
                    final String telNum = ed.getText().toString().trim();
                    if (StringUtil.isEmpty(telNum)) {
                        Toast.makeText(mActivity, "号码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        lDialog.dismiss();
                        // 首先去contacts里面找到对应的号码
                        long queryContactId = mManager.findContactByNumber(telNum);

                        // -1 means no existing contact has the number, so a name is requested and
                        // a new contact is created; otherwise the matching contact is reused as
                        // the card.
                        if (queryContactId == -1) {
                            mInputNameDialog = mDialogUtil.etDialog("设置我的二维码名片", "请输入真实姓名",
                                    3);
                            mInputNameDialog.setCancelable(false);
                            mDialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {

                                @Override
                                public void onConfirmClick(Dialog lDialog, EditText ed) {
                                    String inputName = ed.getText().toString().trim();

                                    if (!StringUtil.isEmpty(inputName)) {
                                        lDialog.dismiss();

                                        long contactId = mManager.saveSimpleContacts(
                                                inputName, telNum);
                                        setQrcode(contactId);
                                        // Saving the id also triggers the "contactid" listener,
                                        // which runs updateNameCard.
                                        mPreferenceUtil.save("contactid", contactId);
                                        mIsDimensionCodeSetted = true;
                                    } else {
                                        Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                                @Override
                                public void onCancelClick(Dialog lDialog, EditText ed) {
                                    // Cancelling either step opens the "setup not finished"
                                    // dialog, which can restart this flow or record the opt-out.
                                    showConfrimExitSetQrDialog();
                                    lDialog.dismiss();
                                }
                            });
                            mInputNameDialog.show();
                        } else {
                            setQrcode(queryContactId);
                            mPreferenceUtil.save("contactid", queryContactId);
                            mIsDimensionCodeSetted = true;
                        }
                    }
                }

                @Override
                public void onCancelClick(Dialog lDialog, EditText ed) {
                    showConfrimExitSetQrDialog();
                    lDialog.dismiss();
                }
            });
            mInputPhoneNumDialog.show();
            mIsOnclikSetting = false;
        }
    }

    /**
     * Tap-started version of the phone-number flow. It skips the opt-out and already-showing
     * checks, keeps its own dialog fields, and on cancel shows a reminder whose confirm button
     * restarts this method; the reminder's checkbox is not read here.
     */
    private void setQrNameByOnClick() {
        mOnclicInputPhoneNumDialog = mDialogUtil.etDialog("设置我的二维码名片",
                "请输入手机号", 1);
        mOnclicInputPhoneNumDialog.setCancelable(false);
        mDialogUtil
                .setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {

                    @Override
                    public void onConfirmClick(
                            Dialog lDialog, EditText ed) {
                        final String telNum = ed.getText()
                                .toString().trim();
                        if (StringUtil.isEmpty(telNum)) {
                            Toast.makeText(mActivity, "号码不能为空",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            lDialog.dismiss();
                            // 首先去contacts里面找到对应的号码
                            long queryContactId = mManager
                                    .findContactByNumber(telNum);

                            // Same lookup rule as in setQrName: -1 leads to the name dialog and a
                            // new contact, any other id is used directly.
                            if (queryContactId == -1) {
                                mOnclicInputNameDialog = mDialogUtil
                                        .etDialog("设置我的二维码名片",
                                                "请输入真实姓名",
                                                3);
                                mOnclicInputNameDialog
                                        .setCancelable(false);
                                mDialogUtil
                                        .setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {

                                            @Override
                                            public void onConfirmClick(
                                                    Dialog lDialog,
                                                    EditText ed) {
                                                String inputName = ed
                                                        .getText()
                                                        .toString()
                                                        .trim();

                                                if (!StringUtil
                                                        .isEmpty(inputName)) {
                                                    lDialog.dismiss();

                                                    long contactId = mManager
                                                            .saveSimpleContacts(
                                                                    inputName,
                                                                    telNum);
                                                    setQrcode(contactId);
                                                    mPreferenceUtil
                                                            .save("contactid",
                                                                    contactId);
                                                    mIsDimensionCodeSetted = true;
                                                } else {
                                                    Toast.makeText(
                                                            mActivity,
                                                            "姓名不能为空",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }

                                            @Override
                                            public void onCancelClick(
                                                    Dialog lDialog,
                                                    EditText ed) {
                                                mOnclicNoAlertDialog = mDialogUtil
                                                        .cbDialog(
                                                                "未完成二维码名片设置",
                                                                "不再提示设置二维码名片",
                                                                "继续设置", "以后再说");
                                                mOnclicNoAlertDialog
                                                        .setCancelable(false);
                                                mDialogUtil
                                                        .setOnCheckBoxListener(new AllDialogUtil.CheckBoxOnClickListener() {

                                                            @Override
                                                            public void onConfirmClick(
                                                                    Dialog lDialog,
                                                                    CheckBox cb) {
                                                                lDialog.dismiss();
                                                                setQrNameByOnClick();
                                                            }

                                                            @Override
                                                            public void onCancelClick(
                                                                    Dialog lDialog,
                                                                    CheckBox cb) {
                                                                lDialog.dismiss();
                                                            }
                                                        });
                                                // toggleSoftInput flips the soft keyboard's
                                                // visibility, which the edit dialog may have left
                                                // open.
                                                InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputMethodManager
                                                        .toggleSoftInput(
                                                                0,
                                                                0);
                                                mOnclicNoAlertDialog
                                                        .show();
                                                lDialog.dismiss();
                                            }
                                        });
                                mOnclicInputNameDialog
                                        .show();
                            } else {
                                setQrcode(queryContactId);
                                mPreferenceUtil.save("contactid",
                                        queryContactId);
                                mIsDimensionCodeSetted = true;
                            }
                        }
                    }

                    @Override
                    public void onCancelClick(
                            Dialog lDialog, EditText ed) {
                        mOnclicNoAlertDialog = mDialogUtil
                                .cbDialog("未完成二维码名片设置",
                                        "不再提示设置二维码名片", "继续设置",
                                        "以后再说");
                        mDialogUtil
                                .setOnCheckBoxListener(new AllDialogUtil.CheckBoxOnClickListener() {

                                    @Override
                                    public void onConfirmClick(
                                            Dialog lDialog, CheckBox cb) {
                                        lDialog.dismiss();

                                        setQrNameByOnClick();
                                    }

                                    @Override
                                    public void onCancelClick(
                                            Dialog lDialog, CheckBox cb) {
                                        lDialog.dismiss();
                                    }
                                });
                        mOnclicNoAlertDialog.show();
                        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0,
                                0);
                        lDialog.dismiss();
                    }
                });
        mOnclicInputPhoneNumDialog.show();
    }

    /**
     * Reminder shown when the user cancels setQrName(false). Confirm saves the checkbox only while
     * the preference is still false, then reopens setQrName(false); if the box was ticked, the
     * saved true value makes that call show nothing. Cancel always saves the checkbox state.
     */
    private void showConfrimExitSetQrDialog() {
        mNoAlertDialog = mDialogUtil.cbDialog(
                "未完成二维码名片设置", "不再提示设置二维码名片", "继续设置", "以后再说");
        mNoAlertDialog.setCancelable(false);
        mDialogUtil
                .setOnCheckBoxListener(new AllDialogUtil.CheckBoxOnClickListener() {

                    @Override
                    public void onConfirmClick(Dialog lDialog,
                            CheckBox cb) {
                        lDialog.dismiss();
                        mIsCheckedNoDialog = cb.isChecked();
                        if (!(mPreferenceUtil.getBoolean("mIsCheckedNoDialog", false))) {
                            mPreferenceUtil.save("mIsCheckedNoDialog",
                                    mIsCheckedNoDialog);
                        }
                        setQrName(false);
                    }

                    @Override
                    public void onCancelClick(Dialog lDialog,
                            CheckBox cb) {
                        mIsCheckedNoDialog = cb.isChecked();
                        mPreferenceUtil.save("mIsCheckedNoDialog",
                                mIsCheckedNoDialog);
                        lDialog.dismiss();
                    }
                });
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,
                0);
        mNoAlertDialog.show();
    }

    /**
     * Set by setQrcode from the contacts provider; null means the contact no longer exists, and
     * sendCardWithSms needs it non-empty.
     */
    private String mContactName = "";
    /**
     * The QR bitmap on mIvDimension now; MSG_GET_DONE recycles it only after a new one has been
     * set.
     */
    private Bitmap bmp = null;

    /**
     * Sets the tags to 1 when the contact's name is found. For a missing contact it sets them to 0
     * and clears the stored id. In both cases it starts the async info lookup, whose result
     * arrives as MSG_GET_DONE on mViewHandler.
     */
    private void setQrcode(long contactId) {
        mContactName = ContactsDBReader.getDisplayNameFromContacts(mActivity.getContentResolver(),
                contactId);
        if (mContactName == null) {
            // contact is deleted
            mSendCardStatusTv.setText(R.string.no_setting);
            mClickMe.setTag(0);
            mSendCardStatusTv.setTag(0);
            mIvEdit.setTag(0);
            mPreferenceUtil.save("contactid", -1l);
        } else {
            mSendCardStatusTv.setText(mContactName);
            mClickMe.setTag(1);
            mSendCardStatusTv.setTag(1);
            mIvEdit.setTag(1);
        }

        AyncGetContactInfo info = new AyncGetContactInfo(getActivity(),
                mViewHandler.obtainMessage(MSG_GET_DONE));
        info.execute(contactId);
    }

    /**
     * Replaces each line break with a space, so "ab\r\ncd" becomes "ab  cd" with two spaces; a
     * null argument throws NullPointerException.
     */
    private static String massageContactData(String data) {
        if (data.indexOf('\n') >= 0) {
            data = data.replace("\n", " ");
        }
        if (data.indexOf('\r') >= 0) {
            data = data.replace("\r", " ");
        }
        return data;
    }

    /**
     * The count is read on the calling thread and the badge is changed in a runnable posted to
     * mHandler, using the same "9+" cap as refreshRight.
     */
    @Override
    public void onContentChange() {
        unreadCount = MsgCenter.getInstance(mActivity).getUnreadMsgCount();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (unreadCount > 0) {
                    mStatus.setVisibility(View.VISIBLE);
                    if (unreadCount < 10) {
                        mStatus.setText("" + unreadCount);
                    } else {
                        mStatus.setText("9+");
                    }
                } else {
                    mStatus.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * With a stored contact id it plays the loaded sound and opens YaoyiyaoActivity from the
     * activity with request code 101. Otherwise it offers to set up the name card, and confirming
     * leads into showNameCard.
     */
    public void setYaoYiYao() {
        long contactId = mPreferenceUtil.getLong("contactid", -1l);
        if (contactId != -1l) {
            mSoundPool.play(1, 1, 1, 0, 0, 1);
            Intent yaoyiyao = new Intent(mActivity, YaoyiyaoActivity.class);
            yaoyiyao.putExtra("contactId", contactId);
            mActivity.startActivityForResult(yaoyiyao,
                    101);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        } else {
            mDialogUtil.titleMsgBtnStyle("设置二维码名片",
                    "摇一摇功能需先设置二维码名片，是否设置？", "立即设置", "下次再说");
            mDialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

                @Override
                public void onConfirmClick(Dialog lDialog) {
                    lDialog.dismiss();
                    showNameCard();
                }

                @Override
                public void onCancelClick(Dialog lDialog) {
                    lDialog.dismiss();
                }
            });
        }
    }

    // 显示通信证向导
    private void showTongxingzheng(View view) {
        // Shows the first-run guide while "help_tongxingzheng" is unset or true. A tap on the
        // overlay hides both views and saves false, so the guide does not appear again.
        // mHelpTongxingzheng is assigned before any tap can reach the listener.
        boolean isFirst = mPreferenceUtil.getBoolean("help_tongxingzheng", true);
        if (isFirst) {
            mContainer_help = (RelativeLayout) view.findViewById(R.id.container_help);
            mContainer_help.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    mContainer_help.setVisibility(View.GONE);
                    mHelpTongxingzheng.setVisibility(View.GONE);
                    mPreferenceUtil.save("help_tongxingzheng", false);
                }
            });
            mContainer_help.setVisibility(View.VISIBLE);

            mHelpTongxingzheng = (ImageView) view.findViewById(R.id.help_tongxingzheng);
            mHelpTongxingzheng.setVisibility(View.VISIBLE);
        }
    }
}
