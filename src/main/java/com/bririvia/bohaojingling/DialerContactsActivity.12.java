package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.calllog.CallLogList;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.list.CloudContactAdapter;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.skin.GetSkinResource;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.Mp3Player;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.bririvia.bohaojingling.widget.TextImageButton;
import java.util.ArrayList;

/**
 * 
 * 拨号与联系人的主界面。
 * 
 */
public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnKeyListener, OnLongPressListener, KeyListener, ServiceConnection,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
        DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {
    /** 上下文 */
    private Context mContext;
    /** 键盘上面的滑块 */
    public DialerMainGroup dmg;
    private ProgressBar mCloudContactWaiting;// 云联系人的加载Bar
    /** 控制播放键盘声音的类 */
    public Mp3Player player;
    /** 保存当前字号的大小值 */
    public int mFontSizeValue;
    /** 虚拟键盘横屏的皮肤数据类 */
    public SkinHorizData mHorizSkin;
    /** 虚拟键盘竖屏的皮肤数据类 */
    public SkinVertyData mVertySkin;
    /** 获取键盘皮肤所需的通用数据类 */
    public SkinCommonData mSkinCommon;
    /** 保存应用的Preference值 */
    public PreferenceUtil mPreferenceUtil;
    /** 当前键盘界面的Fragment类 */
    public KeyboardVertFrag mKeyboardVertFrag;
    /** 按键音的开启标识，大于0时播放按键音 */
    private int mIsHaveTone;

    /**
     * Progress dialog created by dialogNotice.
     */
    ProgressDialog pDialog;

    public enum ListStatus {
        ENUM_SHOW_CONTACT_INFO, // contact information activity
        ENUM_SHOW_GROUP_INFO, // the Screen of all the group’s name.
        ENUM_SHOW_CALL_LOG, // the Screen of the call log list
        ENUM_SHOW_PICK_NAME, // the screen to choose the name to call out
        ENUM_SHOW_SEND_NAMECARD, // the screen to choose the name to send
                                 // namecard
        ENUM_SHOW_BATCH_OPERATION, // the screen is for Group operation
        ENUM_SHOW_CLOUD_CONTACT, // the screen of cloud contact display
        ENUM_SHOW_CITY_GROUP, // the screen of city group display
        ENUM_SHOW_LAST_NAME_GROUP
        // the screen of Chinese last name group display
    }

    public ListStatus mListStatus;
    /**
     * Quick dial slot number, appended to the quick dial dialog title.
     */
    private int index;
    /**
     * Back in checkbox mode 2 is handled by clicking this button.
     */
    private TextImageButton mBtnCancel;
    /** 用来加载联系人数据适配器 */
    private ContactEntryAdapter mContactEntryAdapter;

    /** 26个字母按键关联的ViewID的集合 */
    private ArrayList<Integer> mViewAbcMap = null;

    /** 输入字符字母模式下保存字母输入的变量 */
    public String mInputTextQwerty;
    /** T9输入法字符保存输入的变量 */
    public String mInputTextT9;

    /**
     * Supplies the call log list that is redrawn after font size changes.
     */
    private ResultListManager mListManager = null;

    /** 竖向T9键盘按键的ViewID集合 */
    private ArrayList<Integer> vt9keys;
    /** 横向T9键盘按键的ViewID集合 */
    private ArrayList<Integer> ht9keys;

    /** 是否显示没有号码的联系人的标识位 */
    public boolean mIfShowPeopleNoPhone = true;
    /** 快速拨号使用的键值 */
    private String quickDialKey;

    /** 保存快速拨号输入的号码 */
    private String quickDialNumber;

    /** 批处理的类型，按位标识 */
    public int mBatchOperationType = 0;

    /** 长按拨号的开启标识位 */
    public boolean mLongClickDial;

    /**
     * When true, leaving batch or selection mode returns the list to the call log.
     */
    public boolean mDisplayCallLog;

    /**
     * Read from "show_times_contacted" and defaults to true.
     */
    public boolean mShowTimesContacted;

    /**
     * Updated whenever "keyboard_themecolor" changes.
     */
    private int mKeyboardThemeColor = 0;
    /** 联系人的排序方式标识 */
    public int mSortByProperty = 0;

    /** t9键盘按键声音的标识 */
    public String[] t9PlayerIds = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    /** 26字母键盘按键声音相同标识（包含：ABCDEFGHIJKLMNOPQRSTUVWXYZ) */
    public String abcPlayerSameId = "zm";
    /** Star键盘按键声音的标识 */
    public String starPlayerId = "star";
    /** Pound键盘按键声音的标识 */
    public String poundPlayerId = "pound";

    /** 虚拟键盘屏幕方向变量定义，横屏：2,竖屏：1 */
    public int mKeyboardOri = 0;

    /**
     * Serves the list while mListStatus is ENUM_SHOW_CLOUD_CONTACT.
     */
    private CloudContactAdapter mCloudContactAdapter;
    /**
     * Page index sent with each cloud list or search request.
     */
    public int mCurrentPage = 0;
    public String tagId = "";// 分页时的下一页标识
    public String tagCount = "";// 分页时的总数目
    /**
     * Group id sent with both list and search requests.
     */
    public long mCloudGid;// 通讯录和搜索的gid

    /** 当前选中的通讯录分组 */
    public static CloudGroup selectedGroup = null;

    /**
     * The cloud selection is cleared only while the cloud list is showing. The list reloads only
     * for result code 10001.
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
     * Adding contacts is allowed only when a group is selected and either bit 0x10 of groupType is
     * set or creator_uid is 1. For example, groupType 0x12 with any creator allows it. With no
     * group, adding is always off.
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
        // The spinner is posted through mCloudHandler, so it is shown on that handler's thread.
        mCloudHandler.post(new Runnable() {

            @Override
            public void run() {
                mCloudContactWaiting.setVisibility(View.VISIBLE);
            }
        });

        // An empty filter loads the group's page list. Otherwise a search request is sent. Both
        // reply to mCloudHandler with message 3000 and carry the paging tags.
        if (TextUtils.isEmpty(searchText)) {
            getCloudContactList(mCloudGid, mCurrentPage, mCloudHandler.obtainMessage(3000), tagId,
                    tagCount);
        } else {
            sendPys(searchText, mCloudGid, "25", mCurrentPage, mCloudHandler.obtainMessage(3000),
                    tagId);
        }
    }

    /**
     * A horizontal, non-cancelable progress dialog. Each call replaces the pDialog reference.
     */
    private void dialogNotice(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setMessage("\u6b63\u5728\u8bbe\u7f6e\u94c3\u58f0..");
        pDialog.show();
    }

    /**
     * The contact name replaces the layout's message only when it is non-empty. The button only
     * closes the dialog.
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
     * Back is handled in a fixed order: batch mode first, then checkbox modes 1, 2 and 6, then the
     * cloud list, then the pager. Only when none of these applies is the typed input cleared, the
     * task moved to the back and the local login logged out. Back then falls through to keyPressed
     * and super.onKeyDown, and that result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBatchOperationType != 0) {
                removeFullScreen();
                // When leaving batch mode from the call log, the list goes back to the call log.
                // mDisplayCallLog stays true only if bit 0x10 of the batch type is set. For
                // example, a type of 0x12 keeps it and a type of 0x02 clears it.
                if (mDisplayCallLog) {
                    mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
                    if ((mBatchOperationType & 0x10) != 0) {
                        mDisplayCallLog = true;
                    } else {
                        mDisplayCallLog = false;
                    }
                } else {
                    // Outside the call log, batch type bits 0x2000 or 0x4000 send the user to the
                    // blacklist screen before batch mode is quit.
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
        // Menu is consumed, since bRet stays true. It moves the pager to page 2 only when flinging
        // is allowed and the current page is not 0.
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
     * The keyboard fragment switches first, then shadow 1 is updated for the same mode.
     */
    private void controlDisplayImageButtonForT9OrAllwords(boolean isAllwords) {

        mKeyboardVertFrag.controlDisplayImageButtonForT9OrAllwords(isAllwords);
        updateShadow(1, isAllwords);
    }

    /**
     * name_sort refreshes the list only when the value actually changed.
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
            // Only the call log list is redrawn for a font size change, and only when it exists.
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
            // Cached contact numbers are reset before the refresh, so the list is rebuilt under
            // the new filter.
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
        // Each call appends 26 ids. indexOf returns the first match, so the letter order A=0 to
        // Z=25 still holds.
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
     * Always returns false, so the touch still reaches the click and long-click listeners. The
     * sound plays on ACTION_DOWN only, and the shared player is created on the first touch.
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

                // The key's position in vt9keys selects both t9PlayerIds and the skin's mp3
                // arrays. The list must therefore be ordered 0 to 9 and hold no more than 10 ids.
                // For example, the key at position 5 plays sound id "5".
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
     * When the "ishavesound" setting changes, cached sounds are cleared and the common skin data
     * is reloaded with the new tone flag and the saved skin package, which defaults to "local".
     * Nothing happens if no player exists yet.
     */
    public void registSoundListener() {
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("ishavesound",
                new SharedPreferences.OnSharedPreferenceChangeListener() {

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
     * Dialog ids are 0 for waiting, 2 for the keyboard picker and 3 for quick dial. Any other id
     * goes to the superclass. Values read while building a dialog, such as isT9, index and
     * quickDialNumber, are fixed at the moment it is built.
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
                final boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial", true);// get is t9 or not
                final Bitmap bm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.begin_keybord_select);

                Button b = (Button) lDialog.findViewById(R.id.keyboard_verticcal);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mPreferenceUtil != null) {
                            // The stored layout orientation uses 1 for vertical and 2 for
                            // horizontal. These match Configuration.ORIENTATION_PORTRAIT (1) and
                            // ORIENTATION_LANDSCAPE (2), which are assigned to mKeyboardOri below.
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
                            // The vertical keyboard can be T9 or letters, so the matching vertical
                            // skin is loaded into the existing mVertySkin object.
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
                            // The horizontal layout has a single skin set, so it is loaded without
                            // checking is_t9_vertial.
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
                // The picker bitmap is decoded for this dialog only and is recycled when the
                // dialog is dismissed.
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

                // The positive slot carries the Cancel label and the negative slot carries the
                // Dial label. The handlers follow the labels, not the slots.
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
                                quickDialNumber = number.getText().toString();

                                // An empty number only shows a toast. Nothing is saved and no call
                                // is made.
                                if (quickDialNumber.equals("")) {
                                    Toast.makeText(mContext,
                                            getString(R.string.quick_dial_empty),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The typed number is saved before replaceIpCall rewrites it,
                                    // so the preference keeps the raw number while the rewritten
                                    // one is dialed.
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

}
