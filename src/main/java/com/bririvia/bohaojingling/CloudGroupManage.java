package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.MyWebChromeClient;
import com.bririvia.bohaojingling.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class CloudGroupManage extends Activity {
	
	private WebView mWebView;
	
	public String tagId= "";
	public String tagName = "";
	
	private String mUrl = "http://cc.cloudcontacts.example:8000/tags/get?";
	
	private TextView mTvError;
	private Dialog mProgress;
	
	public static final String INTENT_SID = "intent_sid";
	public static final String INTENT_GID = "intent_gid";
	private String mGroupName;
	private String mSid;
	private String mGid;
	private String mCurrentGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_cloud_fenzu);
		Intent intent = getIntent();
		mSid = intent.getStringExtra(INTENT_SID);
		mGid = intent.getStringExtra(INTENT_GID);
		mGroupName = intent.getStringExtra("group_name");
		mCurrentGroup = intent.getStringExtra("pid");
		mWebView = (WebView) findViewById(R.id.web_fenzu);
		mTvError = (TextView) findViewById(R.id.tv_error);
		
		WebSettings settings = mWebView.getSettings();
		settings.setAllowFileAccess(false);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mProgress = AllDialogUtil.getInstance(this).styleProgress("正在努力加载中...");
		mProgress.show();
		
		// If encoding fails, sidEncode stays empty, url stays empty, and the error view is shown
		// below.
		String sidEncode = "";
		String url =  "";
		try {
			sidEncode = URLEncoder.encode(mSid,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (!StringUtil.isEmpty(sidEncode)) {
			// pid is appended only when the intent carried a non-empty one.
			if (!StringUtil.isEmpty(mCurrentGroup)) {
				url = mUrl + "group_id=" + mGid +"&auth_token=" + sidEncode + "&pid=" + mCurrentGroup;
			} else {
				url = mUrl + "group_id=" + mGid +"&auth_token=" + sidEncode;
			}
		}
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("group://")) {
					Map<String, String> map = StringUtil.analysisUrl(url);
					// A link with no parameters is ignored and the page stays open.
					if (map.size()> 0) {
						tagId = map.get("tag_id");
						tagName = map.get("tag_name");
						// A missing or empty tag_name falls back to the group name from the
						// intent.
						if (!StringUtil.isEmpty(tagName)) {
							tagName = URLDecoder.decode(tagName);
						} else {
							tagName = mGroupName;
						}
						String lcount = map.get("tag_count");
						
						Intent intent = new Intent();
						intent.putExtra("tag_id", tagId);
						intent.putExtra("intent_tag_name", tagName);
						intent.putExtra("tag_count", lcount);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				} else if (url.contains("bhjl-web://exit")) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				} else{
					// Other links load in place, and the spinner shows again until onPageFinished
					// dismisses it.
					mProgress.show();
					view.loadUrl(url);
				} 
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgress.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the page with the error text for the rest of this
				// screen.
				mTvError.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
		});
		if (StringUtil.isEmpty(url)) {
			mProgress.dismiss();
			mTvError.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		} else {
			mWebView.loadUrl(url);
		}
	}
	
	

}
