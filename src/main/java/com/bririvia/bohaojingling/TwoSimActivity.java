/*
 * Translucent activity whose only content is a dialog asking whether to call the "number" extra as
 * GSM or CDMA. The dialog is a managed dialog with id 7, opened with the launching intent's extras
 * as its arguments. Each button starts an ACTION_CALL intent that carries "phone" and
 * "PreferredPhoneType" extras (GSM 1, CDMA 2) and then finishes. Dismissing the dialog also
 * finishes the activity, so the activity never remains without the dialog.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

public class TwoSimActivity extends Activity {

	private PreferenceUtil mPreferenceUtil;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		mPreferenceUtil=PreferenceUtil.getInstance(this);
		// The extras bundle must hold the number under the key "number"; it reaches both
		// onCreateDialog and onPrepareDialog as args.
		showDialog(7, intent.getExtras());
	}
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 7:
			number=args.getString("number");
			  Dialog lDialog = new Dialog(TwoSimActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				lDialog.setContentView(R.layout.twosimcard_dialog);
				lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						TwoSimActivity.this.finish();
					}
				});
				Button gsm = (Button) lDialog.findViewById(R.id.twosim_gsm);
				Button cdma = (Button) lDialog.findViewById(R.id.twosim_cdma);
				gsm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A number that StringUtil.isUriNumber accepts is called with the "sip"
						// scheme and any other with "tel", for example "123" becomes tel:123; the
						// CDMA button below uses the same rule.
						String scheme = StringUtil.isUriNumber(number) ? "sip":"tel";
				        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(scheme, number, null));
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				        intent.putExtra("phone", "GSM");
				        intent.putExtra("PreferredPhoneType", 1);
				        startActivity(intent);
				        TwoSimActivity.this.finish();
					}
				});
				cdma.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String scheme = StringUtil.isUriNumber(number) ? "sip":"tel";
					        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(scheme, number, null));
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					        intent.putExtra("phone", "CDMA");
					        intent.putExtra("PreferredPhoneType", 2);
					        startActivity(intent);
					        TwoSimActivity.this.finish();
						}
				});
				dialog = lDialog;
				break;
	
		default:
			// Any id other than 7 falls through to the default Activity behaviour.
			dialog=super.onCreateDialog(id,args);
			break;
		}
		return dialog;
	}
	@Override
	protected void onPrepareDialog(int id,Dialog dialog,Bundle args) {
		super.onPrepareDialog(id, dialog,args);
		switch (id) {
		case 7:
			// A managed dialog is created only once per id, so the number is read again here each
			// time the dialog is shown, for a new intent's arguments.
			number=args.getString("number");
			break;
		default:
			break;
		}
	}
}
