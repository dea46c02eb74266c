/*
 * Lets the user create a cloud group, or edit an existing group's name and type when the screen is
 * started with ACTION_UPDATE. The group type is an int bit mask. getGroupType builds it from the
 * private/share tab, the password field and three row switches, and setGroupType decodes it back
 * into those controls. Pressing OK checks the name in isNull. It then sends the update request
 * directly, or sends the create request after a confirm dialog, and each request is preceded by a
 * progress dialog. Replies are handled in mHandler by MSG_CREATEGROUP or MSG_UPDATEGROUP, which
 * dismisses that dialog and finishes with a result code for the caller.
 */
package com.bririvia.bohaojingling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.CreateGroupListMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.UpdateGroupMsg;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.TwoTabButtons;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends Activity implements View.OnClickListener {

    private static String TAG = CreateGroupActivity.class.getSimpleName();
    public static final String ACTION_CREATE = "com.bririvia.bohaojingling.ACTION_GROUP_CREATE";
    /**
     * Only this action is checked, in getIntentData; any other action, ACTION_CREATE included,
     * opens the screen in create mode.
     */
    public static final String ACTION_UPDATE = "com.bririvia.bohaojingling.ACTION_GROUP_UPDATE";

    private Context mContext;
    private TextView mTitle;
    private EditText mNameEText;
    private EditText mPwdText;
    private Button mBtnBack;
    private Button mBtnOk;
    private TwoTabButtons mIsShareBtn;

    /**
     * Id, name and type of the group being edited. In update mode they start from the intent
     * extras, and isNull overwrites name and type with the current input before groupUpdate sends
     * them.
     */
    private String mGroupId;
    private String mGroupName;
    private String mGroupType;

    /**
     * True only in update mode, set by getIntentData. It skips the create-mode defaults in
     * onCreate and routes the OK button to groupUpdate instead of confirmDialog.
     */
    private boolean activityStateFlag;
    /**
     * Whether the share layout is chosen. getGroupType reads it to choose between the share bits
     * and the private yellow-page value.
     */
    private boolean isShare;
    /**
     * Bit flags combined into the group_type value, one bit per setting, e.g.
     * SHARE|SHARE_REQUIRE_MEMBER|ALLOW_MEMBER_ADD = 2+4+16 = 22.
     */
    public static final int SHARE = 0X0002;
    private static final int SHARE_REQUIRE_MEMBER = 0X0004;
    private static final int SHARE_REQUIRE_VERIFY = 0X0008;
    public static final int ALLOW_MEMBER_ADD = 0X0010;
    public static final int REQUIRE_AUDIT_FOR_ADD_CONTACT = 0X0020;
    public static final int ALLOW_MEMBER_NOTIFY = 0X0040;
    public static final int ALLOW_YELLOW_PAGE = 0x0080;

    /******** 用以发消息给 云端群的变量 *********/
    private long mAddedGroupId;
    private String createGroupName;
    private CloudGroupListCenter listCenter;
    /**
     * Filled by saveCloudGroup after a successful create and handed back to the caller in the 520
     * result.
     */
    private DialerContactsActivity.CloudGroup mCloudGroup;
    private ProgressDialog mProgressDialog;

    private LinearLayout ll_share_group;

    private View mShareMemberView;// 是否共享给群内成员
    private TextView mShareMemberView_text;
    private ToggleButton mShareMemberView_toggle; // 是否允许群成员使用

    private View mAllowMemberAdd; // 允许群成员添加联系人
    private TextView mAllowAddBtn_text;
    private ToggleButton mAllowAddBtn_toggle; // 允许群成员添加联系人

    private View mAllowNotifyMembers; // 通知群成员加入
    private TextView mAllowNotifyMembers_text;
    private ToggleButton mAllowNotifyMembers_toggle;// 通知群成员加入

    private TextView mBottomText;// 底部说明栏

    private LinearLayout mPublicShare;// 公开设置容器

    /**
     * Message what values that tell mHandler which request a reply belongs to.
     */
    private static final int MSG_CREATEGROUP = 101;
    private static final int MSG_UPDATEGROUP = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_cloud_group);
        mContext = this;

        mTitle = (TextView) findViewById(R.id.creategroup_title);

        mIsShareBtn = (TwoTabButtons) findViewById(R.id.share_or_not);

        mPublicShare = (LinearLayout) findViewById(R.id.public_share);

        mBtnBack = (Button) findViewById(R.id.creategroup_btn_back);
        mBtnOk = (Button) findViewById(R.id.creategroup_btn_ok);

        mNameEText = (EditText) findViewById(R.id.name_edit);
        mPwdText = (EditText) findViewById(R.id.password_edit);

        mBottomText = (TextView) findViewById(R.id.bottomText);

        // Order matters: initContainers finds the three row views, initChild looks inside them for
        // the label and switch, and only then can getIntentData call setGroupType on those
        // switches.
        initContainers();
        initChild();

        // 获取从别的页面传过来的参数
        getIntentData();

        mCloudGroup = new DialerContactsActivity.CloudGroup();
        listCenter = CloudGroupListCenter.getInstance(this);

        mBtnBack.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mIsShareBtn.setLeftBtnTextSize(13);
        mIsShareBtn.setRightBtnTextSize(13);

        // Create mode only: default to the private tab with all three switches on, and let the
        // tabs switch layouts. In update mode the tabs are disabled and the switches show the
        // stored type instead.
        if (!activityStateFlag) {
            mBottomText.setText(getString(R.string.private_text));
            // 设置tab默认是私密的
            mIsShareBtn.setStatus(false);

            mShareMemberView_toggle.setChecked(true);
            mAllowAddBtn_toggle.setChecked(true);
            mAllowNotifyMembers_toggle.setChecked(true);

            // 设置是否显示开关
            mIsShareBtn.setOnTabClickListener(new TwoTabButtons.TabButtonClickListenter() {
                // Right tab selects the share layout, left tab the private one; isShare is kept in
                // step with what is shown.
                @Override
                public boolean onRightButtonClick(View paramView) {
                    shareIsShow(true);
                    isShare = true;
                    return false;
                }

                @Override
                public boolean onLeftButtonClick(View paramView) {
                    shareIsShow(false);
                    isShare = false;
                    return false;
                }
            });
        }
    }

    private void initContainers() {
        ll_share_group = (LinearLayout) findViewById(R.id.ll_share_group);

        mShareMemberView = findViewById(R.id.is_share_to_member);
        mShareMemberView.setOnClickListener(this);

        mAllowMemberAdd = findViewById(R.id.allow_member_add);
        mAllowMemberAdd.setOnClickListener(this);

        mAllowNotifyMembers = findViewById(R.id.allow_notify_members);
        mAllowNotifyMembers.setOnClickListener(this);

    }

    private void initChild() {
        mShareMemberView_text = (TextView) mShareMemberView
                .findViewById(R.id.name);
        mShareMemberView_toggle = (ToggleButton) mShareMemberView
                .findViewById(R.id.setting_switch);
        mShareMemberView_text.setText("只有成员才能使用");
        mShareMemberView_toggle.setTag("mShareMemberView");

        mAllowAddBtn_text = (TextView) mAllowMemberAdd
                .findViewById(R.id.name);
        mAllowAddBtn_toggle = (ToggleButton) mAllowMemberAdd
                .findViewById(R.id.setting_switch);
        mAllowAddBtn_text.setText("允许成员添加联系人");
        mAllowAddBtn_toggle.setTag("mAllowMemberAdd");

        mAllowNotifyMembers_text = (TextView) mAllowNotifyMembers
                .findViewById(R.id.name);
        mAllowNotifyMembers_toggle = (ToggleButton) mAllowNotifyMembers
                .findViewById(R.id.setting_switch);
        mAllowNotifyMembers_text.setText("自动通知成员加入");
        mAllowNotifyMembers_toggle.setTag("mAllowNotifyMembers");
    }

    /**
     * Switches title, name hint, public-settings visibility and bottom text between the share
     * layout (true) and the private one (false). It also sets isShare so getGroupType matches the
     * screen.
     */
    private void shareIsShow(boolean flag) {
        if (flag) {
            mTitle.setText("创建电话圈");
            mNameEText.setHint("同学，公司，客户，兴趣通讯录");
            mPublicShare.setVisibility(View.VISIBLE);
            isShare = true;
            mBottomText.setText(getString(R.string.share_text));
        } else {
            mTitle.setText("创建黄页");
            mNameEText.setHint("企业，学校，组织，电话黄页");
            ll_share_group.setBackground(null);
            mPublicShare.setVisibility(View.GONE);
            isShare = false;
            mBottomText.setText(getString(R.string.private_text));
        }
    }

    // 获取设置
    private int getGroupType() {
        // Worked values: share with all three switches on and no password gives 2|4|16|64 = 86, or
        // 94 with a password; private gives 0x80|0x02 = 130, or 138 with a password.
        int result = 0;
        // The password bit is worked out up front for the private branch, which assigns result
        // outright instead of OR-ing into it.
        int yellowPagePwd = 0;
        if (!StringUtil.isEmpty(mPwdText.getText().toString())) {
            yellowPagePwd = SHARE_REQUIRE_VERIFY;
        }

        if (isShare) {
            result |= SHARE;

            if (mShareMemberView_toggle.isChecked()) {
                result |= SHARE_REQUIRE_MEMBER;
            }

            if (!TextUtils.isEmpty(mPwdText.getText().toString())) {
                result |= SHARE_REQUIRE_VERIFY;
            }

            if (mAllowAddBtn_toggle.isChecked()) {
                result |= ALLOW_MEMBER_ADD;
            }

            if (mAllowNotifyMembers_toggle.isChecked()) {
                result |= ALLOW_MEMBER_NOTIFY;
            }
        } else {
            // Private groups still carry SHARE; the ALLOW_YELLOW_PAGE bit is what marks them, and
            // the three switches are ignored.
            result = yellowPagePwd | ALLOW_YELLOW_PAGE | SHARE;
        }

        return result;
    }

    /**
     * Decodes a stored type into the controls. In the share branch switches are only ever turned
     * on, never off, so a cleared bit leaves a switch as it already was.
     */
    private void setGroupType(int value) {
        if (isYellowPageType(value)) {
            mIsShareBtn.setStatus(false);
            mShareMemberView_toggle.setChecked(false);

            shareIsShow(false);
        } else {
            shareIsShow(true);
            mIsShareBtn.setStatus(true);

            // (value >> n) % 2 tests bit n. For 86 (binary 1010110), 86>>2 = 21, 86>>4 = 5 and
            // 86>>6 = 1 are all odd, so all three switches are checked.
            if (((value >> 2) % 2) == 1) {
                mShareMemberView_toggle.setChecked(true);
            }
            if (((value >> 4) % 2) == 1) {
                mAllowAddBtn_toggle.setChecked(true);
            }
            if (((value >> 6) % 2) == 1) {
                mAllowNotifyMembers_toggle.setChecked(true);
            }
        }
    }

    /**
     * True when the ALLOW_YELLOW_PAGE bit is set, as in the private values 130 and 138.
     */
    private boolean isYellowPageType(int value) {
        return (value & ALLOW_YELLOW_PAGE) != 0;
    }

    /**
     * In update mode the extras must hold group_id, group_name and group_type, the last as a
     * decimal integer string for Integer.valueOf.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (ACTION_UPDATE.equals(intent.getAction())) {
            activityStateFlag = true;

            Bundle bundle = intent.getExtras();
            mGroupId = bundle.getString("group_id");
            mGroupName = bundle.getString("group_name");
            mGroupType = bundle.getString("group_type");

            mNameEText.setText(mGroupName);
            setGroupType(Integer.valueOf(mGroupType));
            // The title is set after setGroupType because shareIsShow, called from it, overwrites
            // the title. The tab control is disabled so the group kind cannot be changed while
            // editing.
            mTitle.setText("修改群属性");
            mIsShareBtn.setEnabled(false);
        }
    }

    /**
     * 修改网络数据
     * 
     * @param groupId
     * @param groupName
     * @param groupType
     */
    private void groupUpdate(String groupId, String groupName,
            String groupType, String groupVerifyCode) {

        // Sends the session token, id, name, type and password as parameters to /api/group/update.
        // The message handed along is obtained from mHandler with MSG_UPDATEGROUP, the case that
        // handles the update reply.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 修改参数
        params.add(new BasicNameValuePair("auth_token",
                LocalLogin.getInstance().mSid));
        params.add(new BasicNameValuePair("group_id", groupId));
        params.add(new BasicNameValuePair("group_name", groupName));
        params.add(new BasicNameValuePair("group_type", groupType));
        // An empty password field sends an empty verify_code.
        params.add(new BasicNameValuePair("verify_code", groupVerifyCode));
        // 发送请求修改网络数据库
        UpdateGroupMsg updateGroupMSg = new UpdateGroupMsg(
                mHandler.obtainMessage(MSG_UPDATEGROUP));
        updateGroupMSg.mApi = "/api/group/update";
        updateGroupMSg.mParams = params;
        AsynHttpClient.getInstance(mContext).execCcHttp(updateGroupMSg);
    }

    /**
     * 向服务器申请添加圈子
     * 
     * @param groupName
     * @param groupDesc
     * @param groupCode
     */
    private void createGroup(String groupName, String groupDesc,
            String groupCode, String groupType) {

        // The name is remembered for the success dialog text, which is shown only when the reply
        // is handled.
        createGroupName = groupName;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth_token",
                LocalLogin.getInstance().mSid));
        param.add(new BasicNameValuePair("group_name", groupName));
        param.add(new BasicNameValuePair("group_desc", groupDesc));
        param.add(new BasicNameValuePair("verify_code", groupCode));
        param.add(new BasicNameValuePair("group_type", groupType));

        // Same pattern as groupUpdate; the reply is handled under MSG_CREATEGROUP.
        CreateGroupListMsg resp = new CreateGroupListMsg(
                mHandler.obtainMessage(MSG_CREATEGROUP));
        resp.mApi = "/api/group/add";
        resp.mParams = param;
        AsynHttpClient.getInstance(mContext).execCcHttp(resp);
    }

    /**
     * 保存创建的群以供离线显示
     * 
     * @param grpId
     */
    private void saveCloudGroup(Long grpId) {
        // Builds the local record from the server id and the current form. The type is recomputed
        // by getGroupType, there is no description, counts and update time are zero, and isCreator
        // is 1.
        mAddedGroupId = grpId;
        mCloudGroup.groupId = grpId;
        mCloudGroup.groupName = mNameEText.getText().toString();
        mCloudGroup.groupDesc = null;
        mCloudGroup.groupType = getGroupType();
        mCloudGroup.contactCount = 0;
        mCloudGroup.memberCount = 0;
        mCloudGroup.isCreator = 1;
        mCloudGroup.updateTime = 0;

    }

    /**
     * Also stores the trimmed name and computed type into mGroupName and mGroupType for
     * groupUpdate. String.valueOf of an int is never empty, so only a blank or all-space name
     * returns true.
     */
    private boolean isNull() {
        mGroupName = mNameEText.getText().toString().trim();
        mGroupType = String.valueOf(getGroupType()).trim();

        if (StringUtil.isEmpty(mGroupName) || StringUtil.isEmpty(mGroupType)) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_CREATEGROUP:
                // arg1 of 0 marks success; obj then holds the reply JSON, whose data field is the
                // new group id.
                if (msg.arg1 == 0) {
                    JSONObject js = (JSONObject) msg.obj;

                    // If data is missing or not a number, the id stays -1 and is still saved.
                    long id = -1;
                    try {
                        id = js.getLong("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    saveCloudGroup(id);
                    if (listCenter != null) {
                        mProgressDialog.dismiss();
                        // Result 102 is set first; a dialog button then replaces it with 520
                        // (import, carrying the id and record) or 0 before finishing.
                        setResult(102);
                        AllDialogUtil dialogUtil = AllDialogUtil
                                .getInstance(CreateGroupActivity.this);
                        dialogUtil.alertBtnStyle(
                                "已创建:" + createGroupName, "导入成员", "暂不导入");
                        dialogUtil
                                .setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
                                    @Override
                                    public void onConfirmClick(Dialog lDialog) {
                                        lDialog.dismiss();
                                        Intent sendIntent = new Intent(
                                                CreateGroupActivity.this,
                                                CloudFragement.class);
                                        sendIntent.putExtra("group_id", mAddedGroupId);
                                        sendIntent
                                                .putExtra(
                                                        DialerContactsActivity.CloudGroup.class.getName(),
                                                        mCloudGroup);
                                        setResult(520, sendIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onCancelClick(Dialog lDialog) {
                                        lDialog.dismiss();
                                        setResult(0);
                                        finish();
                                    }
                                });

                    }
                } else {
                    // Failure keeps the screen open with the form intact, so the user can press OK
                    // again.
                    mProgressDialog.dismiss();
                    alertDialog("创建失败");
                }
                break;
            case MSG_UPDATEGROUP:
                if (msg.arg1 == 0) {
                    mProgressDialog.dismiss();
                    // Success returns 103 to the caller and returns right after finish.
                    setResult(103);
                    finish();
                    return;
                } else {
                    mProgressDialog.dismiss();
                    alertDialog("更新失败");
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * progressDialog
     * 
     * @param message
     */
    private void waitingDialog(String message) {

        // mHandler dismisses the dialog held in this field, so it must be created before the
        // request is sent, as onClick and confirmDialog do.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("请等待..");
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Create path only: the request is sent only if the user confirms. The type is recomputed at
     * that moment, and the description is sent as null.
     */
    private void confirmDialog(String msg) {
        AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
        dialogUtil.titleMsgBtnStyle("小提醒", msg, "确定",
                "取消");
        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

            @Override
            public void onConfirmClick(Dialog lDialog) {
                lDialog.dismiss();
                waitingDialog("正在创建..");
                createGroup(mNameEText.getText().toString(), null,
                        mPwdText.getText().toString(),
                        String.valueOf(getGroupType()));
            }

            @Override
            public void onCancelClick(Dialog lDialog) {
                lDialog.dismiss();
            }
        });
    }

    /**
     * Single-button notice; the cancel callback is empty because no cancel button text is given.
     */
    private void alertDialog(String msg) {
        AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
        dialogUtil.alertBtnStyle(msg,
                getString(R.string.ok), null);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.creategroup_btn_back:
            finish();
            break;

        case R.id.creategroup_btn_ok:
            // An empty name shows a toast and sends nothing.
            if (isNull()) {
                Toast.makeText(mContext, "名称不能为空!", Toast.LENGTH_SHORT).show();
                break;
            }
            // Update mode sends at once; create mode asks for confirmation first.
            if (activityStateFlag) {
                waitingDialog("正在更新..");
                groupUpdate(mGroupId, mGroupName, mGroupType,
                        mPwdText.getText().toString());
            } else {
                confirmDialog(getString(R.string.little_mind));
            }

            break;

        // Tapping anywhere on a setting row flips that row's switch, so the whole row acts as the
        // control.
        case R.id.is_share_to_member:
            mShareMemberView_toggle.toggle();

            break;

        case R.id.allow_member_add:
            mAllowAddBtn_toggle.toggle();

            break;

        case R.id.allow_notify_members:
            mAllowNotifyMembers_toggle.toggle();

            break;
        }
    }
}
