package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class DialerContactsActivity extends FragmentActivity implements
        View.OnClickListener, View.OnLongClickListener, View.OnKeyListener,
        OnLongPressListener, KeyListener, ServiceConnection,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, DialerMainGroup.OnChangeListener,
        AbsListView.OnScrollListener {

    private Context mContext;

    public enum ListStatus {
        ENUM_SHOW_CONTACT_INFO, // 显示所有通讯录展示列表
        ENUM_SHOW_GROUP_INFO, // 显示分组列表
        ENUM_SHOW_CALL_LOG, // 显示通话记录列表
        ENUM_SHOW_PICK_NAME, // 选择联系人
        ENUM_SHOW_SEND_NAMECARD, // 发送名片
        ENUM_SHOW_BATCH_OPERATION, // 批量操作
        ENUM_SHOW_CLOUD_CONTACT, // 云联系人
        ENUM_SHOW_CITY_GROUP, // 按城市分组
        ENUM_SHOW_LAST_NAME_GROUP; // 按姓名分组
    }

    public DialerMainGroup dmg;
    private static DialerContactsActivity sInstance;

    private LayoutInflater mLayoutInflater;
    private FunctionFragment mFunctionFrag;

    public ImageView mHelpSlipKey;
    public ImageView mHelpMoveToCloud;
    public ImageView mHelpSwitchGroup;
    public ImageView mIvShowAddBtn;
    public RelativeLayout mContainer_help;

    public PreferenceUtil mPreferenceUtil;

    private ImageView mIvCloud;
    private TextView mTvListName;
    private LinearLayout mContainerFenZu;
    private RelativeLayout mTitleBarNormalMode;
    private Button mTabCallLog;
    private Button mBtnSelectGroup;
    public KeyboardHoriFrag mKeyboardHoriFrag;
    public KeyboardVertFrag mKeyboardVertFrag;
    public int mKeyboardOri = 0;

    public ListStatus mListStatus;

    private String alertPushTitle; // 推送消息标题
    private String alertPushDesc; // 推送消息内容
    private String urlPushTitle; // 推送链接消息标题
    private String urlPushDesc; // 推送链接消息内容
    private String targetUrl; // 推送消息链接
    private int mPushCode;

    private String group_id;
    private String inviteCode;// 加群邀请码

    private String mAction;
    private PopupWindow mPopCalllog;

    private void popupWindowCallLog() {
        View view = mLayoutInflater.inflate(R.layout.item_popu_calllog, null);
        // -1 is returned when the durations have never been cleared; totals cover calls after this
        // time.
        long time = PreferenceUtil.getInstance(this).getLong("clear_time", -1L);
        mPopCalllog = new PopupWindow(this);
        // A background drawable must be set for outside touches and the back key to dismiss the
        // popup on older platform versions.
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
                    // Clearing durations stores only the current time, so later totals start from
                    // now. The call log rows themselves are left untouched.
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
                    // Deletes all call log rows, then refreshes the list so it no longer shows
                    // them.
                    new CallLogDBOperation(getContentResolver()).deleteAll();
                    mPopCalllog.dismiss();
                    freshContactsByStatus();
                }
            });

            mPopCalllog.showAsDropDown(mTitleBarNormalMode);
            mPopCalllog.update();
        } else {
            // Without call log data no popup is built or shown.
            Toast.makeText(this, "还没有通话记录哦~", Toast.LENGTH_SHORT).show();
        }
    }

    private void bgClearBg(Button btnLeft, Button btnCenter, Button btnRight) {
        btnLeft.setBackgroundResource(R.drawable.tab_left_normal);
        btnLeft.setTextColor(0xff666666);
        btnCenter.setBackgroundResource(R.drawable.tab_center_normal);
        btnCenter.setTextColor(0xff666666);
        btnRight.setBackgroundResource(R.drawable.tab_right_normal);
        btnRight.setTextColor(0xff666666);

    }

    private void initTitleBar() {
        mContainerFenZu = (LinearLayout) findViewById(R.id.btn_fenzu);
        mIvCloud = (ImageView) findViewById(R.id.btn_cloud);
        mIvCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cloud icon moves the main group to page 0.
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

    public void setOpposite(boolean isShowFenzu) {
        if (isShowFenzu) {
            mContainerFenZu.setVisibility(View.VISIBLE);
            mTvListName.setVisibility(View.GONE);
        } else {
            mContainerFenZu.setVisibility(View.GONE);
            mTvListName.setVisibility(View.VISIBLE);
        }
    }

    public void setTextFenzu(String fenzuName) {
        // Switches the title to single-name mode; the arrow marks the name as tappable.
        setOpposite(false);
        mTvListName.setText(fenzuName + " ▼");
    }

    /** 第一次滑动按键使用提示 */
    private void showSlipKey() {
        // Each hint defaults to shown and is shown only while the main group is on page 1;
        // removeAllHelp stores false so it does not appear again.
        boolean flag = mPreferenceUtil.getBoolean("slip_key_v1", true);
        if (flag && dmg.getCurrentPage() == 1) {
            mContainer_help.setVisibility(View.VISIBLE);
            mHelpSlipKey = (ImageView) findViewById(R.id.slip_key);
            mHelpSlipKey.setVisibility(View.VISIBLE);
        }
    }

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
        // Each field is set to null after its flag is saved, so a repeated call does not save the
        // flag again or touch the hidden view.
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

        // The same stored and current versionName means a normal start. Any difference, including
        // no stored version on a first run, counts as a new install or upgrade.
        if (curVersion != null && curVersion.equals(preVersion)) {
            if (null != mFunctionFrag) {
                mFunctionFrag.onContentChange();
            }
        } else {
            CommonCodeUtil.addShortcut(this);
            showDialog(2);
            // The dual-SIM check reads a file and queries the package manager, so it runs off the
            // UI thread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    checkTwoSims(true);
                    return null;
                }
            }.execute();
            // The version is saved after the one-time steps have been started, so they do not
            // repeat on the next start with the same version.
            mPreferenceUtil.save("preversion", curVersion);
        }
    }

    /**
     * Returns whatever sInstance holds, which may be null.
     */
    public static DialerContactsActivity getInstance() {
        return sInstance;
    }

    public void checkWelcome() {
        MsgCenter mc = MsgCenter.getInstance(mContext);
        // -1 means no welcome message exists yet, so it is added only once; otherwise the function
        // content is just refreshed.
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

    public void checkTwoSims(boolean isstart) {
        InputStream is = null;
        BufferedReader br = null;
        try {
            MsgCenter mc = MsgCenter.getInstance(mContext);
            Build build = new Build();
            String curTwoSimModel = build.MODEL.trim();
            String curTwoSimFactory = build.MANUFACTURER.trim();
            // On the first check after an install or upgrade the list bundled in assets is read;
            // otherwise the copy in the app's private files directory is used.
            if (isstart) {
                is = getResources().getAssets().open("twosims.txt");
            } else {
                is = this.openFileInput("twosims.txt");
            }
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            String[] keys;
            while ((line = br.readLine()) != null) {
                keys = line.split(",");
                // Each line of twosims.txt holds comma separated fields: model, manufacturer,
                // package, download URL and type, in that order. Model and manufacturer are
                // compared case-insensitively after trimming the device values.
                if (curTwoSimModel.equalsIgnoreCase(keys[0])
                        && curTwoSimFactory.equalsIgnoreCase(keys[1])) {
                    mPreferenceUtil.save("istwosim", 1);
                    mPreferenceUtil.save("twosimmodel", keys[0]);
                    mPreferenceUtil.save("twosimfactory", keys[1]);
                    mPreferenceUtil.save("twosimpackage", keys[2]);
                    mPreferenceUtil.save("twosimdownloadurl", keys[3]);
                    mPreferenceUtil.save("twosimtype", keys[4]);

                    boolean isHaveInstalled = false;
                    PackageManager pm = getPackageManager();
                    try {
                        // getApplicationIcon throws NameNotFoundException when the package is not
                        // installed, so reaching the next line means the companion package is
                        // present.
                        pm.getApplicationIcon(keys[2]);
                        isHaveInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (!isHaveInstalled) {
                        // A -1 result means no message with this code exists yet, so it is added
                        // once; a later run only marks the existing one unread again instead of
                        // adding a duplicate.
                        long serverid = mc.typeMsgExist(0L, 10008);
                        if (serverid == -1) {
                            MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
                            item.cloudId = 0;
                            item.phoneNum = null;
                            item.isReaded = 0;
                            item.dateTime = System.currentTimeMillis();
                            item.execCode = 10008;
                            item.displayText = getString(R.string.localmsg_twosims);
                            // The package name and download URL are stored together, comma
                            // separated, in the message's argument list.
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
                        // Once the package is installed, an existing reminder is marked read and
                        // given the read icon; if none was ever created, nothing is added.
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
                    // Only the first matching line is used.
                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mAction = intent.getAction();
            // A multi-call request switches to page 1 and opens batch selection in full screen
            // before the push extras are read.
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
            // A push carrying a group id is shown as a group invitation instead of a plain alert;
            // a URL push is shown independently of both.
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
                // Dial input goes to the keyboard fragment that matches the current orientation.
                if (mKeyboardOri == Configuration.ORIENTATION_PORTRAIT) {
                    mKeyboardVertFrag.formatDigitInput(intent);
                } else {
                    mKeyboardHoriFrag.formatDigitInput(intent);
                }
            }
        }
    }

    private void oldPackageUninstall() {
        PackageManager pm = getPackageManager();
        // Prompts only when the package "com.dialer" is installed and signed with the same
        // certificate as this app; if it is absent, checkSignatures does not return
        // SIGNATURE_MATCH and nothing is shown.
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
        // Applies only when the intent asks for the call log and the list is already in call-log
        // mode, so initListStatus must run before this.
        if (CallLog.Calls.CONTENT_TYPE.equals(data.getType())
                && mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
            // type=3 is the platform's missed-call type and new=1 selects entries not yet seen, so
            // this counts unseen missed calls.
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
                        // A missing handler is ignored and the method falls through to close the
                        // cursor; after a successful start the finally block still closes it.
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

}
