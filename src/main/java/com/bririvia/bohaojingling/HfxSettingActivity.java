/*
 * Runs the app's settings screen: most rows tie a switch, radio group or edit field to a key held
 * by PreferenceUtil, and switch and radio changes are saved as soon as they happen. onCreate only
 * loads the layout and starts MyAsyncTask, which seeds default dialing codes on first run and
 * reads operator and version data off the UI thread. Its onPostExecute then finds the views, loads
 * stored values into them and attaches listeners, so view fields stay null until that task
 * finishes. Rows share child ids, so the two onCheckedChanged handlers tell controls apart by the
 * tag set on each, while edit fields are saved only by the complete button or Back. Static helpers
 * post or cancel the ongoing redial and SMS-forward notifications, and a nested receiver starts
 * CommonService on a broadcast when its toggle is on.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bririvia.bohaojingling.adapter.StateDBOperation;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.skin.UnZip;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for rows and buttons, the checked-change listener for every
 * ToggleButton and the checked-change listener for every RadioGroup, so each handler dispatches on
 * view id and then on tag.
 */
public class HfxSettingActivity extends Activity implements
        View.OnClickListener,CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener{
    DialerApp mDialerApp;
    private Context mContext;
    Button mBtnComplete, mBtnClearData;
    private Button mBack;
    /**
     * Row containers from the layout; each holds children with shared ids such as name, mini_name,
     * setting_switch or radio_container, so children must be looked up through their own container
     * rather than through the activity.
     */
    private View mSendEmailContainer,mWeiboContainer, mIsdis_photo_containerView, mDisplayNameOnlyContainer, mShowNoPhoneContainer, mShowTimesContainer, mKeybroadLockContainer, mHangUpVibrateContainer, mConnectVibrateContainer, mThrowCallContainer,
            mRedialContainer, mCardExchaneContainer,mIpOneContainer,mIpTwoContainer,mAreaCodeContainer,
            mNationAreaCodeContainer,mChinaAreaContainer,mSetTextSizeContainer,mRoamingBackContainer,mSounKeyContainer,mDialStyleContainer,mFloatWindowContainer;
    private TextView mScanSkin,mPluginCenter,mIsdis_photo_containerView_name,mDisplayNameOnlyContainer_name,mSetTextSizeContainer_name;
    private RadioGroup mDialStyleContainer_radio,mSetTextSizeContainer_radio,mSounKeyContainer_radio;
    private RadioButton mSetTextSizeContainer_left,mSetTextSizeContainer_center,mSetTextSizeContainer_right,mSounKeyContainer_left,mSounKeyContainer_center,mSounKeyContainer_right;
    private RadioButton mDialStyleContainer_left,mDialStyleContainer_right;
    /**
     * Both values are read in initChildView only to pick the initial radio button; later changes
     * go straight to preferences, not back into these fields.
     */
    private int fontsize,isSound;// 字号：16为小，18为中，28为大，默认为中
    /**
     * One ToggleButton per switch row, all with the id setting_switch; the tag set on each, equal
     * to its field name, is what onCheckedChanged matches to choose a preference key.
     */
    private ToggleButton mIsDisplayBtn,mShowNoPhoneContainer_switch,mFloatWindowContainer_switch,mDisplayNameOnlyContainer_switch,mShowTimesContainer_switch,mKeybroadLockContainer_switch,mHangUpVibrateContainer_switch,mConnectVibrateContainer_switch,mThrowCallContainer_switch,mRedialContainer_switch,mRoamingBackContainer_switch;
    private PreferenceUtil mPreferenceUtil;
    TextView mOperatorNameView;
    private TextView mAppVersionName;
    private RadioGroup mCardExchaneContainer_radio;
    private RadioButton mCardExchaneContainer_left,mCardExchaneContainer_center,mCardExchaneContainer_right;
    /**
     * Edit fields for the two IP prefix and postfix pairs and the three dialing codes; their text
     * reaches preferences only through the complete button or the Back key.
     */
    private EditText mIpOneContainer_one,mIpTwoContainer_one,mAreaCodeContainer_edit,mNationAreaCodeContainer_edit,mIpOneContainer_two,mIpTwoContainer_two,mChinaAreaContainer_edit;
    private Bitmap mIconBitmap;
    /**
     * Assigned in MyAsyncTask.doInBackground and used by the scroll view's touch listener to hide
     * the soft keyboard.
     */
    private InputMethodManager imm;
    private SeekBar soundVolume;
    private AudioManager am;
    /**
     * Stored card-exchange mode: 1, 2 or 3 selects the left, center or right button, with 2 as the
     * default.
     */
    private int mSharePolicy;
    private static final int REQ_PICK_CONTACT = 1000;
    private static final String TAG = "SettingActivity";
    private boolean ACTIVATE_ROAMING = true; // 激活出国漫游填充功能
    /**
     * Filled by the background task and shown by initData; an empty value falls back to a label
     * resource.
     */
    String mOpertatorName = "";
    String[] keyboard_styles;
    PhoneNumberArea mPhoneNumberArea;
    /**
     * Kept so onDestroy can cancel the task if the screen closes before it finishes.
     */
    private MyAsyncTask mAsyncTask;
    String mVersion;
    TextView mCountryIso;
    /**
     * Read from the raw preference object with default true; true selects the right-hand
     * dial-style button.
     */
    private Boolean quickDial;
    private static final String URLOFFICE = "http://www.sample-dialer.example";// 跳转到我们官方网站的链接
    private static final String URLWEIBO = "http://www.weibo.com/sampledialer"; // 跳转到我们官方微博的链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // is applied only after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);

        // The decoded icon is kept in a field so onDestroy can detach it from the view and recycle
        // it.
        mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        ImageView iv = (ImageView)findViewById(R.id.descr_icon);
        iv.setImageBitmap(mIconBitmap);

        mDialerApp = (DialerApp) getApplication();
        mContext = this;
        mPhoneNumberArea = PhoneNumberArea.getInstance(mContext);
		mPreferenceUtil = PreferenceUtil.getInstance(mContext);
        Log.i("HfxSettingActivity", "开始----》");
        Log.i("HfxSettingActivity", "结束----》");
        // No views are wired here; onPostExecute of this task calls initView, initListener and
        // initData after the background reads finish.
        mAsyncTask = new MyAsyncTask();
        mAsyncTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 获取滚动条位置
        ScrollView sv = (ScrollView) findViewById(R.id.scroll11);
        // The vertical offset is stored so onAttachedToWindow can restore it on the next visit;
        // leaving at 640 pixels scrolled opens the next visit at 640.
        int progress = sv.getScrollY();
        mPreferenceUtil.save("setting_scroll_progress", progress);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 设置滚动位置
        final ScrollView sv = (ScrollView) findViewById(R.id.scroll11);
        // Registered on the scroll view so a touch or drag anywhere in the list hides the keyboard
        // of the focused edit field.
        sv.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                //软键盘外部隐藏
                if (event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE) {
                    if(getCurrentFocus() != null){
                        if (getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
        // Default 0 starts at the top when no offset has been saved yet.
        final int progress = mPreferenceUtil.getInt("setting_scroll_progress",0);
        // Posting defers the scroll to a later pass of the message queue, after layout, so the
        // content height is known when the offset is applied.
        sv.post(new Runnable() {
            public void run() {
                sv.scrollTo(0, progress);
            }
        });
    }

    /**
     * Called from onPostExecute; finds the buttons and labels that initListener and initData use,
     * so it must run before both.
     */
    private void initView() {
        mBtnComplete = (Button) findViewById(R.id.setting_complete);
        mBtnClearData = (Button) findViewById(R.id.setting_cleardata);
        mOperatorNameView = (TextView) findViewById(R.id.operator_mccmnc);
        mBack = (Button)findViewById(R.id.back);
        mAppVersionName = (TextView)findViewById(R.id.app_version_name);
        initContainers();
    }
    /**
     * Finds every row container and makes this activity the click listener of rows that toggle a
     * switch or open something; rows holding radio groups or edit fields get no click listener
     * here.
     */
    private void initContainers() {
        mSendEmailContainer = findViewById(R.id.send_emails);
        mSendEmailContainer.setOnClickListener(this);//有意见写信给开发者
        mWeiboContainer = findViewById(R.id.weibo);
        mWeiboContainer.setOnClickListener(this);//关注官方微博
        mIsdis_photo_containerView = findViewById(R.id.isdis_photo_container);//显示头像
        mIsdis_photo_containerView.setOnClickListener(this);
        mDisplayNameOnlyContainer = findViewById(R.id.display_name_only);//仅显示姓名
        mDisplayNameOnlyContainer.setOnClickListener(this);
        mSetTextSizeContainer = findViewById(R.id.setting_text_size);
        mShowNoPhoneContainer = findViewById(R.id.show_people_nophone);//显示无号码的联系人
        mShowNoPhoneContainer.setOnClickListener(this);
        mFloatWindowContainer = findViewById(R.id.setting_float_window);
        mFloatWindowContainer.setOnClickListener(this);
        mShowTimesContainer = findViewById(R.id.show_times_contacted);//显示联系人次
        mShowTimesContainer.setOnClickListener(this);
        mSounKeyContainer = findViewById(R.id.setting_soundkey_container);
        mKeybroadLockContainer = findViewById(R.id.setting_keyborad_lock_container);//键盘锁定
        mKeybroadLockContainer.setOnClickListener(this);
        mDialStyleContainer = findViewById(R.id.setting_dial_style);//快速拨出方式
        mHangUpVibrateContainer = findViewById(R.id.hangup_vibrating);//挂机震动
        mHangUpVibrateContainer.setOnClickListener(this);
        mConnectVibrateContainer = findViewById(R.id.call_connect_vibrating);//接通震动
        mConnectVibrateContainer.setOnClickListener(this);
        mThrowCallContainer = findViewById(R.id.setting_throwcall_container);//扔出去打
        mThrowCallContainer.setOnClickListener(this);
        mRedialContainer = findViewById(R.id.setting_redial);
        mRedialContainer.setOnClickListener(this);
        mCardExchaneContainer = findViewById(R.id.setting_share_method_container);//名片交换
        mPluginCenter = (TextView)findViewById(R.id.plugin_center);
        mPluginCenter.setOnClickListener(this);
        mIpOneContainer = findViewById(R.id.prefix_one);
        mIpTwoContainer = findViewById(R.id.prefix_two);
        mAreaCodeContainer = findViewById(R.id.area_code);
        mNationAreaCodeContainer = findViewById(R.id.area_prefix);
        mChinaAreaContainer = findViewById(R.id.nation_area_prefix);//本地国内长途前缀
        mRoamingBackContainer = findViewById(R.id.roaming_call_back);//出国漫游回拨
        mScanSkin = (TextView)findViewById(R.id.descr_company);
        mScanSkin.setOnClickListener(this);
        // initChildView reads children through the containers, so every container must be found
        // first.
        initChildView();
    }

    /**
     * Fills each row in turn: sets its labels, finds its switch or radio group through the
     * container, attaches this activity as listener, tags it and finally loads the stored value.
     */
    private void initChildView() {
        ((TextView) mSendEmailContainer.findViewById(R.id.name))
                .setText("有意见？写信给开发者");
        ((TextView) mSendEmailContainer.findViewById(R.id.value)).setText("eMail");
        ((TextView) mWeiboContainer.findViewById(R.id.name))
                .setText("关注官方微博");
        ((TextView) mWeiboContainer.findViewById(R.id.value)).setText("@SampleDialer");
        // Listener and tag are set before setChecked, so when the stored value is true the initial
        // check already reaches onCheckedChanged, which matches the tag and writes the same value
        // back; without the tag that write would be skipped.
        mIsDisplayBtn = ((ToggleButton) mIsdis_photo_containerView.findViewById(R.id.setting_switch));
        mIsDisplayBtn.setOnCheckedChangeListener(this);
        mIsDisplayBtn.setTag("mIsDisplayBtn");
        mIsdis_photo_containerView_name = (TextView)mIsdis_photo_containerView.findViewById(R.id.name);
        mIsdis_photo_containerView_name.setText("显示头像");
        // Default false applies when displayphoto has never been saved.
        mIsDisplayBtn.setChecked(mPreferenceUtil.getBoolean("displayphoto", false));

		mDisplayNameOnlyContainer_switch = (ToggleButton) mDisplayNameOnlyContainer.findViewById(R.id.setting_switch);
        mDisplayNameOnlyContainer_switch.setOnCheckedChangeListener(this);
        mDisplayNameOnlyContainer_switch.setTag("mDisplayNameOnlyContainer_switch");
        mDisplayNameOnlyContainer_name = (TextView)mDisplayNameOnlyContainer.findViewById(R.id.name);
        mDisplayNameOnlyContainer_name.setText(R.string.display_name_only);
        mDisplayNameOnlyContainer_switch.setChecked(mPreferenceUtil.getBoolean("display_name_only", true));

        // Default 18 is the medium size.
        fontsize = mPreferenceUtil.getInt("font_size",18);
        mSetTextSizeContainer_name = (TextView)mSetTextSizeContainer.findViewById(R.id.name);
        mSetTextSizeContainer_name.setText("显示字号");
        mSetTextSizeContainer_radio = (RadioGroup)mSetTextSizeContainer.findViewById(R.id.radio_container);
        mSetTextSizeContainer_radio.setOnCheckedChangeListener(this);
        mSetTextSizeContainer_radio.setTag("mSetTextSizeContainer_radio");
        mSetTextSizeContainer_left = (RadioButton)mSetTextSizeContainer.findViewById(R.id.radio_left);
        mSetTextSizeContainer_left.setText("小");
        mSetTextSizeContainer_center = (RadioButton)mSetTextSizeContainer.findViewById(R.id.radio_center);
        mSetTextSizeContainer_center.setText("中");
        mSetTextSizeContainer_right = (RadioButton)mSetTextSizeContainer.findViewById(R.id.radio_right);
        mSetTextSizeContainer_right.setText("大");
        // The group listener is already attached, so this first check also saves a font size; a
        // stored 20 matches no case, selects the center button and rewrites font_size as 18.
        initTextSize(fontsize);


		((TextView) mShowNoPhoneContainer.findViewById(R.id.name))
                .setText("显示无电话号码的联系人");
        mShowNoPhoneContainer_switch = (ToggleButton) mShowNoPhoneContainer.findViewById(R.id.setting_switch);
        mShowNoPhoneContainer_switch.setOnCheckedChangeListener(this);
        mShowNoPhoneContainer_switch.setTag("mShowNoPhoneContainer_switch");
        mShowNoPhoneContainer_switch.setChecked(mPreferenceUtil.getBoolean("show_people_withphonenumber",false));

        ((TextView) mFloatWindowContainer.findViewById(R.id.name))
                .setText(R.string.floatWindow_setting);
        ((TextView) mFloatWindowContainer.findViewById(R.id.mini_name)).setText(R.string.floatWindow_describe);
        mFloatWindowContainer_switch = (ToggleButton) mFloatWindowContainer.findViewById(R.id.setting_switch);
        mFloatWindowContainer_switch.setOnCheckedChangeListener(this);
        mFloatWindowContainer_switch.setTag("mFloatWindowContainer_switch");
        // Default true applies when float_window has never been saved, so the row starts switched
        // on.
        mFloatWindowContainer_switch.setChecked(mPreferenceUtil.getBoolean("float_window", true));


        ((TextView) mShowTimesContainer.findViewById(R.id.name))
                .setText(R.string.show_times_contacted_title);
        mShowTimesContainer_switch = (ToggleButton) mShowTimesContainer.findViewById(R.id.setting_switch);
        mShowTimesContainer_switch.setOnCheckedChangeListener(this);
        mShowTimesContainer_switch.setTag("mShowTimesContainer_switch");
        mShowTimesContainer_switch.setChecked(mPreferenceUtil.getBoolean("show_times_contacted", true));


        isSound  = mPreferenceUtil.getInt("ishavesound" ,0);//0关闭按键音，1系统默认按键音，2皮肤主题按键音
        ((TextView) mSounKeyContainer.findViewById(R.id.name)).setText("按键音");
        ((TextView) mSounKeyContainer.findViewById(R.id.mini_name)).setText("皮肤主题支持独立声音");
        mSounKeyContainer_radio = (RadioGroup)mSounKeyContainer.findViewById(R.id.radio_container);
        mSounKeyContainer_radio.setOnCheckedChangeListener(this);
        mSounKeyContainer_radio.setTag("mSounKeyContainer_radio");
        mSounKeyContainer_left = (RadioButton)mSounKeyContainer.findViewById(R.id.radio_left);
        mSounKeyContainer_center = (RadioButton)mSounKeyContainer.findViewById(R.id.radio_center);
        mSounKeyContainer_right = (RadioButton)mSounKeyContainer.findViewById(R.id.radio_right);
        mSounKeyContainer_left.setText("关闭");
        mSounKeyContainer_center.setText("默认音");
        mSounKeyContainer_right.setText("主题音");
        // A stored value outside 0 to 2 selects the left (off) button, and the attached group
        // listener then saves 0.
        initSounds(isSound);

        //音量调节
        soundVolume = (SeekBar)findViewById(R.id.setting_sound);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar uses the music stream's own scale, so its progress can be passed to
        // setStreamVolume unchanged; with a maximum of 15, the middle of the bar is about 7.
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundVolume.setMax(max);              //设置最大音量
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundVolume.setProgress(current);      //设置当前音量
        soundVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 触发操作，拖动
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // 表示进度条刚开始拖动，开始拖动时候触发的事件
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // 停止拖动时候
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume changes only when the drag ends, not on every progress step; flags 0
                // shows no system volume panel and plays no feedback sound.
                int res = seekBar.getProgress();
                am.setStreamVolume(AudioManager.STREAM_MUSIC, res, 0);
            }

        });


        ((TextView) mKeybroadLockContainer.findViewById(R.id.name)).setText("键盘左右锁定");
        ((TextView) mKeybroadLockContainer.findViewById(R.id.mini_name))
                .setText("键盘位置不再跟随手势变化");
        mKeybroadLockContainer_switch = (ToggleButton) mKeybroadLockContainer.findViewById(R.id.setting_switch);
        mKeybroadLockContainer_switch.setOnCheckedChangeListener(this);
        mKeybroadLockContainer_switch.setTag("mKeybroadLockContainer_switch");
        mKeybroadLockContainer_switch.setChecked(mPreferenceUtil.getBoolean("iskeyboardlock", false));


        quickDial = mPreferenceUtil.getPreference().getBoolean("quick_dial", true);
        ((TextView) mDialStyleContainer.findViewById(R.id.name)).setText("快速拨出方式");
        ((TextView) mDialStyleContainer.findViewById(R.id.mini_name))
                .setText("选择“单击”或“长按”拨出");
        mDialStyleContainer_radio = (RadioGroup)mDialStyleContainer.findViewById(R.id.radio_container);
        mDialStyleContainer_radio.setOnCheckedChangeListener(this);
        mDialStyleContainer_radio.setTag("mDialStyleContainer_radio");
        mDialStyleContainer_left = (RadioButton)mDialStyleContainer.findViewById(R.id.radio_left);
        mDialStyleContainer_right = (RadioButton)mDialStyleContainer.findViewById(R.id.radio_right);
        mDialStyleContainer_left.setText("单击姓名");
        mDialStyleContainer_right.setText("长按姓名");
        // True checks the right (long press on name) button and false the left (tap on name) one;
        // the group listener stores the same mapping back.
        initDialStyle(quickDial);

        ((TextView) mHangUpVibrateContainer.findViewById(R.id.name)).setText("挂机震动");
        mHangUpVibrateContainer_switch = (ToggleButton) mHangUpVibrateContainer.findViewById(R.id.setting_switch);
        mHangUpVibrateContainer_switch.setOnCheckedChangeListener(this);
        mHangUpVibrateContainer_switch.setTag("mHangUpVibrateContainer_switch");
        mHangUpVibrateContainer_switch.setChecked(mPreferenceUtil.getBoolean("hangup_vibrate", true));


        ((TextView) mConnectVibrateContainer.findViewById(R.id.name)).setText("接通震动");
        ((TextView) mConnectVibrateContainer.findViewById(R.id.mini_name))
                .setText("仅GSM卡有效");
        mConnectVibrateContainer_switch = (ToggleButton) mConnectVibrateContainer.findViewById(R.id.setting_switch);
        mConnectVibrateContainer_switch.setOnCheckedChangeListener(this);
        mConnectVibrateContainer_switch.setTag("mConnectVibrateContainer_switch");
        mConnectVibrateContainer_switch.setChecked(mPreferenceUtil.getBoolean("connect_vibrate", true));


        ((TextView) mThrowCallContainer.findViewById(R.id.name)).setText("扔出去打");
        ((TextView) mThrowCallContainer.findViewById(R.id.mini_name))
                .setText("选中联系人后晃动手机可拨出");
        mThrowCallContainer_switch = (ToggleButton) mThrowCallContainer.findViewById(R.id.setting_switch);
        mThrowCallContainer_switch.setOnCheckedChangeListener(this);
        mThrowCallContainer_switch.setTag("mThrowCallContainer_switch");
        mThrowCallContainer_switch.setChecked(mPreferenceUtil.getBoolean("isthrow_call", true));

        ((TextView) mRedialContainer.findViewById(R.id.name))
                .setText(R.string.redial_setting);
        ((TextView) mRedialContainer.findViewById(R.id.mini_name)).setText(R.string.redial_describe);
        mRedialContainer_switch = (ToggleButton) mRedialContainer.findViewById(R.id.setting_switch);
        mRedialContainer_switch.setOnCheckedChangeListener(this);
        mRedialContainer_switch.setTag("mRedialContainer_switch");
        mRedialContainer_switch.setChecked(mPreferenceUtil.getBoolean("isredial", false));

        // Default 2 selects the center (exchange both ways) button.
        mSharePolicy = mPreferenceUtil.getInt("sharepolicy", 2);
        ((TextView) mCardExchaneContainer.findViewById(R.id.name))
                .setText("名片交换");
        ((TextView) mCardExchaneContainer.findViewById(R.id.mini_name)).setText("摇一摇交换名片的方式");
        mCardExchaneContainer_radio = (RadioGroup)mCardExchaneContainer.findViewById(R.id.radio_container);
        mCardExchaneContainer_radio.setOnCheckedChangeListener(this);
        mCardExchaneContainer_radio.setTag("mCardExchaneContainer_radio");
        mCardExchaneContainer_left = (RadioButton)mCardExchaneContainer.findViewById(R.id.radio_left);
        mCardExchaneContainer_center = (RadioButton)mCardExchaneContainer.findViewById(R.id.radio_center);
        mCardExchaneContainer_right = (RadioButton)mCardExchaneContainer.findViewById(R.id.radio_right);
        mCardExchaneContainer_left.setText("只接收");
        mCardExchaneContainer_center.setText("互换");
        mCardExchaneContainer_right.setText("只发不收");
        initExchangeStyle(mSharePolicy);


        ((TextView) mIpOneContainer.findViewById(R.id.name))
                .setText("IP号码1");
        ((TextView) mIpOneContainer.findViewById(R.id.mini_name)).setText("省钱必备");
        mIpOneContainer_one = (EditText) mIpOneContainer.findViewById(R.id.edit_one);
        mIpOneContainer_two = (EditText) mIpOneContainer.findViewById(R.id.edit_tow);
        // A missing prefix or postfix key passes null to setText, which shows an empty field.
        mIpOneContainer_one.setText(mPreferenceUtil.getString("ip_call", null));
        mIpOneContainer_two.setText(mPreferenceUtil.getString("ip_call_postfix", null));

        ((TextView) mIpTwoContainer.findViewById(R.id.name))
                .setText("IP号码2");
        ((TextView) mIpTwoContainer.findViewById(R.id.mini_name)).setText("其他IP号码");
        mIpTwoContainer_one = (EditText) mIpTwoContainer.findViewById(R.id.edit_one);
        mIpTwoContainer_two = (EditText) mIpTwoContainer.findViewById(R.id.edit_tow);
        mIpTwoContainer_one.setText(mPreferenceUtil.getString("ip_call2", null));
        mIpTwoContainer_two.setText(mPreferenceUtil.getString("ip_call_postfix2", null));


        ((TextView) mAreaCodeContainer.findViewById(R.id.name))
                .setText("本地国际长途区号");
        ((TextView) mAreaCodeContainer.findViewById(R.id.mini_name)).setText("请勿随意改动");
        mAreaCodeContainer_edit = (EditText) mAreaCodeContainer.findViewById(R.id.setting_edit);
        // This field shows the country code from PhoneNumberArea, not the stored country_code key
        // that the complete button and Back write.
        String countryCode = mPhoneNumberArea.getCountryCode();
        mAreaCodeContainer_edit.setText(countryCode);

        ((TextView) mNationAreaCodeContainer.findViewById(R.id.name))
                .setText("本地国际长途前缀");
        ((TextView) mNationAreaCodeContainer.findViewById(R.id.mini_name)).setText("请勿随意改动");
        mNationAreaCodeContainer_edit = (EditText)mNationAreaCodeContainer.findViewById(R.id.setting_edit);
        // Defaults 00 and 0 apply only if the keys were never stored; on first run the background
        // task has seeded them already, since this code runs from its onPostExecute.
        mNationAreaCodeContainer_edit.setText(mPreferenceUtil.getString("international_prefix_code", "00"));

        ((TextView) mChinaAreaContainer.findViewById(R.id.name))
                .setText("本地国内长途前缀");
        ((TextView) mChinaAreaContainer.findViewById(R.id.mini_name)).setText("请勿随意改动");
        mChinaAreaContainer_edit = (EditText)mChinaAreaContainer.findViewById(R.id.setting_edit);
        mChinaAreaContainer_edit.setText(mPreferenceUtil.getString("pre_city_code", "0"));

        ((TextView) mRoamingBackContainer.findViewById(R.id.name)).setText("出国漫游回拨");
        ((TextView) mRoamingBackContainer.findViewById(R.id.mini_name))
                .setText("最省钱的出国回拨方式");
        mRoamingBackContainer_switch = (ToggleButton) mRoamingBackContainer.findViewById(R.id.setting_switch);
        mRoamingBackContainer_switch.setOnCheckedChangeListener(this);
        mRoamingBackContainer_switch.setTag("mRoamingBackContainer_switch");
        // Default false leaves roaming callback off until the user turns it on.
        mRoamingBackContainer_switch.setChecked(mPreferenceUtil.getBoolean("roaming_call_back_toggle", false));

    }


    /**
     * Only selects a button; because the group listener is attached, the selection also writes
     * font_size, with any unknown size falling back to the center button.
     */
    private void initTextSize(int size){
        switch(size){
            case 16:
                mSetTextSizeContainer_left.setChecked(true);
                break;
            case 18:
                mSetTextSizeContainer_center.setChecked(true);
                break;
            case 28:
                mSetTextSizeContainer_right.setChecked(true);
                break;
            default:
                mSetTextSizeContainer_center.setChecked(true);
                break;
        }
    }
    /**
     * 0, 1 and 2 select off, default sound and theme sound; any other value falls back to off.
     */
    private void initSounds(int sound){
        switch (sound){
            case 0:
                mSounKeyContainer_left.setChecked(true);
                break;
            case 1:
                mSounKeyContainer_center.setChecked(true);
                break;
            case 2:
                mSounKeyContainer_right.setChecked(true);
                break;
            default:
                mSounKeyContainer_left.setChecked(true);
                break;
        }
    }
    private void initDialStyle(boolean style){
        if(style){
            mDialStyleContainer_right.setChecked(true);
        }else{
            mDialStyleContainer_left.setChecked(true);;
        }
    }
    /**
     * Only 1, 2 and 3 check a button; 0 or any other value leaves the group empty, so nothing is
     * written back until the user picks one.
     */
    private void initExchangeStyle(int style){
        switch(style){
            case 0:
                break;
            case 1:
                mCardExchaneContainer_left.setChecked(true);
                break;
            case 2:
                mCardExchaneContainer_center.setChecked(true);
                break;
            case 3:
                mCardExchaneContainer_right.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the background task, so mOpertatorName and the PhoneNumberArea lookups are ready;
     * fills the operator, country and version labels.
     */
    private void initData() {
        if (!TextUtils.isEmpty(mOpertatorName))
            mOperatorNameView.setText(mOpertatorName);
        else
            mOperatorNameView.setText(R.string.label_settting_mccmnc);
        mCountryIso = (TextView) findViewById(R.id.operator_countryiso);
        // The format resource receives the country name and the country code as its two arguments.
        mCountryIso.setText(getResources().getString(
                R.string.label_settting_countryiso_dis,
                mPhoneNumberArea.getCountryName(),mPhoneNumberArea.getCountryCode()));

        // The version label shows ? when getVersionName cannot look up the package.
        mAppVersionName.setText(getString(R.string.app_version_name,getVersionName(this)));
    }



    /**
     * Depends on initView having found these buttons; row click listeners are attached in
     * initContainers instead.
     */
    private void initListener() {
        mBtnComplete.setOnClickListener(this);
        mBtnClearData.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    /**
     * Saves the flag and then syncs the switch; setChecked fires onCheckedChanged when the state
     * changes, which saves the same key a second time.
     */
    private void roamingCallBackToggle(boolean toggle) {
        mPreferenceUtil.save("roaming_call_back_toggle", toggle);
        mRoamingBackContainer_switch.setChecked(toggle);
    }

    /**
     * Dispatches on view id: switch rows flip their own ToggleButton, whose listener persists the
     * value, while link rows and buttons open other screens, dialogs or save and close.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        final AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
        Intent intent;
        switch (id) {
            case R.id.send_emails://有意见？写信给开发者
                // Opens the support page inside RechargeListActivity, passing the address in the
                // intent_url extra and marking the request with the action_support action.
                intent = new Intent(HfxSettingActivity.this,RechargeListActivity.class);
                intent.putExtra("intent_url", URLOFFICE+"/support");
                intent.setAction("action_support");
                startActivity(intent);
                break;
            case R.id.weibo://关注官方微博
                viewWeb(URLWEIBO);
                break;
            case R.id.isdis_photo_container: //显示头像
                // toggle flips the switch and fires onCheckedChanged, which writes displayphoto;
                // the following switch rows work the same way with their own keys.
                mIsDisplayBtn.toggle();
                break;
            case R.id.display_name_only://仅显示姓名
                mDisplayNameOnlyContainer_switch.toggle();
                break;
            case R.id.show_people_nophone://显示无电话号码的联系人
                mShowNoPhoneContainer_switch.toggle();
                break;
            case R.id.setting_float_window://悬浮窗设置
                mFloatWindowContainer_switch.toggle();
                break;
            case R.id.show_times_contacted://显示联系人次
                mShowTimesContainer_switch.toggle();
                break;
            case R.id.setting_keyborad_lock_container://键盘锁定
                mKeybroadLockContainer_switch.toggle();
                break;
            case R.id.hangup_vibrating://挂机震动
                mHangUpVibrateContainer_switch.toggle();
                break;
            case R.id.call_connect_vibrating://接通震动
                mConnectVibrateContainer_switch.toggle();
                break;
            case R.id.setting_throwcall_container://扔出去打
                mThrowCallContainer_switch.toggle();
                break;
            case R.id.setting_redial:  //重播功能
                mRedialContainer_switch.toggle();
                // The state after toggling decides whether the ongoing redial notification is
                // posted or cancelled; the isredial key itself is saved by the switch listener,
                // not here.
                if(mRedialContainer_switch.isChecked()){
                    notifyRedial(mContext,true);
                }else{
                    notifyRedial(mContext,false);
                }

                break;
            case R.id.plugin_center:
                intent = new Intent(mContext,PluginActivity.class);
                startActivity(intent);
                break;
            case R.id.roaming_call_back://出国漫游回拨
                if (ACTIVATE_ROAMING) { // 激活功能
                    // Passes the inverse of the current state, so each click flips the roaming
                    // callback setting.
                    roamingCallBackToggle(!mRoamingBackContainer_switch
                            .isChecked());
                }
                break;
            case R.id.setting_cleardata: // 清理缓存
                String title = getString(R.string.clear_temp_data);
                String message = getString(R.string.clear_temp_data_hint);
                String okText = getString(R.string.clear_temp_data_ok);
                String cancelText = getString(R.string.cancel);
                // Shows a confirm dialog; the clearing work runs only in onConfirmClick, and
                // cancel just dismisses.
                dialogUtil.titleMsgBtnStyle(title, message, okText,cancelText);
                dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                    @Override
                    public void onConfirmClick(Dialog lDialog) {  //清理缓存，关闭本地登陆后删除数据库中数据，清楚sharepreferences中的数据，重拨的关闭
                        //清理缓存
                        lDialog.dismiss();
                        // Sets RESULT_OK for a caller that started this screen for a result.
                        setResult(Activity.RESULT_OK);

                        LocalLogin mLocalLogin = LocalLogin.getInstance();
                        mLocalLogin.localDeactive(mContext);

                        // finish only schedules the close; the statements after it still run in
                        // this callback, clearing preferences, turning off the redial
                        // notification, calling the incoming-call-to-SMS notification with false
                        // and deleting all status rows.
                        finish();

                        mPreferenceUtil.clearAll();

                        notifyRedial(mContext, false);
                        OneShotAlarm.incall2SmsNotification(mContext, false);
                        StateDBOperation mStateDBOperation = new StateDBOperation(HfxSettingActivity.this);
                        mStateDBOperation.deleteAllStatusData();
                    }

                    @Override
                    public void onCancelClick(Dialog lDialog) {
                        lDialog.dismiss();
                    }
                });
                break;
            case R.id.descr_company: //读sd卡皮肤包
				// Asks before scanning; only the positive button calls getFileList, and the
				// negative button just closes the dialog.
				new AlertDialog.Builder(this)
		        .setTitle("warining!")
		        .setMessage("sure scan skin pakge?")
		        .setNegativeButton("no", null)
		        .setPositiveButton("yeah", new DialogInterface.OnClickListener(){
		        	public void onClick(DialogInterface dialog, int which) 
		        	{
		        		getFileList();
		        	}
		        })
		        .create()
		        .show();
                break;
            case R.id.back: //打开应用市场详情页，失败时打开应用商店网页
                // This flag becomes true only when no activity can handle the market intent, and
                // only then is the store web page opened instead.
                boolean marketLaunched = false;

                try
                {
                    // The market URI targets this app's own package, so it opens the store page
                    // for this app.
                    Intent intentDetail = new  Intent("android.intent.action.VIEW");
                    intentDetail.setData(Uri.parse("market://details?id=com.bririvia.bohaojingling"));
                    startActivity(intentDetail);
                }
                catch(android.content.ActivityNotFoundException anfe)
                {
                    marketLaunched = true;
                }
                if(marketLaunched)
                {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("http://www.appchina.com/"));
                    startActivity(intent2);
                }
                break;
            case R.id.setting_complete: // 完成
                // The IP prefixes and dialing codes are compared with their stored values and
                // saved only when they differ; both postfix fields are always saved, as an empty
                // string when blank.
                String sIpCall = mPreferenceUtil.get("ip_call",String.class);
                String sIpCall2 = mPreferenceUtil.get("ip_call2",String.class);
                String sEditIpCall=mIpOneContainer_one.getText().toString().trim();
                String sEditIpCall2=mIpTwoContainer_one.getText().toString().trim();
                String postfix=mIpOneContainer_two.getText().toString().trim();
                String postfix2=mIpTwoContainer_two.getText().toString().trim();
                if(!sIpCall.equals(sEditIpCall)){
                    mPreferenceUtil.save("ip_call", sEditIpCall);
                }
                if(!sIpCall2.equals(sEditIpCall2)){
                    mPreferenceUtil.save("ip_call2", sEditIpCall2);
                }
                if(postfix != null && !postfix.equals("")){
                    mPreferenceUtil.save("ip_call_postfix", postfix);
                }else{
                    mPreferenceUtil.save("ip_call_postfix", "");
                }
                if(postfix2 != null && !postfix2.equals("")){
                    mPreferenceUtil.save("ip_call_postfix2", postfix2);
                }else{
                    mPreferenceUtil.save("ip_call_postfix2", "");
                }
                // The field was filled from PhoneNumberArea rather than from this key, so any
                // difference between the two is saved even without user edits.
                String sCountryCode = mPreferenceUtil.get("country_code",String.class);
                String SEditCountryCode=mAreaCodeContainer_edit.getText().toString().trim();
                if(!sCountryCode.equals(SEditCountryCode)){
                    mPreferenceUtil.save("country_code", SEditCountryCode);
                }
                String sInternational_PrefixCode=mPreferenceUtil.get("international_prefix_code",String.class);
                String SEditInternational_PrefixCode=mNationAreaCodeContainer_edit.getText().toString().trim();
                if(!sInternational_PrefixCode.equals(SEditInternational_PrefixCode)){
                    mPreferenceUtil.save("international_prefix_code", SEditInternational_PrefixCode);
                }
                String sPreCityCode = mPreferenceUtil.get("pre_city_code",String.class);
                String sEditPreCityCode=mChinaAreaContainer_edit.getText().toString().trim();
                if(!sPreCityCode.equals(sEditPreCityCode)){
                    mPreferenceUtil.save("pre_city_code", sEditPreCityCode);
                }
                finish();
                // The slide animation is set right after finish so it applies to this exit.
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
            default:
                break;
        }
    }
    /**
     * Extracts every .zip file found in the bohaojinglingSkin folder of external storage into a
     * skin folder under the app's private files directory; entries with other names are skipped.
     */
    private void getFileList(){
    	UnZip zip = new UnZip(this);
        try {
            File filePath = getApplicationContext().getFilesDir();   //内部的data/data/项目包名/files
 
            // getCanonicalPath can throw IOException, which the catch below handles.
            String sdpath = Environment.getExternalStorageDirectory().getCanonicalPath(); //获取/mnt/sdcard路径
            File file = new File(sdpath + "/bohaojinglingSkin/");
            // A missing folder, or a plain file of that name, leaves the method without extracting
            // anything.
            if (file.isDirectory()) {
                File[] fileArray = file.listFiles();
                // listFiles returns null on an I/O error, which is treated the same as an empty
                // folder.
                if(fileArray == null || fileArray.length == 0){
                    return ;
                }else{
                    // Archives are processed in the order listFiles returns them, which is not
                    // sorted.
                    for (int i=0; i<fileArray.length; i++) {
                        if(fileArray[i].getName().endsWith(".zip")){
                            zip.UnZipFolder(sdpath + "/bohaojinglingSkin/" + fileArray[i].getName(), filePath.getAbsolutePath() + "/skin");    //解压完成后存入到内部的data/data/项目包名/files
                        }
                           
                    }
                }
            }
        } catch (IOException e) {
            // The try surrounds the whole loop, so an exception from one archive stops the
            // remaining ones; errors are only printed.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开网页
     */
    private void viewWeb(String url) {
        // Opens the address with ACTION_VIEW; when no app can handle it, a long toast is shown
        // instead of letting the exception escape.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.activity_not_found),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so any Context can use it; returns the installed versionName, or ? when the package
     * lookup throws.
     */
    public static String getVersionName(Context c){
        PackageInfo packInfo = null;
        try {
            packInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);     //PackageInfo()对象用于保存手机中已经安装的apk包的信息版本名称versionName,
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo!=null ? packInfo.versionName:"?";
    }

    /**
     * Does the preference and system reads off the UI thread and builds the UI in onPostExecute;
     * fields assigned in doInBackground are read by initData after that point.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Integer setting_init = mPreferenceUtil.get("setting_init", Integer.class);
            // setting_init 0 marks the first run: the dialing codes and first IP prefix are seeded
            // from PhoneNumberArea, and saving 1 afterwards stops the seeding from repeating.
            if (setting_init == 0) {
                mPreferenceUtil.save("country_code",
                        String.valueOf(mPhoneNumberArea.getCountryCode()));
                mPreferenceUtil.save("international_prefix_code",
                        mPhoneNumberArea.getInternationalCode());
                mPreferenceUtil.save("pre_city_code",
                        mPhoneNumberArea.getCityPreCode());
                mPreferenceUtil.save("ip_call",mPhoneNumberArea.getIpcallNum(null));

                mPreferenceUtil.save("setting_init", 1);
            }
            imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Stored in a field for initData, which shows it or a label when it is empty.
            mOpertatorName = mPhoneNumberArea.getNetworkOperatorName();

            mVersion = getVersionName(mContext);
            String schedule = mPreferenceUtil.get("latest_version_schedule",String.class);
            if (!StringUtil.isEmpty(mVersion)) {
                final StringBuilder versionInfo = new StringBuilder();
                versionInfo.append(mVersion);
                String scheduleText = mContext.getString(R.string.setting_version_schedule);
                versionInfo.append("(").append(scheduleText).append(":");
                if (StringUtil.isEmpty(schedule)) {
                    versionInfo.append("0");
                } else {
                    versionInfo.append(schedule);
                }
                versionInfo.append("%)");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            keyboard_styles = mContext.getResources().getStringArray(
                    R.array.contact_setting_keyboardstyle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; the order matters because initListener and initData use views
            // found by initView.
            initView();
            initListener();
            initData();

            super.onPostExecute(result);
        }
    }

    /**
     * Projection holding only the phone number column of the contacts data table.
     */
    private static final String[] NUM_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * Show or cancel the sms forwarding notification
     */
    public static void smsForwardNotification(Context c,PreferenceUtil pref,boolean show){
        // With show true, posts an ongoing notification under SMS_FORWARD_NOTIFICATION naming the
        // number stored in sms_forword; with show false, cancels that id.
        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        if(show){
            String inputForwardTo = pref.get("sms_forword", String.class);
            Intent intent = new Intent();
            intent.setClass(c, HfxSettingActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen instead of
            // stacking a new one when the notification is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi =  PendingIntent.getActivity(c, 0, intent,0);
            Notification n = new Notification();
            n.icon = R.drawable.sms_forward_stat_icon;
            // An ongoing notification cannot be swiped away; it stays until cancelled with the
            // same id.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            n.defaults = 0;
            // No defaults, sound or vibration, so posting it is silent.
            n.sound = null;
            n.vibrate = null;
            n.when = 0;
            n.tickerText = c.getString(R.string.sms_forward_title);

            // The helper fills in title, text and content intent and returns the notification to
            // post.
            n = NotificationUtil.setLatestEventInfo(c, n, c.getString(R.string.sms_forward_title),
                    c.getString(R.string.sms_forward_number, inputForwardTo), pi);

        nm.notify(SMS_FORWARD_NOTIFICATION, n);
    } else {
        nm.cancel(SMS_FORWARD_NOTIFICATION);
    }
}

    /**
     * Notification ids used here: 1000 for SMS forwarding, 1001 for incoming call to SMS and 1002
     * for redial; REQ_PICK_CONTACT is also 1000, but request codes and notification ids live in
     * separate spaces.
     */
    public static final int INCALL_2_SMS_NOTIFICATION = 1001;
    public static final String INCOMING_CALL_2_SMS_ACTION = "com.bririvia.bohaojingling.INCOMING_CALL_2_SMS_ACTION";

    /**
     * Static nested receiver, so it can be created without an activity instance; when
     * incoming_call_2_sms_toggle is set, each broadcast makes sure CommonService is running.
     */
    public static class InCall2SmsReceiver extends BroadcastReceiver {
        /**
         * Static fields shared by every receiver instance; the preference handle is fetched again
         * on each broadcast.
         */
        static PreferenceUtil mPreferenceUtil;
        static DialerApp mDialerApp;

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.w(TAG, "onReceive: " + intent.getAction());
            mPreferenceUtil = PreferenceUtil.getInstance(context);
            if ((Boolean)mPreferenceUtil.get("incoming_call_2_sms_toggle", Boolean.class)) {
                CommonService.ensureServiceRunning(context);
            }
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every switch has the id setting_switch, so the tag set in initChildView selects the
        // preference key; a switch without a tag is ignored.
        String tag = (String) buttonView.getTag();
        switch (buttonView.getId()) {
            case R.id.setting_switch: {
                if(null != tag){
                    if (tag.equals("mIsDisplayBtn")) {
                        mPreferenceUtil.save("displayphoto", isChecked);
                    } else if(tag.equals("mDisplayNameOnlyContainer_switch")) {
                        mPreferenceUtil.save("display_name_only", isChecked);
                    } else if(tag.equals("mShowNoPhoneContainer_switch")) {
                        mPreferenceUtil.save("show_people_withphonenumber", isChecked);
                    } else if(tag.equals("mFloatWindowContainer_switch")) {
                        mPreferenceUtil.save("float_window", isChecked);
                    } else if(tag.equals("mShowTimesContainer_switch")) {
                        mPreferenceUtil.save("show_times_contacted", isChecked);
                    } else if(tag.equals("mKeybroadLockContainer_switch")) {
                        mPreferenceUtil.save("iskeyboardlock", isChecked);
                    } else if(tag.equals("mHangUpVibrateContainer_switch")) {
                        mPreferenceUtil.save("hangup_vibrate", isChecked);
                    } else if(tag.equals("mConnectVibrateContainer_switch")) {
                        mPreferenceUtil.save("connect_vibrate", isChecked);
                    } else if(tag.equals("mThrowCallContainer_switch")) {
                        mPreferenceUtil.save("isthrow_call", isChecked);
                    } else if(tag.equals("mRedialContainer_switch")) {
                        // Only the flag is stored here; the redial notification is posted or
                        // cancelled in onClick, not by this listener.
                        mPreferenceUtil.save("isredial", isChecked);
                    } else if(tag.equals("mRoamingBackContainer_switch")) {
                        mPreferenceUtil.save("roaming_call_back_toggle", isChecked);
                    }
                }
            }
            break;
            default:
                break;
        }

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // All four groups share the id radio_container, so the tag chooses the key and the checked
        // button's id chooses the value.
        String tag = (String) group.getTag();
        if(null != tag){
            switch (group.getId()){
                case R.id.radio_container:
                    if (tag.equals("mSetTextSizeContainer_radio")) {
                        // checkedId is -1 when a group is cleared; that matches no branch, so
                        // nothing is saved.
                        if(checkedId== R.id.radio_left){
                            mPreferenceUtil.save("font_size", 16);
                        }else if(checkedId== R.id.radio_center){
                            mPreferenceUtil.save("font_size", 18);
                        }else if(checkedId== R.id.radio_right){
                            mPreferenceUtil.save("font_size", 28);
                        }
                    } else if (tag.equals("mSounKeyContainer_radio")){
                        if(checkedId== R.id.radio_left){
                            mPreferenceUtil.save("ishavesound", 0);
                        }else if(checkedId== R.id.radio_center){
                            mPreferenceUtil.save("ishavesound", 1);
                        }else if(checkedId== R.id.radio_right){
                            mPreferenceUtil.save("ishavesound", 2);
                        }
                    } else if(tag.equals("mDialStyleContainer_radio")){
                        // Left stores quick_dial false and right stores true, matching how
                        // initDialStyle selects the buttons.
                        if(checkedId== R.id.radio_left){
                            mPreferenceUtil.save("quick_dial", false);
                        }else if(checkedId== R.id.radio_right){
                            mPreferenceUtil.save("quick_dial", true);
                        }
                    } else if(tag.equals("mCardExchaneContainer_radio")){
                        // Stores 1 to 3, the same numbers initExchangeStyle reads back to check a
                        // button.
                        if(checkedId== R.id.radio_left){
                            mPreferenceUtil.save("sharepolicy", 1);
                        }else if(checkedId== R.id.radio_center){
                            mPreferenceUtil.save("sharepolicy", 2);
                        }else if(checkedId== R.id.radio_right){
                            mPreferenceUtil.save("sharepolicy", 3);
                        }
                    }
                    break;

            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mIsDisplayBtn) {
            // Removes this activity as listener of the photo switch while the screen is torn down.
            mIsDisplayBtn.setOnCheckedChangeListener(null);
        }
        if(null != mAsyncTask){
            // cancel(true) also keeps onPostExecute from running, so views are not built for a
            // destroyed activity.
            mAsyncTask.cancel(true);
        }
        ImageView iv = (ImageView)findViewById(R.id.descr_icon);
        // The image view drops the bitmap before it is recycled, so nothing tries to draw a
        // recycled bitmap.
        iv.setImageBitmap(null);
        mIconBitmap.recycle();
        // System.gc only asks the runtime to collect; it does not force a collection.
        System.gc();
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean ret;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back saves the edit fields. If Back arrives before the task has built the views, the
            // fields are still null, and the stored values are saved back unchanged. Unlike the
            // complete button, this path does not write the postfix keys.
            String  sEditIpCall=mPreferenceUtil.get("ip_call", String.class);
            if(mIpOneContainer_one != null)  sEditIpCall=mIpOneContainer_one.getText().toString().trim();
            String sEditIpCall2=mPreferenceUtil.get("ip_call2", String.class);
            if(mIpTwoContainer_one != null) sEditIpCall2=mIpTwoContainer_one.getText().toString().trim();
            mPreferenceUtil.save("ip_call", sEditIpCall);
            mPreferenceUtil.save("ip_call2", sEditIpCall2);

            String SEditCountryCode = mPreferenceUtil.get("country_code", String.class);
            if(mAreaCodeContainer_edit != null) SEditCountryCode = mAreaCodeContainer_edit.getText().toString().trim();
            mPreferenceUtil.save("country_code", SEditCountryCode);
            String SEditInternational_PrefixCode = mPreferenceUtil.get("international_prefix_code", String.class);
            if(mNationAreaCodeContainer_edit != null) SEditInternational_PrefixCode = mNationAreaCodeContainer_edit.getText().toString().trim();
            mPreferenceUtil.save("international_prefix_code", SEditInternational_PrefixCode);
            String sPreCityCode = mPreferenceUtil.get("pre_city_code", String.class);
            // The stored value is kept unless the field exists, as for the other codes above.
            String sEditPreCityCode = sPreCityCode;
            if(mChinaAreaContainer_edit != null) sEditPreCityCode = mChinaAreaContainer_edit.getText().toString().trim();
            mPreferenceUtil.save("pre_city_code", sEditPreCityCode);

            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            // Returning true consumes Back, so the default Back handling does not also run after
            // this finish.
            ret = true;
        }else{
            // Every key other than Back gets the default handling.
            ret = super.onKeyDown(keyCode,event);
        }
        return ret;
    }
    /**
     * Posts or cancels the ongoing redial notification under REDIAL_NOTIFICATION; tapping it
     * reopens this screen with the action com.dialer.redial.
     */
    public static void notifyRedial(Context c,boolean show){
        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        if(show){
            Notification n = new Notification();
            n.icon = R.drawable.ic_call_log_list_outgoing_call;
            n.flags = Notification.FLAG_ONGOING_EVENT;
            n.defaults = 0;
            n.sound = null;
            n.vibrate = null;
            n.when = 0;
            Intent i =new Intent(c, HfxSettingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.setAction("com.dialer.redial");
            // Request code 0 and no flags, so the same PendingIntent is returned for an equal
            // intent each time the notification is posted.
            PendingIntent pi = PendingIntent.getActivity(c, 0, i, 0);
            n.tickerText = c.getString(R.string.redial_setting);
            // The helper fills in the title, the redial-open text and the content intent, and
            // returns the notification that is then posted.
            n = NotificationUtil.setLatestEventInfo(c, n, c.getString(R.string.redial_setting), c.getString(R.string.redial_setting_open), pi);
            nm.notify(REDIAL_NOTIFICATION, n);
        } else {
            nm.cancel(REDIAL_NOTIFICATION);
        }
    }
    public static final int SMS_FORWARD_NOTIFICATION = 1000;
    public static final int REDIAL_NOTIFICATION = 1002;

}
