/*
 * Shows a web page of cloud contact groups in a WebView and turns taps on group links into a
 * subscribe flow. A tapped gid link gives a group id. groupGet asks the server for that group's
 * info, and mHandler receives the reply. showIsJoinDialog then asks the user to confirm.
 * Confirming opens a password prompt, calls joinGroup, or, when not logged in, records the id in
 * local preferences. The opening flag is shared by these steps so one lookup runs at a time, and
 * the dialogs set it back to true when they close.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.GetGroupInfoMsg;
import com.bririvia.bohaojingling.chat.JoinGroupListMsg;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGroupList extends Activity {
	WebView groupList;
	CloudGroupList mContext;
	private static final String GROUP_ADDRESS  = "http://m.cloudcontacts.example/a";
	private ProgressDialog mProDialog;
	/**
	 * Guards groupGet: true means a new lookup may start. It is cleared when a request is sent and
	 * set again when the user closes the resulting dialog.
	 */
	private boolean opening;
	private PreferenceUtil mPrefUtil;
	/**
	 * Group info from the last successful lookup; the confirm dialog reads its type bits.
	 */
	DialerContactsActivity.CloudGroup mCloudGroup;
	/**
	 * Id of the last tapped group link. It is kept across taps, so a link with no digits reuses
	 * the previous id.
	 */
	String mGroupId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.skin_list);
		setTitle("号码大世界");
		mContext = this;
		opening = true;
		LocalLogin.getInstance().login(mContext);
		mPrefUtil = PreferenceUtil.getInstance(this);
		groupList = (WebView) findViewById(R.id.skin_list_wv);
		WebSettings webSettings = groupList.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(true);

		groupList.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("gid://")) {
					Pattern p = Pattern.compile("\\d+");
					Matcher matcher = p.matcher(url);
					boolean found = matcher.find();
					if (found) {
						mGroupId = matcher.group();
					}
					groupGet(mGroupId);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		groupList.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The WebView reports 0 to 100, while window progress runs 0 to 10000, so 37
				// becomes 3700.
				setProgress(newProgress * 100);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};
		});
		groupList.loadUrl(GROUP_ADDRESS);
	}

	/**
	 * Modal spinner shown while a lookup is in flight. It is not cancelable, so it stays until
	 * mHandler dismisses it.
	 */
	private void showCheckDialog() {
		mProDialog = new ProgressDialog(mContext);
		mProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProDialog.setCancelable(false);
		mProDialog.setMessage("正在请求操作");
		mProDialog.show();
	}

	/**
	 * Single-button alert. Both OK and back-cancel set opening again, so the next group tap can
	 * start a lookup.
	 */
	private void showAlertDialog(String msg) {
		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mContext);
		dialogUtil.alertBtnStyle(msg, getString(R.string.ok), null);
		dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				opening = true;
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				
			}
		});
		dialogUtil.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {
			
			@Override
			public void onCancelable(Dialog lDialog) {
				lDialog.dismiss();
				opening = true;
			}
		});
	}
	
	/**
	 * Password prompt for protected groups. Confirm sends the typed text as the verify code with
	 * the join request, and cancel only re-enables lookups.
	 */
	private void showVerifyCodeDialog() {
		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mContext);
		dialogUtil.titleEditBtnStyle("请输入", null, "请输入密码", null, "密码：", "确定", "取消");
		dialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
			
			public void onConfirmClick(Dialog lDialog, EditText ed) {
				lDialog.dismiss();
				operationDone(ed.getText().toString());
			}
			
			@Override
			public void onCancelClick(Dialog lDialog, EditText ed) {
				opening = true;
				lDialog.dismiss();
			}

		});

		dialogUtil.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {

			@Override
			public void onCancelable(Dialog lDialog) {
				opening = true;
				lDialog.dismiss();
			}
		});
	}

	/**
	 * Joins mGroupId; a null code leaves verify_code out of the request. The reply reaches
	 * mHandler as MSG_JOIN_GROUP.
	 */
	private void operationDone(String verifyCode) {
		joinGroup(this, mHandler.obtainMessage(MSG_JOIN_GROUP), mGroupId, verifyCode);
	}

	// Bits 2, 3 and 4 of the group type carry the group's extra flags
	private String getGroupType(int type) {
		StringBuffer sb = new StringBuffer();
		// Types 0 and 1 get no tags. For example, 12 is binary 1100, so (12>>2)%2 and (12>>3)%2
		// are 1 and (12>>4)%2 is 0, giving the member-limit and password tags only.
		if (type > 1)
		{
			if ((type >> 2) % 2 == 1)
				sb.append(" [成员限制] ");
			if ((type >> 3) % 2 == 1)
				sb.append(" [密码保护] ");
			if ((type >> 4) % 2 == 1)
				sb.append(" [允许成员添加联系人] ");
		}
		return sb.toString();
	}
	
	private void showIsJoinDialog(final DialerContactsActivity.CloudGroup cloudGroup) {
		// Type 0 reads as public and any type above 1 as shared, while 1 or a negative value keeps
		// the unknown label.
		String typeName = "未知类型";
		if (cloudGroup.groupType == 0)
			typeName = "公共组";
		else if (cloudGroup.groupType > 1)
			typeName = "共享组";
		StringBuffer sb = new StringBuffer();
		sb.append("群名称:");
		sb.append(cloudGroup.groupName);
		sb.append("(");
		sb.append(cloudGroup.groupId);
		sb.append(")");
		sb.append("\n");
		sb.append(typeName);
		sb.append(getGroupType(cloudGroup.groupType));
		sb.append(",");
		sb.append(cloudGroup.contactCount);
		sb.append("个联系人");
		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mContext);
		dialogUtil.titleMsgBtnStyle("确定订阅该群吗？", sb.toString(), "确定", "取消");
		dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {

			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				opening = true;
				// Bit 3 marks a password-protected group, which needs a code first. Otherwise a
				// logged-in user joins on the server. Anyone else only gets the id prepended to
				// the comma-separated list in preferences, skipped if it is already there.
				if ((mCloudGroup.groupType >> 3) % 2 == 1) {
					showVerifyCodeDialog();
				} else {
					if (LocalLogin.getInstance().isLogedin())
						operationDone(null);
					else {
						String gid = Long.toString(cloudGroup.groupId);
						String idStr = mPrefUtil.getGidStr();
						boolean isJoined = false;
						if (!TextUtils.isEmpty(idStr))
							isJoined = isInGroup(gid, idStr);
						if (!isJoined) {
							idStr = gid + "," + idStr;
							mPrefUtil.saveGidStr(idStr);
						}
						showAlertDialog("订阅成功!");
					}
				}
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
				opening = true;
			}
		});
		dialogUtil.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {
			
			@Override
			public void onCancelable(Dialog lDialog) {
				lDialog.dismiss();
				opening = true;
			}
		});
	}
	
	/**
	 * Compares against each comma-separated entry exactly, so "4" is not found in "42,7". split
	 * drops trailing empty entries, so "42,7," still matches "7".
	 */
	public static boolean isInGroup(String gid, String idStr) {
		String[] idArr = idStr.split(",");
		boolean isJoined = false;
		for (String id : idArr) {
			if (id.equals(gid)) {
				isJoined = true;
			}
		}
		return isJoined;
	}
	
	private void groupGet(String groupId) {
		// A second tap while a lookup or its dialog is open is ignored.
		if (opening) {
		opening = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		params.add(new BasicNameValuePair("group_id", groupId));
		// The reply is delivered to mHandler with what set to MSG_GET_GROUPINFO.
		GetGroupInfoMsg getInfo = new GetGroupInfoMsg(mHandler.obtainMessage(MSG_GET_GROUPINFO));
		getInfo.mApi = "/api/group/get";
		getInfo.mParams = params;
		AsynHttpClient.getInstance(mContext).execCcHttp(getInfo);
		showCheckDialog();
		}
	}

	/**
	 * Static so other screens can join a group. cb is the Message the HTTP client delivers back
	 * with the result.
	 */
	public static void joinGroup(Context c, Message cb, String groupId, String code) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		param.add(new BasicNameValuePair("group_id", groupId));
		if (code != null) {
			param.add(new BasicNameValuePair("verify_code", code)); 
		}
		JoinGroupListMsg addGroup = new JoinGroupListMsg(cb);
		addGroup.mApi = "/api/group/join";
		addGroup.mParams = param;
		AsynHttpClient.getInstance(c).execCcHttp(addGroup);
	}
	
	/**
	 * For both replies, arg1 of 0 means success. Any other value comes with a JSONObject whose msg
	 * field becomes the alert text. The unknown-error text is used when obj is null or has no msg.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			mProDialog.dismiss();
			switch (msg.what) {
			case MSG_GET_GROUPINFO:
				if (msg.arg1 == 0) {
					mCloudGroup = (DialerContactsActivity.CloudGroup) msg.obj;
					// The confirm dialog shows name, id, type label, type tags and contact count
					// taken from this object.
					showIsJoinDialog(mCloudGroup);
				} else {
					String errorMsg = "未知错误";
					JSONObject errorData = (JSONObject) msg.obj;
					if (errorData == null) {
						showAlertDialog(errorMsg);
					} else {
						try {
							errorMsg = errorData.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showAlertDialog(errorMsg);
					}
				}
				break;
			case MSG_JOIN_GROUP:
				if (msg.arg1 == 0) {
					// Closing this alert re-enables lookups for the next tap.
					showAlertDialog("订阅成功!");
				} else {
					String errorMsg = "未知错误";
					JSONObject errorData = (JSONObject) msg.obj;
					if (errorData == null) {
						showAlertDialog(errorMsg);
					} else {
						try {
							errorMsg = errorData.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showAlertDialog(errorMsg);
					}
				}
			}
		}
	};
	/**
	 * Message codes that tie groupGet and operationDone to the matching branch in mHandler.
	 */
	public static final int MSG_GET_GROUPINFO = 106;
	public static final int MSG_JOIN_GROUP = 107;
}
