/*
 * Shows a screen with one send-SMS control. Tapping it sets result code YAOYIYAO_ACTION_SENDSMS
 * for the caller, and every click then finishes the activity.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class YaoyiyaoAction extends Activity implements View.OnClickListener{
	public static final int YAOYIYAO_ACTION_SENDSMS = 2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sendsms_op_activity);
		
		findViewById(R.id.yaoyiyao_action_sendsms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.yaoyiyao_action_sendsms:
			// The result code is 2000 rather than RESULT_OK, so callers must compare against this
			// constant.
			setResult(YAOYIYAO_ACTION_SENDSMS);
			break;

		default:
			break;
		}
		finish();
	}
}
