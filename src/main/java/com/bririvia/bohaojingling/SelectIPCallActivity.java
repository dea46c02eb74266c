/*
 * Lets the user dial a number passed in the Intent through one of two IP-call prefixes. The number
 * is dialed as prefix + number + postfix. Each button shows its prefix and postfix around "...".
 * Either choice or Cancel closes the screen.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bririvia.bohaojingling.util.CommonCodeUtil;

public class SelectIPCallActivity extends Activity implements View.OnClickListener{
	String mNumIP1,mNumIP2;
	Button mBtnIP1,mBtnIP2,mBtnCancel;
	String mPhoneNum;
	String mNumPostfix1,mNumPostfix2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ipcall);
		mBtnIP1=(Button) this.findViewById(R.id.display_ip1);
		mBtnIP2=(Button) this.findViewById(R.id.display_ip2);
		mBtnCancel=(Button) this.findViewById(R.id.display_cancel);
		// Must run before the button labels are set, since they read these fields; an absent extra
		// is null and concatenates as the text "null".
		getIntentData();
		
		mBtnIP1.setOnClickListener(this);
		mBtnIP2.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnIP1.setText(mNumIP1 + "..." + mNumPostfix1);
		mBtnIP2.setText(mNumIP2 + "..." + mNumPostfix2);
	}
	
	private void getIntentData(){
		Intent getIntent = this.getIntent();
		mPhoneNum = getIntent.getStringExtra("phone_num");
		mNumIP1 = getIntent.getStringExtra("ip_call");
		mNumIP2 = getIntent.getStringExtra("ip_call2");
		mNumPostfix1 = getIntent.getStringExtra("ip_call_postfix");
		mNumPostfix2 = getIntent.getStringExtra("ip_call_postfix2");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.display_ip1:
			// With prefix P, number N and postfix S the dialed string is PNS.
			CommonCodeUtil.launchCallByNumber(this, mNumIP1
					+ mPhoneNum + mNumPostfix1);
			finish();
			break;
		case R.id.display_ip2:
			CommonCodeUtil.launchCallByNumber(this, mNumIP2
					+ mPhoneNum + mNumPostfix2);
			finish();
			break;
		case R.id.display_cancel:
			finish();
			break;
		default:
			break;
		}
		
	}
}
