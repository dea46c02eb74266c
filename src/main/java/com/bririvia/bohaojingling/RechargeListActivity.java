/*
 * Shows a web page in a WebView and lets that page control parts of the app through special links.
 * onCreate builds resultUrl from the intent's URL and action. Unless the action is ACTION_NONE, it
 * adds query parameters for that action and a URL-encoded session token read from stored login
 * data. The WebViewClient catches every navigation: special links close the screen, start other
 * activities, log the user out or request a number choice, and all other links load in the same
 * view. A number choice without a type goes to DXCallModel with a message for mHandler, and
 * onResume reloads resultUrl each time the screen returns.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.SerializeData;
import com.bririvia.bohaojingling.chat.StorageData;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.MyWebChromeClient;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WebkitCookieManagerProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * onClick closes the screen only for the back id and ignores every other view.
 */
public class RechargeListActivity extends Activity implements View.OnClickListener{
	/**
	 * Extra keys read in onCreate; the session id extra is read under the same key text only for
	 * the multi-call add-contact action.
	 */
	public final static String INTENT_URL = "intent_url";
	public final static String INTENT_GID = "intent_gid";
	public final static String INTENT_SESSIONID = "session_id";

	/**
	 * ACTION_NONE loads the URL as given with no token, ACTION_SUPPORT puts "?" before the token,
	 * and ACTION_SUPPORT_SC puts "?category=2&" before it.
	 */
	public final static String ACTION_NONE = "action_none";
	public final static String ACTION_SUPPORT = "action_support";
	public final static String ACTION_SUPPORT_SC = "action_support_sc";
	//选号结果，arg1 为 0 表示成功
	public final static int MSG_CHOOSE_NUMBER = 2;
	
	private String mUrl, mAction;
	private WebView mWebView;
	private String mSid;
	private TextView mTvError;
	private AllDialogUtil mUtil;
	private Dialog mProgress;
	/**
	 * Final URL that onCreate loads and onResume reloads.
	 */
	public String resultUrl;
	
	/**
	 * Built with the default constructor, so it is bound to the looper of the thread that creates
	 * the activity, and the choose-number reply is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHOOSE_NUMBER:
				// The progress dialog was shown just before chooseNumber, so it is dismissed
				// whatever the result.
				mProgress.dismiss();
				if (msg.arg1 == 0) {
					AllDialogUtil util = AllDialogUtil.getInstance(RechargeListActivity.this);
					util.titleMsgBtnStyle("提示", "号码更换成功", "确定");
					// Cancelling the success dialog and confirming it both close this screen; the
					// cancel button does nothing.
					util.setOnDialogCancelableListener(new AllDialogUtil.DialogOnCancelableListener() {

						@Override
						public void onCancelable(Dialog lDialog) {
							finish();
						}
					});
					util.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
						
						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
							finish();
						}
						
						@Override
						public void onCancelClick(Dialog lDialog) {
						}
					});	        				
				}else {
					Toast.makeText(RechargeListActivity.this, "更换失败！", 
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_list_activity);
		
		Intent intent_data = getIntent();
		mUrl = intent_data.getStringExtra(INTENT_URL);
		mAction = intent_data.getAction();
		// With no URL the screen closes at once with an error toast.
		if (!StringUtil.isEmpty(mUrl)) {
			mWebView = (WebView) findViewById(R.id.recharge_webview);
			mTvError = (TextView)findViewById(R.id.tv_error);
			WebSettings settings = mWebView.getSettings();
			// File access stays off, while scripts may run and may open windows without a user
			// gesture.
			settings.setAllowFileAccess(false);
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			MyWebChromeClient webChrome = new MyWebChromeClient();
			
			mUtil = AllDialogUtil.getInstance(this);
			// The same dialog is given to the chrome client through setProgress and is reused for
			// choose-number requests.
			mProgress = mUtil.styleProgress("正在努力加载中...");
			mProgress.show();
			webChrome.setProgress(mProgress);
			mWebView.setWebChromeClient(webChrome);
			
			if (!ACTION_NONE.equals(mAction)) {
				// mSid stays null when no login object is stored, and the not-logged-in branch
				// handles that.
				SerializeData auth = (SerializeData) new StorageData().readOut(this, "key.obj");
				if (auth != null) {
					mSid = auth.mSid;
				}

				String token = "";
				// The multi-call, SMS and cheap-call branches append directly, so the base URL
				// must already end in "?" or "&". Example: base ".../p?", action_cloud_sms, gid 7,
				// token abc gives ".../p?action=voice&group_id=7&auth_token=abc".
				StringBuffer sb = new StringBuffer();
				if (!StringUtil.isEmpty(mSid)) {
					try {
						// Encoding keeps characters such as "+" or "/" in the session id intact as
						// a query value; if encoding fails, token stays empty and no URL is built.
						token = URLEncoder.encode(mSid, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					if (!StringUtil.isEmpty(token)) {
						sb.append(mUrl);
						if ("action_multi_call_add_contact".equals(mAction)) {
							String sessionId = intent_data.getStringExtra("session_id");
							sb.append("external_add=1&");
							sb.append("sessionid");
							sb.append("=");
							sb.append(sessionId);
							sb.append("&");
						}else if ("action_cloud_sms".equals(mAction)) {
							sb.append("action=voice");
							sb.append("&");
							sb.append("group_id=");
							sb.append(intent_data.getStringExtra(INTENT_GID));
							sb.append("&");
						}else if ("action_choud_cheap_call".equals(mAction)) {
							sb.append("group_id=");
							sb.append(intent_data.getStringExtra(INTENT_GID));
							sb.append("&");
						}else if (ACTION_SUPPORT.equals(mAction)) {
							sb.append("?");
						}else if (ACTION_SUPPORT_SC.equals(mAction)) {
							sb.append("?category=2&");
						}
						sb.append("auth_token=");
						sb.append(token);
						resultUrl = sb.toString();
					}
				} else {
					// Without a session, close the screen and tell the user they are not logged
					// in.
					mProgress.dismiss();
					finish();
					Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
				}
			}else {
				resultUrl = mUrl;
			}
			
			// Returning true at the end means the WebView never navigates by itself; each URL is
			// either handled here or loaded on purpose with view.loadUrl.
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Tests run in this order and the first match wins, so the exit link is
					// checked before any other link.
					if (url.contains("bhjl-web://exit")) {
						finish();
					}else if (url.contains("bhjl-web://talking")) {
						Intent intent = new Intent(RechargeListActivity.this, DialerContactsActivity.class);
						intent.setAction("action_multi_call_add_contact");
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				        intent.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(intent);
					}else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {  
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
						startActivity(intent);  
					}else if (url.contains("bhjl-web://login")) {
						AllDialogUtil util = AllDialogUtil.getInstance(RechargeListActivity.this);
						util.titleMsgBtnStyle("错误！", "非常抱歉，你的登陆已失效，请重新登陆!", "确定");
						util.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
							
							@Override
							public void onConfirmClick(Dialog lDialog) {
								lDialog.dismiss();
								
								// Logging out deactivates the local login, clears cookies and
								// restarts the common service, then opens Tongxingzheng.
								LocalLogin.getInstance().localDeactive(RechargeListActivity.this);
								WebkitCookieManagerProxy.clearAllCookie();
								CommonService.restartCommonService(RechargeListActivity.this);
								finish();
								
								Intent intent = new Intent(RechargeListActivity.this, Tongxingzheng.class);
								startActivity(intent);
							}

							@Override
							public void onCancelClick(Dialog lDialog) {
								lDialog.dismiss();
							}
						});
					}else if (url.contains("bhjl-web://choose_Second_num?")) {
						// Parameters are taken by position, not by name: the first is the number
						// and the second is the type. Example: "number=138%20001&num_type=A" gives
						// number "138001" after decoding and removing spaces, and type "A".
						int i = "bhjl-web://choose_Second_num?".length();
						//number=&num_type=
						String str = url.substring(i);
						String[] pairs = str.split("&");
						String[] numberPair = pairs[0].split("=");
						String number = numberPair.length > 1 ? numberPair[1] : "";
						String numberType = "";
						number = Uri.decode(number);
						number = number.replace(" ", "");
						if (pairs.length > 1) {
							String[] temp = pairs[1].split("=");
							if (temp.length > 1) {
								numberType = Uri.decode(pairs[1].split("=")[1]);
								numberType = numberType.replace(" ", "");
							}
						}
						// A number with a type opens SelectPayActivity with category "2". A number
						// without a type is chosen at once through DXCallModel. An empty number
						// starts nothing.
						if (!StringUtil.isEmpty(number)) {
							if (!StringUtil.isEmpty(numberType)) {
								Intent intent = new Intent(RechargeListActivity.this, SelectPayActivity.class);
								intent.putExtra("num_type", numberType);// 号码类型
								intent.putExtra("number", number);// 号码
								intent.putExtra("category", "2");
								startActivity(intent);
							}else {
								DXCallModel model = new DXCallModel(RechargeListActivity.this);
								mProgress.show();
								model.chooseNumber(number,mHandler.obtainMessage(MSG_CHOOSE_NUMBER));
							}
						}
						Toast.makeText(RechargeListActivity.this, number+" numberType : "+numberType, Toast.LENGTH_SHORT).show();
					}else if (url.endsWith(".apk")) {
						if (url.startsWith("tj://")) {
							url = url.replace("tj://", "http://");
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_Uri = Uri.parse(url);
						intent.setData(content_Uri);
						startActivity(intent);
					}else if (url.startsWith("tj://")) {
						url = url.replace("tj://", "http://");
						Log.i("URL", url);
						view.loadUrl(url);
					}else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				// Any load error dismisses the progress dialog, hides the WebView and shows the
				// error text, and nothing here shows the WebView again.
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					mTvError.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedHttpAuthRequest(WebView view,
						HttpAuthHandler handler, String host, String realm) {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			});
			mWebView.loadUrl(resultUrl);
		}else {
			finish();
			Toast.makeText(this, "程序异常!", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the page is requested a second time on first
		// start, except for the one excluded recharge URL.
		if (!StringUtil.isEmpty(mUrl) && !mUrl.equals("http://service.example:8000/dianxin/recharge?")) {
			mWebView.loadUrl(resultUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen instead of stepping back through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
