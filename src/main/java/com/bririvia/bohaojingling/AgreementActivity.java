package com.bririvia.bohaojingling;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 用户许可协议的界面
 */
public class AgreementActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		WebView wv = (WebView) findViewById(R.id.agreement_wv);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs 0 to 100 and Activity.setProgress takes 0 to 10000, so 50
				// becomes 5000.
				setProgress(newProgress * 100);

			}
		});
		wv.loadUrl("http://www.app-terms.example/agreement.html");
	}

	/**
	 * Ends the whole process after finishing, not only this screen.
	 */
	public void OnClick(View view) {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
