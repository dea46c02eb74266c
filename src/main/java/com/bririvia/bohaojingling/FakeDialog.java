/*
 * Shows a dialog-styled activity whose title, message and phone number come from intent extras.
 * The positive button opens a download link stored in preferences, and the negative button places
 * a call to the given number. Both buttons close the activity.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;

public class FakeDialog extends Activity implements View.OnClickListener {

	public static final String DIALOG_MESSAGE = "dialog_message";
	public static final String DIALOG_TITLE = "dialog_title";
	public static final String DIALOG_NUMBER = "dialog_number";
	private Button mOkBtn;
	private Button mCancel;
	private TextView mTitle;
	private TextView mMessage;
	private String mPhoneNumber;
	private PreferenceUtil mPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_dialog_layout);
		mOkBtn = (Button) findViewById(R.id.positive_btn);
		mCancel = (Button) findViewById(R.id.negative_btn);
		mTitle = (TextView) findViewById(R.id.fake_dialog_title);
		mMessage = (TextView) findViewById(R.id.fake_dialog_message);
		// Must run after the views are looked up, because it writes the title and message into
		// them.
		getIntentData();
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		mOkBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}
	private void getIntentData(){
		Intent intent = getIntent();
		String title = intent.getStringExtra(DIALOG_TITLE);
		String message = intent.getStringExtra(DIALOG_MESSAGE);
		mPhoneNumber = intent.getStringExtra(DIALOG_NUMBER);
		mTitle.setText(title);
		mMessage.setText(message);
	}
	/**
	 * Does nothing when no "twosimdownloadurl" is stored. When no app can handle the VIEW intent,
	 * it throws ActivityNotFoundException, which onClick catches and reports with a toast.
	 */
	private  static void getDownload(PreferenceUtil preferenceUtil, Context context) throws ActivityNotFoundException {
		String link = preferenceUtil.getString("twosimdownloadurl", null);
		if (link == null) {
			return;
		}
		Intent i = new Intent();
		i.setData(Uri.parse(link));
		i.setAction(Intent.ACTION_VIEW);
		context.startActivity(i);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.positive_btn:
			try {
				getDownload(mPreferenceUtil, this);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		case R.id.negative_btn:
			// The negative button dials mPhoneNumber rather than just dismissing the dialog.
			Intent phoneIntent = CommonCodeUtil.getCallIntent(mPhoneNumber);
			startActivity(phoneIntent);
			finish();
			break;
		default:
			break;
		}
	}

}
