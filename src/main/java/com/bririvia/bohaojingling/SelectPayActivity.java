/*
 * Pay-method screen that checks for the Alipay app before opening the combo list. Tapping the
 * Alipay row scans installed non-system packages on a background thread. If the package is found,
 * SelectComboActivity starts with pay_channel "1", the category, and the number type and number
 * when non-empty. If it is not found, a dialog offers a download or, for category "1", a web
 * recharge page.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectPayActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mContainerAlipay;
    private Button mBtnBack;
    private String mSelectedNumber;
    /**
     * The "1" default is overwritten in onCreate by the category extra, which may be null.
     */
    private String mCategory = "1", mNumType;
    private Dialog mProgress;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_select_pay);

        Intent getIntent = this.getIntent();
        mCategory = getIntent.getStringExtra("category");
        mNumType = getIntent.getStringExtra("num_type");
        mSelectedNumber = getIntent.getStringExtra("number");

        mContainerAlipay = (RelativeLayout) findViewById(R.id.container_alipay);
        mBtnBack = (Button) findViewById(R.id.btn_cancel);
        mContainerAlipay.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);

    }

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
     * Builds a new dialog on each check, replacing any earlier one in mProgress.
     */
    private void initProgress() {
        mProgress = AllDialogUtil.getInstance(this).styleProgress(
                "正在检查支付环境，请稍后...");
    }

    private void asynCheckAlipay() {
        initProgress();
        mProgress.show();
        // The package scan runs in doInBackground; onPostExecute runs on the UI thread, so it can
        // dismiss the dialog and start activities.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return checkAlipay();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                if (result == false) {
                    showComfirmDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SelectPayActivity.this,
                            SelectComboActivity.class);
                    intent.putExtra("pay_channel", "1");
                    intent.putExtra("category", mCategory);
                    // Empty values are left out of the Intent instead of being passed as empty
                    // strings.
                    if (!StringUtil.isEmpty(mNumType)) {
                        intent.putExtra("num_type", mNumType);
                    }
                    if (!StringUtil.isEmpty(mSelectedNumber)) {
                        intent.putExtra("number", mSelectedNumber);
                    }

                    startActivity(intent);
                }
            }
        }.execute();

    }

    public void showComfirmDialog() {
        AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
        // Category "2" gets a plain cancel button; any other category, including null, gets the
        // web payment option as its second button.
        if (!StringUtil.isEmpty(mCategory) && mCategory.equals("2")) {
            dialogUtil.titleMsgBtnStyle("提示", "本地没有发现支付宝客户端，前往下载？", "前往下载",
                    "取消");
        } else {
            dialogUtil.titleMsgBtnStyle("提示", "本地没有发现支付宝客户端，前往下载？", "前往下载",
                    "web版支付宝");
        }
        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

            @Override
            public void onConfirmClick(Dialog lDialog) {
                // The download link is opened through a generic VIEW intent, so whichever app
                // handles it does the download.
                lDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_Uri = Uri
                        .parse("http://cdndownload.alipay.com/mobilesp/android/5.1.0/20140306191324alipay-newmsp-5.1.0-pro-1-201403011456.apk");
                intent.setData(content_Uri);
                startActivity(intent);

            }

            @Override
            public void onCancelClick(Dialog lDialog) {
                lDialog.dismiss();
                // 如果选择中的是充电信，则直接跳到充电信页面
                if (!StringUtil.isEmpty(mCategory) && mCategory.equals("1")) {
                    Intent intent = new Intent(
                            SelectPayActivity.this,
                            RechargeListActivity.class).putExtra("intent_url",
                            "http://service.example:8000/dianxin/recharge?pay_channel=1");
                    intent.setAction("action_none");
                    startActivity(intent);
                }
            }
        });
        // Cancelling the dialog any other way closes this screen.
        dialogUtil.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {

            @Override
            public void onCancelable(Dialog lDialog) {
                SelectPayActivity.this.finish();
            }
        });
    }

    /**
     * 
     * 检查支付宝
     */
    public boolean checkAlipay() {
        // Exact match on the package name; only packages returned by getAllApps are checked, so
        // one flagged as a system app is not found.
        List<PackageInfo> appList = getAllApps();
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                PackageInfo pinfo = appList.get(i);
                String packageName = pinfo.applicationInfo.packageName;
                if ("com.alipay.android.app".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 
     * 获取已安装程序列表，不包括系统安装应用
     */
    public List<PackageInfo> getAllApps() {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = getPackageManager();
        // 获取手机内所有应用
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        // Flags are tested per package with a bit mask, so a package counts as a system app
        // whenever FLAG_SYSTEM is set among its flags.
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = (PackageInfo) paklist.get(i);
            // 排除系统应用
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                // 添加至list中
                apps.add(pak);
            }
        }
        return apps;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        // The check runs again on every tap, so installing the app and returning is picked up.
        case R.id.container_alipay:
            asynCheckAlipay();
            break;
        default:
            break;
        }
    }
}
