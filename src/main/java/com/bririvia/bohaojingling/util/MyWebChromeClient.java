/*
 * A WebChromeClient that dismisses a caller-supplied dialog once the page reports full progress;
 * nothing is dismissed until setProgress has been called.
 */
package com.bririvia.bohaojingling.util;

import android.app.Dialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面加载完成时关闭等待框。
 */
public class MyWebChromeClient extends WebChromeClient {

	private Dialog mProgress;

	public void setProgress(Dialog progress) {
		mProgress = progress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Only a showing dialog is dismissed, so later reports of 100 do nothing more.
		if (newProgress == 100 && mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
